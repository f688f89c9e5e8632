// Stand-in for the JavaScript runtime's UI-thread task.
package com.solvavo.api.ui;

import java.util.concurrent.CountDownLatch;

/**
 * A task for the UI thread that its caller can wait for (sN).
 */
public class ne implements Runnable {
  private final Runnable task;
  private final CountDownLatch done = new CountDownLatch(1);

  public ne(Runnable task) {
    this.task = task;
  }

  @Override
  public void run() {
    try {
      task.run();
    } finally {
      done.countDown();
    }
  }

  /** Waits until the task has run. */
  public void sN() {
    try {
      done.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}

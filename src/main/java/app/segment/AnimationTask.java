/*
 * Binds a row animation to its row holder; subclasses start it, reporting to an animator listener,
 * and cancel it, while the nested abstract kinds only label adds, moves and removes.
 */
package app.segment;

import app.segment.SegmentAdapterBase.RowHolder;

/**
 * One row animation that BaseItemAnimator queues and starts. animation holds what the task plays.
 */
public abstract class AnimationTask {
  RowHolder row;
  Object animation;

  /**
   * Package-private, so code outside the package can subclass only through the three public nested
   * kinds.
   */
  AnimationTask(RowHolder row) {
    this.row = row;
  }

  abstract void startAnimation(BaseItemAnimator.AnimationListener listener);

  abstract void cancelAnimation();

  public static abstract class AddTask extends AnimationTask {
    public AddTask(RowHolder row) {
      super(row);
    }
  }

  public static abstract class MoveTask extends AnimationTask {
    public MoveTask(RowHolder row) {
      super(row);
    }
  }

  public static abstract class RemoveTask extends AnimationTask {
    public RemoveTask(RowHolder row) {
      super(row);
    }
  }
}

// Stand-in for the JavaScript runtime's animation runner.
package app.segment;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;

/**
 * Starts widget animations together.
 */
public final class AnimationHelper {
  private AnimationHelper() {
  }

  /** Starts the animations together (null entries are skipped); returns the AnimatorSet. */
  public static Object playTogether(AnimationObject[] animations) {
    ArrayList<Animator> animators = new ArrayList<Animator>();
    for (AnimationObject animation : animations) {
      if (animation != null) {
        animators.add(animation.getAnimator());
      }
    }
    AnimatorSet set = new AnimatorSet();
    set.playTogether(animators);
    set.start();
    return set;
  }
}

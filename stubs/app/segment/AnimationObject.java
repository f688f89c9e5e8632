// Stand-in for the JavaScript runtime's widget animation.
package app.segment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Map;
import java.util.TreeMap;

/**
 * An animation of a widget's view, built from an animation definition.
 */
public class AnimationObject {
  private final ObjectAnimator animator;

  private AnimationObject(ObjectAnimator animator) {
    this.animator = animator;
  }

  public Animator getAnimator() {
    return animator;
  }

  /**
   * The animation the definition gives for the widget's view, or null when the view is not built
   * or no keyframe sets an opacity. See LuaWidget.setAnimation.
   */
  public static AnimationObject create(final LuaWidget widget, Object definition, Object config,
      final Object callbacks) {
    if (widget.Vv == null || !(definition instanceof LuaTable)) {
      return null;
    }
    TreeMap<Float, Float> frames = new TreeMap<Float, Float>();
    for (Object key : ((LuaTable) definition).map.keySet()) {
      Object step = CommonUtil.i(key, 1);
      Object props = ((LuaTable) definition).map.get(key);
      if (step != null && props instanceof LuaTable) {
        Object opacity = CommonUtil.i(((LuaTable) props).getTable("opacity"), 1);
        if (opacity != null) {
          frames.put(((Double) step).floatValue() / 100, ((Double) opacity).floatValue());
        }
      }
    }
    if (frames.isEmpty()) {
      return null;
    }
    Keyframe[] keyframes = new Keyframe[frames.size()];
    int i = 0;
    for (Map.Entry<Float, Float> frame : frames.entrySet()) {
      keyframes[i++] = Keyframe.ofFloat(frame.getKey(), frame.getValue());
    }
    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(widget.Vv,
        PropertyValuesHolder.ofKeyframe(View.ALPHA, keyframes));
    if (config instanceof LuaTable) {
      Object duration = CommonUtil.i(((LuaTable) config).getTable("duration"), 1);
      Object delay = CommonUtil.i(((LuaTable) config).getTable("delay"), 1);
      Object count = CommonUtil.i(((LuaTable) config).getTable("iterationCount"), 1);
      if (duration != null) {
        animator.setDuration((long) (((Double) duration).doubleValue() * 1000));
      }
      if (delay != null) {
        animator.setStartDelay((long) (((Double) delay).doubleValue() * 1000));
      }
      if (count != null) {
        animator.setRepeatCount(Math.max(0, ((Double) count).intValue() - 1));
      }
    }
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        call(callbacks, "animationStart", widget);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        widget.onWidgetAnimationEnd();
        call(callbacks, "animationEnd", widget);
      }
    });
    return new AnimationObject(animator);
  }

  private static void call(Object callbacks, String name, LuaWidget widget) {
    if (callbacks instanceof LuaTable && ((LuaTable) callbacks).getTable(name) instanceof Function) {
      try {
        ((Function) ((LuaTable) callbacks).getTable(name)).execute(new Object[] {widget});
      } catch (Exception e) {
        KonyApplication.getKonyLoggerInstance().c(2, "AnimationObject", Log.getStackTraceString(e));
      }
    }
  }
}

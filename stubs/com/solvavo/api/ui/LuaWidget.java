// Stand-in for the JavaScript runtime's widget base class.
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.an;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashSet;
import java.util.Iterator;

import app.segment.AnimationObject;
import app.segment.SegLayoutWidget;

/**
 * A widget: its properties are its own table, its native view is Vv and its parent ane. A
 * property set while the widget is restored (its view built) is applied to the view through k
 * and e.
 */
public class LuaWidget extends KonyJSObject implements Cloneable {
  /** Kinds of widget, as the segment groups them. */
  public enum c {
    BOX, FLEX, LINE, LABEL
  }

  public static final String ATTR_WIDGET_ID = "id";
  public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
  public static final String ATTR_WIDGET_VISIBLE = "visible";
  public static final String ATTR_WIDGET_ENABLE = "enable";
  public static final String ATTR_WIDGET_SKIN = "skin";
  public static final String ATTR_WIDGET_HEIGHT = "height";
  public static final String ATTR_WIDGET_MARGIN = "margin";
  public static final String ATTR_WIDGET_PADDING = "padding";
  public static final String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
  public static final String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
  public static final String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
  public static final String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
  public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
  public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
  public static final String ATTR_WIDGET_IS_EXTENDED_WIDGET = "isExtendedWidget";
  public static final String ATTR_WIDGET_LABEL = "text";
  public static final String ATTR_WIDGET_Label_I18NKEY = "i18nKey";
  public static final String ATTR_WIDGET_SWIPE_MOVE = "swipeMove";

  /** State of a widget whose view is not built (or was cleaned up). */
  public static final int KONY_WIDGET_BACKUP = 0;
  /** State of a widget whose view is built. */
  public static final int KONY_WIDGET_RESTORE = 1;

  public int amR = KONY_WIDGET_BACKUP;
  /** Container height reference: 1 parent, 2 screen. */
  public int amk;
  /** Container height in percent of the reference; -1 when none is set. */
  public float anr = -1.0F;
  /** Height of the parent in pixels, -1 when unknown. */
  public int parentHeight = -1;
  public LuaWidget ane;
  public View Vv;
  public boolean enableHapticFeedback;
  public boolean bRegisterForHeightChange;
  public View.OnTouchListener touchListener;
  public eb widgetSkin;
  public Boolean hasTemplateTouch_Dolayout_Registered;
  public boolean hasToUpdateModelDataAndEnableControllerClone;
  public Object mSegUIWidgetDataChangeHolder;
  public Object flexParams;
  public boolean bIsSwipgeGestureRegistered;
  public Object controller;

  private c segUIWidgetType;
  private nj eventListener;
  private gv eventRoot;
  private AnimationObject animation;

  public LuaWidget() {
  }

  public LuaWidget(LuaTable props, WidgetDefaults defaults) {
    init(props, null, null);
  }

  public LuaWidget(int arrayCapacity, int hashCapacity, float loadFactor, boolean flag) {
    super(arrayCapacity, hashCapacity);
  }

  /** Takes the properties of the three config tables (null tables are skipped). */
  public void init(LuaTable props, LuaTable layout, LuaTable skin) {
    LuaTable[] tables = {props, layout, skin};
    for (LuaTable t : tables) {
      if (t != null) {
        map.putAll(t.map);
      }
    }
    if (!map.containsKey(ATTR_WIDGET_ISVISIBLE)) {
      map.put(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
    }
  }

  /** The property a plain value for this widget is bound to; null when there is none. */
  public String getWidgetDefaultProperty() {
    return null;
  }

  public Object getWidgetDefaultPropertyValue(String key) {
    if (Vv instanceof TextView && key != null && key.equals(getWidgetDefaultProperty())) {
      return ((TextView) Vv).getText().toString();
    }
    return getTable(key);
  }

  public boolean isInputWidget() {
    return false;
  }

  public boolean isParentTypeFlex() {
    return ane != null && ane.kind() == c.FLEX;
  }

  c kind() {
    return null;
  }

  /** The widget's kind, once setSegUIWidgetType registered it for a segment; else null. */
  public c getSegUIWidgetType() {
    return segUIWidgetType;
  }

  public void setSegUIWidgetType() {
    segUIWidgetType = kind();
  }

  /** Gives the view the layout parameters a flex parent (a SegLayoutWidget) lays it out with. */
  public void setFlexLayoutParams() {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    flexParams = params;
    if (Vv != null) {
      Vv.setLayoutParams(params);
    }
  }

  public void setSegUISwipeConfigGestures() {
    bIsSwipgeGestureRegistered = true;
  }

  /** The listener gives the row context of root when a touch of this widget is delivered. */
  public void setWidgetInSegUIEventListener(nj listener, gv root) {
    eventListener = listener;
    eventRoot = root;
  }

  /** Keeps the holder that binds this widget to its row data. */
  public void setWidgetInSegUIDataChageListener(Object listener, Object holder) {
    mSegUIWidgetDataChangeHolder = holder;
  }

  /** Sets each named property back to the template's value. */
  public void resetWidget(LuaWidget template, HashSet<String> attrs) {
    if (template == null || attrs == null) {
      return;
    }
    for (String attr : attrs) {
      setTable(attr, template.getTable(attr));
    }
  }

  public void resetSwipeMove() {
    if (Vv != null) {
      Vv.setTranslationX(0);
    }
  }

  /**
   * Builds the animation a definition describes: its keyframes (keys 0 to 100) give the
   * "opacity"; the config gives "duration" and "delay" in seconds and "iterationCount"; the
   * callbacks "animationStart" and "animationEnd" are called with the widget.
   */
  public void setAnimation(Object definition, Object config, Object callbacks, boolean start) {
    animation = AnimationObject.create(this, definition, config, callbacks);
    if (start && animation != null) {
      animation.getAnimator().start();
    }
  }

  /** Shows the first keyframe without starting the animation. */
  public void applyAnimationButDontStart() {
    if (animation != null) {
      animation.getAnimator().setupStartValues();
    }
  }

  public AnimationObject getAnimationObject() {
    return animation;
  }

  public boolean hasAnimations() {
    return animation != null;
  }

  public void cleanAnimations(boolean cancel) {
    if (animation != null && cancel) {
      animation.getAnimator().cancel();
    }
    animation = null;
  }

  /** Called when the widget's animation ended. */
  public void onWidgetAnimationEnd() {
    animation = null;
  }

  public void reportUIEvent(String category, String event) {
    KonyApplication.getKonyLoggerInstance().c(0, category, event + " " + getTable(ATTR_WIDGET_ID));
  }

  /** Margins [left, top, right, bottom] in dp, or in pixels when marginInPixel is true. */
  public int[] convertMarginsToPixels(Object value, LuaWidget parent) {
    return toPixels(value, getTable(ATTR_WIDGET_MARGIN_IN_PIXEL));
  }

  /** Padding [left, top, right, bottom] in dp, or in pixels when paddingInPixel is true. */
  public int[] convertPaddingToPixels(Object value, LuaWidget parent) {
    return toPixels(value, getTable(ATTR_WIDGET_PADDING_IN_PIXEL));
  }

  private static int[] toPixels(Object value, Object inPixel) {
    int[] result = new int[4];
    if (value instanceof LuaTable) {
      boolean pixels = Boolean.TRUE.equals(inPixel);
      for (int i = 0; i < 4 && i < ((LuaTable) value).size(); i++) {
        Object n = CommonUtil.i(((LuaTable) value).list.get(i), 1);
        int v = n != null ? ((Double) n).intValue() : 0;
        result[i] = pixels ? v : eb.cO(v);
      }
    }
    return result;
  }

  public eb getClonedSkin(eb skin) {
    return skin != null ? new eb(skin) : null;
  }

  /** The widget's skin with the given background colour. */
  public eb getSkin(Object color) {
    eb skin = skinCopy();
    skin.backgroundColor = eb.color(color, skin.backgroundColor);
    skin.gradientColors = null;
    return skin;
  }

  /** The widget's skin with a gradient background over the given background colour. */
  public eb getSkin(int[] colors, int color, float[] positions) {
    eb skin = skinCopy();
    skin.backgroundColor = color;
    skin.gradientColors = colors;
    skin.gradientPositions = positions;
    return skin;
  }

  /** The widget's skin with the given border colour. */
  public eb getGradientBorderSkin(Object color) {
    eb skin = skinCopy();
    skin.borderColor = eb.color(color, skin.borderColor);
    return skin;
  }

  /** The widget's skin with a border in the given colour (the stand-in draws no gradient borders). */
  public eb getGradientBorderSkin(int[] colors, int color, float[] positions) {
    eb skin = skinCopy();
    skin.borderColor = color;
    return skin;
  }

  /** The widget's skin with the given border width in dp. */
  public eb getUpdatedSkinWithBorderWidth(Object width) {
    eb skin = skinCopy();
    Object n = CommonUtil.i(width, 1);
    skin.borderWidth = n != null ? eb.cO(((Double) n).intValue()) : 0;
    return skin;
  }

  /** The widget's skin with the given corner radius in dp. */
  public eb getUpdatedSkinWithCornerRadius(Object radius) {
    eb skin = skinCopy();
    Object n = CommonUtil.i(radius, 1);
    skin.cornerRadius = n != null ? eb.cO(((Double) n).intValue()) : 0;
    return skin;
  }

  private eb skinCopy() {
    return widgetSkin != null ? new eb(widgetSkin) : new eb();
  }

  /** The View visibility for a visible flag. */
  public int bX(boolean visible) {
    return visible ? View.VISIBLE : View.GONE;
  }

  public void setEnableHapticFeedback(Object value) {
    enableHapticFeedback = Boolean.TRUE.equals(CommonUtil.bj(value));
  }

  /** Registers the touch handlers when the widget has any. */
  public void setWidgetEvents() {
    if (getTable("onTouchStart") != LuaNil.nil || getTable("onTouchMove") != LuaNil.nil
        || getTable("onTouchEnd") != LuaNil.nil) {
      setTouchListener();
    }
  }

  /** Marks the view with the widget id for test automation. */
  public void setWidgetID(View view) {
    view.setContentDescription(getID());
  }

  /** Re-applies a property to the view. */
  public void k(String key, Object value) {
    if (Vv != null) {
      e(key, value);
    }
  }

  /** Applies the height property to the view's layout parameters; percentages are of the parent. */
  public void setHeight() {
    long spec = SegLayoutWidget.DimensionSpec.parse(getTable(ATTR_WIDGET_HEIGHT));
    if (Vv != null && Vv.getLayoutParams() != null && spec != SegLayoutWidget.DimensionSpec.UNSET) {
      int reference = parentHeight >= 0 ? parentHeight
          : Vv.getParent() instanceof View ? ((View) Vv.getParent()).getHeight() : 0;
      Vv.getLayoutParams().height = (int) SegLayoutWidget.DimensionSpec.resolve(spec, spec, reference);
      Vv.requestLayout();
    }
  }

  /**
   * Delivers a touch to the widget's onTouchStart, onTouchMove or onTouchEnd handler, with the
   * widget, x and y, and inside a segment row the row's context table.
   */
  public void handleDragEvent(MotionEvent event) {
    String key;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        key = "onTouchStart";
        break;
      case MotionEvent.ACTION_MOVE:
        key = "onTouchMove";
        break;
      case MotionEvent.ACTION_UP:
        key = "onTouchEnd";
        break;
      default:
        return;
    }
    Object handler = getTable(key);
    if (handler instanceof Function) {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = handler;
      Bundle data = new Bundle(4);
      data.putSerializable("key0", this);
      data.putSerializable("key1", Double.valueOf(event.getX()));
      data.putSerializable("key2", Double.valueOf(event.getY()));
      if (eventListener != null) {
        data.putSerializable("key3", eventListener.a(eventRoot, true));
      }
      msg.setData(data);
      KonyMain.X().sendMessage(msg);
    }
  }

  public void setTouchListener() {
    if (touchListener == null) {
      touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          handleDragEvent(event);
          return false;
        }
      };
      getWidget().setOnTouchListener(touchListener);
    }
  }

  /** The text read out for a view: the config's a11yLabel, else the given text. */
  public String a(LuaTable accessibilityConfig, String text) {
    if (accessibilityConfig != null && accessibilityConfig.getTable("a11yLabel") instanceof String) {
      return (String) accessibilityConfig.getTable("a11yLabel");
    }
    return text;
  }

  /** Applies a property to the view. */
  protected void e(Object key, Object value) {
    if (Vv == null || key == null) {
      return;
    }
    if (key.equals(ATTR_WIDGET_ISVISIBLE)) {
      if (value instanceof Boolean) {
        Vv.setVisibility(bX((Boolean) value));
      }
    } else if (key.equals(ATTR_WIDGET_ENABLE)) {
      if (value instanceof Boolean) {
        Vv.setEnabled((Boolean) value);
      }
    } else if (key.equals(ATTR_WIDGET_SKIN)) {
      eb skin = an.bm(value);
      widgetSkin = getClonedSkin(skin);
      Vv.setBackgroundDrawable(skin != null ? skin.oi() : null);
      if (skin != null && Vv instanceof TextView) {
        skin.d((TextView) Vv);
      }
    } else if (key.equals(getWidgetDefaultProperty()) && Vv instanceof TextView) {
      Object text = CommonUtil.i(value, 2);
      ((TextView) Vv).setText(text != null ? (String) text : "");
    }
  }

  /** A new native view for the widget. */
  View createView(Context context) {
    return new View(context);
  }

  /** Builds the view on first use and applies every property to it. */
  public View getWidget() {
    if (Vv == null) {
      Vv = createView(KonyMain.getActContext());
      Vv.setTag(this);
      amR = KONY_WIDGET_RESTORE;
      for (Iterator it = map.keySet().iterator(); it.hasNext();) {
        Object key = it.next();
        e(key, map.get(key));
      }
    }
    return Vv;
  }

  /** Drops the view; the widget is backed up until its view is built again. */
  public void cleanup() {
    cleanAnimations(true);
    Vv = null;
    amR = KONY_WIDGET_BACKUP;
  }

  public void setEnabled(boolean enabled) {
    super.setTable(ATTR_WIDGET_ENABLE, Boolean.valueOf(enabled));
    e(ATTR_WIDGET_ENABLE, Boolean.valueOf(enabled));
  }

  public void setVisibility(boolean visible) {
    super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
    e(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
  }

  public void handleOrientationChange(int orientation) {
    if (Vv != null) {
      Vv.requestLayout();
    }
  }

  public LuaWidget getParent() {
    return ane;
  }

  public LuaWidget getChildWidget(String id) {
    return null;
  }

  public String getType() {
    return getClass().getSimpleName();
  }

  public String getID() {
    Object id = getTable(ATTR_WIDGET_ID);
    return id != LuaNil.nil ? id.toString() : null;
  }

  /** A copy of the widget for another parent, with no view of its own yet. */
  LuaWidget copy(LuaWidget parent) {
    LuaWidget w;
    try {
      w = (LuaWidget) clone();
    } catch (CloneNotSupportedException ex) {
      throw new LuaError(ex.toString(), 100);
    }
    w.list = new java.util.Vector(list);
    w.map = new java.util.Hashtable(map);
    w.ane = parent;
    w.Vv = null;
    w.amR = KONY_WIDGET_BACKUP;
    w.touchListener = null;
    w.animation = null;
    w.mSegUIWidgetDataChangeHolder = null;
    w.eventListener = null;
    w.eventRoot = null;
    w.nativeHandle = 0;
    w.jsCloneCreated = false;
    return w;
  }
}

/*
 * Builds the segment widget that matches config's viewType: 1 gives a page view, 2 a cover flow,
 * and any other value or a missing key gives the recycler widget. The template-taking constructors
 * are used only when both layoutConfig and platformConfig are non-null. Otherwise the two-argument
 * constructors run.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class WidgetFactory
{
  private static String VIEW_TYPE_KEY = "viewType";
  private static String SCREEN_LEVEL_WIDGET_KEY = "screenLevelWidget";
  private static String AUTOGROW_MODE_KEY = "autogrowMode";

  /**
   * Passes null for both extra tables, which selects the plain constructors.
   */
  public static LuaTable createWidget(LuaTable config, long handle) {
    return buildWidget(config, null, null, handle);
  }

  public static LuaTable createWidgetWithTemplates(LuaTable config, LuaTable layoutConfig, LuaTable platformConfig, long handle) {
    return buildWidget(config, layoutConfig, platformConfig, handle);
  }

  /**
   * True when screenLevelWidget is true, or when CommonUtil.i on autogrowMode with 1 yields a
   * mode. If both are absent the result is false. For example, with no screen-level flag and a
   * mode of 0, 0 is not -1, so the result is true.
   */
  private static boolean needsContainer(LuaTable config) {
    Object screenLevel = config.getTable(SCREEN_LEVEL_WIDGET_KEY);
    boolean isScreenLevel;
    if(screenLevel != null && screenLevel != LuaNil.nil) {
      isScreenLevel = ((Boolean)screenLevel).booleanValue();
    } else {
      isScreenLevel = false;
    }

    Object autogrow = config.getTable(AUTOGROW_MODE_KEY);
    int autogrowMode;
    if(autogrow != LuaNil.nil) {
      Object mode = CommonUtil.i(autogrow, 1);
      if(mode != null) {
        autogrowMode = ((Double)mode).intValue();
      } else {
        autogrowMode = -1;
      }
    } else {
      autogrowMode = -1;
    }

    boolean result;
    if(!isScreenLevel && autogrowMode == -1) {
      result = false;
    } else {
      result = true;
    }

    return result;
  }

  private static LuaTable buildWidget(LuaTable config, LuaTable layoutConfig, LuaTable platformConfig, long handle) {
    int viewType = 0;
    Object value = config.getTable(VIEW_TYPE_KEY);
    if(value != LuaNil.nil) {
      if(value != null) {
        // viewType arrives as a Double and is truncated, so 2.0 selects CoverFlow.
        viewType = ((Double)value).intValue();
        needsContainer(config);
        value = config.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
        if((value == null || value == LuaNil.nil) && layoutConfig != null) {
          value = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
        }

        if(value != null && value != LuaNil.nil) {
          ((Double)value).floatValue();
        }

        value = config.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
        if(value != null && value != LuaNil.nil) {
          SegLayoutWidget.DimensionSpec.parse(value);
        }
      } else {
        needsContainer(config);
      }
    } else {
      needsContainer(config);
    }

    LuaWidget widget;
    // If either table is null, the plain constructors are used even when the other table is
    // present.
    if(layoutConfig != null && platformConfig != null) {
      switch(viewType) {
      case 1:
        widget = new PageViewWidget(config, layoutConfig, platformConfig, handle);
        break;
      case 2:
        widget = new CoverFlow(config, layoutConfig, platformConfig, handle);
        break;
      default:
        widget = new RecyclerSegmentWidget(config, layoutConfig, platformConfig, handle);
      }
    } else {
      switch(viewType) {
      case 1:
        widget = new PageViewWidget(config, handle);
        break;
      case 2:
        widget = new CoverFlow(config, handle);
        break;
      default:
        widget = new RecyclerSegmentWidget(config, handle);
      }
    }

    return widget;
  }
}

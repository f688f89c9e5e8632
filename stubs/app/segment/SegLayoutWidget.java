// Stand-in for the JavaScript runtime's flex layout view.
package app.segment;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.api.ui.ScrollContainer;

/**
 * The view of a container widget: its children's views one under another, its height from the
 * container's height property.
 */
public class SegLayoutWidget extends LinearLayout {
  /** The scroll container the layout sits in, if any. */
  public ScrollContainer container;
  /** The layout's height as DimensionSpec packs it. */
  public long heightSpec = DimensionSpec.UNSET;
  private boolean pinnedHeader;
  private boolean inSegment;
  private int parentHeight = -1;

  public SegLayoutWidget(Context context) {
    super(context);
    setOrientation(VERTICAL);
  }

  /** Marks the layout as a section header pinned over the list. */
  public void setPinnedHeader(boolean pinned) {
    pinnedHeader = pinned;
  }

  /** Marks the layout as a row of a segment. */
  public void setInSegment(boolean segmentRow) {
    inSegment = segmentRow;
  }

  /** The height that percentages refer to, e.g. the list's height. */
  public void setParentHeight(int height) {
    parentHeight = height;
  }

  /** Makes the layout fill its parent. */
  public void setFitToParent(boolean fit) {
    if (fit) {
      setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (heightSpec != DimensionSpec.UNSET) {
      // A segment row or a pinned header sits in a list that does not bound its height, so its
      // percentages refer to the list's height.
      int reference = (inSegment || pinnedHeader) && parentHeight >= 0 ? parentHeight
          : MeasureSpec.getSize(heightMeasureSpec);
      int height = (int) DimensionSpec.resolve(heightSpec, heightSpec, reference);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Packs a dimension into a long: a number is dp; a string is "Npx", "Ndp" or "N%" (a percentage
   * of a reference height). Anything else is UNSET, the bits of Double.NaN.
   */
  public static final class DimensionSpec {
    public static final long UNSET = Double.doubleToLongBits(Double.NaN);
    private static final int PX = 1;
    private static final int DP = 2;
    private static final int PERCENT = 3;

    private DimensionSpec() {
    }

    public static long parse(Object value) {
      float amount;
      int unit;
      if (value instanceof Number) {
        amount = ((Number) value).floatValue();
        unit = DP;
      } else if (value instanceof String) {
        String s = ((String) value).trim();
        int suffix;
        if (s.endsWith("%")) {
          unit = PERCENT;
          suffix = 1;
        } else if (s.endsWith("px")) {
          unit = PX;
          suffix = 2;
        } else if (s.endsWith("dp")) {
          unit = DP;
          suffix = 2;
        } else {
          return UNSET;
        }
        try {
          amount = Float.parseFloat(s.substring(0, s.length() - suffix).trim());
        } catch (NumberFormatException e) {
          return UNSET;
        }
      } else {
        return UNSET;
      }
      return (long) Float.floatToIntBits(amount) << 32 | (long) unit << 28;
    }

    /** The dimension in pixels, taking fallback when the dimension is UNSET. */
    public static long resolve(long spec, long fallback, int reference) {
      if (spec == UNSET) {
        spec = fallback;
      }
      float amount = Float.intBitsToFloat((int) (spec >>> 32));
      switch ((int) (spec >>> 28) & 0xF) {
        case PX:
          return Math.round(amount);
        case DP:
          return Math.round(amount * Resources.getSystem().getDisplayMetrics().density);
        case PERCENT:
          return Math.round(reference * amount / 100);
        default:
          return 0;
      }
    }
  }
}

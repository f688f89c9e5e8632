/*
 * Extends RecyclerView for a segment widget with four additions: a pull-to-refresh header row and
 * push-to-refresh footer row, a pinned section header drawn over the list, touch arbitration with
 * scrolling parents, and scroll start/scrolling/end events. setLayoutState builds the header and
 * footer views and a PullRefreshHandler, so it must run before initHeader, initFooter and the
 * refresh callbacks, which dereference those views, the handler and layoutState. The handler
 * receives touches from onInterceptTouchEvent and onTouchEvent and calls back into the distance
 * and state methods, which move the rows through negative margins. For sticky headers,
 * setSectionProvider and enableStickyHeaders make each scroll and measure pass call
 * updateStickyHeader; that method pins a view which dispatchDraw paints and dispatchTouchEvent
 * serves first.
 */
package app.segment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.FormView;
import com.solvavo.api.ui.ScrollContainer;
import com.solvavo.api.ui.ScrollTracker;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.WidgetView;
import com.solvavo.api.util.PropertyUtil;

public class SegRecyclerView
		extends RecyclerView
		implements WidgetView, RefreshTarget, ScrollEdgeTarget, MeasurableList
{
	/**
	 * Holds up to four padding values, copied in by setPaddingValues.
	 */
	private int[]                                                paddingValues      = new int[4];
	/**
	 * Guards applyLayoutParams so listLayoutParams is handed to setLayoutParams at most once
	 * through that method.
	 */
	private boolean                                              layoutParamsApplied = false;
	/**
	 * One shared params object, MATCH_PARENT in both directions with 2 px margins by default;
	 * setMargins and setWrapContent only edit it, while setListHeight and applyLayoutParams apply
	 * it.
	 */
	private LinearLayout.LayoutParams                            listLayoutParams;
	public static final int[]                                    STATE_SELECTED     = {android.R.attr.state_selected};
	public static final int[]                                    STATE_ENABLED      = {android.R.attr.state_enabled};
	public static final int[]                                    STATE_PRESSED      = {android.R.attr.state_pressed};
	/**
	 * When true, onMeasure casts the layout manager to WrapContentLayoutManager, so only that
	 * manager type may be installed while this is set.
	 */
	private boolean                                              wrapContent        = false;
	/**
	 * Section index of the header now pinned; -1 forces the next updateStickyHeader to pin afresh,
	 * which is why disableStickyHeaders and every onMeasure reset it.
	 */
	private int                                                  currentSection     = -1;
	private LayoutCallback                                       dragCallback;
	/**
	 * Last decoration passed to addItemDecoration; the divider lookups in getRefreshScrollState
	 * and isLastItemFullyVisible read it.
	 */
	private RecyclerView.ItemDecoration                          itemDecoration     = null;
	private int                                                  dividerSize        = 0;
	/**
	 * Laid out by pinHeader at the top of this list and painted by dispatchDraw only while
	 * showStickyHeader is true.
	 */
	private View                                                 stickyHeader;
	private boolean                                              showStickyHeader;
	/**
	 * Rows placed before the section data. Scroll positions are reduced by it before sticky-header
	 * lookups, initHeader adds one for the refresh row, and cleanup sets it back to 0.
	 */
	private int                                                  headerRowCount     = 0;
	/**
	 * Registered only by enableStickyHeaders. Each scroll maps the first visible adapter row to a
	 * data position and re-evaluates the pinned header.
	 */
	private RecyclerView.OnScrollListener                        stickyScrollListener = new RecyclerView.OnScrollListener()
	{
		private int scrollState = 0;

		@Override
		public final void onScrollStateChanged(RecyclerView view, int newState)
		{
			super.onScrollStateChanged(view, newState);
			this.scrollState = newState;
		}

		@Override
		public final void onScrolled(RecyclerView view, int dx, int dy)
		{
			super.onScrolled(view, dx, dy);
			// Example: first visible row 3 with headerRowCount 1 gives position 2.
			SegRecyclerView.this.updateStickyHeader(((LinearLayoutManager)SegRecyclerView.this.getLayoutManager()).findFirstVisibleItemPosition() - SegRecyclerView.this.headerRowCount);
		}
	};
	private SectionProvider                                      sectionProvider;
	private ListLayoutState                                      layoutState;
	private PullRefreshHandler                                   refreshHandler;
	/**
	 * Nesting is headerContainer holding headerView holding pullTextView, and footerContainer
	 * holding footerView holding pushTextView; all six are rebuilt by setLayoutState.
	 */
	private LinearLayout                                         headerContainer;
	private LinearLayout                                         headerView;
	private TextView                                             pullTextView;
	private LinearLayout                                         footerContainer;
	private LinearLayout                                         footerView;
	private TextView                                             pushTextView;
	private eb                                                   pullSkin;
	private eb                                                   pushSkin;
	private Drawable                                             pullBackground;
	private Drawable                                             pushBackground;
	private final String                                         defaultPullText    = "Pull to refresh";
	private final String                                         defaultPushText    = "Push to refresh";
	private final String                                         defaultReleaseText = "Release to refresh";
	private String                                               pullText           = "Pull to refresh";
	private String                                               pullReleaseText    = "Release to refresh";
	private String                                               pushText           = "Push to refresh";
	private String                                               pushReleaseText    = "Release to refresh";
	/**
	 * Measured heights used as negative margins to hide the refresh rows; both stay 0 until
	 * initHeader, initFooter or a skin setter measures the rows.
	 */
	private int                                                  headerHeight       = 0;
	private int                                                  footerHeight       = 0;
	/**
	 * lastX and lastY track the previous touch point for per-step deltas; downX and downY keep the
	 * ACTION_DOWN point for total deltas; touchSlop is the platform's scaled slop in pixels.
	 */
	private float                                                lastY;
	private int                                                  touchSlop;
	private float                                                lastX;
	private float                                                downX;
	private float                                                downY;
	boolean                                                      dragging           = false;
	/**
	 * Set from the widget's dynamicImageLoading property; while on, a row widget bound without
	 * template data asks the list for a new layout pass.
	 */
	boolean                                                      dynamicImageLoading = false;
	private int                                                  scrollOffset       = 0;
	/**
	 * Gets every event seen by onInterceptTouchEvent before any other handling; cleanup sets it to
	 * null.
	 */
	SegTouchListener                                             touchListener;
	/**
	 * Shared with the listener built in setSegmentWidget and with dispatchTouchEvent to pair
	 * start, end and release events.
	 */
	private boolean                                              scrolling;
	private boolean                                              touchStarted       = false;
	private ScrollEventListener                                  scrollEventListener;
	private RecyclerView.OnScrollListener                        scrollEventScrollListener;
	
	/**
	 * Only prepares listLayoutParams here without applying it; applyLayoutParams or setListHeight
	 * must do that.
	 */
	public SegRecyclerView(KonyMain main)
	{
		super(main);
		this.setVerticalFadingEdgeEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		this.setFocusableInTouchMode(false);
		this.listLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.listLayoutParams.leftMargin = this.listLayoutParams.topMargin = this.listLayoutParams.rightMargin = this.listLayoutParams.bottomMargin = 2;
		// Scaled to the device density, so the drag thresholds below are in pixels.
		this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
		// Repaints the content view of the nearest enclosing SegLayoutWidget container while this
		// list scrolls, so that container redraws along with the rows.
		this.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			private View                          parentView;
			private ScrollContainer.ContentView   contentView = null;

			@Override
			public final void onScrollStateChanged(RecyclerView view, int newState)
			{
				super.onScrollStateChanged(view, newState);
				// The search runs only when a drag starts and ScrollTracker.activeCount is
				// positive; its result is cached in contentView for the onScrolled calls that
				// follow. A later failed search leaves the earlier cached view in place.
				if(newState == RecyclerView.SCROLL_STATE_DRAGGING && ScrollTracker.activeCount > 0)
				{
					// walk up to the enclosing segment layout whose scroll container must be repainted
					this.parentView = (View)view.getParent();
					while(this.parentView != null)
					{
						if(this.parentView instanceof SegLayoutWidget && ((SegLayoutWidget)this.parentView).container != null)
						{
							this.contentView = ((SegLayoutWidget)this.parentView).container.getContentView();
							return;
						}

						// Stops at a FormView or when the next parent is not a View, such as the
						// window root, so the walk never leaves the form.
						if(!(this.parentView.getParent() instanceof View) || this.parentView instanceof FormView)
						{
							return;
						}

						this.parentView = (View)this.parentView.getParent();
					}
				}

			}

			@Override
			public final void onScrolled(RecyclerView view, int dx, int dy)
			{
				super.onScrolled(view, dx, dy);
				// Clears the container's cacheValid flag and invalidates it on every scroll step
				// once a container has been found.
				if(this.contentView != null)
				{
					this.contentView.cacheValid = false;
					this.contentView.invalidate();
				}

			}
		});
	}
	
	/**
	 * Later calls return at once, even when listLayoutParams has changed since.
	 */
	public final void applyLayoutParams()
	{
		if(this.layoutParamsApplied)
		{
			return;
		}

		this.setLayoutParams(this.listLayoutParams);
		this.layoutParamsApplied = true;
	}
	
	/**
	 * Order: drop the header row count, unpin and stop sticky tracking, detach the scroll-event
	 * listener, then release focus handling, disappearing children and the drawable callbacks.
	 * After this, getHeaderView and getFooterView return null.
	 */
	public final void cleanup()
	{
		this.headerRowCount = 0;
		this.disableStickyHeaders();
		if(this.scrollEventScrollListener != null)
		{
			this.removeOnScrollListener(this.scrollEventScrollListener);
		}
		
		this.setOnFocusChangeListener(null);
		this.clearDisappearingChildren();
		if(this.pullBackground != null)
		{
			this.pullBackground.setCallback(null);
		}
		
		if(this.pushBackground != null)
		{
			this.pushBackground.setCallback(null);
		}
		
		this.headerContainer = null;
		this.footerContainer = null;
		this.touchListener = null;
	}
	
	public final void setViewVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}

	/**
	 * Expects at least four entries in left, top, right, bottom order; the params are not
	 * reapplied here.
	 */
	public final void setMargins(int[] margins)
	{
		this.listLayoutParams.leftMargin = margins[0];
		this.listLayoutParams.topMargin = margins[1];
		this.listLayoutParams.rightMargin = margins[2];
		this.listLayoutParams.bottomMargin = margins[3];
	}

	/**
	 * Copies as many values as given, so fewer than four leaves the rest unchanged and more than
	 * four throws ArrayIndexOutOfBoundsException.
	 */
	public final void setPaddingValues(int[] values)
	{
		for(int i = 0; i < values.length; ++i)
		{
			this.paddingValues[i] = values[i];
		}

	}

	/**
	 * Applies the height at once, then posts a second requestLayout so the request also runs after
	 * the current message, outside any layout pass in progress.
	 */
	public final void setListHeight(int height)
	{
		this.listLayoutParams.height = height;
		this.setLayoutParams(this.listLayoutParams);
		post(new Runnable()
		{
			@Override
			public final void run()
			{
				SegRecyclerView.this.requestLayout();
			}
		});
	}

	/**
	 * Only the last decoration added is kept. Divider lookups elsewhere cast it to
	 * DividerItemDecoration, so only that type may be added while those paths run.
	 */
	@Override
	public void addItemDecoration(RecyclerView.ItemDecoration decoration)
	{
		// A second call replaces the stored decoration here, although super still gets every
		// decoration. dividerSize is cached only for DividerItemDecoration.
		this.itemDecoration = decoration;
		if(decoration instanceof DividerItemDecoration)
		{
			this.dividerSize = ((DividerItemDecoration)decoration).getDividerSize();
		}

		super.addItemDecoration(decoration);
	}

	/**
	 * Needs setLayoutState first, since measureView dereferences headerView. Example: a 60 px
	 * header gets top margin -60, hidden above the list, and headerRowCount grows by one on each
	 * call.
	 */
	public final void initHeader()
	{
		measureView(this.headerView);
		this.headerHeight = this.headerView.getMeasuredHeight();
		if(this.refreshHandler != null)
		{
			this.refreshHandler.setHeaderHeight(this.headerHeight);
		}

		this.setTopMargin(-this.headerHeight);
		++this.headerRowCount;
	}

	/**
	 * Null before setLayoutState and after cleanup.
	 */
	public final View getHeaderView()
	{
		return this.headerContainer != null?this.headerContainer:null;
	}

	public final View getFooterView()
	{
		return this.footerContainer != null?this.footerContainer:null;
	}

	/**
	 * Like initHeader, but it does not count a row; the footer stays invisible until isAtBottom or
	 * isLastItemFullyVisible shows it.
	 */
	public final void initFooter()
	{
		measureView(this.footerView);
		this.footerHeight = this.footerView.getMeasuredHeight();
		if(this.refreshHandler != null)
		{
			this.refreshHandler.setFooterHeight(this.footerHeight);
		}

		this.setBottomMargin(-this.footerHeight);
		this.footerContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Passing false keeps whatever height listLayoutParams already has.
	 */
	public final void setWrapContent(boolean wrap)
	{
		this.wrapContent = wrap;
		if(wrap)
		{
			this.listLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public final boolean isWrapContent()
	{
		return this.wrapContent;
	}

	/**
	 * Reads a global property rather than this view's own width; getWidgetHeight does the same for
	 * height.
	 */
	public final long getWidgetWidth()
	{
		return PropertyUtil.getLongProperty("SegUIWidth");
	}

	public final long getWidgetHeight()
	{
		return PropertyUtil.getLongProperty("SegUIHeight");
	}

	/**
	 * The pinned header is painted after the children so it overlays the top rows.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if(this.showStickyHeader && this.stickyHeader != null)
		{
			this.drawChild(canvas, this.stickyHeader, this.getDrawingTime());
		}

	}

	public final void setSectionProvider(SectionProvider provider)
	{
		this.sectionProvider = provider;
	}

	public final void setHeaderRowCount(int count)
	{
		this.headerRowCount = count;
	}

	// 0: no sticky header, 1: header inside its section, 2: position starts a section
	private int getHeaderState(int position)
	{
		// Section lookups add headerRowCount back so the provider receives adapter positions; no
		// children or a negative position gives 0.
		int childCount = this.getChildCount();
		if(position >= 0 && childCount != 0)
		{
			int section;
			// State 2 arises when the returned section index equals the position passed in,
			// otherwise any valid index gives state 1.
			if((section = this.sectionProvider.getSectionIndex(position + this.headerRowCount)) == -1)
			{
				return 0;
			}
			else if(section != -1 && position == section)
			{
				return 2;
			}
			else
			{
				return 1;
			}
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Each call registers the same listener object again.
	 */
	public final void enableStickyHeaders()
	{
		this.addOnScrollListener(this.stickyScrollListener);
	}

	/**
	 * Also used by cleanup; removing a listener that was never added has no effect.
	 */
	public final void disableStickyHeaders()
	{
		this.stickyHeader = null;
		this.currentSection = -1;
		this.removeOnScrollListener(this.stickyScrollListener);
	}

	/**
	 * Measures the header at this list's exact width with free height, then lays it out flush at
	 * the top; SegLayoutWidget headers also get told they are pinned and how tall the list is.
	 */
	private void pinHeader(View header)
	{
		if(header == null)
		{
			return;
		}

		this.stickyHeader = header;
		if(this.stickyHeader instanceof SegLayoutWidget)
		{
			((SegLayoutWidget)this.stickyHeader).setPinnedHeader(true);
			((SegLayoutWidget)this.stickyHeader).setParentHeight(this.getMeasuredHeight());
		}

		this.measureChild(this.stickyHeader, MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		this.stickyHeader.layout(0, 0, this.stickyHeader.getMeasuredWidth(), this.stickyHeader.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A zero height spec is UNSPECIFIED with size 0; only then, with a nonzero width spec, is
		// the wrap-content height recomputed.
		if(this.wrapContent && widthMeasureSpec != 0 && heightMeasureSpec == 0)
		{
			((WrapContentLayoutManager)this.getLayoutManager()).invalidateHeight();
		}

		// Outside a SegLayoutWidget, any UNSPECIFIED dimension takes the first child's measured
		// size, or 0 with no children. Example: an UNSPECIFIED height and a 48 px first row give a
		// 48 px list whatever the row count; AT_MOST and EXACTLY keep the spec size.
		if(!(this.getParent() instanceof SegLayoutWidget))
		{
			RecyclerView.LayoutManager layoutManager;
			if((layoutManager = this.getLayoutManager()) != null)
			{
				int widthMode = MeasureSpec.getMode(widthMeasureSpec);
				int heightMode = MeasureSpec.getMode(heightMeasureSpec);
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = MeasureSpec.getSize(heightMeasureSpec);
				int childWidth = 0;
				int childHeight = 0;
				int childCount;
				if((childCount = this.getChildCount()) > 0 && (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED))
				{
					View firstChild;
					childWidth = (firstChild = this.getChildAt(0)).getMeasuredWidth();
					childHeight = firstChild.getMeasuredHeight();
				}

				if(widthMode == MeasureSpec.UNSPECIFIED)
				{
					width = childWidth;
				}

				if(heightMode == MeasureSpec.UNSPECIFIED)
				{
					height = childHeight;
				}

				this.setMeasuredDimension(width, height);
			}
		}

		// Resetting forces updateStickyHeader to pin and measure the header again against the new
		// size.
		this.currentSection = -1;
		if(this.sectionProvider != null)
		{
			this.updateStickyHeader(((LinearLayoutManager)this.getLayoutManager()).findFirstVisibleItemPosition() - this.headerRowCount);
		}

	}

	/**
	 * The state of the row after position decides the mode: state 1 keeps the current section's
	 * header at the top, state 2 means the next row opens a section, so the pinned header is
	 * pushed up by the first child.
	 */
	public final void updateStickyHeader(int position)
	{
		if(position < 0 || this.sectionProvider == null)
		{
			this.showStickyHeader = false;
			return;
		}

		switch(this.getHeaderState(position + 1))
		{
		case 0:
			this.showStickyHeader = false;
			return;
		case 1:
			{
				if(this.sectionProvider == null)
				{
					return;
				}

				// Unlike getHeaderState, this lookup passes position without adding
				// headerRowCount.
				int section = this.sectionProvider.getSectionIndex(position);
				if(this.currentSection != section)
				{
					View header;
					if((header = this.sectionProvider.getHeaderView(position)) != null)
					{
						this.pinHeader(header);
					}
				}
				else if(this.stickyHeader != null && this.stickyHeader.getTop() != 0)
				{
					this.stickyHeader.layout(0, 0, this.stickyHeader.getMeasuredWidth(), this.stickyHeader.getMeasuredHeight());
				}

				this.currentSection = section;
				this.showStickyHeader = true;
				return;
			}
		case 2:
			{
				if(this.sectionProvider == null)
				{
					return;
				}

				View header;
				// Pins a header when none is pinned yet, so there is something to push up.
				if(this.stickyHeader == null && (header = this.sectionProvider.getHeaderView(position)) != null)
				{
					this.pinHeader(header);
					this.showStickyHeader = true;
				}

				View firstChild;
				if((firstChild = this.getChildAt(0)) != null)
				{
					int bottom = firstChild.getBottom();
					int headerHeight = this.stickyHeader != null?this.stickyHeader.getHeight():0;
					// push the pinned header up while the next section reaches the top
					int offset;
					// Example: first child bottom 30 and header 50 tall give offset -20, so the
					// header spans -20 to 30 and ends where the first child ends; at bottom 50 or
					// more the offset is 0.
					if(bottom < headerHeight)
					{
						offset = bottom - headerHeight;
					}
					else
					{
						offset = 0;
					}

					int section = this.sectionProvider.getSectionIndex(position);
					View nextHeader;
					// A section change pins the new header before the offset is applied to it.
					if(this.currentSection != section && (nextHeader = this.sectionProvider.getHeaderView(position)) != null)
					{
						this.pinHeader(nextHeader);
					}

					if(this.stickyHeader != null && this.stickyHeader.getTop() != offset)
					{
						this.stickyHeader.layout(0, offset, this.stickyHeader.getMeasuredWidth(), this.stickyHeader.getMeasuredHeight() + offset);
					}

					this.currentSection = section;
					this.showStickyHeader = true;
				}
				break;
			}
		default:
			break;
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	/**
	 * A null skin removes the background.
	 */
	public final void setBackgroundSkin(eb skin)
	{
		if(skin != null)
		{
			this.setBackgroundDrawable(skin.bw(true));
			return;
		}

		this.setBackgroundDrawable(null);
	}

	/**
	 * Ignores a null view, which is the case before setLayoutState creates the text views.
	 */
	private void applyDefaultStyle(TextView view)
	{
		if(view == null)
		{
			return;
		}

		view.setTextColor(this.getResources().getColor(android.R.color.black));
		view.setTextSize(14.0F);
		view.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		view.setBackgroundColor(Color.argb(255, 234, 243, 248));
	}
	
	/**
	 * Before setLayoutState the text view is null, so styling waits until setLayoutState applies
	 * the stored background. With a header present, its height is measured again and passed to the
	 * refresh handler.
	 */
	public final void setPullSkin(eb skin)
	{
		this.pullSkin = skin;
		if(skin != null)
		{
			this.pullBackground = skin.oi();
			this.applyPullSkin();
		}
		else
		{
			this.pullBackground = null;
			this.applyDefaultStyle(this.pullTextView);
		}

		if(this.headerView == null)
		{
			return;
		}

		measureView(this.headerView);
		this.headerHeight = this.headerView.getMeasuredHeight();
		if(this.refreshHandler != null)
		{
			this.refreshHandler.setHeaderHeight(this.headerHeight);
		}
	}

	/**
	 * Mirrors setPullSkin for the footer row and push text.
	 */
	public final void setPushSkin(eb skin)
	{
		this.pushSkin = skin;
		if(skin != null)
		{
			this.pushBackground = skin.oi();
			this.applyPushSkin();
		}
		else
		{
			this.pushBackground = null;
			this.applyDefaultStyle(this.pushTextView);
		}

		if(this.footerView == null)
		{
			return;
		}

		measureView(this.footerView);
		this.footerHeight = this.footerView.getMeasuredHeight();
		if(this.refreshHandler != null)
		{
			this.refreshHandler.setFooterHeight(this.footerHeight);
		}
	}
	
	/**
	 * A missing background falls back to the same fixed color as the default style.
	 */
	private void applyPullSkin()
	{
		if(this.pullTextView != null)
		{
			if(this.pullBackground != null)
			{
				this.pullTextView.setBackgroundDrawable(this.pullBackground);
				if(this.pullSkin != null)
				{
					this.pullSkin.d(this.pullTextView);
				}
			}
			else
			{
				this.pullTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
			}
		}
	}

	private void applyPushSkin()
	{
		if(this.pushTextView != null)
		{
			if(this.pushBackground != null)
			{
				this.pushTextView.setBackgroundDrawable(this.pushBackground);
				if(this.pushSkin != null)
				{
					this.pushSkin.d(this.pushTextView);
				}
			}
			else
			{
				this.pushTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
			}
		}
	}

	/**
	 * Each call replaces all header and footer views and the refresh handler. The handler starts
	 * with the current heights, which are 0 until something has measured the rows, and with pull
	 * state 0 and push state 4.
	 */
	public final void setLayoutState(ListLayoutState state)
	{
		this.layoutState = state;
		Context appContext = KonyMain.getAppContext();
		this.headerContainer = new LinearLayout(appContext);
		this.headerContainer.setId(549);
		this.headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.headerView = new LinearLayout(appContext);
		this.headerView.setId(550);
		this.headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.pullTextView = new TextView(appContext);
		this.pullTextView.setId(551);
		LinearLayout.LayoutParams textParams;
		(textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).gravity = Gravity.CENTER_VERTICAL;
		this.pullTextView.setLayoutParams(textParams);
		this.pullTextView.setGravity(19);
		this.pullTextView.setPadding(25, 3, 0, 3);
		if(this.pullBackground != null)
		{
			this.applyPullSkin();
		}
		else
		{
			this.applyDefaultStyle(this.pullTextView);
		}

		this.headerView.addView(this.pullTextView);
		this.headerContainer.addView(this.headerView);
		this.footerContainer = new LinearLayout(appContext);
		this.footerContainer.setId(552);
		this.footerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.footerView = new LinearLayout(appContext);
		this.footerView.setId(553);
		this.footerView.setBackgroundColor(Color.argb(255, 234, 243, 248));
		this.footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.pushTextView = new TextView(appContext);
		this.pushTextView.setId(554);
		this.pushTextView.setLayoutParams(textParams);
		this.pushTextView.setGravity(19);
		this.pushTextView.setPadding(25, 3, 0, 3);
		if(this.pushBackground != null)
		{
			this.applyPushSkin();
		}
		else
		{
			this.applyDefaultStyle(this.pushTextView);
		}

		this.footerView.addView(this.pushTextView);
		this.footerContainer.addView(this.footerView);
		this.refreshHandler = new PullRefreshHandler(this);
		this.refreshHandler.setHeaderHeight(this.headerHeight);
		this.refreshHandler.setFooterHeight(this.footerHeight);
		this.refreshHandler.setPullState(0);
		this.refreshHandler.setPushState(4);
	}

	/**
	 * A fixed positive height is measured exactly; WRAP_CONTENT and MATCH_PARENT are negative
	 * constants, so both measure with free height. Callers read only the measured height.
	 */
	private static void measureView(LinearLayout layout)
	{
		ViewGroup.LayoutParams params;
		if((params = layout.getLayoutParams()) == null)
		{
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height;
		int heightSpec;
		if((height = params.height) > 0)
		{
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		else
		{
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		layout.measure(widthSpec, heightSpec);
	}

	/**
	 * Order per event: the touch listener, the refresh handler, layoutState's down hook, then the
	 * drag decision. The down hook can run again in onTouchEvent for the same down event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if(this.touchListener != null)
		{
			this.touchListener.handleTouch(event);
		}

		float y = event.getY();
		float x = event.getX();
		if(this.refreshHandler != null)
		{
			this.refreshHandler.onInterceptTouchEvent(event);
		}

		if(this.layoutState != null && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.layoutState.onTouchDown();
		}

		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			this.lastY = y;
			this.downY = y;
			this.lastX = x;
			this.downX = x;
			((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			{
				int totalDy = (int)Math.abs(y - this.downY);
				int totalDx = (int)Math.abs(x - this.downX);
				// Uses the step since the previous event, computed before lastY is updated.
				boolean canScroll = this.canScrollFurther((int)(y - this.lastY));
				int stepDy = (int)Math.abs(y - this.lastY);
				int stepDx = (int)Math.abs(x - this.lastX);
				this.lastY = y;
				this.lastX = x;
				// mostly horizontal drag: let the parent handle it
				if(totalDx > totalDy && stepDx > stepDy && totalDx > this.touchSlop)
				{
					this.getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}

				// Intercepts vertical drags beyond the slop only if the list can still move that
				// way, so edge drags reach the parent.
				if(totalDy > this.touchSlop && canScroll)
				{
					return true;
				}
				break;
			}
		default:
			break;
		}

		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Negative dy asks about the last row and positive dy about the first. Zero dy returns false
	 * only when both ends fit on screen. No children, adapter, layout manager or items also give
	 * false.
	 */
	private boolean canScrollFurther(int dy)
	{
		int childCount;
		if((childCount = this.getChildCount()) != 0 && this.getLayoutManager() != null && this.getAdapter() != null && this.getAdapter().getItemCount() != 0)
		{
			int firstVisible = ((LinearLayoutManager)this.getLayoutManager()).findFirstVisibleItemPosition();
			int bottom = this.getChildAt(childCount - 1).getBottom();
			// Example: first visible 5 with 8 children and 13 items gives 13, so the last row is
			// on screen.
			int lastVisibleEnd = firstVisible + childCount;
			int top = this.getChildAt(0).getTop();
			if(dy < 0)
			{
				if(lastVisibleEnd >= this.getAdapter().getItemCount() && bottom <= this.getHeight() - this.getPaddingBottom())
				{
					return false;
				}
				return true;
			}

			if(dy > 0)
			{
				if(firstVisible <= 0 && top >= this.getPaddingTop())
				{
					return false;
				}
				return true;
			}

			if(lastVisibleEnd >= this.getAdapter().getItemCount() && bottom <= this.getHeight() - this.getPaddingBottom() && firstVisible <= 0 && top >= this.getPaddingTop())
			{
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * While TouchBlocker is blocking every event is consumed, so nothing scrolls. With a refresh handler
	 * the handler sees the event and normal scrolling follows. Without one, a move at an edge
	 * returns false and lets the parent intercept again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(TouchBlocker.isBlocking())
		{
			return true;
		}
		else
		{
			if(this.layoutState != null && event.getAction() == MotionEvent.ACTION_DOWN)
			{
				this.layoutState.onTouchDown();
			}

			// A drag in state 1 is finished with action 2 when the finger lifts.
			if(this.dragCallback != null && this.dragCallback.getDragState() == 1 && event.getAction() == MotionEvent.ACTION_UP)
			{
				this.dragCallback.onDragAction(2, -1, -1);
			}

			if(this.refreshHandler != null)
			{
				this.refreshHandler.onTouchEvent(event);
			}
			else if(this.getAdapter() != null && this.getChildCount() > 0)
			{
				// Drag states 0 and 1 skip the edge check and go straight to normal scrolling.
				if(this.dragCallback != null && (this.dragCallback.getDragState() == 0 || this.dragCallback.getDragState() == 1))
				{
					return super.onTouchEvent(event);
				}

				if(event.getAction() == MotionEvent.ACTION_MOVE && this.getParent() != null)
				{
					// Relies on lastY from onInterceptTouchEvent, which this updates, so the two
					// paths share one delta baseline.
					int dy = (int)(event.getY() - this.lastY);
					this.lastX = event.getX();
					this.lastY = event.getY();
					if(!this.canScrollFurther(dy))
					{
						if(this.getParent() != null)
						{
							this.getParent().requestDisallowInterceptTouchEvent(false);
						}

						return false;
					}
				}
			}

			return super.onTouchEvent(event);
		}
	}

	/**
	 * Replaces the base hook and only lets the refresh handler track edges; registered
	 * OnScrollListeners are dispatched separately.
	 */
	@Override
	public void onScrolled(int dx, int dy)
	{
		if(this.refreshHandler != null)
		{
			this.refreshHandler.trackEdges();
		}
	}

	/**
	 * Forwards to layoutState when set and always logs.
	 */
	public final void onReachingBeginning()
	{
		if(this.layoutState != null)
		{
			this.layoutState.onReachingBeginning();
		}

		KonyApplication.getKonyLoggerInstance().c(0, "KonyRecyclerSegUI", " Reaching Begining callback");
	}

	public final void onReachingEnd()
	{
		if(this.layoutState != null)
		{
			this.layoutState.onReachingEnd();
		}

		KonyApplication.getKonyLoggerInstance().c(0, "KonyRecyclerSegUI", " Reaching End callback");
	}

	public final void onPullToRefresh()
	{
		if(this.layoutState != null)
		{
			this.layoutState.onPullToRefresh();
		}

	}

	public final void onPushToRefresh()
	{
		if(this.layoutState != null)
		{
			this.layoutState.onPushToRefresh();
		}

	}

	/**
	 * Needs setLayoutState first. State 1 shows the pull text, 2 the release text, 3 a refreshing
	 * text and resets the handler to pull state 0; any other state blanks the text.
	 */
	public final void updatePullState(int state)
	{
		String text = "";
		switch(state)
		{
		case 1:
			text = this.pullText;
			break;
		case 2:
			text = this.pullReleaseText;
			break;
		case 3:
			text = "Refresh .. ";
			KonyApplication.getKonyLoggerInstance().c(0, "KonyRecyclerSegUI", " Pull to Refresh callback");
			this.refreshHandler.setPullState(0);
			break;
		default:
			break;
		}

		this.pullTextView.setText(text);
	}

	/**
	 * Push counterpart: states 5, 6 and 7 map the same way, and 7 resets the handler to push state
	 * 4.
	 */
	public final void updatePushState(int state)
	{
		String text = "";
		switch(state)
		{
		case 5:
			text = this.pushText;
			break;
		case 6:
			text = this.pushReleaseText;
			break;
		case 7:
			text = "Refresh .. ";
			KonyApplication.getKonyLoggerInstance().c(0, "KonyRecyclerSegUI", " Push to Refresh callback");
			this.refreshHandler.setPushState(4);
			break;
		default:
			break;
		}

		this.pushTextView.setText(text);
	}

	/**
	 * Needs layoutState. Example: headerHeight 60 and diff -40 give margin -20, so 40 px of the
	 * header shows; a diff of 0 is ignored.
	 */
	public final void onPullDistanceChanged(int diff)
	{
		if(this.layoutState.isPullToRefreshEnabled() && diff != 0)
		{
			KonyApplication.getKonyLoggerInstance().c(0, "KonyRecyclerSegUI", " -------- diff value --- " + diff);
			int margin = -diff - this.headerHeight;
			KonyApplication.getKonyLoggerInstance().c(0, "KonyRecyclerSegUI", " -------- new margin value --- " + margin);
			this.setTopMargin(margin);
		}
	}

	/**
	 * The cast holds because setLayoutState gives headerView RecyclerView.LayoutParams, which
	 * extend MarginLayoutParams.
	 */
	private void setTopMargin(int margin)
	{
		ViewGroup.MarginLayoutParams params;
		(params = (ViewGroup.MarginLayoutParams)this.headerView.getLayoutParams()).setMargins(0, margin, 0, 0);
		this.headerView.setLayoutParams(params);
		this.requestLayout();
	}

	/**
	 * Unlike the pull side, the margin is applied as given, with no offset by footerHeight.
	 */
	public final void onPushDistanceChanged(int margin)
	{
		if(!this.layoutState.isPushToRefreshEnabled())
		{
			return;
		}

		this.setBottomMargin(margin);
	}

	private void setBottomMargin(int margin)
	{
		ViewGroup.MarginLayoutParams params;
		(params = (ViewGroup.MarginLayoutParams)this.footerView.getLayoutParams()).setMargins(0, 0, 0, margin);
		this.footerView.setLayoutParams(params);
		this.requestLayout();
	}

	/**
	 * Returns the top offset when row 0 is first visible, or when row 1 is first visible, the
	 * divider size is 0 and the second child is flush with the top padding. At row 1 otherwise it
	 * resets the header and returns 1. Beyond row 1 it returns -1. With no decoration the divider
	 * counts as 0.
	 */
	public final int getRefreshScrollState()
	{
		int firstVisible;
		if((firstVisible = ((LinearLayoutManager)this.getLayoutManager()).findFirstVisibleItemPosition()) == 0)
		{
			return this.getTopOffset();
		}
		else if(firstVisible == 1)
		{
			int divider = 0;
			if(this.itemDecoration != null)
			{
				divider = ((DividerItemDecoration)this.itemDecoration).getDividerSize();
			}

			View child = this.getChildAt(1);
			if(divider == 0 && child != null && child.getTop() - this.getPaddingTop() == 0)
			{
				return this.getTopOffset();
			}
			else
			{
				this.resetHeader();
				return 1;
			}
		}
		else
		{
			return -1;
		}
	}

	/**
	 * With pull-to-refresh on, row 0 is the refresh header, so only the presence of the second
	 * child matters: 0 if present, otherwise -1. Otherwise it is the first child's top minus top
	 * padding, negative while partly scrolled off.
	 */
	private int getTopOffset()
	{
		View child;
		if(this.layoutState.isPullToRefreshEnabled())
		{
			return (child = this.getChildAt(1)) != null?0:-1;
		}
		else
		{
			return (child = this.getChildAt(0)) != null?child.getTop() - this.getPaddingTop():0;
		}
	}

	/**
	 * With pull-to-refresh on, a fully visible row 0 counts as top; otherwise the first data child
	 * must sit exactly on the top padding.
	 */
	public final boolean isAtTop()
	{
		View child;
		if(this.layoutState.isPullToRefreshEnabled())
		{
			if(((LinearLayoutManager)this.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0)
			{
				return true;
			}

			child = this.getChildAt(1);
		}
		else
		{
			child = this.getChildAt(0);
		}

		return child != null && child.getTop() - this.getPaddingTop() == 0;
	}

	/**
	 * Has a side effect: with push-to-refresh on, reaching the end makes the footer visible. One
	 * row short of the end with push on falls back to the exact-fit check. Example: first 10, 6
	 * children, 16 items reaches the end.
	 */
	public final boolean isAtBottom()
	{
		LinearLayoutManager layoutManager;
		int childCount = (layoutManager = (LinearLayoutManager)this.getLayoutManager()).getChildCount();
		int visibleEnd = layoutManager.findFirstVisibleItemPosition() + childCount;
		int itemCount = layoutManager.getItemCount();
		if(visibleEnd == itemCount)
		{
			if(this.layoutState.isPushToRefreshEnabled())
			{
				this.footerContainer.setVisibility(View.VISIBLE);
				return true;
			}
			else
			{
				return this.isLastItemFullyVisible();
			}
		}
		else
		{
			return this.layoutState.isPushToRefreshEnabled() && visibleEnd == itemCount - 1?this.isLastItemFullyVisible():false;
		}
	}

	/**
	 * Needs an exact match of last bottom plus divider with the manager height; bottom padding is
	 * not subtracted, so a row ending one pixel off does not count.
	 */
	private boolean isLastItemFullyVisible()
	{
		LinearLayoutManager layoutManager;
		View lastChild;
		if((lastChild = (layoutManager = (LinearLayoutManager)this.getLayoutManager()).getChildAt(layoutManager.getChildCount() - 1)) == null)
		{
			return false;
		}
		else
		{
			int divider = 0;
			if(this.itemDecoration != null)
			{
				divider = ((DividerItemDecoration)this.itemDecoration).getDividerSize();
			}

			if(lastChild.getBottom() + divider == layoutManager.getHeight())
			{
				if(this.layoutState.isPushToRefreshEnabled())
				{
					this.footerContainer.setVisibility(View.VISIBLE);
				}

				return true;
			}
			else
			{
				return false;
			}
		}
	}

	public final int getFirstChildHeight()
	{
		View child;
		if((child = this.getChildAt(0)) != null)
		{
			return child.getHeight();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Also scrolls to row 0 when pull-to-refresh is on, the first row is taller than the header
	 * and row 0 is already first visible.
	 */
	public final void resetHeader()
	{
		this.setTopMargin(-(this.headerView.getHeight() + this.headerHeight));
		if(this.layoutState.isPullToRefreshEnabled() && this.getFirstChildHeight() > this.headerHeight)
		{
			if(((LinearLayoutManager)this.getLayoutManager()).findFirstVisibleItemPosition() != 0)
			{
				return;
			}

			((LinearLayoutManager)this.getLayoutManager()).scrollToPosition(0);
		}

	}

	/**
	 * Hides the footer again after the margin moves it out of view.
	 */
	public final void resetFooter()
	{
		this.setBottomMargin(-(this.footerView.getHeight() + this.footerHeight));
		this.footerContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resolves the text through I18nResolver and uses the default pull text when the input or the
	 * resolved value is null.
	 */
	public final void setPullText(String text)
	{
		String resolved;
		if(text == null || (resolved = (String)I18nResolver.getInstance(KonyMain.getAppContext()).resolve(new Object[]{text})) == null || resolved.length() < 0)
		{
			resolved = "Pull to refresh";
		}

		this.pullText = resolved;
	}

	public final void setPushText(String text)
	{
		String resolved;
		if(text == null || (resolved = (String)I18nResolver.getInstance(KonyMain.getAppContext()).resolve(new Object[]{text})) == null || resolved.length() < 0)
		{
			resolved = "Push to refresh";
		}

		this.pushText = resolved;
	}

	/**
	 * Sets the pull-side release text; setBottomReleaseText is the push-side counterpart.
	 */
	public final void setReleaseText(String text)
	{
		String resolved;
		if(text == null || (resolved = (String)I18nResolver.getInstance(KonyMain.getAppContext()).resolve(new Object[]{text})) == null || resolved.length() < 0)
		{
			resolved = "Release to refresh";
		}

		this.pullReleaseText = resolved;
	}

	public final void setBottomReleaseText(String text)
	{
		String resolved;
		if(text == null || (resolved = (String)I18nResolver.getInstance(KonyMain.getAppContext()).resolve(new Object[]{text})) == null || resolved.length() < 0)
		{
			resolved = "Release to refresh";
		}

		this.pushReleaseText = resolved;
	}

	/**
	 * Translates RecyclerView scroll callbacks into start, scrolling and end events. Start fires
	 * once per touch: touchStarted is set on ACTION_DOWN and cleared by the first scroll with
	 * nonzero dy. End fires when the state returns to idle (0) after any scrolling, including a
	 * fling after the finger lifts. The listener added by an earlier call is removed first.
	 */
	public final void setSegmentWidget(RecyclerSegmentWidget widget)
	{
		// The listener field is set before the old scroll listener is swapped out; on the first
		// call the removal gets null.
		this.scrollEventListener = widget;
		this.removeOnScrollListener(this.scrollEventScrollListener);
		this.scrollEventScrollListener = new RecyclerView.OnScrollListener()
		{
			@Override
			public final void onScrollStateChanged(RecyclerView view, int newState)
			{
				super.onScrollStateChanged(view, newState);
				if(SegRecyclerView.this.scrollEventListener == null)
				{
					return;
				}

				switch(newState)
				{
				case RecyclerView.SCROLL_STATE_IDLE:
					if(SegRecyclerView.this.scrolling)
					{
						SegRecyclerView.this.scrolling = false;
						SegRecyclerView.this.scrollEventListener.onScrollEvent(RecyclerSegmentWidget.onScrollEndKey);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public final void onScrolled(RecyclerView view, int dx, int dy)
			{
				super.onScrolled(view, dx, dy);
				if(dy != 0 && SegRecyclerView.this.touchStarted && !SegRecyclerView.this.scrolling)
				{
					SegRecyclerView.this.touchStarted = false;
					SegRecyclerView.this.scrollEventListener.onScrollEvent(RecyclerSegmentWidget.onScrollStartKey);
				}

				if(dy != 0)
				{
					SegRecyclerView.this.scrolling = true;
					SegRecyclerView.this.scrollEventListener.onScrollEvent(RecyclerSegmentWidget.onScrollingKey);
				}

			}
		};
		this.addOnScrollListener(this.scrollEventScrollListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Touches inside the pinned header go to it first; if it consumes them the list never sees
		// them, and ACTION_UP redraws to clear any pressed look.
		if(this.stickyHeader != null)
		{
			// Hit testing uses this view's scroll offset plus the event point, matching the
			// header's own layout coordinates.
			int x = (int)event.getX() + this.getScrollX();
			int y = (int)event.getY() + this.getScrollY();
			Rect hitRect = new Rect();
			this.stickyHeader.getHitRect(hitRect);
			boolean handled;
			if(hitRect.contains(x, y) && (handled = this.stickyHeader.dispatchTouchEvent(event)))
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					this.invalidate();
				}

				return handled;
			}
		}

		boolean result = super.dispatchTouchEvent(event);
		if(this.scrollEventListener == null)
		{
			return result;
		}
		else
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				this.touchStarted = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The release event fires only if a scroll start already cleared touchStarted, so
				// a tap without scrolling sends nothing.
				if(this.scrollEventListener != null && !this.touchStarted)
				{
					this.scrollEventListener.onScrollEvent(RecyclerSegmentWidget.onScrollTouchReleasedKey);
				}
				break;
			default:
				break;
			}

			return result;
		}
	}

	public final void setDragCallback(LayoutCallback callback)
	{
		this.dragCallback = callback;
	}

	/**
	 * Same measure specs as pinHeader: exact list width, free height; null gives 0.
	 */
	public final int measureHeight(View view)
	{
		if(view == null)
		{
			return 0;
		}
		else
		{
			this.measureChild(view, MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return view.getMeasuredHeight();
		}
	}

	public final String getTypeName()
	{
		return "KonyRecyclerView";
	}

	/**
	 * Receives the start, scrolling, end and touch-released keys defined on RecyclerSegmentWidget.
	 */
	public interface ScrollEventListener 
	{
		void onScrollEvent(String event);
	}

	/**
	 * Posted to ask the list for a new layout pass once the current one is over.
	 */
	static final class LayoutRunnable implements Runnable
	{
		private final SegRecyclerView view;

		LayoutRunnable(SegRecyclerView view)
		{
			this.view = view;
		}

		@Override
		public final void run()
		{
			this.view.requestLayout();
		}
	}

	/**
	 * getSectionIndex returns -1 for rows outside any section; getHeaderState passes adapter
	 * positions including headerRowCount, while updateStickyHeader passes its data position as
	 * given.
	 */
	public interface SectionProvider
	{
		int getSectionIndex(int position);

		View getHeaderView(int position);
	}
}

/*
 * Builds the add, remove and move tasks for BaseItemAnimator from animation tables attached to
 * each row holder, and also runs standalone row animations requested by script code. Add and
 * remove tasks read the definition, config and callbacks tables, hand them to the row's widget and
 * play the resulting animation object. Move tasks have no animation of their own; they reuse the
 * timing of the last remove animator, shared through removeAnimator and animationType. When a
 * callback function is set, notifyCallback passes it the host, an operation code, the row's
 * section and row index, and the first and last visible rows.
 */
package app.segment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.segment.SegmentAdapterBase.RowHolder;

final class CssItemAnimator extends BaseItemAnimator {
	private final RecyclerSegmentWidget host;
    private final RecyclerView recyclerView;
    /**
     * Maps adapter positions to section and row index pairs for the tables passed to the callback.
     */
    private SegmentModel rowMapper;
    /**
     * Script function set through setCallback; when non-null it is notified of animations,
     * replaces visible-row animations, and causes moves that follow an add to be declined.
     */
    private Object callback = null;
    
    // Animator of the last remove animation and the kind of the last created
    // add/remove task; move tasks use them to follow the remove timing.
    ValueAnimator removeAnimator = null;
    private final int MODE_ADD = 0;
    final int MODE_REMOVE = 1;
    private final int MODE_NONE = -1;
    /**
     * Set to MODE_ADD or MODE_REMOVE by the last add or remove task that was created. CssMoveTask
     * checks for value 1 to decide whether to copy the remove timing.
     */
    int animationType = MODE_NONE;
        
	/**
	 * Keys of the index tables passed to the callback.
	 */
	private static String SECTION_INDEX_KEY = "sectionIndex";
    private static String ROW_INDEX_KEY  = "rowIndex";


	public CssItemAnimator(RecyclerSegmentWidget host, SegRecyclerView recyclerView, SegmentModel mapper) {
		// Change animations are turned off, consistent with the base class's animateChange, which
		// never animates changes.
		this.setSupportsChangeAnimations(false);
		this.host = host;
		this.rowMapper = mapper;
		this.recyclerView = recyclerView;
	}

	@Override
	public final AnimationTask.AddTask createAddAnimator(RowHolder holder) {
		final View itemView = holder.itemView;
		// Recorded when the task is created, not when it starts, so a later createMoveAnimator
		// sees the kind of the most recently queued add or remove.
		animationType = MODE_ADD;
		return new app.segment.AnimationTask.AddTask(holder) {
			@Override
			final void startAnimation(app.segment.BaseItemAnimator.AnimationListener listener) {
				
				Object defTable = null;
			    Object callbacks = null;
			    Object config = null;

			    // Chooses the same table that animateAdd checked: the add table for a new row or
			    // the update table for an updated row.
			    if (row.animState == 0 && row.addAnimation != null) {
			    	defTable = row.addAnimation.getTable("definition");
			    	callbacks = row.addAnimation.getTable("callbacks");
			    	config = row.addAnimation.getTable("config");
			    } else if (row.animState == 2 && row.updateAnimation != null) {
			    	defTable = row.updateAnimation.getTable("definition");
			    	callbacks = row.updateAnimation.getTable("callbacks");
			    	config = row.updateAnimation.getTable("config");
			    }

			    ((LuaWidget)row.widget).setAnimation(defTable, config, callbacks, false);
			    ((LuaWidget)row.widget).applyAnimationButDontStart();
			    (row.itemView).setAlpha(1);
			    // The widget now holds the prepared animation; its ValueAnimator gets the listener
			    // so the task is reported done when the animator ends.
			    AnimationObject anim = ((LuaWidget)row.widget).getAnimationObject();

			    if (anim != null) {
			    	ValueAnimator animator = (ValueAnimator) anim.getAnimator();
			    	animator.addListener(listener);
			    	animation = AnimationHelper.playTogether(new AnimationObject[]{anim});
			    	// The callback receives operation 2 for an update and 0 for an add, the same
			    	// codes used for animState.
			    	if (row.animState == 2) {
			    		notifyCallback(row, 2);
			    	} else {
			    		notifyCallback(row, 0);
			    	}
			    } else {
			    	// Without an animation object, the task is finished at once instead of waiting
			    	// for a listener.
			    	endRunningAnimation(this);
			    }
			}

			@Override
			final void cancelAnimation() {
				if (animation instanceof ObjectAnimator) {
	                ((ObjectAnimator)animation).cancel();
	            } else if (animation instanceof AnimatorSet) {
	            	((AnimatorSet) animation).cancel();
	            }
				// Undoes setupForAdd, so an add ended before it started does not leave the row hidden.
				itemView.setAlpha(1);
			}
		};
	}

	@Override
	public final AnimationTask.RemoveTask createRemoveAnimator(RowHolder holder) {
		final View itemView = holder.itemView;
		animationType = MODE_REMOVE;
		return new app.segment.AnimationTask.RemoveTask(holder) {
			@Override
			final void startAnimation(final app.segment.BaseItemAnimator.AnimationListener listener) {
				AnimationObject anim = null;
				if (row.removeAnimation != null) {

					Object defTable = row.removeAnimation.getTable("definition");
					Object callbacks = row.removeAnimation.getTable("callbacks");
					Object config = row.removeAnimation.getTable("config");

					((LuaWidget)row.widget).setAnimation(defTable, config, callbacks, false);
					((LuaWidget)row.widget).applyAnimationButDontStart();
					anim = ((LuaWidget)row.widget).getAnimationObject();

					if (anim != null) {
						// Kept so move tasks started later can copy its duration, start delay and
						// repeat count.
						removeAnimator = (ValueAnimator)anim.getAnimator();
						removeAnimator.addListener(listener);
						animation = AnimationHelper.playTogether(new AnimationObject[]{anim});
					} else {
						// With no animation object the task is finished at once, as for an add.
						endRunningAnimation(this);
					}

				} else {
					// Cleared so a later move task does not copy the timing of an older remove.
					removeAnimator = null;
					endRunningAnimation(this);
				}
			}

			@Override
			final void cancelAnimation() {
				if (animation instanceof ObjectAnimator) {
	                ((ObjectAnimator)animation).cancel();
	            } else if (animation instanceof AnimatorSet) {
	            	((AnimatorSet) animation).cancel();
	            }
			}
		};
	}

	@Override
	public final AnimationTask.MoveTask createMoveAnimator(RowHolder holder, int fromX, int fromY,
			int toX, int toY) {
		View itemView = holder.itemView;
		// Only positive offsets are kept, so a row moving up or left starts shifted by the
		// distance, while one moving down or right starts untranslated. For example, fromY 300 and
		// toY 100 give a translation of 200.
		fromX = fromX - toX > 0 ? fromX - toX : 0;
        fromY = fromY - toY > 0 ? fromY - toY : 0;

        // With a callback set, moves queued after an add are declined, so the base class reports
        // them finished at once.
        if(callback != null && (animationType == MODE_ADD)){
        	return null;
        }else{
        	// The row is shifted to its old place before the task is queued; resetTranslation or
        	// the task's cancel brings it back to 0.
        	itemView.setTranslationX(fromX);
    		itemView.setTranslationY(fromY);
        	return new CssMoveTask(this, holder, itemView);
        }
		
	}

	@Override
	public final void setupForAdd(RowHolder holder) {
		// Only rows with an add or update table are hidden; the add task sets alpha back to 1 when
		// it starts or is cancelled.
		if (holder.addAnimation != null || holder.updateAnimation != null) {
			holder.itemView.setAlpha(0f);
		}
		
	}

	@Override
	public final void resetTranslation(RowHolder holder) {
		View v = holder.itemView;
	    v.setTranslationX(0f);
	    v.setTranslationY(0f);
	}
	
	public final void animateVisibleRow(LuaTable visibleAnimation, LuaTable invisibleAnimation, RowHolder holder, RowHolder otherHolder) {
		// With a callback set, the script is notified with operation 3 in place of running the
		// visible-row animation.
		if(callback != null){
			this.notifyCallback(holder, 3);
		}else{
			animateItem(visibleAnimation, holder);
		}
    }
	
	/**
	 * Plays the table's animation on the holder's widget and sets animState to 3; a null table
	 * changes nothing.
	 */
	public static void animateItem(Object data, RowHolder holder) {
		if (data != null) {
			Object defTable = ((LuaTable)data).getTable("definition");
			Object callbacks = ((LuaTable)data).getTable("callbacks");
			Object config = ((LuaTable)data).getTable("config");
			((LuaWidget)holder.widget).setAnimation(defTable, config, callbacks, false);
		    ((LuaWidget)holder.widget).applyAnimationButDontStart();
		    AnimationObject anim = ((LuaWidget)holder.widget).getAnimationObject();
		    holder.animState = 3;
		    if (anim != null) {
		    	AnimationHelper.playTogether(new AnimationObject[]{anim});
		    }
		}
	}
	
	/**
	 * Applies one animation to each given row, whether a row holder or a widget, and plays them
	 * all together. A missing animation does nothing, while an animation without a definition
	 * raises error 11001.
	 */
	public static void animateRows(Vector<Object> rows, LuaTable params) {
		Object animation = params.getTable("animation");
		if (animation != null && animation != LuaNil.nil) {
			Object defTable = ((LuaTable)animation).getTable("definition");
			if (defTable == LuaNil.nil) {
				throw new LuaError("Invalid type of arguments to Segment animateRows() API", 
						11001);
			} else {
				Object callbacks = ((LuaTable)animation).getTable("callbacks");
				Object config = ((LuaTable)animation).getTable("config");
				if (rows.size() > 0) {
					// Slots for entries that are neither holders nor widgets stay null.
					AnimationObject[] animations = new AnimationObject[rows.size()];
					int i = 0;
					for (Object actualWidget : rows) { 
						RowHolder holder = null;
						if (actualWidget instanceof RowHolder) {
							holder = (RowHolder) actualWidget;
							((LuaWidget)holder.widget).setAnimation(defTable, config, callbacks, false);
						    ((LuaWidget)holder.widget).applyAnimationButDontStart();
						    holder.animState = 5;
						    animations[i] = ((LuaWidget)holder.widget).getAnimationObject();
						} else if (actualWidget instanceof LuaWidget) {
							((LuaWidget)actualWidget).setAnimation(defTable, config, callbacks, false);
						    (((LuaWidget)actualWidget)).applyAnimationButDontStart();
						    animations[i] = ((LuaWidget)actualWidget).getAnimationObject();
						}
						// After the first row, callbacks is set to null, so only the first row's
						// widget receives the callback tables.
						callbacks = null;
						i++;
					}
					AnimationHelper.playTogether(animations);
				}
			}
		}
	}
	
	
	/**
	 * Builds the row's index table from rowData or, when rowData is absent, from the adapter
	 * position. The function is called only when both visible-row tables exist, and any exception
	 * it throws is logged, not rethrown.
	 */
	final void notifyCallback(RowHolder holder, int operation) {
		if (callback == null) {
			return;
		}
		LuaTable indexData = null;
		if (holder.rowData == null) {
			indexData = new LuaTable();
			int[] sectionRowArr = null;
			int position = holder.getAdapterPosition();
			sectionRowArr = rowMapper.sectionRowForPosition(position);
			// No section and row pair for the position means no callback at all.
			if (sectionRowArr == null) {
				return;
			}
			// A non-empty array is read with the section at index 0 and the row at index 1.
			if (sectionRowArr.length > 0) {
				indexData.setTable(SECTION_INDEX_KEY, Double.valueOf(sectionRowArr[0]));
				indexData.setTable(ROW_INDEX_KEY, Double.valueOf(sectionRowArr[1]));
			}
		} else {
			indexData = holder.rowData;
		}

		LuaTable firstIndex = getFirstVisibleItemTable();
		LuaTable lastIndex = getLastVisibleItemTable();
		if (firstIndex != null && lastIndex != null) {
			try {
				Function function = (Function) callback;
				Object[] args = { host, Double.valueOf(operation), indexData, firstIndex, lastIndex };
				function.execute(args);
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().c(2, "KonyCSSItemAnimator", Log.getStackTraceString(e));
			}

		}
	}
	
	public final void setCallback(Object callback){
		this.callback = callback;
	}
	
	/**
	 * Returns null when there is no layout manager, no visible item or no mapping; the cast
	 * requires a LinearLayoutManager.
	 */
	private LuaTable getFirstVisibleItemTable() {
		LuaTable firstVisibleItemTable = null;
		int firstVisibleRow = -1;
		int[] rowArr = null;
		LinearLayoutManager layoutManager = null;
		if (recyclerView.getLayoutManager() != null) {
			layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			firstVisibleRow = layoutManager.findFirstVisibleItemPosition();
			if (firstVisibleRow != RecyclerView.NO_POSITION) {
				rowArr = rowMapper.sectionRowForPosition(firstVisibleRow);
			} else {
				rowArr = null;
			}
		}
		if (rowArr != null) {
			firstVisibleItemTable = new LuaTable(2, 0);
			firstVisibleItemTable.setTable(SECTION_INDEX_KEY, Double.valueOf(rowArr[0]));
			firstVisibleItemTable.setTable(ROW_INDEX_KEY, Double.valueOf(rowArr[1]));
		}
		return firstVisibleItemTable;
	}

	/**
	 * Works like getFirstVisibleItemTable, but for the last visible position.
	 */
	private LuaTable getLastVisibleItemTable() {
		LuaTable lastVisibleItemTable = null;
		int lastVisibleRow = -1;
		int[] rowArr = null;
		LinearLayoutManager layoutManager = null;
		if (recyclerView.getLayoutManager() != null) {
			layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			lastVisibleRow = layoutManager.findLastVisibleItemPosition();
			if (lastVisibleRow != RecyclerView.NO_POSITION) {
				rowArr = rowMapper.sectionRowForPosition(lastVisibleRow);
			} else {
				rowArr = null;
			}
		}
		if (rowArr != null) {
			lastVisibleItemTable = new LuaTable(2, 0);
			lastVisibleItemTable.setTable(SECTION_INDEX_KEY, Double.valueOf(rowArr[0]));
			lastVisibleItemTable.setTable(ROW_INDEX_KEY, Double.valueOf(rowArr[1]));
		}
		return lastVisibleItemTable;
	}

}

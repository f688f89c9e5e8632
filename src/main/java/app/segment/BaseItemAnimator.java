/*
 * Queues RecyclerView add, remove and move animations built by a subclass and starts them in
 * stages: moves wait for removes, and adds wait for both. Each animate* callback either queues a
 * task from the create* factories and returns true, or reports the holder finished at once and
 * returns false. runPendingAnimations moves every queued task to the running list and posts its
 * start to the row's view. Listeners then take finished tasks off that list, report the matching
 * finish, and report all animations finished once both lists are empty. endAnimation and
 * endAnimations cancel queued and running tasks through finishAnimation.
 */
package app.segment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.segment.AnimationTask.AddTask;
import app.segment.AnimationTask.MoveTask;
import app.segment.AnimationTask.RemoveTask;
import app.segment.SegmentAdapterBase.RowHolder;

public abstract class BaseItemAnimator extends SimpleItemAnimator {

	/**
	 * Tasks queued by animateAdd, animateRemove and animateMove until runPendingAnimations runs;
	 * copy-on-write lists let the loops below remove entries while iterating without a
	 * ConcurrentModificationException.
	 */
	private List<AnimationTask> pendingAnimations = new CopyOnWriteArrayList<AnimationTask>();
	/**
	 * Tasks handed out by runPendingAnimations and not yet finished; a posted start runs only
	 * while its task is still here, and isRunning stays true while either list is non-empty.
	 */
	private List<AnimationTask> runningAnimations = new CopyOnWriteArrayList<AnimationTask>();
	
	/**
	 * Removes and moves queued since the last flush; they set the start delays of moves and adds
	 * and are zeroed when the queue is flushed.
	 */
	private int pendingRemoveCount;
	private int pendingMoveCount;
	
	public abstract AddTask createAddAnimator(RowHolder holder);
	public abstract RemoveTask createRemoveAnimator(RowHolder holder);
	public abstract MoveTask createMoveAnimator(RowHolder holder, int fromX, int fromY, int toX, int toY);
	public abstract void setupForAdd(RowHolder holder);
	public abstract void resetTranslation(RowHolder holder);
	
	/**
	 * Removes start on the next animation frame, moves wait one remove duration when any remove is
	 * queued, and adds wait for the move duration plus the remove duration. For example, with one
	 * remove and one move queued and durations of 120 ms and 250 ms, an add starts 370 ms later.
	 */
	public void runPendingAnimations() {
		if (pendingAnimations.isEmpty()) {
            return;
        }
		
		for (final AnimationTask task: pendingAnimations) {
			runningAnimations.add(task);
			if (task instanceof RemoveTask) {
				ViewCompat.postOnAnimation(task.row.itemView, new Runnable() {

                    @Override
                    public final void run() {
                        // A task ended before its start came is not started.
                        if (!runningAnimations.contains(task)) return;
                        task.startAnimation(new RemoveAnimationListener(task));
                    }
                });
			} else if (task instanceof AddTask) {
				
				long delay = 0;
				if(pendingMoveCount > 0) {
					delay += super.getMoveDuration();
				}
				if(pendingRemoveCount > 0) {
					delay += super.getRemoveDuration();
				}
				
				ViewCompat.postOnAnimationDelayed(task.row.itemView, new Runnable() {
								
                    @Override
                    public final void run(){
                        if (!runningAnimations.contains(task)) return;
                        task.startAnimation(new AddAnimationListener(task));
                    }
                },delay);
			} else if (task instanceof MoveTask) {
				
				long delay = 0;
				if(pendingRemoveCount > 0) {
					delay += super.getRemoveDuration();
				}
				
				ViewCompat.postOnAnimationDelayed(task.row.itemView, new Runnable() {
								
	                @Override
	                public final void run() {
	                    if (!runningAnimations.contains(task)) return;
	                    task.startAnimation(new MoveAnimationListener(task));
	                }
	            },delay);
			}
		}
		// Counters and queue are reset only after the loop, because every add and move in this
		// pass reads the counts from before the flush.
		pendingRemoveCount = 0;
		pendingMoveCount = 0;
		pendingAnimations.clear();
	}

	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder) {
		
		// The cast requires the adapter to produce RowHolder instances; any other holder throws
		// ClassCastException.
		RowHolder rowHolder = (RowHolder) holder;
		
		// Animates only a new row (animState 0) that has an add animation, or an updated row
		// (animState 2) that has an update animation; setupForAdd prepares the view before the
		// task is queued.
		if ( (rowHolder.animState == 0
        		&& rowHolder.addAnimation != null) || 
        		(rowHolder.animState == 2 
        		&& rowHolder.updateAnimation != null)) {
            setupForAdd(rowHolder);
            pendingAnimations.add(createAddAnimator(rowHolder));
            return true;
        }else{
        	// Without an animation the add is reported finished right away, and false tells
        	// RecyclerView nothing is pending for this holder.
        	dispatchAddFinished(holder);
        	return false;
        }
	}

	@Override
	public boolean animateRemove(RecyclerView.ViewHolder holder) {
		
		RowHolder rowHolder = (RowHolder) holder;
		
		if (rowHolder.removeAnimation != null) {
			// Counted so runPendingAnimations can hold back moves and adds by the remove duration.
			pendingRemoveCount++;
            pendingAnimations.add(createRemoveAnimator(rowHolder));
            return true;
        }else{
        	dispatchRemoveFinished(holder);
        	return false;
        }
	}

	@Override
	public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY,
			int toX, int toY) {
		
		// The subclass may return null to decline the move, in which case the move is reported
		// finished at once.
		AnimationTask task = createMoveAnimator((RowHolder)holder, fromX, fromY, toX, toY);
		
		if (task != null) {
			pendingMoveCount++;
            pendingAnimations.add(task);
            return true;
        }else{
        	dispatchMoveFinished(holder);
        	return false;
        }
	}

	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
			int fromLeft, int fromTop, int toLeft, int toTop) {
		// Changes are not animated, so each holder is reported finished at once.
		dispatchChangeFinished(oldHolder, true);
		// The new holder is reported only when it is a different object, so a holder reused for
		// its own change is not reported twice.
		if (newHolder != null && newHolder != oldHolder) {
			dispatchChangeFinished(newHolder, false);
		}
		return false;
	}

	@Override
	public void endAnimation(RecyclerView.ViewHolder holder) {

		// Each loop stops at the first task for the holder. A pending task is finished before it
		// is removed, so finishAnimation still sees it as pending and lowers the counters.
		for (AnimationTask task : pendingAnimations) {
            if (task.row == holder) {
                finishAnimation(task);
                pendingAnimations.remove(task);
                break;
            }
        }

        // A running task is taken off the list before it is cancelled, so the onAnimationEnd fired
        // by the cancel finds it gone and does not dispatch a second finish.
        for (AnimationTask task : runningAnimations) {
            if (task.row == holder) {
                runningAnimations.remove(task);
            	task.cancelAnimation();
                finishAnimation(task);
                break;
            }
        }

        dispatchIfIdle();
	}

	@Override
	public void endAnimations() {
		// Each queued task is finished while it is still in the list, so the pending counters are
		// decremented first; they are zeroed afterwards anyway.
		for (final AnimationTask task : pendingAnimations) {
            finishAnimation(task);
        }

        // The same remove-before-finish order as in endAnimation keeps listeners from reporting
        // the task again.
        for (final AnimationTask task : runningAnimations) {
            runningAnimations.remove(task);
            finishAnimation(task);
        }
        
        pendingMoveCount =  0;
        pendingRemoveCount = 0;
        
        pendingAnimations.clear();
        runningAnimations.clear();

        dispatchIfIdle();
	}

	@Override
	public boolean isRunning() {
		if (!runningAnimations.isEmpty() || !pendingAnimations.isEmpty()) {
            return true;
        } else {
            return false;
        }
	}
	
	protected final void endRunningAnimation(AnimationTask task) {
		runningAnimations.remove(task);
        finishAnimation(task);
	}
	
	/**
	 * Cancels the task's animation and reports the matching finish. Remove and move tasks still
	 * pending also lower their pending counter.
	 */
	private void finishAnimation(AnimationTask task) {
		// Read before any dispatch, because only tasks still queued are included in
		// pendingRemoveCount and pendingMoveCount.
		boolean pending = pendingAnimations.contains(task);
		task.cancelAnimation();
		if(task instanceof AddTask) {
			dispatchAddFinished(task.row);
		} else if(task instanceof RemoveTask) {
			if(pending) pendingRemoveCount--;
			dispatchRemoveFinished(task.row);
		} else if(task instanceof MoveTask) {
			if(pending) pendingMoveCount--;
			dispatchMoveFinished(task.row);
		}
		
	}
	/**
	 * Reports that all animations are done only when both the pending and running lists are empty.
	 */
	private void dispatchIfIdle() {
		if(!isRunning()) {
			dispatchAnimationsFinished();
		}
		
	}
	
	/**
	 * Base listener handed to each task's startAnimation. When the animator ends, it removes the
	 * task from the running list; the subclasses below add the matching finish dispatch and the
	 * idle check.
	 */
	public class AnimationListener extends AnimatorListenerAdapter {

		AnimationTask task;
		private BaseItemAnimator owner;
		
		AnimationListener(AnimationTask task) {
			owner = BaseItemAnimator.this;
			this.task = task;
		}

		public void onAnimationFinished() {
			owner.runningAnimations.remove(task);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			
			// A task already finished and taken off the running list is not reported again.
			if (!owner.runningAnimations.contains(task)) return;
			onAnimationFinished();
			
		}
		
	}
	
	/**
	 * Reports the remove finished, then checks whether the whole animator has gone idle.
	 */
	private final class RemoveAnimationListener extends AnimationListener {
		
		private BaseItemAnimator owner;

		RemoveAnimationListener(AnimationTask task) {
			super(task);
			owner = BaseItemAnimator.this;
		}
		
		@Override
		public final void onAnimationFinished() {
			super.onAnimationFinished();
			owner.dispatchRemoveFinished(super.task.row);
			owner.dispatchIfIdle();
		}
	}
	
	private final class AddAnimationListener extends AnimationListener {
		
		private BaseItemAnimator owner;

		AddAnimationListener(AnimationTask task) {
			super(task);
			owner = BaseItemAnimator.this;
		}
		
		@Override
		public final void onAnimationFinished() {
			super.onAnimationFinished();
			owner.dispatchAddFinished(super.task.row);
			owner.dispatchIfIdle();
		}
	}
	
	private final class MoveAnimationListener extends AnimationListener {
		
		private BaseItemAnimator owner;

		MoveAnimationListener(AnimationTask task) {
			super(task);
			owner = BaseItemAnimator.this;
		}
		
		@Override
		public final void onAnimationFinished() {
			final RowHolder holder = super.task.row;
			
			// Clears the translation set for the move before reporting, so the row rests at its
			// laid-out position.
			owner.resetTranslation(holder);
			
			super.onAnimationFinished();
			owner.dispatchMoveFinished(super.task.row);
			owner.dispatchIfIdle();
		}
	}
}

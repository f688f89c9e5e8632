package app.segment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import app.segment.SegmentAdapterBase.RowHolder;

/**
 * The animator of this move task only copies timing. The row is moved by the translation set in
 * createMoveAnimator, and that translation is cleared when the move finishes.
 */
final class CssMoveTask extends app.segment.AnimationTask.MoveTask {

	private CssItemAnimator owner;
	private View view;
	
	CssMoveTask(CssItemAnimator owner, RowHolder holder, View view){
		super(holder);
		this.owner = owner;
		this.view = view;
	}
	
	@Override
	final void startAnimation(app.segment.BaseItemAnimator.AnimationListener listener) {
		
		// 1 is MODE_REMOVE, set by the last created remove task. In any other mode, or when no
		// remove animation has started to copy, the move ends at once.
		if(owner.animationType == owner.MODE_REMOVE && owner.removeAnimator != null){
			// an empty animator that only mirrors the timing of the remove animation
			ValueAnimator removeTiming = owner.removeAnimator;
			ObjectAnimator mirror = ObjectAnimator.ofPropertyValuesHolder(row.itemView);
			mirror.setDuration(removeTiming.getDuration());
			mirror.addListener(listener);
			mirror.setStartDelay(removeTiming.getStartDelay());
			mirror.setRepeatCount(removeTiming.getRepeatCount());
			animation = mirror;
			mirror.start();
		}else{
			owner.endRunningAnimation(this);
		}
		
	}

	@Override
	final void cancelAnimation() {
		if(animation instanceof ObjectAnimator){
	        ((ObjectAnimator)animation).cancel();
	    }
		// Clears the offset from createMoveAnimator, so a cancelled move leaves the row at its
		// laid-out position.
		view.setTranslationX(0);
		view.setTranslationY(0);
	}
	
}

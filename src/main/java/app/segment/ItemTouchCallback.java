package app.segment;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-only callback: rows can be moved up and down, and swiping is never enabled.
 */
public final class ItemTouchCallback extends ItemTouchHelper.Callback {

	private LayoutCallback dragCallback = null;
	/**
	 * Position of the row whose flags were last requested; onMove passes it on as the start
	 * position.
	 */
	private int lastPosition = -1;
	
	public ItemTouchCallback(LayoutCallback dragCallback) {
		this.dragCallback = dragCallback;
	}
	
	@Override
    public final int getMovementFlags(RecyclerView recyclerView,
    		RecyclerView.ViewHolder viewHolder) {
        // Only rows the dragCallback accepts can be dragged up and down.
		
		if(dragCallback != null) {
			lastPosition = viewHolder.getAdapterPosition();
			
			// setDragState and onDragAction are called with 0, the position and -1 before
			// dragging is allowed. Rows rejected by canDrag get no movement flags.
			if(dragCallback.canDrag(lastPosition)){
				dragCallback.setDragState(0, lastPosition, -1);
				dragCallback.onDragAction(0, lastPosition, -1);
				return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
			}
		}
        return makeMovementFlags(0, 0);
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder,
    		int direction) {
        // At that point nothing to do because we can't swipe elements.
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView,
    		RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

		if(dragCallback != null) {

			// Passes the position stored in getMovementFlags, whereas onDragAction receives the
			// dragged holder's current position. Every move is accepted.
			dragCallback.setDragState(1, lastPosition, target.getAdapterPosition());

			dragCallback.onDragAction(1, viewHolder.getAdapterPosition(), target.getAdapterPosition());
		}

        return true;
    }
}

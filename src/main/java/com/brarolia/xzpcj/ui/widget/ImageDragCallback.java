/*
 * Lets the user reorder a grid of images by long-pressing and dragging in any of four directions.
 * ItemTouchHelper asks this callback for the allowed moves, passes each hovered-over position pair
 * to the adapter's onItemMove, and scales the lifted cell up for as long as the drag lasts.
 */
package com.brarolia.xzpcj.ui.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.xzpcj.common.adapter.ImageGridAdapter;

/**
 * 图片拖拽排序: attached through ItemTouchHelper to an ImageGridAdapter's grid; a long press lifts
 * an image and dragging it over another moves it there. The adapter refuses moves of or onto
 * the trailing "add" cell. No swiping.
 */
public class ImageDragCallback extends ItemTouchHelper.Callback {

    private static final float LIFTED_SCALE = 1.1f;

    private ImageGridAdapter adapter;

    public void setAdapter(ImageGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // All four directions, because cells in a grid sit beside as well as above each other;
        // swipe flags are 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (adapter == null) {
            return false;
        }
        // The adapter's answer tells ItemTouchHelper whether the move happened; with no adapter
        // set, nothing moves.
        return adapter.onItemMove(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // A null holder arrives when a drag ends, so only a drag start enlarges the cell, to 1.1×.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            viewHolder.itemView.setScaleX(LIFTED_SCALE);
            viewHolder.itemView.setScaleY(LIFTED_SCALE);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the scale after the drop; recycled holders would otherwise keep showing enlarged.
        viewHolder.itemView.setScaleX(1f);
        viewHolder.itemView.setScaleY(1f);
    }
}

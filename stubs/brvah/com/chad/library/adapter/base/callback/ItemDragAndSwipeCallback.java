// Stand-in for BaseRecyclerViewAdapterHelper 2.x com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback:
// an ItemTouchHelper.Callback that drags rows of a BaseItemDraggableAdapter (no swipe). Header and footer rows stay
// put; a row only drops over rows of its own view type.
package com.chad.library.adapter.base.callback;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;

public class ItemDragAndSwipeCallback extends ItemTouchHelper.Callback {
    private final BaseItemDraggableAdapter<?, ?> mAdapter;
    private RecyclerView.ViewHolder mDragging;

    public ItemDragAndSwipeCallback(BaseItemDraggableAdapter<?, ?> adapter) { mAdapter = adapter; }

    @Override
    public boolean isLongPressDragEnabled() { return mAdapter.isItemDraggable(); }

    /**
     * Fixed at false in this stub, unlike the library, which returns whether swiping was enabled
     * on the adapter.
     */
    @Override
    public boolean isItemViewSwipeEnabled() { return false; }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        if (mAdapter.isFixedViewType(holder.getItemViewType())) return makeMovementFlags(0, 0);
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Left and right are added here only for a grid, while the library's default drag flags
        // allow all four directions under any layout manager.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) drag |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return current.getItemViewType() == target.getItemViewType();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mAdapter.onItemDragMoving(source, target);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) { }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
            mDragging = holder;
            mAdapter.onItemDragStart(holder);
        }
        super.onSelectedChanged(holder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        if (holder == mDragging) {
            mDragging = null;
            mAdapter.onItemDragEnd(holder);
        }
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x com.chad.library.adapter.base.BaseItemDraggableAdapter: drag to
// reorder, driven by ItemDragAndSwipeCallback. A long press starts the drag; a move shifts the item in getData() and
// notifies; OnItemDragListener gets data positions.
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private boolean itemDragEnabled;
    private OnItemDragListener mOnItemDragListener;

    public BaseItemDraggableAdapter(List<T> data) { super(data); }

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) { super(layoutResId, data); }

    /** The helper must be built on an ItemDragAndSwipeCallback of this adapter and attached to its RecyclerView. */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) { itemDragEnabled = true; }

    public boolean isItemDraggable() { return itemDragEnabled; }

    public void setOnItemDragListener(OnItemDragListener listener) { mOnItemDragListener = listener; }

    private int getViewHolderPosition(RecyclerView.ViewHolder holder) { return holder.getAdapterPosition() - getHeaderLayoutCount(); }

    public void onItemDragStart(RecyclerView.ViewHolder holder) {
        if (mOnItemDragListener != null) mOnItemDragListener.onItemDragStart(holder, getViewHolderPosition(holder));
    }

    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = getViewHolderPosition(source), to = getViewHolderPosition(target);
        if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) return;
        mData.add(to, mData.remove(from));
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        if (mOnItemDragListener != null) mOnItemDragListener.onItemDragMoving(source, from, target, to);
    }

    public void onItemDragEnd(RecyclerView.ViewHolder holder) {
        if (mOnItemDragListener != null) mOnItemDragListener.onItemDragEnd(holder, getViewHolderPosition(holder));
    }
}

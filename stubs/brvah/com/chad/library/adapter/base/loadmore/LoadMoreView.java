// Stand-in for BaseRecyclerViewAdapterHelper 2.x com.chad.library.adapter.base.loadmore.LoadMoreView: the load-more
// footer's status and its three views (loading / fail / end). A subclass names a layout and the ids in it; createView
// inflates that layout (SimpleLoadMoreView builds its views in code instead).
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1, STATUS_LOADING = 2, STATUS_FAIL = 3, STATUS_END = 4;
    private int mStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int status) { mStatus = status; }

    public int getLoadMoreStatus() { return mStatus; }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    public View createView(ViewGroup parent) { return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false); }

    public void convert(BaseViewHolder holder) {
        holder.setGone(getLoadingViewId(), mStatus == STATUS_DEFAULT || mStatus == STATUS_LOADING);
        holder.setGone(getLoadFailViewId(), mStatus == STATUS_FAIL);
        holder.setGone(getLoadEndViewId(), mStatus == STATUS_END);
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x com.chad.library.adapter.base.loadmore.SimpleLoadMoreView: the
// footer used by adapters that set none, built in code (no resources): one line of text per status.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

public final class SimpleLoadMoreView extends LoadMoreView {
    private static final int LOADING_ID = View.generateViewId(), FAIL_ID = View.generateViewId(), END_ID = View.generateViewId();

    /**
     * Gives 0 in this stub, unlike the library, which names its bundled layout; the createView
     * override builds views in code, so nothing inflates 0.
     */
    @Override
    public int getLayoutId() { return 0; }

    @Override
    protected int getLoadingViewId() { return LOADING_ID; }

    @Override
    protected int getLoadFailViewId() { return FAIL_ID; }

    @Override
    protected int getLoadEndViewId() { return END_ID; }

    @Override
    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(-1, (int) (40 * context.getResources().getDisplayMetrics().density)));
        String[] texts = {"加载中...", "加载失败，点击重试", "没有更多了"};
        int[] ids = {LOADING_ID, FAIL_ID, END_ID};
        for (int i = 0; i < 3; i++) {
            TextView text = new TextView(context);
            text.setId(ids[i]);
            text.setText(texts[i]);
            text.setGravity(Gravity.CENTER);
            root.addView(text, new FrameLayout.LayoutParams(-1, -1));
        }
        return root;
    }
}

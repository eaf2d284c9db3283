/*
 * Extends SwipeRefreshLayout with a delegate. Pulling down calls the refresh callback, and
 * scrolling a direct RecyclerView child down to its bottom asks the delegate to load more.
 * loadingMore blocks repeat requests until the caller ends loading. Nothing loads more while a
 * refresh runs, when no delegate is set, or unless the holder enables it. Callers must call
 * endRefreshing and endLoadingMore when their work finishes.
 */
package com.bralerix.facedesign.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新，列表滑到底部时加载更多
 */
public class BGARefreshLayout extends SwipeRefreshLayout {

    public interface BGARefreshLayoutDelegate {
        /**
         * 开始刷新
         */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * 开始加载更多，返回 true 表示正在加载
         */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    public BGARefreshLayoutDelegate delegate;
    public BGAMoocStyleRefreshViewHolder refreshViewHolder;
    public boolean loadingMore;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (delegate != null) {
                    delegate.onBGARefreshLayoutBeginRefreshing(BGARefreshLayout.this);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only RecyclerViews that are direct children at inflation get the scroll listener;
        // children added later are not watched.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // dy > 0 means a downward scroll, and canScrollVertically(1) returning
                        // false means the bottom is reached, so upward scrolls never trigger
                        // loading.
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            beginLoadingMore();
                        }
                    }
                });
            }
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(BGAMoocStyleRefreshViewHolder refreshViewHolder) {
        this.refreshViewHolder = refreshViewHolder;
        // ultimateColor is read once here; later setUltimateColor calls do not change the spinner.
        setColorSchemeResources(refreshViewHolder.ultimateColor);
    }

    public void beginLoadingMore() {
        if (!loadingMore && !isRefreshing() && delegate != null
            && refreshViewHolder != null && refreshViewHolder.loadingMoreEnabled) {
            // The delegate's return value becomes the busy flag: false leaves it clear, so the
            // next bottom scroll asks again.
            loadingMore = delegate.onBGARefreshLayoutBeginLoadingMore(this);
        }
    }

    public void endRefreshing() {
        setRefreshing(false);
    }

    public void endLoadingMore() {
        // Must be called once the new items are in, or no further load-more is ever requested.
        loadingMore = false;
    }
}

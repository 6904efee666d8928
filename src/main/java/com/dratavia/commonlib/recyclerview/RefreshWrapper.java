/*
 * Connects a SmartRefresh RefreshLayout and an optional LoadMoreRecyclerView to a single
 * OnEasyLoadListener. Pull-to-refresh ends its animation after 1000 ms, clears the recycler's end
 * flag, then calls onRefresh. Load-more calls onLoadMore synchronously and passes its result to
 * the recycler as isEnd. The hooks are installed in the constructor, and the listener is read when
 * each event fires, so it can be set afterwards.
 */
package com.dratavia.commonlib.recyclerview;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class RefreshWrapper{
    private boolean isInitial = false;
    private OnEasyLoadListener mOnEasyLoadListener;
    private RefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mLoadMoreRecyclerView ;

    public RefreshWrapper(RefreshLayout refreshLayout){
        mRefreshLayout = refreshLayout;
        executeRefresh();
    }

    public RefreshWrapper(RefreshLayout refreshLayout,LoadMoreRecyclerView loadMoreRecyclerView){
        mRefreshLayout = refreshLayout;
        mLoadMoreRecyclerView = loadMoreRecyclerView;
        executeRefresh();
    }

    public void setOnEasyLoadListener(OnEasyLoadListener onEasyLoadListener){
        mOnEasyLoadListener = onEasyLoadListener;
    }

    private void executeRefresh(){
        if (mRefreshLayout != null){
            // The layout's own load-more is turned off because paging comes from the recycler's
            // scroll detection.
            mRefreshLayout.setEnableLoadmore(false);
            mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    mRefreshLayout.finishRefresh(1000);
                    if (mLoadMoreRecyclerView != null) {
                        // Passing false clears isEnd, so scrolling to the bottom can load again
                        // after a refresh.
                        mLoadMoreRecyclerView.loadComplete(false);
                    }
                    if (mOnEasyLoadListener != null) {
                        mOnEasyLoadListener.onRefresh();
                    }
                }
            });
        }
        if (mLoadMoreRecyclerView != null){
            mLoadMoreRecyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.onLoadMoreListener() {
                @Override
                public void onLoad() {
                    // With no listener set, loadComplete is not called, so the recycler stays in
                    // its loading state and makes no further requests.
                    if (mOnEasyLoadListener != null){
                        // The return value means the last page has been reached. Since
                        // loadComplete runs as soon as this returns, isLoading clears at once; an
                        // asynchronous loader can report the real end later through this class's
                        // loadComplete.
                        boolean isEnd = mOnEasyLoadListener.onLoadMore();
                        mLoadMoreRecyclerView.loadComplete(isEnd);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the wrapper was built without a recycler.
     */
    public void loadComplete(boolean isEnd) {
            if (mLoadMoreRecyclerView != null) {
                mLoadMoreRecyclerView.loadComplete(isEnd);
            }
    }

    public interface OnEasyLoadListener{
        void onRefresh();
        boolean onLoadMore();
    }
}

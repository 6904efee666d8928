/*
 * RecyclerView that asks for the next page when scrolling stops and the last item is fully
 * visible. It handles Grid and Linear layout managers, records isBottom, and, if a listener is set
 * and no load is running and the end has not been reached, sets isLoading, calls onLoad and starts
 * the footer spinner. loadComplete clears isLoading and records isEnd, which blocks further loads
 * until a later call passes false. The footer view it owns reaches the list through
 * BaseFooterAdapter or BaseAdapterWrapper.addFootView.
 */
package com.dratavia.commonlib.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dratavia.basiclib.utils.DisplayUtil;

public class LoadMoreRecyclerView extends RecyclerView{
    private LoadMoreFooter footer_view;

    private onLoadMoreListener onLoadMoreListener;

    private boolean isLoading;

    private boolean isEnd;

    private float oldX,oldY;

    private boolean isScrolling;

    private boolean isBottom;

    /**
     * Only the two-argument constructor, the one used for XML inflation, sets a layout manager;
     * both constructors create footer_view.
     */
    public LoadMoreRecyclerView(Context context) {
        super(context);
        footer_view = new LoadMoreFooter(context);
        // The footer spans the full width and is 35dp high.
        footer_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 35)));
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(linearLayoutManager);
        footer_view = new LoadMoreFooter(context);
        footer_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 35)));
    }

    @Override
    public void onScrollStateChanged(int state) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Reset on every state change; only onScrolled sets it back to true.
        isScrolling = false;
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Grid is tested first because GridLayoutManager is a LinearLayoutManager; both
            // branches apply the same rule.
            if (layoutManager instanceof GridLayoutManager) {
                int lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                //停止滑动且已到底部时加载更多
                if (layoutManager.getChildCount() > 0
                        && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                    isBottom = true;
                    if (onLoadMoreListener != null && !isLoading && !isEnd) {
                        // The flag is set before onLoad, so a second idle state that arrives
                        // during loading does not trigger another request.
                        isLoading = true;
                        onLoadMoreListener.onLoad();
                        // This runs after onLoad returns, so a listener that calls loadComplete
                        // synchronously, as RefreshWrapper does, still ends up with the spinner
                        // started.
                        footer_view.loadProcessing();
                    }
                }else {
                    isBottom = false;
                }
            } else if (layoutManager instanceof LinearLayoutManager){
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                //停止滑动且已到底部时加载更多
                if (layoutManager.getChildCount() > 0
                        && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                    isBottom = true;
                    if (onLoadMoreListener != null && !isLoading && !isEnd) {
                        isLoading = true;
                        onLoadMoreListener.onLoad();
                        footer_view.loadProcessing();
                    }
                }else {
                    isBottom = false;
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        isScrolling = true;
    }

    public void setFooterBackground(int id) {
        if (footer_view != null) {
            footer_view.setBackgroundResource(id);
        }
    }

    public LoadMoreFooter getFooter_view(){
        return footer_view;
    }

    public void setOnLoadMoreListener(onLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The footer changes only when isEnd is true; passing false just re-enables loading.
     */
    public void loadComplete(boolean isEnd) {
        isLoading  = false;
        this.isEnd = isEnd;
        if (footer_view != null && isEnd) {
            footer_view.loadComplete();
        }
    }

    public void setLoadMoreText(String text){
        if (footer_view != null){
            footer_view.setLoadMoreText(text);
        }
    }

    /**
     * The adapter builds footer holders only once this link exists; the link is made right after
     * setAdapter, before any layout pass creates holders.
     */
    public void attachAdapter(BaseFooterAdapter adapter) {
        setAdapter(adapter);
        adapter.attachListView(this);
    }

    /**
     * The footer is added before the wrapper becomes the adapter; a null wrapper is ignored.
     */
    public void attachWrapper(BaseAdapterWrapper baseAdapterWrapper) {
        if (baseAdapterWrapper != null) {
            baseAdapterWrapper.addFootView(footer_view);
            setAdapter(baseAdapterWrapper);
        }
    }

    public interface onLoadMoreListener {
        void onLoad();
    }

}

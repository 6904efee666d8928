/*
 * Adapter in which every position reports the footer view type. It creates holders only when
 * linked to a LoadMoreRecyclerView, wrapping that view's footer. The item count is the data size
 * plus one, or one when the data is empty. loadFinished stores a flag and redraws every row.
 */
package com.dratavia.commonlib.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class BaseFooterAdapter<T> extends BaseAdapter<T> {
    public final static int TYPE_FLYLEAF = 1;
    public final static int TYPE_NORMAL = 2;
    public final static int TYPE_BANNER = 3;
    /**
     * Not final, unlike the other type constants, so it can be reassigned globally.
     */
    public static int TYPE_FOOTER = 99;
    private boolean loadFinish = false;
    private RecyclerView recyclerView;

    public BaseFooterAdapter(Context context) {
        super(context);
    }

    public BaseFooterAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Null is returned for any other view type, or when no LoadMoreRecyclerView was linked
            // through attachListView (LoadMoreRecyclerView.attachAdapter does this).
            if (recyclerView != null
                    && recyclerView instanceof LoadMoreRecyclerView) {
                return new RecyclerViewBaseViewHolder(((LoadMoreRecyclerView) recyclerView).getFooter_view());
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_FOOTER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public void loadFinished(boolean loadFinish){
        this.loadFinish = loadFinish;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 3 items give 4 positions, and 0 items give 1, so the footer row always exists.
        return mDatas.size() > 0 ? mDatas.size() + 1 : 1;
    }

    public void attachListView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}

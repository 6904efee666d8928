/*
 * Lays a list of footer views after an inner adapter's rows: positions below the inner count go to
 * the inner adapter, and the rest map to footers by their offset past it. Footer view types encode
 * that offset, which onCreateViewHolder decodes to pick the view, and an observer forwards the
 * inner adapter's change notices unchanged.
 */
package com.dratavia.commonlib.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of an inner adapter followed by footer views added with addFootView.
 */
public class BaseAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 尾部视图的 viewType 从这里开始，避开内部 adapter 的类型
    private static final int TYPE_FOOTER_BASE = 200000;

    private final RecyclerView.Adapter mInnerAdapter;
    /**
     * Footers in display order; index i sits at position innerCount + i and has view type
     * TYPE_FOOTER_BASE + i.
     */
    private final List<View> mFootViews = new ArrayList<>();

    public BaseAdapterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        // The inner rows come first, so their changes pass on at the same positions.
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is passed on as a full refresh, not as a moved range.
                notifyDataSetChanged();
            }
        });
    }

    public void addFootView(View view) {
        mFootViews.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = mInnerAdapter.getItemCount();
        if (position >= innerCount) {
            // Example: with 5 inner rows, position 6 gives 200001, the second footer. Inner view
            // types must stay below 200000 or they would be read as footers.
            return TYPE_FOOTER_BASE + position - innerCount;
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER_BASE) {
            // Reverses getItemViewType: 200001 - 200000 gives footer index 1.
            return new RecyclerViewBaseViewHolder(mFootViews.get(viewType - TYPE_FOOTER_BASE));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are left as created; only inner rows are bound.
        if (position < mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + mFootViews.size();
    }
}

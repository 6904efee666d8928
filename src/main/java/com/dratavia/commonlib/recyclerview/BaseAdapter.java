package com.dratavia.commonlib.recyclerview;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over mDatas. Every row inflates mLayoutId; subclasses bind rows in onBindViewHolder
 * and report clicks to mOnCommonItemClickListener themselves.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 点击整个条目时使用的 id
    public static final int DEFAULT_ID = -1;

    public Context mContext;
    public List<T> mDatas;
    private final int mLayoutId;
    public OnCommonItemClickListener mOnCommonItemClickListener;

    public BaseAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseAdapter(Context context, List<T> datas) {
        this(context, datas, 0);
    }

    /**
     * The list is kept, not copied, so changes to it show after notifyDataSetChanged.
     */
    public BaseAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewBaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    /**
     * Declared @Nullable so Kotlin subclasses may take the holder as nullable or not.
     */
    @Override
    public abstract void onBindViewHolder(@Nullable RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnCommonItemClickListener(OnCommonItemClickListener listener) {
        mOnCommonItemClickListener = listener;
    }

    /**
     * Searches only this row's views; returns null if none has the id.
     */
    public <V extends View> V getViewById(RecyclerView.ViewHolder holder, @IdRes int id) {
        return holder.itemView.findViewById(id);
    }

    public interface OnCommonItemClickListener {
        /**
         * id 为被点击控件的 id，点击整个条目时为 DEFAULT_ID。
         */
        void onItemClick(int id, int position);

        void onLongClick(int id, int position);
    }
}

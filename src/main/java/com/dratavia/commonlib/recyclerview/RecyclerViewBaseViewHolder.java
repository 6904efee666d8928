package com.dratavia.commonlib.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain holder; views are looked up through itemView.
 */
public class RecyclerViewBaseViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewBaseViewHolder(View itemView) {
        super(itemView);
    }
}

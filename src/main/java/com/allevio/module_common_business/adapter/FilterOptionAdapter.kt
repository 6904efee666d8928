/*
 * Binds filter options of three entity kinds to labelled rows and highlights the row the user last
 * tapped. currentOption holds that row's position, and -1 means no row is highlighted. A tap
 * reports the position to the item-click listener, stores it, and shortly afterwards redraws the
 * whole list so the old highlight clears.
 */
package com.allevio.module_common_business.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.R
import com.allevio.module_common_business.model.GameEntity
import com.allevio.module_common_business.model.KaiBaseEntity

class FilterOptionAdapter(context: Context, list: List<KaiBaseEntity>, layout: Int) : BaseAdapter<KaiBaseEntity>(context, list, layout) {

    var currentOption = -1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val txtFilterName = getViewById(holder, R.id.txt_filter_option) as TextView
        when (val data = mDatas[position]) {
            is GameEntity.GamePriceEntity -> {
                txtFilterName.text = data.name
            }
            is GameEntity.GameSubFilterOptionEntity -> {
                txtFilterName.text = data.name
            }
            is GameEntity.GameAreaEntity -> {
                txtFilterName.text = data.areaName
            }
        }
        // Example: with currentOption 2, row 2 gets the blue text and shaded background, and every
        // other row gets the normal font colour and grey outline.
        if (position == currentOption) {
            txtFilterName.setTextColor(ContextCompat.getColor(mContext, R.color.main_blue))
            txtFilterName.setBackgroundResource(R.drawable.bg_round_shade_sub_blue)
        } else {
            txtFilterName.setTextColor(ContextCompat.getColor(mContext, R.color.color_main_font))
            txtFilterName.setBackgroundResource(R.drawable.bg_round_stroke_grey)
        }
        holder.itemView.setOnClickListener {
            mOnCommonItemClickListener?.onItemClick(DEFAULT_ID, holder.adapterPosition)
            currentOption = holder.adapterPosition
            // The full redraw is posted 100 ms after the click instead of running inside it.
            holder.itemView.postDelayed({ notifyDataSetChanged() }, 100)
        }
    }
}

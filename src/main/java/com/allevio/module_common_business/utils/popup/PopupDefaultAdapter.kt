/*
 * Fills popup rows with each entity's display text. When showChosen is set, it colors the row at
 * defaultOption in main_blue and every other row in color_main_font. A row click goes to the
 * inherited item click listener with DEFAULT_ID and the holder's current adapter position.
 */
package com.allevio.module_common_business.utils.popup

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.R

class PopupDefaultAdapter(context: Context, list: List<PopupEntity>, layout: Int,var defaultOption:Int,var showChosen:Boolean): BaseAdapter<PopupEntity>(context, list, layout) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val txtPopName = getViewById<TextView>(holder,R.id.txt_pop_name)
        mDatas[position].apply {
            txtPopName.text = this.returnDisplayData()
            // When showChosen is false no color is set here, so rows keep the color from the item
            // layout.
            if(showChosen){
                if(position == defaultOption){
                    txtPopName.setTextColor(ContextCompat.getColor(mContext,R.color.main_blue))
                }else{
                    txtPopName.setTextColor(ContextCompat.getColor(mContext,R.color.color_main_font))
                }
            }
            holder.itemView.setOnClickListener { view-> if(mOnCommonItemClickListener != null) mOnCommonItemClickListener.onItemClick(DEFAULT_ID,holder.adapterPosition) }
        }
    }
}

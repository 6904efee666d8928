/*
 * Binds each grid cell: an entry with an image or video shows it center-cropped with its delete
 * mark, and an entry with neither shows the upload icon and no delete mark. Both click listeners
 * hand the tapped position to mOnCommonItemClickListener, which the host uses to add or remove
 * entries.
 */
package com.allevio.module_common_business

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.model.MultiMediaEntity

/**
 * Grid of picked images or a video; an entry with neither is the add tile. A tap on a tile reports
 * DEFAULT_ID, a tap on its delete mark img_delete.
 */
class UploadMultiMediaAdapter(context: Context, list: List<MultiMediaEntity>, layoutId: Int) :
    BaseAdapter<MultiMediaEntity>(context, list, layoutId) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val imgPic = getViewById<ImageView>(holder, R.id.iv)
        val imgDelete = getViewById<ImageView>(holder, R.id.img_delete)
        // The image wins when an entry has both.
        val media = data.imagData ?: data.videoData
        if (media == null) {
            imgDelete.visibility = View.GONE
            // Cancels any Glide load still bound to this recycled view, so it cannot replace the
            // upload icon afterwards.
            Glide.with(mContext).clear(imgPic)
            imgPic.setImageResource(R.drawable.icon_upload_status)
        } else {
            imgDelete.visibility = View.VISIBLE
            Glide.with(mContext).load(media).apply(RequestOptions().centerCrop()).into(imgPic)
        }
        imgDelete.setOnClickListener {
            // adapterPosition is read at tap time, so it follows rows shifted by later inserts or
            // removals.
            mOnCommonItemClickListener?.onItemClick(R.id.img_delete, holder.adapterPosition)
        }
        holder.itemView.setOnClickListener {
            mOnCommonItemClickListener?.onItemClick(DEFAULT_ID, holder.adapterPosition)
        }
    }
}

/*
 * Binds dress-up entries into list rows and runs in one of three modes picked by type. Mode 0
 * shows the entry's source text and forwards taps on the whole row. Modes 1 and 2 show a button
 * instead and forward button taps to separate callbacks. The adapter also tracks one highlighted
 * row in selectPosition. Row and button taps update it and rebind both the old and new positions,
 * so their backgrounds are redrawn.
 */
package com.allevio.module_common_business.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.Extended.loadCustomCirclePotrait
import com.allevio.module_common_business.R
import com.allevio.module_common_business.model.DressUpEntity

import com.bumptech.glide.request.RequestOptions

/**
 * 全部装扮
 */
class PersonalStyleAllAdapter(
    context: Context,
    list: MutableList<DressUpEntity.SingleDressUpEntity>,
    val type: Int,
    val listener: OnItemClickListener?,
) : BaseAdapter<DressUpEntity.SingleDressUpEntity>(
    context,
    list,
    R.layout.common_item_persional_style_all
) {

    /**
     * Adapter position of the single highlighted row. It is -1 until a row or its button is
     * tapped, and each bind paints the selected background only on the row whose position equals
     * it.
     */
    var selectPosition = -1

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val data = mDatas[position]
        // Row taps reach the listener only in mode 0. In other modes the click listener is still
        // attached, but it does nothing.
        holder?.itemView?.setOnClickListener {
            when (type) {
                0 -> {
                    listener?.onAllModuleItemClick(it, position)
                }
                else -> {}
            }
        }

        val constraintLayout = getViewById<ConstraintLayout>(holder, R.id.constraint_layout)
        val imgPortrait = getViewById<ImageView>(holder, R.id.img_potrait)
        val titleTv = getViewById<TextView>(holder, R.id.title_tv)
        val promptTv = getViewById<TextView>(holder, R.id.prompt_tv)
        val useBtn = getViewById<TextView>(holder, R.id.use_btn)

        // Moves the highlight by rebinding both the previous and the new position. For example,
        // going from 2 to 5 refreshes rows 2 and 5, so the first loses the selected background and
        // the second gains it.
        constraintLayout.setOnClickListener {
            if (selectPosition != position) {
                val temp = selectPosition
                selectPosition = position
                notifyItemChanged(temp)
                notifyItemChanged(selectPosition)
            }
        }

        // The button moves the highlight the same way a row tap does. It then reports to
        // onOwnModuleItemClick in mode 1 or onCurrentModuleItemClick in mode 2, and stays silent
        // in any other mode.
        useBtn.setOnClickListener {
            if (selectPosition != position) {
                val temp = selectPosition
                selectPosition = position
                notifyItemChanged(temp)
                notifyItemChanged(selectPosition)
            }
            when (type) {
                1 -> {
                    listener?.onOwnModuleItemClick(it, position)
                }
                2 -> {
                    listener?.onCurrentModuleItemClick(it, position)
                }
                else -> {}
            }
        }

        // The background is set in both branches on every bind because a recycled holder keeps
        // whatever background its previous row left.
        if (selectPosition == position) {
            constraintLayout.setBackgroundResource(R.drawable.common_shape_item_personal_style_all_selected)
        } else {
            constraintLayout.setBackgroundResource(R.drawable.common_shape_item_personal_style_all_unselect)
        }

        imgPortrait.loadCustomCirclePotrait(
            mContext, data.imageUrl, RequestOptions()
                .placeholder(R.drawable.icon_user_potrait)
                .error(R.drawable.icon_user_potrait)
        )

        titleTv.text = data.name


        // Mode 0 shows the source text and hides the button, and modes 1 and 2 do the reverse. In
        // modes 1 and 2 the button label and background depend on whether isUsed equals 1. Any
        // other type leaves visibility as the layout or a recycled holder had it.
        when (type) {
            0 -> {
                promptTv.visibility = View.VISIBLE
                useBtn.visibility = View.GONE

                promptTv.text = data.dressUpSource
            }
            1, 2 -> {
                promptTv.visibility = View.GONE
                useBtn.visibility = View.VISIBLE

                useBtn.text = if (data.isUsed == 1) "取消" else "使用"

                useBtn.setBackgroundResource(if (data.isUsed == 1) R.drawable.bg_gray_radius else R.drawable.bg_blue_radius)
            }
            else -> {}
        }
    }


    /**
     * Each callback receives the tapped view and the bound adapter position. Which callback fires
     * is decided only by type, as set up in onBindViewHolder.
     */
    interface OnItemClickListener {
        fun onAllModuleItemClick(view: View, position: Int)
        fun onOwnModuleItemClick(view: View, position: Int)
        fun onCurrentModuleItemClick(view: View, position: Int)
    }
}

/*
 * Binds a feed of personal dynamic posts into list rows, each showing the avatar, nickname, time,
 * text, comment and praise counts, an optional image grid and an optional video player. The image
 * grid is a nested RecyclerView fed by SubDynamicAdapter. It sizes a lone image from its loaded
 * bitmap and shows several images as square rounded tiles. Tapping the row or a grid cell routes
 * to "/news/dynamicDetail" with the row position, the entity as JSON and its id. The delete label
 * only reports its click to the outer listener, and tapping an image opens ImageBrowseActivity
 * over the whole list.
 */
package com.allevio.module_common_business.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.JzvdStd

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.router.NavRouter
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.ImageBrowseActivity
import com.allevio.module_common_business.model.PersonDynamicEntity
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.NotNullUtils

class MyDynimcAdapter(context: Context, list: MutableList<PersonDynamicEntity>, layout: Int) : BaseAdapter<PersonDynamicEntity>(context, list, layout) {

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val data = mDatas[position]
        val imgPotrait = getViewById(holder, R.id.img_potrait) as ImageView
        val txtNickname = getViewById(holder, R.id.txt_nickname) as TextView
        val txtContent = getViewById(holder, R.id.txt_content) as TextView
        val picList = getViewById(holder, R.id.pic_list) as RecyclerView
        val comment = getViewById(holder, R.id.txt_comment) as TextView
        val zan = getViewById(holder, R.id.txt_zan) as TextView
        val del = getViewById(holder, R.id.txt_del) as TextView
        val jzvdPlayer = getViewById(holder, R.id.jzvd_player) as JzvdStd
        val txtTime = getViewById(holder, R.id.txt_time) as TextView
        comment.text = data.comment
        zan.text = data.praise

        // The current user is read on every bind. The delete label shows only when the post's
        // userCode equals that user's, so with no stored user both sides may be null and compare
        // equal.
        val userVo = UserInfoManager().readUserVo()

        if (data.userCode == userVo?.userCode) {
            del.visibility = View.VISIBLE
        } else {
            del.visibility = View.GONE
        }
        del.setOnClickListener {
            // The position is read from the holder at click time rather than captured at bind
            // time, so it still matches the row after items above it are inserted or removed.
            mOnCommonItemClickListener?.onItemClick(
                R.id.txt_del,
                holder.adapterPosition
            )
        }
        txtTime.text = data.createTime
        loadCirclePotrait(imgPotrait, mContext, data.avatar, RequestOptions())
        txtNickname.text = data.username
        if (TextUtils.isEmpty(data.content)) {
            txtContent.visibility = View.GONE
        } else {
            txtContent.visibility = View.VISIBLE
            txtContent.text = data.content
        }
        // Rows are recycled, so every branch sets visibility explicitly, or a row without images
        // would keep a grid left over from an earlier post.
        if (NotNullUtils.isListNotNull(data.picList)) {
            picList.visibility = View.VISIBLE
            data.picList?.let {
                // A recycled grid may still hold the spacing decoration added on an earlier bind.
                // The else branch removes it before adding a new one so the spacing does not
                // stack. Both branches pick the column count the same way: one image gives 1
                // column, and two or more give 3 columns, each with spacing 5.
                if (picList.itemDecorationCount < 1) {
                    if (it.size == 1) {
                        picList.layoutManager = GridLayoutManager(
                            mContext,
                            it.size
                        )
                        picList.addItemDecoration(
                            GridSpacingItemDecoration(
                                mContext,
                                it.size,
                                5
                            )
                        )

                    } else {
                        picList.layoutManager = GridLayoutManager(
                            mContext,
                            3
                        )
                        picList.addItemDecoration(
                            GridSpacingItemDecoration(
                                mContext,
                                3,
                                5
                            )
                        )
                    }
                } else {
                    picList.removeItemDecorationAt(0)
                    if (it.size == 1) {
                        picList.layoutManager = GridLayoutManager(
                            mContext,
                            it.size
                        )
                        picList.addItemDecoration(
                            GridSpacingItemDecoration(
                                mContext,
                                it.size,
                                5
                            )
                        )
                    } else {
                        picList.layoutManager = GridLayoutManager(
                            mContext,
                            3
                        )
                        picList.addItemDecoration(
                            GridSpacingItemDecoration(
                                mContext,
                                3,
                                5
                            )
                        )
                    }
                }
                // A new child adapter is built on each bind, so its click listener always captures
                // this row's holder and data.
                val adapter = SubDynamicAdapter(
                    mContext,
                    it,
                    R.layout.common_dynamic_media
                )
                adapter.setOnCommonItemClickListener(object: BaseAdapter.OnCommonItemClickListener{
                    override fun onLongClick(id: Int, position: Int) {

                    }

                    override fun onItemClick(id: Int, position: Int) {
                        // The child reports its own cell index, but navigation sends the outer
                        // row's position, so every cell opens the same post detail.
                        NavRouter.getInstance().withInt("position",holder.adapterPosition)
                            .withString("data",GsonUtils.toJson(data))
                            .withString("dynamicId",data.id)
                            .toUri(mContext,"/news/dynamicDetail")
                    }

                })
                picList.adapter = adapter
                adapter.notifyDataSetChanged()
            }

        } else {
            picList.visibility = View.GONE
        }

        // The thumbnail is loaded from the video URL itself, and the player is set up with an
        // empty title.
        if (TextUtils.isEmpty(data.video)) {
            jzvdPlayer.visibility = View.GONE

        } else {
            jzvdPlayer.visibility = View.VISIBLE
            val thumbImageView = jzvdPlayer.thumbImageView
            loadNetUrl(thumbImageView, mContext, data.video)
            jzvdPlayer.setUp(data.video, "", 0)

        }

        // A tap on the row takes the same route and extras as a tap on an image cell.
        holder.itemView.setOnClickListener {
            NavRouter.getInstance().withInt("position",holder.adapterPosition)
                .withString("data",GsonUtils.toJson(data))
                .withString("dynamicId",data.id)
                .toUri(mContext,"/news/dynamicDetail")

        }
    }

    /**
     * Binds one image URL per cell. Its layout depends on whether the list holds exactly one
     * image, and its cell clicks go to the listener set by the outer adapter.
     */
    class SubDynamicAdapter(
    context: Context,
        list: MutableList<String>,
    layout: Int
) : BaseAdapter<String>(context, list, layout) {

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            val data = mDatas[position]
            val imgGame = getViewById(holder, R.id.img) as ImageView
            // This is the pixel length for the longer side of a lone image, converted from 150 dp
            // with the device density.
            val maxLength = DisplayUtil.dip2px(mContext, 150F)
            data?.let {
                // A lone image is loaded as a bitmap first, because its size must be known before
                // the view can be sized.
                if (mDatas.size == 1) {

                    Glide.with(mContext)
                        .asBitmap()
                        .load(data)
                        .apply(RequestOptions().dontAnimate())
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                var bitmapWidth = resource.width
                                var bitmapHeight = resource.height

                                // The ratio comes from floats so the division does not truncate.
                                // For example, at 3x density maxLength is 450 px: a 1200x800
                                // bitmap has ratio 1.5 and becomes 450x300, while a 600x900 bitmap
                                // has ratio about 0.667 and becomes 300x450. The short side is
                                // truncated by toInt.
                                val desireRatio = bitmapWidth / (bitmapHeight * 1.0f)

                                // scale the single image so that its longer side is maxLength
                                if (bitmapWidth >= bitmapHeight) {
                                    bitmapWidth = maxLength

                                    bitmapHeight = (bitmapWidth / desireRatio).toInt()
                                } else {
                                    bitmapHeight = maxLength

                                    bitmapWidth = (bitmapHeight * desireRatio).toInt()
                                }

                                // Fresh params carry only the computed width and height, so no
                                // earlier params of this view are kept.
                                val layoutParams = ConstraintLayout.LayoutParams(
                                    bitmapWidth,
                                    bitmapHeight
                                )
                                imgGame.layoutParams = layoutParams
                                imgGame.setImageBitmap(resource)
                            }

                            // Nothing is cleared here, so the last bitmap stays on the view.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                        })

                } else {
                    // With several images the existing params get a 1:1 ratio, and the image is
                    // loaded with a corner radius of 10.
                    val layoutParams =
                        imgGame.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.dimensionRatio = "1:1"
                    imgGame.layoutParams = layoutParams
                    loadRoundTransForm(imgGame, mContext, data, 10)
                }
            }
            imgGame.setOnClickListener {
                // The context is cast to Activity, so this adapter must be built with an Activity
                // context or the tap throws. The whole URL list and the tapped index are passed so
                // the browser opens on that image.
                ImageBrowseActivity.startActivity(mContext as Activity, mDatas, holder.adapterPosition)
            }
            holder.itemView.setOnClickListener {
                // Cell taps report DEFAULT_ID with the cell index to whatever listener the outer
                // adapter set.
                mOnCommonItemClickListener?.onItemClick(
                    BaseAdapter.DEFAULT_ID,
                    holder.adapterPosition
                )
            }
        }

    }
}

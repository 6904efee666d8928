/*
 * Shows each share target as an icon and a name in a RecyclerView, and shares the same ShareInfo
 * through the ShareSDK OnekeyShare when a row is tapped. Each bind builds a fresh OnekeyShare
 * preset to WeChat with title, text, optional image and URL. A click switches it to the row's
 * platform alias, shares silently, and reports completion by toast and an RxBus
 * SHARE_CALLBACK_SUCCESS event. After that, the row's own listener and then the adapter-wide
 * choose listener run.
 */
package com.allevio.module_common_business.utils

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.R
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.ShareEntity
import com.allevio.module_common_business.model.ShareInfo

/**
 * 分享Adapter
 */
class ShareItemAdapter(context: Context, list: List<ShareEntity>, resource: Int,
                       private val shareInfo: ShareInfo) : BaseAdapter<ShareEntity> (context, list, resource) {

    /**
     * Optional and set by the host; it is notified after every row tap, whether or not a platform
     * share was started.
     */
    private var onItemChooseListener: OnItemChooseListener? = null

    fun setOnItemChooseListener(onItemChooseListener: OnItemChooseListener) {
        this.onItemChooseListener = onItemChooseListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        //初始化分享
        val data = mDatas[holder.adapterPosition]
        // A new share object per bind means one row's platform override never leaks into another
        // row; WeChat is only the default until a click replaces it.
        val oks = OnekeyShare()
        oks.setPlatform(Wechat.NAME)
        oks.disableSSOWhenAuthorize()
        oks.setTitle(shareInfo.shareTitle)
        oks.setText(shareInfo.shareText)
        // The image URL is set only when non-empty, so a ShareInfo without an image shares title,
        // text and link alone.
        if (!TextUtils.isEmpty(shareInfo.shareImageUrl)) {
            oks.setImageUrl(shareInfo.shareImageUrl)
        }
        oks.setUrl(shareInfo.shareUrl)

        val imgPlatform = getViewById(holder, R.id.img_platform) as ImageView
        val txtPlatform = getViewById(holder, R.id.txt_platform) as TextView
        imgPlatform.setImageBitmap(data.platFormIcon)
        // NotNullUtils handles the text assignment for the platform name.
        NotNullUtils.setText(txtPlatform, data.platFormName)

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                //分享
                if (!TextUtils.isEmpty(data.platFormAlias)) {

                }
                // Rows with an empty alias start no share and only run their listeners below.
                if (!TextUtils.isEmpty(data.platFormAlias)) {
                    oks.setPlatform(data.platFormAlias)
                    oks.setCallback(object : PlatformActionListener {
                        // Only completion gives feedback; cancel and error are left empty, so no
                        // toast or event follows them.
                        override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                            ToastManager.getInstance(mContext).showToast("分享成功")
                            RxBusHelper.post(BaseEvent.withType(EventConfig.SHARE_CALLBACK_SUCCESS))
                        }

                        override fun onCancel(platform: Platform, i: Int) {
                        }

                        override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                        }

                    })
                    oks.setSilent(true)
                    oks.show(mContext)
                }
                // The row's listener gets the clicked view and runs after show has been called.
                if (data.listener != null) {
                    data.listener.onClick(view)
                }
                // The adapter-wide listener always runs last, after any share and row listener.
                if (onItemChooseListener != null) {
                    onItemChooseListener?.onItemChoose()
                }
            }
        })
    }

    interface OnItemChooseListener {
        fun onItemChoose()
    }

}

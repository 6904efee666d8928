/*
 * Builds and shows a bottom share panel from a list of platform codes. Builder turns each String
 * code into a ShareEntity, in the order the codes were added, and attaches a click action to some
 * of them. It then hands the entities and its ShareInfo to callShareWithPlatforms. That method
 * inflates a dialog, lays the entities out in a four-column grid and dismisses the dialog when the
 * adapter reports a choice. callAllPlatforms is a shortcut that feeds codes 1 to 8 into a fresh
 * Builder.
 */
package com.allevio.module_common_business.utils

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.R
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.ShareEntity
import com.allevio.module_common_business.model.ShareInfo
import com.allevio.module_common_business.model.UserInfoManager

object ShareUtils {

    /**
     * String codes that build matches in its when; callAllPlatforms passes codes 1 to 8.
     */
    const val TYPE_WECHAT = "1"
    const val TYPE_WECHAT_MOMENT = "2"
    const val TYPE_SINA_WEIBO = "3"
    const val TYPE_COPY = "4"
    const val TYPE_COLLECT = "5"
    const val TYPE_EDIT = "6"
    const val TYPE_REPORT = "7"
    const val TYPE_DELETE = "8"

    /**
     * build matches this code with an empty branch, so it yields an entity with no icon, name or
     * listener.
     */
    const val TYPE_UN_COLLECT = "9"

    /**
     * These Int codes are a separate numbering from the String codes above, so addPlatform cannot
     * take them.
     */
    const val TYPE_AD = 1
    const val TYPE_SEX = 2
    const val TYPE_BAD_COPY = 3

    const val TYPE_ILLEGAL = 4
    const val TYPE_COMPLAIN = 5

    // 举报dialog
    private var mComplainDialog: BottomSheetDialog? = null

    class Builder {

        /**
         * This stays null unless setShareUrl is called, and then callShareWithPlatforms shows
         * nothing.
         */
        private var shareInfo: ShareInfo? = null

        /**
         * Code order here becomes cell order in the grid, and a repeated code gives a repeated
         * cell.
         */
        internal var list: MutableList<String> = ArrayList()

        /**
         * 添加分享类型
         */
        fun addPlatform(platformType: String): Builder {
            list.add(platformType)
            return this
        }

        /**
         * 添加type列表
         */
        fun addPlatformList(platforms: List<String>): Builder {
            list.addAll(platforms)
            return this
        }

        /**
         * 设置分享内容
         */
        fun setShareUrl(shareInfo: ShareInfo): Builder {
            this.shareInfo = shareInfo
            return this
        }

        /**
         * 创建分享弹框
         */
        fun build(context: Context) {

            // One entity is made for each code, so the output list has the same size and order as
            // the input list.
            val platFormList = arrayListOf<ShareEntity>()

            list.forEach {
                val shareItem = ShareEntity()
                // Codes with no branch here, such as 5 to 8, still reach the add below as an
                // entity with only its defaults.
                when (it) {
                    TYPE_WECHAT -> {
                        // Each call to build decodes a new bitmap from resources.
                        shareItem.platFormIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_wechat)
                        shareItem.platFormAlias = Wechat.NAME
                        shareItem.platFormName = "微信"
                        // Tapping this entry posts SHARE_SUCCESS on the Rx bus. The three social
                        // branches all do the same.
                        shareItem.listener = View.OnClickListener {
                            RxBusHelper.post(BaseEvent.withType(EventConfig.SHARE_SUCCESS))
                        }
                    }
                    TYPE_WECHAT_MOMENT -> {
                        shareItem.platFormIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_wechat_moment)
                        shareItem.platFormAlias = WechatMoments.NAME
                        shareItem.platFormName = "朋友圈"
                        shareItem.listener = View.OnClickListener {
                            RxBusHelper.post(BaseEvent.withType(EventConfig.SHARE_SUCCESS))
                        }
                    }
                    TYPE_SINA_WEIBO -> {
                        shareItem.platFormIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_weibo)
                        shareItem.platFormAlias = SinaWeibo.NAME
                        shareItem.platFormName = "新浪微博"
                        shareItem.listener = View.OnClickListener {
                            RxBusHelper.post(BaseEvent.withType(EventConfig.SHARE_SUCCESS))
                        }
                    }

                    TYPE_COPY -> {
                        shareItem.platFormName = "复制链接"
                        shareItem.listener = View.OnClickListener {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // shareInfo is read when the entry is tapped, from the builder's
                            // field, not when build runs.
                            val clip = ClipData.newPlainText("simple text", shareInfo?.shareUrl)
                            // Assigning the clip replaces whatever text is already on the system
                            // clipboard.
                            clipboard.primaryClip = clip
                            ToastManager.getInstance(context).showToast("链接复制成功")
                        }
                    }

                    TYPE_UN_COLLECT -> {

                    }
                }
                platFormList.add(shareItem)
            }
            // shareInfo may still be null here. The callee checks it.
            callShareWithPlatforms(shareInfo, context, platFormList)
        }
    }

    /***
     * 分享到所有平台
     */
    fun callAllPlatforms(shareInfo: ShareInfo, context: Context) {

        // For example, all eight codes give eight grid cells, which make two rows of four.
        val list = arrayListOf<String>()
        list.add(TYPE_WECHAT)
        list.add(TYPE_WECHAT_MOMENT)
        list.add(TYPE_SINA_WEIBO)
        list.add(TYPE_COPY)
        list.add(TYPE_COLLECT)
        list.add(TYPE_EDIT)
        list.add(TYPE_REPORT)
        list.add(TYPE_DELETE)

        // A new Builder is made on each call, so no codes carry over between calls.
        Builder()
                .addPlatformList(list)
                .setShareUrl(shareInfo)
                .build(context)
    }

    /**
     *  app相关分享
     *  @param origUrl 原链接, 在其基础上拼接 token 和 customerID
     */
    fun callShare(
            origUrl: String,
            context: Context
    ) {

        val platformList = ArrayList<ShareEntity>()

        // 拼接
        val shareUrl = origUrl + "&token=%1\$s&customerID=%2\$s"

        val userVo = UserInfoManager().readUserVo()

        // 微信
        val wechatIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_wechat)
        val wechatName = "微信"
        val wechatAlias = Wechat.NAME

        // These entities get no click listener, unlike the ones that Builder makes.
        val wechatEntity = ShareEntity()
        wechatEntity.platFormIcon = wechatIcon
        wechatEntity.platFormName = wechatName
        wechatEntity.platFormAlias = wechatAlias
        platformList.add(wechatEntity)

        // 朋友圈
        val wechatMomentIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_wechat_moment)
        val wechatMomentName = "朋友圈"
        val wechatMomentAlias = WechatMoments.NAME

        val wechatMomentEntity = ShareEntity()
        wechatMomentEntity.platFormIcon = wechatMomentIcon
        wechatMomentEntity.platFormName = wechatMomentName
        wechatMomentEntity.platFormAlias = wechatMomentAlias
        platformList.add(wechatMomentEntity)
    }



    /**
     * 弹出底部分享面板
     * @param shareInfo 分享内容
     * @param context activity上下文对象
     */
    private fun callShareWithPlatforms(shareInfo: ShareInfo?, context: Context, sharePlatforms: List<ShareEntity>) {
        // All three checks must pass, or the method returns without showing anything and without
        // any error. An Activity is needed for its windowManager.
        if (NotNullUtils.isListNotNull(sharePlatforms) && context is Activity && shareInfo != null) {
            //渲染底部DIALOG的自定义样式
            val inflater = LayoutInflater.from(context)
            // The null root means the layout params come from setContentView below, not from a
            // parent.
            val view = inflater.inflate(R.layout.common_dialog_share, null)
            // A new dialog is made on each call. Only the local reference and the listeners below
            // hold it.
            val mShareDialog = Dialog(context, R.style.common_transparentFrameWindowStyle)
            mShareDialog.setContentView(
                    view, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            )
            val window = mShareDialog.window

            // Editing this copy of the attributes changes nothing until onWindowAttributesChanged
            // applies it.
            val wl = window!!.attributes

            wl.x = 0
            val windowManager = context.windowManager
            val defaultDisplay = windowManager.defaultDisplay
            // y takes the full display height in pixels, for example 1920 on a 1080×1920 display.
            wl.y = defaultDisplay.height
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // This pushes the edited x, y, width and height back to the dialog window.
            mShareDialog.onWindowAttributesChanged(wl)
            //设置点击外围解散
            mShareDialog.setCanceledOnTouchOutside(true)

            val cancel = view.findViewById<TextView>(R.id.button_share_close)

            // The adapter gets shareInfo as well as the entities.
            val mAdapter = ShareItemAdapter(context, sharePlatforms, R.layout.common_item_share, shareInfo)
            mAdapter.setOnItemChooseListener(object : ShareItemAdapter.OnItemChooseListener {
                // The dialog is dismissed first, then the item-click event is posted, on every
                // choice.
                override fun onItemChoose() {
                    mShareDialog.dismiss()

                    // 点击item
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_COMMON_SHARE_DIALOG_ITEM_CLICK))
                }
            })
            val rlPlatforms = view.findViewById<RecyclerView>(R.id.rl_platforms)
            //创建一个GridLayoutManager，一行显示四个
            val gridLayoutManager = GridLayoutManager(context, 4)
            rlPlatforms.layoutManager = gridLayoutManager
            rlPlatforms.adapter = mAdapter
            // The close button only dismisses the dialog. Unlike an item choice, it posts no
            // event.
            cancel.setOnClickListener { mShareDialog.dismiss() }
            mShareDialog.show()
        }
    }
}

/*
 * Shows one paged, refreshable list of system messages of one kind: notices, order messages or
 * chat messages, picked by the type argument. newInstance stores that type, and initData reads it
 * and binds the matching adapter to the shared list. onFirstView and the refresh and load-more
 * listeners all call getMessage, which asks for page `page` of `size` items off the main thread.
 * It then appends the decoded records to list and advances page. A refresh sets page back to 0 so
 * that the next result replaces the list instead of adding to it.
 */
package com.allevio.module_chat_room.message

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.MultiSysNoticeEntity
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.activity.OrderDetailActivity
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.android.synthetic.main.chat_fragment_common_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageCenterFragment : BaseKaiheiFragment() {

    /**
     * Index of the next page to request. It rises only when a response with records is applied,
     * and a refresh sets it back to 0.
     */
    var page = 0

    /**
     * These codes are both matched against the argument and sent unchanged as the "type" request
     * parameter.
     */
    val TYPE_NOTE = "1"

    val TYPE_ORDER = "2"

    val TYPE_CHAT = "3"

    var type = TYPE_NOTE

    /**
     * Given to the adapter's constructor; getMessage changes it in place and then notifies the
     * adapter.
     */
    val list = ArrayList<MultiSysNoticeEntity.SingleMultiSysNoticeEntity>()

    /**
     * type must be one of the three codes; otherwise no branch of initData assigns this, and its
     * first use throws.
     */
    lateinit var adapter: BaseAdapter<MultiSysNoticeEntity.SingleMultiSysNoticeEntity>

    val size = 10

    /**
     * Loads page 0 the first time the view is shown.
     */
    override fun onFirstView() {
        getMessage()
    }

    override fun initData() {
        // A missing bundle or a null value, as from newInstance(null), falls back to notices.
        type = arguments?.getString(TYPE) ?: TYPE_NOTE
        if (type == TYPE_NOTE) {
            adapter = SysAnnounceAdapter(mActivityCtx, list, R.layout.chat_item_sys_notice)
        } else if (type == TYPE_ORDER) {
            adapter = SysOrderAdapter(mActivityCtx, list, R.layout.chat_item_order_info)
        } else if (type == TYPE_CHAT) {
            adapter = SysChatAdapter(mActivityCtx, list, R.layout.chat_item_sys_chat)

        }
        common_refresh_list.setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    override fun getLayoutId() = R.layout.chat_fragment_common_list

    class SysOrderAdapter(context: Context, list: List<MultiSysNoticeEntity.SingleMultiSysNoticeEntity>, layout: Int) :
        BaseAdapter<MultiSysNoticeEntity.SingleMultiSysNoticeEntity>(context, list, layout) {
        /**
         * Order rows show the buyer name, title, content, price with a 豆子 suffix, the time and a
         * round portrait. A null createTime is shown as time 0.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val txt_author = getViewById<TextView>(holder, R.id.txt_author)
            val txt_order_title = getViewById<TextView>(holder, R.id.txt_order_title)
            val txt_msg_time = getViewById<TextView>(holder, R.id.txt_msg_time)
            val img_order_potrait = getViewById<ImageView>(holder, R.id.img_order_potrait)
            val txt_order_income = getViewById<TextView>(holder, R.id.txt_order_income)
            val txt_order_content = getViewById<TextView>(holder, R.id.txt_order_content)
            txt_order_content.setText(data.msgContent)
            txt_order_income.setText("${data.orderPrice}豆子")
            img_order_potrait.loadCirclePotrait(mContext, data.msgImage, RequestOptions())
            txt_order_title.setText(data.msgTitle)
            txt_msg_time.setText(FormatUtils.getMessageTime(data.createTime?.toLong() ?: 0L))
            txt_author.setText(data.orderUserName)
            // Opens the order detail screen for this row's orderNo.
            holder.itemView.setOnClickListener {
                NavRouter.getInstance().toActivity(mContext, OrderDetailActivity::class.java)
                    .putString("orderNo", data.orderNo).setUp()
            }
        }

    }

    class SysChatAdapter(context: Context, list: List<MultiSysNoticeEntity.SingleMultiSysNoticeEntity>, layout: Int) :
        BaseAdapter<MultiSysNoticeEntity.SingleMultiSysNoticeEntity>(context, list, layout) {


        /**
         * Chat rows always set the sender, portrait and time. Title, content and preview come from
         * dynamicItem, and the action line comes from msgTitle.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val txt_chat_name = getViewById<TextView>(holder, R.id.txt_chat_name)
            val txt_msg_time = getViewById<TextView>(holder, R.id.txt_msg_time)
            val img_chat_potrait = getViewById<ImageView>(holder, R.id.img_chat_potrait)
            val img_chat_content = getViewById<ImageView>(holder, R.id.img_chat_content)
            val txt_opt = getViewById<TextView>(holder, R.id.txt_opt)
            val txt_chat_title = getViewById<TextView>(holder, R.id.txt_chat_title)
            val txt_chat_content = getViewById<TextView>(holder, R.id.txt_chat_content)
            img_chat_potrait.loadCirclePotrait(mContext, data.userHeaderPic, RequestOptions())
            txt_msg_time.setText(FormatUtils.getMessageTime(data.createTime?.toLong() ?: 0L))
            txt_chat_name.setText(data.userName)
            // Title, content and preview are set from the dynamic item when one is attached, and cleared otherwise.
            if (data.dynamicItem != null) {
                // Preview: first picture if any, otherwise the video
                if (NotNullUtils.isListNotNull(data.dynamicItem.picList)) {
                    img_chat_content.loadRoundTransForm(mContext, data.dynamicItem.picList?.get(0), 10)
                } else if (!TextUtils.isEmpty(data.dynamicItem.video)) {
                    img_chat_content.loadRoundTransForm(mContext, data.dynamicItem.video, 10)
                } else {
                    // Rows are recycled, so clearing cancels any pending Glide load from an
                    // earlier row and stops its picture from showing up here.
                    Glide.with(mContext).clear(img_chat_content)
                    img_chat_content.setImageDrawable(null)
                }
                txt_chat_content.setText(data.dynamicItem.content)
                txt_chat_title.setText(data.dynamicItem?.username)
            } else {
                Glide.with(mContext).clear(img_chat_content)
                img_chat_content.setImageDrawable(null)
                txt_chat_content.setText("")
                txt_chat_title.setText("")
            }
            // When there is no title, the message content is used as the action text instead.
            if (TextUtils.isEmpty(data.msgTitle)) {
                txt_opt.setText("${data.msgContent}")
            } else {
                txt_opt.setText(data.msgTitle)
            }
            holder.itemView.setOnClickListener {
                // holder.adapterPosition is read when the click happens, not when the row is
                // bound. The dynamic item goes to the detail route as JSON.
                NavRouter.getInstance().withInt("position", holder.adapterPosition)
                    .withString("data", GsonUtils.toJson(data.dynamicItem))
                    .toUri(mContext, "/news/dynamicDetail")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    class SysAnnounceAdapter(context: Context, list: List<MultiSysNoticeEntity.SingleMultiSysNoticeEntity>, layout: Int) :
        BaseAdapter<MultiSysNoticeEntity.SingleMultiSysNoticeEntity>(context, list, layout) {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val data = mDatas[position]
            val txt_content = getViewById<TextView>(holder, R.id.txt_content)
            val txt_title = getViewById<TextView>(holder, R.id.txt_sys_title)
            val txt_msg_time = getViewById<TextView>(holder, R.id.txt_msg_time)
            txt_title.setText(data.msgTitle)
            txt_msg_time.setText(FormatUtils.getMessageTime(data.createTime?.toLong() ?: 0L))
            txt_content.setText(data.msgContent)
        }

    }


    // Loads the next page of messages of the current type
    private fun getMessage() {
        // Captured before launching so that a response for a page that is no longer current can be
        // dropped. For example: page is 2 and a load-more asks for page 2, then a refresh sets
        // page to 0. When the page-2 reply arrives, 2 != 0, so it is ignored. Likewise, of two
        // load-mores both sent for page 2, only the first reply is applied.
        val requestPage = page
        commonScope.launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(
                    RequestUtil("UserMsgList")
                        .putInt("page", requestPage)
                        .putInt("size", size)
                        .putString("type", type).buildAuth()
                )

            var res: CommonResponse<Any>? = null
            try {
                // The call runs on the IO dispatcher, so the main thread is not blocked while
                // waiting for the server.
                res = withContext(Dispatchers.IO) {
                    val task = async { call.await() }
                    return@withContext task.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
            }

            ResponseUtil.decryptDataUltra<MultiSysNoticeEntity>(mActivityCtx, res, MultiSysNoticeEntity::class.java) {
                if (requestPage != page) return@decryptDataUltra
                // When records is null, nothing changes, and page stays the same so that the next
                // load-more asks for the same page again.
                it.records?.let { records ->
                    if (page == 0) {
                        // For the first page the old rows are dropped and the empty view is
                        // switched on or off depending on whether the page had records.
                        list.clear()
                        if (records.isEmpty()) {
                            common_refresh_list.controlContentEmpty(true)
                        } else {
                            common_refresh_list.controlContentEmpty(false)
                        }
                    }
                    list.addAll(records)
                    // Advanced only after the records are added, so the next load-more asks for
                    // the following page.
                    page++
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun initView(view: View) {
        common_refresh_list.setEnableRefresh(true)
        common_refresh_list.setEnableLoadmore(true)
        common_refresh_list.setOnRefreshListener { refreshLayout ->
            refreshLayout.finishRefresh(1000)
            // Set to 0 before the request so that getMessage's page-0 branch clears the list when
            // the reply arrives.
            page = 0
            getMessage()
        }
        common_refresh_list.setOnLoadmoreListener { refreshLayout ->
            refreshLayout.finishLoadmore(1000)
            // Asks again for the current page number without changing it; page moves forward only
            // in the response handler.
            getMessage()
        }
        common_refresh_list.getEmptyTips()
    }

    companion object {
        /**
         * Bundle key shared by newInstance, which writes it, and initData, which reads it.
         */
        val TYPE = "type"
        /**
         * Wraps type in the arguments bundle so that it is still there when the fragment is
         * recreated and initData runs again.
         */
        fun newInstance(type: String?): MessageCenterFragment {
            val fragment = MessageCenterFragment()
            val bundle = Bundle()
            bundle.putString(TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

}

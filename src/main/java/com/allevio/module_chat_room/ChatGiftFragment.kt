/*
 * Shows a user's received gifts in a four-column grid, fetched from the "UserGiftBoard" request
 * for a uid passed in through the fragment arguments. initData reads the uid, builds the adapter
 * and wires it into the RefreshListView. onFirstView then calls getGift, which refreshes the grid
 * and starts the request. Each response with data is appended to mDatas, the adapter is notified
 * and page is incremented. getGift uses the lateinit mAdapter, so initData must have run first or
 * it throws.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.allevio.module_chat_room.model.ChatGiftBoardEntity
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.RefreshListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 礼物Fragment
 */
class ChatGiftFragment : BaseKaiheiFragment() {

    lateinit var mAdapter: GiftAdapter
    var page = 0
    var uid: String? = null
    val size = 10
    /**
     * Results are appended here and never cleared, so a second successful load adds the same gifts
     * again: 10 items, then 20, with page going 1 then 2.
     */
    var mDatas: ArrayList<ChatGiftBoardEntity.SingleGiftBoardEntity> = ArrayList()

    override fun getLayoutId() = R.layout.chat_fragment_person_gift

    override fun initView(view: View?) {
    }

    override fun onFirstView() {
        //获取礼物数据
        getGift()
    }

    private fun getGift() {
        // Redraws from the current list before the request starts; on the first load the list is
        // still empty.
        mAdapter.notifyDataSetChanged()
        getGiftList()
    }

    override fun initData() {
        mAdapter = GiftAdapter(mActivityCtx, mDatas, R.layout.chat_item_gift)
        // Null when the fragment was not created through newInstance; getGiftList then launches
        // nothing and the grid stays empty.
        uid = arguments?.getString(UID)
        //适配器设置
        (view!!.findViewById(R.id.refresh_skill) as RefreshListView).setAdapter(mAdapter)
        (view!!.findViewById(R.id.refresh_skill) as RefreshListView).realListView.layoutManager = GridLayoutManager(mActivityCtx, 4)
        (view!!.findViewById(R.id.refresh_skill) as RefreshListView).realListView.addItemDecoration(GridSpacingItemDecoration(mActivityCtx, 4, 15))
    }

    /**
     * 礼物适配器
     */
    class GiftAdapter(context: Context, list: List<ChatGiftBoardEntity.SingleGiftBoardEntity>, layout: Int) : BaseAdapter<ChatGiftBoardEntity.SingleGiftBoardEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // GiftAdapter is a nested class, not an inner one, so this mDatas is the adapter's own
            // list field, not the fragment's property.
            val item = mDatas[position]
            val mImgGift = getViewById(holder, R.id.img_gift) as ImageView//礼物图片
            val mTxtPrice = getViewById(holder, R.id.txt_price) as TextView//礼物价格
            val mTxtGiftName = getViewById(holder, R.id.txt_gift_name) as TextView//礼物名称
            val mTxtGiftCount = getViewById(holder, R.id.txt_gift_num) as TextView//礼物数目
            // With a null giftImage no load is made, so the view keeps whatever it showed before.
            item.giftImage?.let { mImgGift.loadNetUrl(mContext, it) }//设置礼物图片
            mTxtPrice.text = item.giftTotalPrice.toString()//设置礼物价格
            mTxtGiftName.text = item.giftTitle//设置礼物名称
            mTxtGiftCount.text = item.giftTotalCount.toString()//设置礼物数目
        }
    }

    /**
     * 获取赠送的礼物信息
     */
    private fun getGiftList() {
        uid?.let { userCode ->
            getCommonScope().launch {
                val call = UserInfoApiService.getInstance()
                        .callRequest(RequestUtil("UserGiftBoard")
                                .putString("userCode", userCode)
                                .buildAuth())
                // 请求失败时以 null 交给解析
                val response = try {
                    withContext(Dispatchers.IO) {
                        // The async is awaited at once, so this is the same as awaiting the call
                        // directly on the IO dispatcher.
                        async { call.await() }.await()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Logs the message and carries on, so a failed request does not end the
                    // coroutine.
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    null
                }
                ResponseUtil.decryptDataUltra(mActivityCtx, response,
                        ChatGiftBoardEntity::class.java) {
                    val value = it.data
                    value?.let {
                        mDatas.addAll(it)
                        mAdapter.notifyDataSetChanged()
                        page++
                    }
                    // Runs even when data is null, so the grid is redrawn whether or not anything
                    // was added.
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    companion object {

        /**
         * Stores uid under the UID key, which initData reads back through arguments.
         */
        fun newInstance(uid: String): ChatGiftFragment {
            val args = Bundle()
            args.putString(UID, uid)
            val fragment = ChatGiftFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The private setter leaves the key changeable only inside the companion, so newInstance
         * and initData use the same key.
         */
        var UID = "uid"
            private set
    }
}

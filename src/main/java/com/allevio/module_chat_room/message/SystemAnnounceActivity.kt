/*
 * Shows a paged list of official announcements fetched from the network. initView wires
 * pull-to-refresh and load-more, initData binds the adapter to the shared list and asks for the
 * first page, and getMessage requests the current page and appends its records. The list and the
 * page counter are shared between the adapter, the listeners and the response callback.
 */
package com.allevio.module_chat_room.message

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.SystemAnnounceEntity
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.android.synthetic.main.chat_activity_common_list.*
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SystemAnnounceActivity() : BaseKaiheiActivity() {

    /**
     * The adapter is given this same list instance, so clearing or appending here and then calling
     * notifyDataSetChanged is how the rows change.
     */
    val list = arrayListOf<SystemAnnounceEntity.SingleSystemAnnounceEntity>()
    /**
     * Zero-based index of the next page to request; it only advances when a response for that
     * exact page is applied.
     */
    var page = 0
    val size = 10
    lateinit var adapter: SysAnnounceAdapter

    class SysAnnounceAdapter(
        context: Context,
        list: MutableList<SystemAnnounceEntity.SingleSystemAnnounceEntity>,
        layout: Int
    ) : BaseAdapter<SystemAnnounceEntity.SingleSystemAnnounceEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val imgMsg = getViewById(holder, R.id.img_msg) as ImageView
            val txtTitle = getViewById(holder, R.id.txt_title) as TextView
            val txtMsgTime = getViewById(holder, R.id.txt_msg_time) as TextView
            val txtAbstract = getViewById(holder, R.id.txt_abstract) as TextView
            data.image?.run {
                imgMsg.loadNetUrl(mContext, this)
            }
            txtTitle.text = data.title
            // A missing createTime is formatted as 0.
            txtMsgTime.text = FormatUtils.getMessageTime(data.createTime?.toLong() ?: 0)
            txtAbstract.text = data.content
            holder.itemView.setOnClickListener {
                // Tapping a row routes to whatever linkUrl the record carries, including null.
                NavRouter.getInstance().toUri(mContext, data.linkUrl)
            }
        }

    }

    override fun initData() {
        adapter = SysAnnounceAdapter(this, list, R.layout.chat_item_sys_announce)
        common_activity_refresh_list.setAdapter(adapter)
        getMessage()
        adapter.notifyDataSetChanged()
    }

    private fun getMessage() {
        // The page is captured when the request starts so the callback can drop stale responses.
        // For example, if load-more asks for page 2 and a refresh then sets page to 0, the page-2
        // response arrives with 2 != 0 and is ignored.
        val requestPage = page
        getCommonScope().launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(
                RequestUtil("OfficialMsgList").putInt("page", requestPage)
                    .putInt("size", size).buildAuth()
            )
            // A network exception is logged and turned into a null result, which is still handed
            // to decryptDataUltra.
            val result = try {
                withContext(Dispatchers.IO) {
                    val resultDeferred: Deferred<CommonResponse<Any>?> = async { call.await() }
                    resultDeferred.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(
                this@SystemAnnounceActivity,
                result, SystemAnnounceEntity::class.java
            ) {
                it.records?.takeIf { requestPage == page }?.run {
                    // Page 0 means a first load or a refresh, so the old rows are replaced rather
                    // than extended.
                    if (page == 0) {
                        list.clear()
                    }
                    list.addAll(this)
                    page ++
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.chat_activity_common_list

    override fun initView() {
        setTitleText("官方公告")
        common_activity_refresh_list.setEnableRefresh(true)
        common_activity_refresh_list.setEnableLoadmore(true)
        common_activity_refresh_list.setOnRefreshListener {
            // The indicator is told to finish after 1000 before the request is even sent, so its
            // timing does not depend on the response.
            it.finishRefresh(1000)
            page = 0
            getMessage()
        }
        // Load-more requests the current page value, which is the first page not yet applied.
        common_activity_refresh_list.setOnLoadmoreListener {
            it.finishLoadmore(1000)
            getMessage()
        }
    }


}

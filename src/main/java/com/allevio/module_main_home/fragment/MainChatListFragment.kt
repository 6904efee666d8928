/*
 * Shows a two-column grid of chat rooms of one type, fetched over the network. newInstance stores
 * the type in the arguments, and initData reads it back. initData also binds the adapter to the
 * shared datas list. onFirstView starts the first load, and a refresh event whose id equals the
 * type starts another. loadRooms runs the request on the IO dispatcher inside a coroutine. It then
 * refills datas in place and notifies the adapter, but only when the decoded room list is not
 * empty.
 */
package com.allevio.module_main_home.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_main_home.R
import com.allevio.module_main_home.adapter.ChatListAdapter
import com.allevio.module_main_home.entity.ChatListItemEntity
import com.allevio.module_main_home.entity.RoomTotalEntity

import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainChatListFragment : BaseKaiheiFragment() {

    var type: String? = null

    lateinit var adapter: ChatListAdapter
    /**
     * Keeps the spacing decoration from being added a second time if initData runs again on this
     * fragment, which would stack the gaps.
     */
    var hasSetDivider = false

    /**
     * The adapter keeps this same list object, so loadRooms changes its contents rather than
     * assigning a new list.
     */
    var datas: ArrayList<ChatListItemEntity> = arrayListOf()

    override fun onFirstView() {
        loadRooms()
    }

    override fun initData() {
        // A null type (no argument, or a null passed to newInstance) makes loadRooms load nothing.
        type = arguments?.getString(TYPE)

        adapter = ChatListAdapter(mActivityCtx, datas, R.layout.main_item_chat_room)
        view!!.findViewById<RecyclerView>(R.id.rl_chat_list).adapter = adapter

        if (!hasSetDivider) {
            view!!.findViewById<RecyclerView>(R.id.rl_chat_list)
                    .addItemDecoration(GridSpacingItemDecoration(mActivityCtx, 2, 10))
            hasSetDivider = true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_chat_list
    }

    override fun initView(rootView: View) {
        view!!.findViewById<RecyclerView>(R.id.rl_chat_list).layoutManager =
                GridLayoutManager(mActivityCtx, 2)
    }


    private fun loadRooms() {
        type?.let {
            getCommonScope().launch {
                val call =
                        NetworkManager.getInstance().create(UserInfoApiService::class.java)
                                .callRequest(RequestUtil("ChatroomList")
                                        .putString("type", it).buildAuth())
                // a failed request is logged and handed on as null
                val result1 = try {
                    withContext(Dispatchers.IO) {
                        async {
                            call.await()
                        }.await()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    // A null result still goes to decryptDataUltra, whose callback is what fills
                    // the list.
                    null
                }
                ResponseUtil.decryptDataUltra(
                        mActivityCtx,
                        result1,
                        RoomTotalEntity::class.java
                ) { result ->
                    if (NotNullUtils.isListNotNull(result.roomList)) {
                        // The list is cleared only when new rooms arrive, so an empty or missing
                        // roomList leaves the earlier rooms on screen.
                        datas.clear()
                        datas.addAll(result.roomList!!)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    companion object {
        val TYPE = "type"

        fun newInstance(type: String?): MainChatListFragment {
            val args = Bundle()
            // A String is Serializable, so getString in initData reads it back, and a null type is
            // stored as null.
            args.putSerializable(TYPE, type)
            val fragment = MainChatListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (baseEvent.type == EventConfig.CHAT_REFRESH_HOMEPAGE_CURRENT) {
            // Kotlin's toString on a missing id gives the text "null", which matches only a type
            // with that same text.
            val id = baseEvent.params["id"].toString()
            if (id == type) {
                loadRooms()
            }
        }
    }
}

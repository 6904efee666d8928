/*
 * Builds the message tab: four header entries open the system, order, interaction or official
 * message screens, but only for a signed-in user. Below them, a refreshable list shows the
 * one-to-one conversations from SingleChatProvider. The adapter is given the provider's
 * dataSource. Each reload asks the provider to refill it, then notifies the adapter and updates
 * the empty tip. Reloads come on first view, on resume, on pull to refresh and on a new-chat
 * event.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.allevio.module_chat_room.message.SystemActivity
import com.allevio.module_chat_room.message.SystemAnnounceActivity
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.widget.RefreshListView
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

/**
 * 消息 tab: system, order and interaction messages, official notices, then the one-to-one chats.
 */
class ChatListFragment : BaseKaiheiFragment() {
    val provider = SingleChatProvider()
    /**
     * Set in initData; loadConversations touches it, so calling that any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ConversationAdapter

    override fun getLayoutId() = R.layout.chat_fragment_chat_list

    override fun initView(view: View?) {
        // Type "1" 系统, "2" 订单, "3" 互动, as MessageCenterFragment reads it.
        openOnClick(R.id.txt_sys_msg) { NavRouter.getInstance().toActivity(mActivityCtx, SystemActivity::class.java).putString("type", "1").setUp() }
        openOnClick(R.id.txt_order_msg) { NavRouter.getInstance().toActivity(mActivityCtx, SystemActivity::class.java).putString("type", "2").setUp() }
        openOnClick(R.id.txt_interact_msg) { NavRouter.getInstance().toActivity(mActivityCtx, SystemActivity::class.java).putString("type", "3").setUp() }
        openOnClick(R.id.txt_official_msg) { NavRouter.getInstance().toActivity(mActivityCtx, SystemAnnounceActivity::class.java).setUp() }
    }

    /**
     * Each entry asks a signed-out user to log in first.
     */
    private fun openOnClick(id: Int, open: () -> Unit) {
        // Looks the view up in the fragment's root, so this must run once the view exists; view!!
        // throws otherwise.
        view!!.findViewById<View>(id).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) open()
        }
    }

    override fun initData() {
        adapter = ConversationAdapter(mActivityCtx, provider.dataSource, R.layout.chat_item_conversation)
        val list = view!!.findViewById<RefreshListView>(R.id.refresh_conversation)
        list.emptyTips = "暂无聊天"
        list.setAdapter(adapter)
        list.setOnRefreshListener(true) {
            // finishRefresh(500) closes the pull indicator on its own schedule while the reload
            // runs straight away.
            it.finishRefresh(500)
            loadConversations()
        }
    }

    override fun onFirstView() {
        loadConversations()
    }

    override fun onResume() {
        super.onResume()
        // Back from a chat, which may have started a new one.
        if (isViewCreated) loadConversations()
    }

    private fun loadConversations() {
        // The provider keeps the one-to-one chats only.
        provider.loadConversations()
        // Notified after the provider reload so the list redraws with the refilled conversations.
        adapter.notifyDataSetChanged()
        // The empty tip 暂无聊天 shows only when the provider holds no conversation; view?. skips this
        // if the view is gone.
        view?.findViewById<RefreshListView>(R.id.refresh_conversation)?.controlContentEmpty(provider.dataSource.isEmpty())
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        // New-chat events that arrive before the view exists are ignored; onFirstView loads the
        // list anyway.
        if (baseEvent.type == EventConfig.COMMON_RECEIVED_NEW_CHAT && isViewCreated) {
            loadConversations()
        }
    }

    /**
     * A chat's id is the partner's userCode; a tap opens the chat with that user.
     */
    class ConversationAdapter(context: Context, list: List<ConversationInfo>, layout: Int) : BaseAdapter<ConversationInfo>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = mDatas[position]
            // No nickname is looked up: the row text is the id itself.
            getViewById<TextView>(holder, R.id.txt_name).text = item.id
            holder.itemView.setOnClickListener {
                // Only userCode and userName are filled, both with the id; the chat route gets
                // this as JSON in the userInfo extra.
                val user = UserEntity()
                user.userCode = item.id
                user.userName = item.id
                NavRouter.getInstance().withString("userInfo", GsonUtils.toJson(user)).toUri(mContext, "/chat/person/single")
            }
        }
    }
}

package com.allevio.module_chat_room.tuikit.message

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMTextElem
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/**
 * 单聊消息列表：文本消息直接显示，自定义消息（礼物）交给 setOnCustomDrawwListener 设置的绘制器。
 * 自己的消息靠右，对方的靠左。
 */
class MessageListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val messages = ArrayList<MessageInfo>()
    private var customDrawListener: IOnCustomMessageDrawListener? = null

    fun setOnCustomDrawwListener(listener: IOnCustomMessageDrawListener) {
        customDrawListener = listener
        notifyDataSetChanged()
    }

    /** Called by the message layout with the conversation's messages, oldest first. */
    fun setDataSource(list: List<MessageInfo>) {
        messages.clear()
        messages.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val pad = (8 * parent.resources.displayMetrics.density).toInt()
        val row = FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(pad, pad, pad, pad)
            addView(ContentView(parent.context).apply { setPadding(pad, pad, pad, pad) },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = messages[position]
        val content = (holder.itemView as ViewGroup).getChildAt(0) as ContentView
        (content.layoutParams as FrameLayout.LayoutParams).gravity = if (info.isSelf) Gravity.END else Gravity.START
        content.setBackgroundColor(if (info.isSelf) Color.parseColor("#CDE8FF") else Color.WHITE)
        val msg = info.getTIMMessage()
        val drawer = customDrawListener
        if (drawer != null && msg.elementCount > 0 && msg.getElement(0) is TIMCustomElem) {
            drawer.onDraw(content, info)
        } else {
            // Only text elements are shown; their texts are joined.
            val text = StringBuilder()
            for (i in 0 until msg.elementCount) {
                (msg.getElement(i) as? TIMTextElem)?.let { text.append(it.text) }
            }
            content.addMessageContentView(TextView(content.context).apply {
                setTextColor(Color.parseColor("#222222"))
                this.text = text
            })
        }
    }

    // Each bind replaces the bubble's content, so a recycled row never shows an older message.
    private class ContentView(context: Context) : FrameLayout(context), ICustomMessageViewGroup {
        override fun addMessageContentView(view: View) {
            removeAllViews()
            addView(view)
        }
    }
}

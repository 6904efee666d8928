/*
 * Renders room-entry notices in the chat list. Each bind hides the face image and applies either
 * the user's colour or the layout default. It then shows the manager badge and level icon and
 * writes the name with 进入了房间. Clicks post CHAT_SHOW_PERSON_IN_COMMENT with the user under the user
 * key.
 */
package com.allevio.module_chat_room.viewbinder

import android.app.Activity
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.allevio.module_chat_room.R
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent

/**
 * Binds a "user entered the room" row: level icon, manager badge, name and the entry text. It
 * reuses the custom face row layout with the face image hidden.
 */
class ChatListWelcomeItemViewBinder(activity: Activity) : BaseItemViewBinder<UserEntity, RecyclerViewBaseViewHolder>(activity) {

    /**
     * Default text colours read from a freshly inflated row, used to undo a user colour when a
     * recycled row is bound to a user who has none.
     */
    private var defaultCommentColors: ColorStateList? = null
    private var defaultContentColors: ColorStateList? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        val view = inflater.inflate(R.layout.chat_item_custom_face, parent, false)
        defaultCommentColors = view.findViewById<TextView>(R.id.txt_comment).textColors
        defaultContentColors = view.findViewById<TextView>(R.id.txt_content).textColors
        return RecyclerViewBaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: UserEntity) {
        val txtComment = getViewById(holder, R.id.txt_comment) as TextView
        val txtContent = getViewById(holder, R.id.txt_content) as TextView
        val imgLevel = getViewById(holder, R.id.img_level) as ImageView
        val imgManage = getViewById(holder, R.id.img_manager) as ImageView
        (getViewById(holder, R.id.img_custom_face) as ImageView).visibility = View.GONE

        // Same colour rule as the comment rows: "0xFF8800" is read as "#FF8800".
        item.textColor?.let {
            // After the replace, parseColor needs #RRGGBB or #AARRGGBB; any other string makes it
            // throw IllegalArgumentException.
            val userColor = android.graphics.Color.parseColor(it.replace("0x", "#"))
            txtComment.setTextColor(userColor)
            txtContent.setTextColor(userColor)
        } ?: run {
            defaultCommentColors?.let { txtComment.setTextColor(it) }
            defaultContentColors?.let { txtContent.setTextColor(it) }
        }
        // isManager 1 shows the badge; any other value hides it.
        imgManage.visibility = if (item.isManager == 1) View.VISIBLE else View.GONE
        // No level icon hides the image, so a recycled row drops the previous user's icon.
        if (item.userLevelIcon.isNotNull()) {
            imgLevel.visibility = View.VISIBLE
            imgLevel.loadNetUrl(mActivity, item.userLevelIcon)
        } else {
            imgLevel.visibility = View.GONE
        }
        txtComment.text = item.userName
        // Made visible on every bind rather than relying on the inflated or recycled state.
        txtContent.visibility = View.VISIBLE
        txtContent.text = "进入了房间"

        // Like a comment row, a click shows the user's card.
        holder.itemView.setOnClickListener {
            val event: BaseEvent = BaseEvent.withType(EventConfig.CHAT_SHOW_PERSON_IN_COMMENT)
            val params = HashMap<String, Any>()
            params["user"] = item
            event.setParams(params)
            RxBusHelper.post(event)
        }
    }
}

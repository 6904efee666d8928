/*
 * Renders a chat comment row. The message's text elements are joined into the content view. Once
 * Glide delivers the sender's level icon, the comment view gets a spanned line holding the icon,
 * the sender's name and the sender's colour. Both views take the colour parsed from the user's
 * textColor, and tapping the row posts an event carrying the sender on the RxBus. Rows whose
 * message or user info is null are left as an earlier bind set them.
 */
package com.allevio.module_chat_room.viewbinder

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.allevio.module_chat_room.CustomImageSpan
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.ChatCommentEntity
import com.allevio.module_common_business.config.EventConfig
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMTextElem
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent

class ChatListCommentItemViewBinder(activity: Activity) : BaseItemViewBinder<ChatCommentEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.chat_item_comment, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: ChatCommentEntity) {
        val txtComment = getViewById(holder, R.id.txt_comment) as TextView
        val txtContent = getViewById(holder, R.id.txt_content) as TextView

        if (item.message != null && item.userInfo != null) {
            val contentBuffer = StringBuffer()
            // The colour string goes to parseColor as given, with no "0x" rewrite, so it must
            // already be in a form parseColor accepts. It is read once here and captured by the
            // Glide callback below.
            var userColor = android.graphics.Color.parseColor(item.userInfo!!.textColor)
            // Only Text elements add to the buffer and other element types are skipped, so text
            // elements "hi " and "all" give "hi all".
            for (i in 0 until item.message!!.elementCount) {
                val timElem = item.message!!.getElement(i)

                val ty = timElem.type

                if (ty == TIMElemType.Text) {
                    //处理文本消息
                    val timTextElem = timElem as TIMTextElem
                    contentBuffer.append(timTextElem.text)
                }
            }

            // The 27dp by 12dp icon size is turned into pixels for Glide's override, so the bitmap
            // arrives at that size before it becomes the span drawable.
            val iconWidth = DisplayUtil.dip2px(mActivity, 27f)
            val iconHeight = DisplayUtil.dip2px(mActivity, 12f)

            // txtComment is only set once the icon bitmap arrives. Until then, or if the load
            // fails, this bind leaves it unchanged. The target is tied to txtComment, so binding
            // the row again cancels its earlier load.
            Glide.with(mActivity)
                    .asBitmap()
                    .load(item.userInfo!!.userLevelIcon)
                    .apply(RequestOptions().override(iconWidth, iconHeight))
                    .into(object : ViewTarget<TextView, Bitmap>(txtComment){
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                    val d = BitmapDrawable(mActivity.resources, resource)

                    // A drawable needs bounds before a span can draw it; the decoded bitmap's own
                    // size is used, which the override above fixes.
                    d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)

                    val span = CustomImageSpan(d)

                    val userInfo = " " + item.userInfo!!.userName + ": "

                    val userColorSpan = ForegroundColorSpan(userColor)
                    val contentColorSpan = ForegroundColorSpan(userColor)

                    // 首字符占位，用于显示等级图标
                    val ssb2 = SpannableString("1" + userInfo)

                    // For userName "Ann" the text is "1 Ann: " (7 chars). The image span covers
                    // [0,1) and so replaces the placeholder, and the colour span covers [1,7), the
                    // whole " Ann: " part.
                    ssb2.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    ssb2.setSpan(userColorSpan, 1, userInfo.length + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    txtComment.text = ssb2

                    // The view-wide colour also covers any text outside the spans, so it matches
                    // txtContent.
                    txtComment.setTextColor(userColor)

                }

            })
            // Content text and colour are set right away, without waiting for the icon load to
            // finish.
            txtContent.setText(contentBuffer.toString())

            txtContent.setTextColor(userColor)

            // The listener is replaced on every bind, so it always refers to this row's item. The
            // event's "user" param carries the userInfo object.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    val event: BaseEvent = BaseEvent.withType(EventConfig.CHAT_SHOW_PERSON_IN_COMMENT)

                    val params = HashMap<String, Any>()
                    params.put("user", item.userInfo!!)

                    event.setParams(params)
                    RxBusHelper.post(event)
                }
            })

        }

    }

    //缩放图片
    fun zoom(bmp: Bitmap, context: Context): Bitmap {
        // 目标宽高

        var width = DisplayUtil.dip2px(context, 27f)
        var height = DisplayUtil.dip2px(context, 12f)

        // 缩放比例
        var scale = 0.44444445f

        // 取得想要缩放的matrix参数
        var matrix = Matrix()
        matrix.postScale(scale, scale)

        // 得到新的图片
        var newbm = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true)

        return newbm
    }

}

/*
 * Renders a chat row that shows either the sender's text or a face GIF from the app's assets, plus
 * the sender's name, a manager badge and an optional level icon. onCreateViewHolder records the
 * layout's default text colours in fields. onBindViewHolder restores those colours when the user
 * has no textColor, so a recycled row does not keep another user's colour. The bind walks the
 * message's elements, joining text and loading face GIFs, and the last text or face element
 * decides which of the two views stays visible. Tapping the row posts the sender on the RxBus.
 */
package com.allevio.module_chat_room.viewbinder

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.ChatCustomFaceEntity
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadNetUrl
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMFaceElem
import com.tencent.imsdk.TIMTextElem
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.config.EventConfig

class ChatListCustomFaceItemViewBinder(activity: Activity) : BaseItemViewBinder<ChatCustomFaceEntity, RecyclerViewBaseViewHolder>(activity) {

    /**
     * The default colour lists are taken from each newly inflated row. Every row uses the same
     * layout, so the last values captured serve for all rows.
     */
    private var defaultCommentColors: ColorStateList? = null
    private var defaultContentColors: ColorStateList? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        val view = inflater.inflate(R.layout.chat_item_custom_face, parent, false)
        defaultCommentColors = view.findViewById<TextView>(R.id.txt_comment).textColors
        defaultContentColors = view.findViewById<TextView>(R.id.txt_content).textColors
        return RecyclerViewBaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: ChatCustomFaceEntity) {
        val txtComment = getViewById(holder, R.id.txt_comment) as TextView
        val imgCustomFace = getViewById(holder, R.id.img_custom_face) as ImageView
        val txtContent = getViewById(holder, R.id.txt_content) as TextView
        val imgLevel = getViewById(holder, R.id.img_level) as ImageView
        val imgManage = getViewById(holder, R.id.img_manager) as ImageView

        if (item.message != null && item.userInfo != null) {

            // Colour is applied only when textColor is present, else the layout's colours are put
            // back. A "0x" prefix becomes "#" so parseColor accepts it, e.g. "0xFF8800" becomes "#FF8800".
            if (item.userInfo!!.textColor != null) {
                val userColor = android.graphics.Color.parseColor(item.userInfo!!.textColor.replace("0x", "#"))
                txtContent.setTextColor(userColor)
                txtComment.setTextColor(userColor)
            } else {
                defaultCommentColors?.let { txtComment.setTextColor(it) }
                defaultContentColors?.let { txtContent.setTextColor(it) }
            }

            val contentBuffer = StringBuffer()

            // Only isManager == 1 shows the badge. Any other value hides it, which also clears a
            // badge left over from a recycled row.
            imgManage.visibility = if (item.userInfo!!.isManager == 1) View.VISIBLE else View.GONE


            // Visibility is switched for each element, so the last Text or Face element wins. For
            // [Text, Face] the GIF shows and the joined text stays hidden.
            for (i in 0 until item.message!!.elementCount) {
                val timElem = item.message!!.getElement(i)
                val ty = timElem.type
                if (ty == TIMElemType.Text) {
                    //处理文本消息
                    val timTextElem = timElem as TIMTextElem
                    contentBuffer.append(timTextElem.text)

                    imgCustomFace.visibility = View.GONE
                    txtContent.visibility = View.VISIBLE

                } else if (ty == TIMElemType.Face) {
                    val timFaceElem = timElem as TIMFaceElem
                    // The index picks the asset folder, and the data bytes, read as a String with
                    // Kotlin's default UTF-8 charset, name the file. For example, index 0 with
                    // data "3" loads number/3.gif.
                    val index = timFaceElem.index
                    val str = String(timFaceElem.data)

                    imgCustomFace.visibility = View.VISIBLE
                    txtContent.visibility = View.GONE

                    // Only indexes 0 and 1 start a load. For any other index the image view is
                    // still made visible, but no new image is requested here.
                    when (index) {
                        0 -> {
                            Glide.with(mActivity).load("file:///android_asset/number/" + str + ".gif").into(imgCustomFace)
                        }

                        1 -> {
                            Glide.with(mActivity).load("file:///android_asset/youzi/" + str + ".gif").into(imgCustomFace)
                        }

                    }

                }
            }

            val iconWidth = DisplayUtil.dip2px(mActivity, 27f)
            val iconHeight = DisplayUtil.dip2px(mActivity, 12f)

            // If the level icon URL passes isNotNull, the view is shown and loaded through
            // loadNetUrl. Otherwise it is hidden, so a recycled row drops its old icon.
            if (item.userInfo?.userLevelIcon.isNotNull()) {
                imgLevel.visibility = View.VISIBLE

                imgLevel.loadNetUrl(mActivity, item.userInfo?.userLevelIcon)
            } else {
                imgLevel.visibility = View.GONE
            }

            // Name and joined text are set on every bind. A face-only message leaves the content
            // empty while its view is hidden.
            txtComment.text = item.userInfo!!.userName
            txtContent.text = contentBuffer.toString()

            // The listener is replaced on every bind, so it always posts this row's userInfo under
            // the "user" key.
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

/*
 * Lets the user report either a user or a room. initData parses the "data" and "roomInfo" intent
 * extras from JSON, puts the target's name in the header, attaches the reason adapter and loads
 * the reason list into mDatas. The confirm button builds a "UserReport" request when a user was
 * parsed and a "RoomReport" request otherwise, adds the chosen reason key and any remark, and
 * sends it. Both requests run the call on Dispatchers.IO, turn exceptions into null, and hand the
 * result to ResponseUtil.decryptDataUltra. The adapter's chosenIndex selects which mDatas entry is
 * sent.
 */
package com.allevio.module_chat_room.chatroom

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.ReportEntity
import com.allevio.module_chat_room.model.RoomInfoEntity
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 举报用户或房间
 */
@Route(path = "/chat/person/report")
class ChatReportActivity : BaseKaiheiActivity() {

    override fun getLayoutId(): Int {
        return R.layout.chat_activity_report
    }

    override fun initView() {
        setTitleText("举报中心")
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            getCommonScope().launch {
                // The user report takes priority: if both extras parsed, only the user is reported
                // and roomData is ignored.
                val rawRequest = if (data != null) {
                    RequestUtil("UserReport").apply {
                        data?.userCode?.let { putString("userCode", it) }
                    }
                } else {
                    RequestUtil("RoomReport").apply {
                        roomData?.roomId?.let { putInt("roomId", it) }
                    }
                }
                // If the adapter is missing, this falls back to 0. If the reasons have not loaded
                // yet, or the index is out of range (for example -1), getOrNull yields null and
                // reportReason is left out.
                val chosenIndex = mAdapter?.chosenIndex?:0
                mDatas.getOrNull(chosenIndex)?.key?.let { rawRequest.putString("reportReason", it) }

                val content = findViewById<EditText>(R.id.edit_content).text.toString()
                // A remark is only added when isNotNull accepts the typed text.
                if (isNotNull(content)) {
                    rawRequest.putString("remark", content)
                }
                val apiService = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                val call = apiService.callRequest(rawRequest.buildAuth())

                // Exceptions from the call are printed and logged, then replaced by null, so
                // decryptDataUltra still runs with a null response.
                val deferred: CommonResponse<Any>? = try {
                    withContext(Dispatchers.IO) {
                        async { call.await() }.await()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    null
                }
                ResponseUtil.decryptDataUltra(this@ChatReportActivity,
                    deferred,
                    CommonResultEntity::class.java,
                    {
                        // When decryptDataUltra invokes this callback, the user sees a
                        // confirmation toast and the activity closes.
                        ToastManager.getInstance(this@ChatReportActivity).showToast("举报成功！")
                        finish()
                    })
            }
        }
    }

    var data : UserEntity? = null

    var roomData : RoomInfoEntity? = null

    override fun initData() {
        val dataStr = getIntentDelegate().getStringExtra("data")
        val roomInfoStr = getIntentDelegate().getStringExtra("roomInfo")
        // Each extra is parsed independently, so neither, one or both of data and roomData may be
        // set.
        data = GsonUtils.fromJson2(dataStr,UserEntity::class.java)
        roomData = GsonUtils.fromJson2(roomInfoStr,RoomInfoEntity::class.java)
        data?.apply {
            val spanString = SpannableString("举报 ${this.userName} 的原因")
            val span = ForegroundColorSpan(ContextCompat.getColor(this@ChatReportActivity, R.color.main_blue))//需要设置的颜色
            // The name starts at index 3, after the two characters of "举报" and a space. For
            // userName "Ann", the span covers 3 until 6, so only the name is coloured.
            spanString.setSpan(span, 3, 3 + this.userName.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.txt_report_name).text = spanString
        }
        // If both extras parsed, this room header overwrites the user header, even though the
        // button sends a user report.
        roomData?.apply {
            val spanString = SpannableString("举报 ${this@apply.title} 的原因")
            val span = ForegroundColorSpan(ContextCompat.getColor(this@ChatReportActivity, R.color.main_blue))//需要设置的颜色
            // The title must be non-null here, because the !! throws otherwise.
            spanString.setSpan(span, 3, 3 + this@apply.title!!.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.txt_report_name).text = spanString
        }

        // The adapter is created before any reasons exist. mDatas is a val that is later filled in
        // place, so the list given here is the one that receives the reasons.
        mAdapter = ReportReasonAdapter(this,mDatas, R.layout.chat_item_report)
        findViewById<RecyclerView>(R.id.rl_options).adapter = mAdapter

        getCommonScope().launch {
            val apiService = NetworkManager.getInstance().create(UserInfoApiService::class.java)
            val call = apiService.callRequest(RequestUtil("ReportReasonList").buildAuth())

            val deferred: CommonResponse<Any>? = try {
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(this@ChatReportActivity,
                deferred,
                ReportEntity::class.java,
                { result ->
                    result.data?.apply {
                        // The contents are replaced rather than appended. When result.data is
                        // null, the list and adapter stay unchanged.
                        mDatas.clear()
                        mDatas.addAll(this)
                        mAdapter?.notifyDataSetChanged()
                    }
                })
        }
    }

    val mDatas = ArrayList<ReportEntity.SingleReportEntity>()
    var mAdapter: ReportReasonAdapter? = null


    class ReportReasonAdapter(context: Context,list : List<ReportEntity.SingleReportEntity>,layout: Int) : BaseAdapter<ReportEntity.SingleReportEntity>(context,list,layout) {

        /**
         * Starts at 0, so the first reason is shown as selected and is sent unless the user picks
         * another.
         */
        var chosenIndex = 0

        /**
         * Each row shows the reason's value, with the chosen icon only on the row at chosenIndex.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            getViewById<TextView>(holder,R.id.txt_report_name).apply {
                text = data.value
            }
            getViewById<ImageView>(holder,R.id.img_report).apply {
                if (position == chosenIndex) {
                    setImageResource(R.drawable.icon_report_chosen)
                } else {
                    setImageResource(R.drawable.icon_report_unchosen)
                }
            }
            // The item listener is told before chosenIndex changes. The full rebind is posted so
            // it runs after the current click handling and redraws every row's icon.
            holder.itemView.setOnClickListener {
                mOnCommonItemClickListener?.onItemClick(DEFAULT_ID,holder.adapterPosition)
                // adapterPosition can be -1 for a row being removed. The submit step then finds no
                // reason and sends none.
                chosenIndex = holder.adapterPosition
                holder.itemView.post {
                    notifyDataSetChanged()
                }
            }
        }

    }

}

/*
 * Shows the complaint progress for one order: the order number comes from the launching intent,
 * and one request fetches the complaint detail. initData sets up a three-column picture grid
 * backed by mDatas and then starts the request. Inside a coroutine, the encrypted response is
 * decoded into ComplainDetailEntity, and the result fills the text views, rebuilds mDatas from up
 * to three picture URLs and picks the status image. initView sets the title and a right-side
 * action that opens an external chat app.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.SingleLineGridItemDecoration
import com.allevio.module_common_business.widget.floatView.utils.SystemUtils

import kotlinx.android.synthetic.main.chat_activity_complain_progress.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/chat/order/complain/detail")
class ChatComplainProgressActivity : BaseKaiheiActivity() {
    var mDatas: ArrayList<String> = ArrayList()
    /**
     * Initialised in initData before getComplainDetail runs, so the response callback can use it
     * without hitting an uninitialised lateinit.
     */
    lateinit var mAdatper: ComplainAdapter
    var orderNo: String? = null
    override fun initData() {
        orderNo = getIntentDelegate().getStringExtra("orderNo")
        // The adapter is given mDatas, and the response callback rebuilds that same list before
        // calling notifyDataSetChanged.
        mAdatper = ComplainAdapter(this, mDatas, R.layout.common_item_feedback)
        rl_pic.adapter = mAdatper
        rl_pic.layoutManager = GridLayoutManager(this, 3)
        rl_pic.addItemDecoration(
            SingleLineGridItemDecoration(
                this,
                3, 11
            )
        )

        getComplainDetail()
    }

    private fun getComplainDetail() {
        // With no orderNo extra, nothing is requested and the screen keeps its layout defaults.
        if (orderNo != null) {

            getCommonScope().launch {
                val service = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                val util = RequestUtil("OrderComplainDetail")
                util.putString("orderNo", orderNo!!)

                //获取请求结果
                val call = service.callRequest(util.buildAuth())
                val result = try {
                    // The network call is awaited on the IO dispatcher, while the code after this
                    // block runs back in the launching scope.
                    withContext(Dispatchers.IO)
                    {
                       async { call.await() }.await()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception","Exception Caught: " + e.message)
                    // On a failure, result becomes null, and that null is still passed to
                    // ResponseUtil.decryptDataUltra below.
                    null
                }
                ResponseUtil.decryptDataUltra(this@ChatComplainProgressActivity, result, ComplainDetailEntity::class.java) {
                    val data = it.data
                    if (data != null)
                    {
                        txt_complain_content.text = data.complainContent
                        txt_handler_time.text = data.complainHandlerTime
                        // Clearing first stops pictures from an earlier response from staying in
                        // the grid.
                        mDatas.clear()
                        // Only non-empty picture URLs are added, in order. For example, pic1="a",
                        // pic2="" and pic3=null give mDatas = ["a"], so the grid shows a single
                        // cell.
                        if (!data.pic1.isNullOrEmpty()) {
                            mDatas.add(data.pic1!!)
                        }
                        if (!data.pic2.isNullOrEmpty()) {
                            mDatas.add(data.pic2!!)
                        }
                        if (!data.pic3.isNullOrEmpty()) {
                            mDatas.add(data.pic3!!)
                        }
                        mAdatper.notifyDataSetChanged()
                        // An empty or null result hides both the feedback text and its tips label.
                        if (data.complainResult.isNullOrEmpty())
                        {
                            txt_ComplainResult.visibility = View.GONE
                            txt_handler_tips.visibility = View.GONE
                        }
                        txt_ComplainResult.text = "客服反馈："+data.complainResult
                        // Only the exact string "1" selects the second step image; any other
                        // value, including null, shows the first step.
                        if (data.complainStatus=="1")
                        {
                            img_status.setImageResource(R.drawable.bg_complain_step_2)
                        }
                        else{
                            img_status.setImageResource(R.drawable.bg_complain_step_1)
                        }
                    }
                }

            }
        }
    }

    class ComplainAdapter(
        context: Context,
        list: List<String>,
        layout: Int,
    ) : BaseAdapter<String>(context, list, layout) {

        /**
         * Every branch keeps the delete icon hidden, so the grid is read-only for loaded pictures.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val photoPath: String = mDatas[position]
            val imgDelete = getViewById(holder, R.id.img_delete) as ImageView
            val imgPic = getViewById(holder, R.id.iv) as ImageView
            imgDelete.visibility = View.GONE

            // An empty path shows the add icon and forwards taps to the common item listener with
            // the iv id and the current adapter position.
            if (TextUtils.isEmpty(photoPath)) {
                imgDelete.visibility = View.GONE
                imgPic.setImageResource(R.drawable.icon_complain_add)
                holder.itemView.setOnClickListener { view ->
                    if (mOnCommonItemClickListener != null) {
                        mOnCommonItemClickListener.onItemClick(R.id.iv, holder.getAdapterPosition())
                    }
                }
            }
            else {
                imgDelete.visibility = View.GONE

                imgPic.loadNetUrl(mContext,photoPath)

                //取消点击事件
                holder.itemView.setOnClickListener(null)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_activity_complain_progress
    }

    override fun initView() {
        setTitleText("申诉进度")
        // The action first checks whether a specific app package is installed; if it is, AppUtil
        // opens a chat there, and otherwise a toast reports that it is missing.
        setRightText("联系客服"){
            if (SystemUtils.checkApkInstalled(this, "com.tencent.mobileqq")) {
                AppUtil.openQQChat(this, "123456789")
            } else {
                ToastManager.getInstance(this).showToast("暂未安装qq")
            }
        }
    }

    /**
     * Wraps the decoded response; the detail object is under data and may be null, in which case
     * the callback leaves the screen unchanged.
     */
    class ComplainDetailEntity : KaiBaseEntity() {
        var data: RealComplainDetailEntity? = null
            private set
        /**
         * All setters are private, so code outside this class can only read these fields.
         */
        class RealComplainDetailEntity : KaiBaseEntity() {
            var orderNo: String? = null//订单编号
                private set
            var pic1: String? = null//申诉图片1
                private set
            var pic2: String? = null//申诉图片2
                private set
            var pic3: String? = null//申诉图片3
                private set
            var complainContent: String? = null//申请内容
                private set
            var complainHandlerTime: String? = null
                private set
            var createTime: String? = null//申述时间
                private set
            var complainStatus: String? = null//待办理1已办理
                private set
            var complainResult: String? = null//客服反馈
                private set
        }
    }
}

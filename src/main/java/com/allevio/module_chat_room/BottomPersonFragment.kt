/*
 * Shows another chat-room user's profile card as a bottom-sheet dialog moved to the screen centre,
 * with avatar, name and buttons for home page, gift, pay, report and follow. newInstance packs the
 * user JSON, room id and room type into arguments, and onFirstView reads them back and wires each
 * button. getSeniorInfo then fetches the user's current record into userInfo and refreshes the
 * follow label. The follow button reads and flips userInfo.isFollowed, so it does nothing until
 * that fetch has succeeded.
 */
package com.allevio.module_chat_room

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.fragment.BaseBottomFragment
import com.allevio.module_common_business.fragment.CustomHeightBottomSheetDialog
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.android.synthetic.main.chat_dialog_person.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BottomPersonFragment : BaseBottomFragment() {
    /**
     * Id of the shown user, taken from the parsed JSON and sent by the info, follow and unfollow
     * requests.
     */
    var uid = 0
    /**
     * Room id from the arguments, 0 when arguments are missing; it is forwarded to the gift
     * dialog.
     */
    var rid = 0
    var txtAttention: TextView? = null
    /**
     * Stays null until getSeniorInfo succeeds; only that fetch and the follow handlers write it.
     */
    var userInfo: UserEntity? = null

    override fun onFirstView() {
        // When no user JSON was passed, the whole block below is skipped and only the pay button's
        // visibility is set.
        val data = arguments?.getString(DATA)
        rid = arguments?.getInt(ROOMID) ?: 0
        data?.run {
            val dataBean = GsonUtils.fromJson2<UserEntity>(data, UserEntity::class.java)
            val imgPotrat = getViewById<ImageView>(R.id.img_potrait)
            val llReport = getViewById<LinearLayout>(R.id.ll_report)
            val txtHomePage = getViewById<TextView>(R.id.txt_homepage)
            val txtSendGift = getViewById<TextView>(R.id.txt_send_gift)
            val llGame = getViewById<LinearLayout>(R.id.ll_game)
            txtAttention = getViewById(R.id.txt_attention)
            // uid must be assigned before getSeniorInfo, because that request reads it.
            uid = dataBean.id
            getSeniorInfo()
            // isPlayer为1时显示送礼按钮
            if (1 == dataBean.isPlayer) {
                txtSendGift?.visibility = View.VISIBLE
            } else {
                txtSendGift?.visibility = View.GONE
            }

            txtHomePage?.setOnClickListener {
                NavRouter.getInstance().withInt("uid", dataBean.id)
                    .toUri(mContext, "/chat/person/page")
            }
            txtSendGift?.setOnClickListener {
                // This dialog closes first, and the gift dialog opens only when a context exists
                // and the user is logged in. The cast requires the host to be a BaseKaiheiActivity
                // to reach its fragment manager.
                this@BottomPersonFragment.dismiss()
                if (null != mContext && AppUtil.isLoginStatus(mContext!!)) {
                    val userCode = dataBean.userCode
                    GitBottomFragment.newInstance("", userCode, rid)
                        .show((mContext as BaseKaiheiActivity).supportFragmentManager, "newGift")
                }
            }

            txt_pay.setOnClickListener {
                // The order page receives the whole user as a JSON string, not just the id.
                NavRouter.getInstance().withString("userInfo", GsonUtils.toJson(dataBean))
                    .toUri(mContext, "/chat/common/order")
            }
            //设置头像
            mContext?.let { it1 ->
                imgPotrat?.loadCirclePotrait(it1, dataBean.userHeaderPic, RequestOptions())
            }
            val txtUserName = getViewById<TextView>(R.id.txt_user_name)
            txtUserName?.text = dataBean.userName

            //举报
            ll_report.setOnClickListener {
                NavRouter.getInstance().withString("data", GsonUtils.toJson(dataBean))
                    .toUri(mContext, "/chat/person/report")

            }

            // isFollowed "0" sends UserAttention; any other value, null included, sends
            // UserAttentionCancel. A click before userInfo is loaded is ignored.
            txtAttention?.setOnClickListener {
                if (userInfo != null) {
                    if (userInfo!!.isFollowed == "0") {
                        commonScope.launch {
                            val call =
                                UserInfoApiService.instance.callRequest(RequestUtil("UserAttention").putInt("attentionId", uid).buildAuth())
                            // The request runs on the IO dispatcher. A failure is logged and
                            // rethrown, so the coroutine ends before decryptDataUltra and the
                            // label keeps its old state.
                            val result = withContext(Dispatchers.IO) {
                                try {
                                    async { call.await() }.await()
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                                    throw e
                                }
                            }
                            // The local flag flips to "1" only inside this success callback, and
                            // the response body itself is not used.
                            ResponseUtil.decryptDataUltra(mContext!!, result, UserEntity::class.java) { response: UserEntity ->
                                userInfo!!.isFollowed = "1"
                                showAttentionStatus()
                            }
                        }
                    } else {
                        commonScope.launch {
                            val call =
                                UserInfoApiService.instance.callRequest(RequestUtil("UserAttentionCancel").putInt("attentionId", uid).buildAuth())
                            val result = withContext(Dispatchers.IO) {
                                try {
                                    async { call.await() }.await()
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                                    throw e
                                }
                            }
                            // On success the flag returns to "0" so the next tap follows again.
                            ResponseUtil.decryptDataUltra(mContext!!, result, UserEntity::class.java) { response: UserEntity ->
                                userInfo!!.isFollowed = "0"
                                showAttentionStatus()
                            }
                        }
                    }
                }
            }
        }
        //聊天室类型为151时才显示支付按钮
        val chatRoomType = arguments?.getInt(CHATROOMTYPE)
        // getInt yields 0 for a missing key, so only an explicit room type of 151 shows the pay
        // button.
        if (chatRoomType != null && chatRoomType == 151) {
            txt_pay.visibility = View.VISIBLE
        } else {
            txt_pay.visibility = View.GONE
        }
    }

    /**
     * 传过来的弹框属性是底边，这里进行修改
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base class builds the dialog; the cast below expects it to be a
        // CustomHeightBottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState)
        (dialog as CustomHeightBottomSheetDialog?)?.window?.setGravity(Gravity.CENTER)
        return dialog
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_dialog_person
    }

    override fun initView(mainView: View?) {
        val txtUserName = mainView?.findViewById<TextView>(R.id.txt_user_name)
    }

    companion object {
        val DATA = "data"
        val ROOMID = "roomId"
        val CHATROOMTYPE = "chatRoomType"
        /**
         * The key constants above must match the reads in onFirstView, or the fragment sees 0 or
         * null values.
         */
        fun newInstance(data: String, rid: Int, chatroomType: Int): BottomPersonFragment {
            val args = Bundle()
            args.putString(DATA, data)
            args.putInt(ROOMID, rid)
            args.putInt(CHATROOMTYPE, chatroomType)
            val fragment = BottomPersonFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Fetches the full record of uid with an authenticated UserInfoOther request. On success it
     * replaces userInfo entirely and redraws the follow label. On failure userInfo stays null, so
     * follow taps do nothing.
     */
    private fun getSeniorInfo() {
        commonScope.launch {
            val call =
                UserInfoApiService.instance.callRequest(
                    RequestUtil("UserInfoOther")
                        .putString("uid", uid.toString()).buildAuth()
                )
            val result = withContext(Dispatchers.IO) {
                try {
                    async { call.await() }.await()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    throw e
                }
            }
            // mContext is force-unwrapped here, so the fragment must still have a context when the
            // response arrives.
            ResponseUtil.decryptDataUltra(mContext!!, result, UserEntity::class.java) { response: UserEntity ->
                userInfo = response
                showAttentionStatus()
            }
        }
    }

    /**
     * A value of "0" shows the follow prompt "+ 关注". Every other case, including a null userInfo
     * or a null flag, shows "已关注".
     */
    fun showAttentionStatus() {
        if (userInfo?.isFollowed == "0") {
            txtAttention?.setText("+ 关注")
        } else {
            txtAttention?.setText("已关注")
        }
    }
}

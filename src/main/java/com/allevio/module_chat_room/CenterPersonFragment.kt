/*
 * Shows a profile card for a chat-room user. The card is built from a JSON UserEntity passed in
 * the fragment arguments, together with a room id and a room type. onFirstView parses that JSON,
 * fills the name and portrait at once, wires the homepage, report, gift and follow buttons, and
 * then calls getSeniorInfo. getSeniorInfo fetches the fuller profile with a "UserInfoOther"
 * request and stores it in userInfo. Follow clicks do nothing until userInfo is set; each click
 * sends "UserAttention" or "UserAttentionCancel" depending on isFollowed, flips the local flag on
 * response and relabels the button through showAttentionStatus.
 */
package com.allevio.module_chat_room

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.fragment.BaseCenterFragment
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * getViewById, mContext, commonScope and dismiss are not declared here and come from the base
 * class.
 */
class CenterPersonFragment : BaseCenterFragment() {

    /**
     * Taken from the parsed entity's id and used as the key for the profile fetch and both follow
     * requests; stays 0 when no data argument was given.
     */
    var uid: Int = 0
    /**
     * Defaults to 0 when the argument is missing and is handed to the gift sheet.
     */
    var rid: Int = 0
    /**
     * Stays null until getSeniorInfo's response is decoded, so follow clicks before then are
     * ignored.
     */
    var userInfo: UserEntity? = null
    /**
     * Held as a field so showAttentionStatus can relabel it from the coroutine callbacks after
     * onFirstView returns.
     */
    var txtAttention: TextView? = null


    override fun onFirstView() {
        // When this is null, none of the user views are filled and no click listeners are set.
        var data = arguments?.getString(DATA)
        rid = arguments?.getInt(ROOMID) ?: 0

        if (null != data) {
            val dataBean = GsonUtils.fromJson2(data, UserEntity::class.java)

            //头像
            val imgPotrat = getViewById<ImageView>(R.id.img_potrait)

            //举报
            val llReport = getViewById<LinearLayout>(R.id.ll_report)

            //主页
            val txtHomePage = getViewById<TextView>(R.id.txt_homepage)

            //送礼物
            val txtSendGift = getViewById<TextView>(R.id.txt_send_gift)

            //游戏中
            val llgame = getViewById<LinearLayout>(R.id.ll_game)

            txtAttention = getViewById<TextView>(R.id.txt_attention)

            uid = dataBean.id
            // uid must already be assigned here because the request built inside getSeniorInfo
            // reads it.
            getSeniorInfo()

            txtSendGift?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.divider1).visibility = View.VISIBLE

            txtHomePage?.setOnClickListener {
                NavRouter.getInstance().withInt("uid", dataBean.id).toUri(mContext, "/chat/person/page")
            }

            //送礼物
            txtSendGift?.setOnClickListener {
                // The card closes first, and the gift sheet opens only for a logged-in user; the
                // cast means the host activity must be a BaseKaiheiActivity to supply the fragment
                // manager.
                dismiss()
                if (mContext != null && AppUtil.isLoginStatus(mContext!!)) {
                    val newGift = GitBottomFragment.newInstance("", dataBean.userCode, rid)
                    newGift.show((mContext as BaseKaiheiActivity).supportFragmentManager, "newGift")

                }
            }

            if (mContext != null && imgPotrat != null) {
                imgPotrat.loadCirclePotrait(mContext!!, dataBean.userHeaderPic, RequestOptions())
            }

            getViewById<TextView>(R.id.txt_user_name)?.text = dataBean.userName

            requireView().findViewById<LinearLayout>(R.id.ll_report).setOnClickListener {
                // The whole parsed entity is serialized back to JSON and passed to the report
                // screen under "data".
                NavRouter.getInstance().withString("data", GsonUtils.toJson(dataBean)).toUri(mContext, "/chat/person/report")
            }

            txtAttention?.setOnClickListener {
                if (userInfo != null) {
                    // Only the exact string "0" counts as not followed; any other value, such as
                    // "1", sends the cancel request instead.
                    if (userInfo!!.isFollowed == "0") {
                        commonScope.launch {
                            val call = UserInfoApiService.instance.callRequest(RequestUtil(
                                    "UserAttention").putInt("attentionId", uid).buildAuth())
                            // Failures are logged and rethrown, which ends the coroutine before
                            // the flag or the label changes.
                            val result = withContext(Dispatchers.IO) {
                                try {
                                    async { call.await() }.await()
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                                    throw e
                                }
                            }
                            // On a decoded response the local flag becomes "1" without reading the
                            // returned entity, and the label is refreshed to match.
                            ResponseUtil.decryptDataUltra(this@CenterPersonFragment.mContext!!, result, UserEntity::class.java) {
                                userInfo!!.isFollowed = "1"
                                showAttentionStatus()
                            }
                        }
                    } else {
                        commonScope.launch {
                            val call = UserInfoApiService.instance.callRequest(RequestUtil(
                                    "UserAttentionCancel").putInt("attentionId", uid).buildAuth())
                            val result = withContext(Dispatchers.IO) {
                                try {
                                    async { call.await() }.await()
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                                    throw e
                                }
                            }
                            ResponseUtil.decryptDataUltra(this@CenterPersonFragment.mContext!!, result, UserEntity::class.java) {
                                userInfo!!.isFollowed = "0"
                                showAttentionStatus()
                            }
                        }
                    }

                }
            }
        }

        var chatRoomType = arguments?.getInt(CHATROOMTYPE)

        if (chatRoomType == 151) {

        } else {

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.chat_dialog_center_person
    }

    override fun initView(mainView: View?) {}

    companion object {
        val DATA = "data"
        val ROOMID = "roomId"
        val CHATROOMTYPE = "chatRoomType"

        /**
         * Packs the JSON, room id and room type into arguments so that onFirstView can read them
         * back under the same keys.
         */
        fun newInstance(data: String, rid: Int, chatroomType: Int): CenterPersonFragment {
            val args = Bundle()
            args.putString(DATA, data)
            args.putInt(ROOMID, rid)
            args.putInt(CHATROOMTYPE, chatroomType)
            val fragment = CenterPersonFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun getSeniorInfo() {
        commonScope.launch {
            // uid is sent as a string here, while both follow requests send it with putInt.
            val call = UserInfoApiService.instance.callRequest(RequestUtil("UserInfoOther").putString("uid", uid.toString()).buildAuth())
            val result = withContext(Dispatchers.IO) {
                try {
                    async { call.await() }.await()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    throw e
                }
            }
            // The block receives the decoded UserEntity as it, and that entity replaces userInfo,
            // so later follow clicks act on server data.
            ResponseUtil.decryptDataUltra(this@CenterPersonFragment.mContext!!, result, UserEntity::class.java) {
                userInfo = it
                // Only "1" selects the male icon and blue background; any other value, including
                // empty, selects the female icon and pink background.
                if (it.userGender == "1") {
                    requireView().findViewById<ImageView>(R.id.img_gender).setImageResource(R.drawable.icon_sex_male)
                    requireView().findViewById<ConstraintLayout>(R.id.ll_gender).setBackgroundResource(R.drawable.bg_round_shade_blue)
                } else {
                    requireView().findViewById<ImageView>(R.id.img_gender).setImageResource(R.drawable.icon_sex_female)
                    requireView().findViewById<ConstraintLayout>(R.id.ll_gender).setBackgroundResource(R.drawable.bg_round_shade_pink)
                }

                val txtFansCount = requireView().findViewById<TextView>(R.id.txt_fans_count)
                // An empty or null count shows "0" followed by the suffix; a count of "12" shows
                // "12" followed by the suffix.
                txtFansCount.text = if (TextUtils.isEmpty(it.fanCount)) {
                    "0" + "粉丝"
                } else {
                    it.fanCount + "粉丝"
                }

                val txtId = requireView().findViewById<TextView>(R.id.txt_id)
                txtId.text = "ID:" + it.userCode

                val txtAge = requireView().findViewById<TextView>(R.id.txt_age)
                txtAge.text = it.userAge

                val imgLevel = requireView().findViewById<ImageView>(R.id.img_level)
                imgLevel.loadNetUrl(mContext!!, it.userLevelIcon)

                // A non-empty icon URL is loaded into the VIP image, while an empty one hides that
                // image.
                if (it.playerLevelIcon!! != "") {
                    val imgLevelVip = requireView().findViewById<ImageView>(R.id.img_level_vip)
                    imgLevelVip.loadNetUrl(mContext!!, it.playerLevelIcon)
                } else {
                    val imgLevelVip = requireView().findViewById<ImageView>(R.id.img_level_vip)
                    imgLevelVip.visibility = View.GONE
                }

                val txtIntro = requireView().findViewById<TextView>(R.id.txt_intro)
                txtIntro.text = it.userMemo

                // Called last so the button label reflects the isFollowed value from the server.
                showAttentionStatus()
            }

        }
    }

    fun showAttentionStatus() {
        // The "+ 关注" label appears only when the flag is "0"; any other value, and a null
        // userInfo, shows "已关注".
        if (userInfo?.isFollowed == "0") {
            txtAttention?.text = "+ 关注"
        } else {
            txtAttention?.text = "已关注"
        }
    }

}

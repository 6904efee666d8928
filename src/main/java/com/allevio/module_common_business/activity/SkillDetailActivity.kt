/*
 * Shows the detail page for one player's game skill and lets the viewer follow or unfollow that
 * player, start a chat, place an order or play a voice sample. Intent extras are read in initData
 * and parsed into the skill entity, the user id and the blocked flag. getAbilityDetail then
 * requests the full detail on commonScope, running the blocking call on the IO dispatcher, and the
 * decrypted response fills userInfo and every view. The click listeners wired in initView read
 * userInfo and isBlocked when tapped, so their behaviour depends on whether the detail response
 * has already arrived. The comment list and the tag layout draw from mDatas and mTagList, which
 * are cleared and refilled in place on each response.
 */
package com.allevio.module_common_business.activity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.EvaluateEntity
import com.allevio.module_common_business.model.GameAbilityEntity
import com.allevio.module_common_business.model.SkillDetailEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.GlideBlurformation
import com.allevio.module_common_business.utils.KaiAudioPlayer
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.widget.FlowView.FlowLayout
import com.allevio.module_common_business.widget.FlowView.TagAdapter
import com.allevio.module_common_business.widget.FlowView.TagFlowLayout
import com.allevio.module_common_business.widget.RefreshListView
import com.allevio.module_common_business.widget.StarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SkillDetailActivity : BaseKaiheiActivity() {
    /**
     * Read from the "isBlocked" extra, defaulting to 0; the value 1 makes order and chat show a
     * toast instead of navigating.
     */
    var isBlocked = 0
    /**
     * This stays null until the detail response arrives. Order and chat ignore taps until then, unless the user is blocked.
     */
    var userInfo: SkillDetailEntity? = null
    /**
     * Created in initData over mDatas and attached to the comment list; it is notified only after
     * mDatas is refilled.
     */
    var mAdapter: CommentAdapter? = null
    /**
     * Shared by reference with mAdapter, so it must be changed in place (clear and addAll), not
     * replaced by a new list.
     */
    val mDatas = ArrayList<EvaluateEntity>()
    /**
     * Backs the TagAdapter built in displayTagLayout; it is rebuilt from the response's tagList
     * each time.
     */
    val mTagList = ArrayList<String>()
    /**
     * Parsed from the "data" extra; its playerAbilityId keys both the detail request and the
     * full-evaluation screen.
     */
    var mGameData: GameAbilityEntity? = null
    /**
     * Taken from the "uid" extra (default 0), used as attentionId for follow calls and copied into
     * userInfo after loading.
     */
    var uid = 0
    override fun getLayoutId(): Int
        = R.layout.common_activity_skill_detail

    override fun initView() {

        findViewById<Button>(R.id.btn_order).setOnClickListener {
            // When the user is blocked this check lets the tap through even if nothing has loaded,
            // so the toast still appears.
            if (userInfo == null && isBlocked != 1) return@setOnClickListener
            if (isBlocked != 1) {
                // The whole detail entity is passed as JSON under "userInfo" to the order route;
                // the chat button below does the same for the single-chat route.
                NavRouter.getInstance()
                    .withString("userInfo", GsonUtils.toJson(userInfo))
                    .toUri(this@SkillDetailActivity, "/chat/common/order")
            } else {
                ToastManager.getInstance(this@SkillDetailActivity).showToast("用户已被您拉黑，请先解除拉黑")
            }
        }
        findViewById<ImageView>(R.id.img_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_chat).setOnClickListener {
            if (userInfo == null && isBlocked != 1) return@setOnClickListener
            if (isBlocked != 1) {
                NavRouter.getInstance()
                    .withString("userInfo", GsonUtils.toJson(userInfo))
                    .toUri(this@SkillDetailActivity, "/chat/person/single")
            } else {
                ToastManager.getInstance(this@SkillDetailActivity).showToast("用户已被您拉黑，请先解除拉黑")
            }
        }
        // Taps do nothing until the detail has loaded, because the current follow state comes from
        // userInfo.isFollowed.
        findViewById<TextView>(R.id.btn_attention).setOnClickListener {
            if (userInfo != null) {
                // A value of 0 sends UserAttention, and any other value sends UserAttentionCancel,
                // both keyed by uid.
                if (userInfo!!.isFollowed == 0) {
                    commonScope.launch {
                        val call = UserInfoApiService.getInstance()
                            .callRequest(RequestUtil("UserAttention").putInt("attentionId", uid).buildAuth())
                        // execute() blocks, so it runs on the IO dispatcher; a thrown exception is
                        // logged and turns the result into null.
                        val result = try {
                            withContext(Dispatchers.IO) {
                                call.execute().body()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtil.e("Exception", "Exception Caught: " + e.message)
                            null
                        }
                        // isFollowed is changed only inside this response callback, so the label
                        // follows the server's answer rather than the tap itself.
                        ResponseUtil.decryptDataUltra(this@SkillDetailActivity, result, UserEntity::class.java) { response: UserEntity ->
                            userInfo!!.isFollowed = 1
                            showAttentionStatus()
                        }
                    }
                } else {
                    commonScope.launch {
                        val call = UserInfoApiService.getInstance()
                            .callRequest(RequestUtil("UserAttentionCancel").putInt("attentionId", uid).buildAuth())
                        val result = try {
                            withContext(Dispatchers.IO) {
                                call.execute().body()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtil.e("Exception", "Exception Caught: " + e.message)
                            null
                        }
                        ResponseUtil.decryptDataUltra(this@SkillDetailActivity, result, UserEntity::class.java) { response: UserEntity ->
                            userInfo!!.isFollowed = 0
                            showAttentionStatus()
                        }
                    }
                }
            }
        }
    }

    /**
     * When userInfo is still null the else branch runs and the label shows the followed text.
     * Every call also posts a refresh event for the attention list, including the call made on
     * first render.
     */
    fun showAttentionStatus() {
        if (userInfo != null && userInfo!!.isFollowed == 0) {
            findViewById<TextView>(R.id.btn_attention).text = "+ 关注"
        } else {
            findViewById<TextView>(R.id.btn_attention).text = "已关注"
        }
        RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_REFRESH_ATTENTION_LIST))
    }

    /**
     * The audio player is a shared instance that outlives this screen, so playback is stopped
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        KaiAudioPlayer.getInstance().stopPlay()
    }

    /**
     * A new TagAdapter over mTagList is set on each call; views are inflated with the tag layout
     * as parent but not attached, and the layout itself adds them.
     */
    internal fun displayTagLayout() {
        findViewById<TagFlowLayout>(R.id.fl_tag).adapter = object : TagAdapter<String>(mTagList) {

            override fun getView(parent: FlowLayout, position: Int, s: String): View {
                val tv = LayoutInflater.from(this@SkillDetailActivity).inflate(R.layout.common_tag_item, findViewById<TagFlowLayout>(R.id.fl_tag), false) as TextView
                tv.text = s
                return tv
            }
        }
    }

    /**
     * Reads the extras before anything else, because getAbilityDetail needs mGameData and uid. The
     * comment list is set up with pull-to-refresh and load-more both disabled, so one response
     * fills it.
     */
    override fun initData() {
        val dataStr = intentDelegate.getStringExtra("data")
        uid = intentDelegate.getIntExtra("uid", 0)
        isBlocked = intentDelegate.getIntExtra("isBlocked", 0)
        mGameData = GsonUtils.fromJson2(dataStr, GameAbilityEntity::class.java)
        mAdapter = CommentAdapter(this, mDatas, R.layout.common_item_skill_detail)
        findViewById<RefreshListView>(R.id.rl_comment).setAdapter(mAdapter!!)
        findViewById<RefreshListView>(R.id.rl_comment).setEnableRefresh(false)
        findViewById<RefreshListView>(R.id.rl_comment).setEnableLoadmore(false)
        // If the "data" extra is missing or cannot be parsed, no request is made and the page
        // keeps its layout defaults.
        if (null != mGameData) {
            getAbilityDetail()
        }
    }

    /**
     * 技能详情
     */
    private fun getAbilityDetail() {
        if (null != mGameData) {
            // Opens SkillEvaluateActivity with the same playerAbilityId used for the detail
            // request.
            findViewById<TextView>(R.id.txt_click_all).setOnClickListener {
                NavRouter.getInstance()
                    .toActivity(this@SkillDetailActivity, SkillEvaluateActivity::class.java)
                    .putInt("abilityId", mGameData?.playerAbilityId!!)
                    .setUp()
            }
            commonScope.launch {
                val params = RequestUtil("PlayerAbilityDetail")
                val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(params.putInt("abilityId", mGameData?.playerAbilityId!!).buildAuth())
                val result = try {
                    withContext(Dispatchers.IO) {
                        call.execute().body()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    null
                }
                // The uid from the intent overwrites whatever uid the response carried, so later
                // follow calls and the JSON passed to order and chat use the same id.
                ResponseUtil.decryptDataUltra(this@SkillDetailActivity, result, SkillDetailEntity::class.java) { data: SkillDetailEntity ->
                    userInfo = data
                    userInfo?.uid = uid
                    // Viewing one's own skill hides the bottom bar, chat and follow buttons;
                    // otherwise they are shown again, so a later response can switch either way.
                    if (AppUtil.isSelf(data.userCode)) {
                        findViewById<FrameLayout>(R.id.fl_bottom).visibility = View.GONE
                        findViewById<TextView>(R.id.btn_chat).visibility = View.GONE
                        findViewById<TextView>(R.id.btn_attention).visibility = View.GONE
                    } else {
                        findViewById<FrameLayout>(R.id.fl_bottom).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btn_chat).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btn_attention).visibility = View.VISIBLE
                    }

                    //显示语音按钮
                    if (userInfo?.abilityRadio.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_voice_play).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_voice_play).visibility = View.VISIBLE

                        // setPath is called before reading duration. The duration is divided by
                        // 1000.0, so for example 12500 becomes 12.5 before FormatUtils formats it
                        // and "s" is appended.
                        KaiAudioPlayer.getInstance().setPath(userInfo?.abilityRadio)
                        findViewById<TextView>(R.id.img_voice_duration).text =
                                FormatUtils.formatDouble(KaiAudioPlayer.getInstance().duration / 1000.0) + "s"
                        findViewById<LinearLayout>(R.id.ll_voice_play)
                            .setOnClickListener {
                                // Each tap plays userInfo's voice path through the shared player;
                                // the completion callback does nothing.
                                KaiAudioPlayer.getInstance().startPlay(
                                        userInfo?.abilityRadio!!,
                                    object : KaiAudioPlayer.Callback {
                                        override fun onCompletion(success: Boolean?) {
                                        }
                                    })
                            }
                    }

                    // The auth picture is drawn with rounded corners of radius 10; the same URL is
                    // reused below for the blurred background.
                    loadRoundTransForm(findViewById(R.id.img_skill_pic), this@SkillDetailActivity, data.abilityAuthPic, 10)
                    findViewById<TextView>(R.id.txt_score).text = data.abilityScore.toString()
                    findViewById<TextView>(R.id.txt_game_level).text = data.abilityLevel
                    findViewById<TextView>(R.id.txt_game_name).text = data.abilityName
                    findViewById<TextView>(R.id.txt_order_count).text = "接单" + data.orderCount + "次"
                    // Built by string concatenation: price, a currency word, a slash and
                    // abilityPriceType, with no formatting of the number.
                    findViewById<TextView>(R.id.txt_order_price).text = data.abilityPrice.toString() + "豆子" + "/" + data.abilityPriceType
                    findViewById<TextView>(R.id.txt_age).text = data.userAge
                    //1男，其他为女
                    if (data.userGender == "1") {
                        findViewById<ImageView>(R.id.img_gender).setImageResource(R.drawable.icon_sex_male)
                        findViewById<LinearLayout>(R.id.ll_gender).setBackgroundResource(R.drawable.bg_round_shade_blue)
                    } else {
                        findViewById<ImageView>(R.id.img_gender).setImageResource(R.drawable.icon_sex_female)
                        findViewById<LinearLayout>(R.id.ll_gender).setBackgroundResource(R.drawable.bg_round_shade_pink)
                    }
                    if (!TextUtils.isEmpty(data.userLevelIcon)) {
                        loadNetUrl(findViewById(R.id.img_level), this@SkillDetailActivity, data.userLevelIcon)
                        findViewById<ImageView>(R.id.img_level).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.img_level).visibility = View.GONE
                    }
                    loadCirclePotrait(findViewById(R.id.img_potrait), this@SkillDetailActivity, data.userHeaderPic, RequestOptions())
                    // INVISIBLE, unlike GONE, keeps the label's space, so the rows around it don't
                    // shift when the level name is empty.
                    if (!TextUtils.isEmpty(data.playerLevelName)) {
                        findViewById<TextView>(R.id.txt_user_level_name).text = data.playerLevelName
                        findViewById<TextView>(R.id.txt_user_level_name).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.txt_user_level_name).visibility = View.INVISIBLE
                    }

                    findViewById<TextView>(R.id.txt_intro).text = data.abilityIntro
                    findViewById<StarLayout>(R.id.start_layout).setScore(data.abilityScore.toFloat())
                    findViewById<TextView>(R.id.txt_nickname).text = data.userName

                    // Called after userInfo is set, so the follow label reflects the loaded
                    // isFollowed value.
                    showAttentionStatus()

                    //glide设置背景毛玻璃
                    Glide.with(this@SkillDetailActivity)
                        .asBitmap()
                        .load(data.abilityAuthPic)
                        .apply(RequestOptions.bitmapTransform(GlideBlurformation(this@SkillDetailActivity, 25f)))
                        .into(object : CustomTarget<Bitmap>() {
                            // This is left empty, so the background drawable stays set after Glide
                            // clears the target.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                val ob = BitmapDrawable(this@SkillDetailActivity.resources, resource)
                                findViewById<ConstraintLayout>(R.id.cl_bg).background = ob
                            }
                        })
                    // Both lists are emptied before refilling so a repeated response doesn't
                    // duplicate entries; a null tagList or evaluateList leaves its list empty.
                    mDatas.clear()
                    mTagList.clear()
                    data.tagList?.let {
                        mTagList.addAll(it)
                    }
                    // The tag adapter is rebuilt after mTagList is refilled, so the layout draws
                    // the new tags.
                    displayTagLayout()
                    data.evaluateList?.let {
                        mDatas.addAll(it)
                    }
                    // The empty view is toggled from mDatas after the refill, then the adapter is
                    // told to redraw.
                    findViewById<RefreshListView>(R.id.rl_comment).controlContentEmpty(mDatas.isEmpty())
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
}

/*
 * Shows one user's profile header and four tabs (资料, 技能, 动态, 礼物), and lets the viewer follow,
 * unfollow or open a chat with them. initData reads uid and userCode from the intent and starts
 * loadSeniorInfo in commonScope. loadPersonInfo fills the header and stores the user in userInfo,
 * which the follow, chat and skill actions read afterwards. Follow state is changed by a server
 * request and then flipped locally. Block state comes back through COMMON_BLOCK events from the 更多
 * sheet.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.activity.PlayClickListener
import com.allevio.module_common_business.activity.SkillDetailActivity
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BottomPersonMoreFragment
import com.allevio.module_common_business.fragment.ChatPersonSkillFragment
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.ChatIndicatorTitleView
import kotlinx.android.synthetic.main.chat_activity_person_data.*
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * A user's homepage (个人主页), opened with the extra uid (Int) or userCode (String).
 */
@Route(path = "/chat/person/page")
class ChatPersonDataActivity : BaseKaiheiActivity() {
    /**
     * Null until loadPersonInfo runs; until then the chat button does nothing and the follow
     * button returns early.
     */
    var userInfo: UserEntity? = null
    /**
     * Stays -1 when the intent has no uid; the tabs, the follow request and event matching all use
     * this value.
     */
    var uid = -1
    var userCode: String? = null
    val fragments = arrayListOf<Fragment>()
    /**
     * Title order matches the order in which initViewPager adds fragments, so index 3 (礼物) is
     * ChatGiftFragment.
     */
    val titles = arrayOf("资料", "技能", "动态", "礼物")

    override fun getLayoutId() = R.layout.chat_activity_person_data

    override fun initView() {
        setTitleText("个人主页")
        // The sheet gets the user as loaded when it is tapped; before that there is nothing to block.
        setRightText("更多") {
            InitViewUserInfoRef(this).get()?.let {
                BottomPersonMoreFragment.newInstance(GsonUtils.toJson(it)).show(supportFragmentManager, "more")
            }
        }
        txt_attention.setOnClickListener { optAttention() }
        txt_chat.setOnClickListener {
            userInfo?.let {
                // A blocked user gets a toast instead of a chat; isBlocked 1 means blocked, and
                // any other value opens the chat.
                if (it.isBlocked == 1) {
                    ToastManager.getInstance(this).showToast("用户已被您拉黑，请先解除拉黑")
                } else {
                    NavRouter.getInstance().withString("userInfo", GsonUtils.toJson(it)).toUri(this, "/chat/person/single")
                }
            }
        }
    }

    override fun initData() {
        uid = intentDelegate.getIntExtra("uid", -1)
        userCode = intentDelegate.getStringExtra("userCode")
        // Runs as a coroutine in commonScope, so the header fills in later rather than during
        // initData.
        commonScope.launch { loadSeniorInfo() }
    }

    fun loadPersonInfo(user: UserEntity) {
        // Stored first so that the follow, chat and skill-detail actions read this user from here
        // on.
        userInfo = user
        img_potrait.loadCirclePotrait(this, user.userHeaderPic, RequestOptions())
        txt_nickname.text = user.userName
        txt_age.text = user.userAge
        //1男，其他为女
        if (user.userGender == "1") {
            img_gender.setImageResource(R.drawable.icon_sex_male)
            ll_gender.setBackgroundResource(R.drawable.bg_round_shade_blue)
        } else {
            img_gender.setImageResource(R.drawable.icon_sex_female)
            ll_gender.setBackgroundResource(R.drawable.bg_round_shade_pink)
        }
        if (TextUtils.isEmpty(user.userLevelIcon)) {
            img_level.visibility = View.GONE
        } else {
            img_level.visibility = View.VISIBLE
            img_level.loadNetUrl(this, user.userLevelIcon)
        }
        txt_memo.text = user.userMemo
        // Null counts show as 0; e.g. 12 followers and no fan count gives 关注 12    粉丝 0.
        txt_follow_count.text = "关注 ${user.followers ?: 0}    粉丝 ${user.fanCount ?: 0}"
        if (TextUtils.isEmpty(user.userRadio)) {
            ll_voice_play.visibility = View.GONE
        } else {
            ll_voice_play.visibility = View.VISIBLE
            ll_voice_play.setOnClickListener(PlayClickListener(user))
        }
        // One's own page has no follow or chat.
        ll_bottom.visibility = if (AppUtil.isSelf(user.userCode)) View.GONE else View.VISIBLE
        showAttention()
    }

    fun initViewPager() {
        // Three tabs take the uid, so a page opened by userCode alone gives them -1.
        fragments.add(ChatPersonDetailFragment.newInstance(uid))
        fragments.add(ChatPersonSkillFragment.newInstance(uid))
        fragments.add(ChatDynamicFragment.newInstance(uid))
        // The gift tab takes the userCode of the loaded user, or an empty string if userInfo is
        // still null when this runs.
        fragments.add(ChatGiftFragment.newInstance(userInfo?.userCode ?: ""))
        // With the limit equal to the tab count (4), all four tab fragments are created and kept
        // alive.
        vp_person.offscreenPageLimit = fragments.size
        vp_person.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragments[position]

            override fun getCount() = fragments.size
        }
    }

    fun bindTab() {
        val navigator = AppUtil.generateCommonNavigator(this, titles, object : AppUtil.OnTabTitleViewListener {
            override fun generateTitle(context: Context, index: Int): IPagerTitleView {
                return ChatIndicatorTitleView(context).apply {
                    normalColor = ContextCompat.getColor(context, R.color.color_extra_font)
                    selectedColor = ContextCompat.getColor(context, R.color.main_blue)
                    text = titles[index]
                    setOnClickListener { vp_person.currentItem = index }
                }
            }
        })
        // Adjust mode spreads the four titles across the full width instead of letting them
        // scroll.
        navigator.setAdjustMode(true)
        tb_cate.navigator = navigator
        // Keeps the indicator in step with pager swipes; title taps move the pager the other way.
        ViewPagerHelper.bind(tb_cate, vp_person)
    }

    private fun showAttention() {
        // isFollowed "1" means followed; anything else, including null or no user yet, shows +关注.
        txt_attention.text = if (userInfo?.isFollowed == "1") "已关注" else "+关注"
    }

    private fun optAttention() {
        val user = userInfo ?: return
        // The choice comes from the state at tap time: followed sends UserAttentionCancel,
        // otherwise UserAttention, both keyed by uid.
        val follow = user.isFollowed != "1"
        commonScope.launch {
            val result = doRequest(UserInfoApiService.getInstance().callRequest(
                RequestUtil(if (follow) "UserAttention" else "UserAttentionCancel").putInt("attentionId", uid).buildAuth()))
            ResponseUtil.decryptDataUltra(this@ChatPersonDataActivity, result, CommonResultEntity::class.java) {
                // Only when decryptDataUltra runs this block is the state flipped locally and the
                // button redrawn; the user is not reloaded.
                user.isFollowed = if (follow) "1" else "0"
                showAttention()
            }
        }
    }

    /**
     * The 更多 sheet posts the user with its block state flipped; another open homepage ignores it.
     */
    private fun displayBlock(event: BaseEvent) {
        if ((event.params["user"] as UserEntity).uid == uid) {
            DisplayBlockUserInfoRef(this).set(event.params["user"])
        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        // COMMON_BLOCK updates block state. click_skill opens SkillDetailActivity only when the
        // event's uid is this page's uid, and it passes isBlocked as 0 while userInfo is still
        // null.
        when (baseEvent.type) {
            EventConfig.COMMON_BLOCK -> displayBlock(baseEvent)
            // Posted by a skill tab: the skill as JSON and its owner's uid.
            "click_skill" -> if (baseEvent.params["uid"] == uid) NavRouter.getInstance().toActivity(this, SkillDetailActivity::class.java)
                .putString("data", baseEvent.params["data"] as String)
                .putInt("uid", uid)
                .putInt("isBlocked", userInfo?.isBlocked ?: 0)
                .setUp()
        }
    }
}

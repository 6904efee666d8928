/*
 * Fragment for the home screen that makes two authenticated requests, one for banner ads and one
 * for chat room categories, and builds views from the parsed results. Both requests launch in
 * getCommonScope(), await the call on Dispatchers.IO, turn any exception into a null result, and
 * pass that result to ResponseUtil.decryptDataUltra, whose callback gets the parsed entity. The
 * category records become a ViewPager of MainChatListFragment pages with a tab strip, and the
 * selected tab's id is kept in currentChatTabId. Pull-to-refresh reloads the banner, then either
 * fetches the categories again or posts a refresh event carrying currentChatTabId.
 */
package com.allevio.module_main_home.fragment

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.AdjustContentViewpager.ObjectAtPositionInterface
import com.allevio.module_common_business.widget.ChatIndicatorTitleView
import com.allevio.module_main_home.R
import com.allevio.module_main_home.RichListActivity
import com.allevio.module_main_home.entity.HomeSingleBannerEntity
import com.allevio.module_main_home.entity.HomeTotalBannerEntity
import com.allevio.module_main_home.entity.RoomTypeRecordsEntity
import kotlinx.android.synthetic.main.main_fragment_homepage.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * 首页 home界面
 */
class MainHomepageFragment : BaseKaiheiFragment() {
    /**
     * 记录当前房间页面 key=多个房间标签ID
     */
    var currentChatTabId = ""

    /**
     * The first view starts both requests; initData also fetches categories, and each response
     * that reaches initCate sets a new adapter on the pager.
     */
    override fun onFirstView() {
        getRecommendChatRoom()
        loadBanner()
    }

    private fun loadBanner(){
        getCommonScope().launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(RequestUtil("AdInfo").putString("adArea", "A1001").putString("adSize", "5").buildAuth())
            // A failed call is logged and becomes null, and that null is still handed to
            // decryptDataUltra.
            val result = try {
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(mActivityCtx, result, HomeTotalBannerEntity::class.java) { response ->
                if (response.adInfoList != null)
                {
                    initBananer(response)
                }
                com.dratavia.basiclib.utils.LogUtil.d("t", "t")
            }
        }
    }

    /**
     * Does nothing when records is null; otherwise the list size sets the page count, the tab
     * count and the offscreen limit.
     */
    internal fun initCate(records: RoomTypeRecordsEntity) {
        records.records?.let { list ->
            val fragments = ArrayList<Fragment>()
            val pageAdapter: FragmentPagerAdapter
            // Setting the offscreen limit to the number of tabs keeps every chat list page alive
            // once it has been created.
            vp_chat_room.offscreenPageLimit = list.size

            pageAdapter = object : FragmentPagerAdapter(childFragmentManager), ObjectAtPositionInterface {
                // Returns the same value as getItem for that position.
                override fun getObjectAtPosition(position: Int): Any {
                    return getItem(position)
                }

                // fragments starts empty here, so each position falls to the else branch and
                // builds a MainChatListFragment from that record's id as a string.
                override fun getItem(position: Int): Fragment = when {
                    position < fragments.size -> {
                        fragments[position]
                    }
                    else -> {
                        MainChatListFragment.newInstance("${list[position].id}")
                    }
                }

                override fun getCount(): Int = list.size

            }

            vp_chat_room.adapter = pageAdapter

            val commonNavigator = CommonNavigator(mActivityCtx)
            commonNavigator.apply {
                isSkimOver = true
                adapter = object : CommonNavigatorAdapter() {
                    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                        val titleView = ChatIndicatorTitleView(context)
                        // Tabs get 15dp of padding on the left and right; normal and selected text
                        // colors are set before the title text.
                        val padding = DisplayUtil.dip2px(mActivityCtx, 15f)
                        titleView.setPadding(padding, 0, padding, 0)
                        titleView.normalColor = ContextCompat.getColor(mActivityCtx, R.color.color_extra_font)
                        titleView.selectedColor = ContextCompat.getColor(mActivityCtx, R.color.main_blue)
                        titleView.text = list[index].codeValue
                        titleView.setOnClickListener { // 点击切换
                            vp_chat_room.currentItem = index
                        }
                        return titleView
                    }

                    override fun getCount(): Int = list.size

                    override fun getIndicator(context: Context): IPagerIndicator {
                        val indicator = object : LinePagerIndicator(context) {
                            // Each page change, whether from a swipe or a tab click, stores that
                            // record's id so that a refresh can target the visible tab.
                            override fun onPageSelected(position: Int) {
                                super.onPageSelected(position)
                                vp_chat_room.getChildAt(position)
                                currentChatTabId = list[position].id.toString()
                            }
                        }
                        indicator.setColors(ContextCompat.getColor(mActivityCtx, R.color.main_blue))
                        indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                        return indicator
                    }
                }
            }
            chat_indicator.navigator = commonNavigator
            // Binding links the tab strip to the pager's scroll and selection callbacks, so both
            // stay in step.
            ViewPagerHelper.bind(chat_indicator, vp_chat_room)

            // With two or more tabs the pager opens on the second one (index 1); with a single tab
            // it stays on index 0.
            if (list.size > 1)
                vp_chat_room.currentItem = 1
        }
    }

    internal fun initBananer(item: HomeTotalBannerEntity) {
        lateinit var data:ArrayList<HomeSingleBannerEntity>
        val list = ArrayList<View>()
        data = item.adInfoList as ArrayList<HomeSingleBannerEntity>
        // The banner is hidden for an empty list; the sizing and click setup below still run.
        if (NotNullUtils.isListNotNull(data)) {
            banner_homepage.visibility = View.VISIBLE
        } else {
            banner_homepage.visibility = View.GONE
        }

        // banner 尺寸调整
        val itemWidth = DisplayUtil.getScreenWidth(mActivityCtx) - DisplayUtil.dip2px(mActivityCtx, 15f) * 2
        // Height is width times this ratio: on a 1080px screen at density 3, 15dp is 45px,
        // itemWidth = 1080 − 90 = 990, and itemHeight = (990 × 0.3975535).toInt() = 393.
        val bannerHeight = 0.3975535f
        val itemHeight = (itemWidth * bannerHeight).toInt()
        // The cast requires banner_homepage to sit in a ConstraintLayout; its height is set to
        // match the card height.
        val parentLp = banner_homepage.layoutParams as ConstraintLayout.LayoutParams
        parentLp.height = itemHeight
        banner_homepage.layoutParams = parentLp

        data.forEach { bannerData ->
            val flContainer = FrameLayout(mActivityCtx)
            val cardView = CardView(mActivityCtx)
            cardView.apply {
                cardElevation = 0f
                radius = DisplayUtil.dip2px(mActivityCtx, 10f).toFloat()
            }
            // Each card is exactly itemWidth by itemHeight, and its 15dp side margins bring the
            // page back to the full screen width.
            val lp = FrameLayout.LayoutParams(itemWidth, itemHeight)
            lp.leftMargin = DisplayUtil.dip2px(mActivityCtx, 15f)
            lp.rightMargin = DisplayUtil.dip2px(mActivityCtx, 15f)
            cardView.layoutParams = lp

            val imgPic = ImageView(mActivityCtx)
            imgPic.apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The blue color is replaced by Glide's default_bg placeholder while the image
                // loads, and by the same drawable if the load fails.
                setImageResource(R.color.main_blue)
            }
            Glide.with(mActivityCtx).load(bannerData.areaPic).apply(RequestOptions.errorOf(R.drawable.default_bg).placeholder(R.drawable.default_bg).centerCrop()).into(imgPic)
            cardView.addView(imgPic)
            flContainer.addView(cardView)

            // Tapping a banner page sends its areaHref to the router.
            flContainer.setOnClickListener {
                NavRouter.getInstance().toUri(mActivityCtx, bannerData.areaHref)
            }
            list.add(flContainer)
        }
        // 初始化banner
        banner_homepage.apply {
            // Pages are added in the order of adInfoList, and the banner plays them automatically.
            setAutoPlayAble(true)
            setData(list)
        }

//        点击跳到排行页面
        img_senior.setOnClickListener {
            // The three ranking images open the same activity, and the BOARD_TYPE extra chooses
            // the board.
            NavRouter.getInstance().toActivity(mActivityCtx, RichListActivity::class.java)
                .putString(RichListActivity.BOARD_TYPE, RichListActivity.TYPE_SENIOR)
                .setUp()
        }
        img_rich.setOnClickListener {
            NavRouter.getInstance().toActivity(
                mActivityCtx,
                RichListActivity::class.java
            ).putString(RichListActivity.BOARD_TYPE, RichListActivity.TYPE_RICH).setUp()
        }
        img_popular.setOnClickListener {
            NavRouter.getInstance().toActivity(mActivityCtx, RichListActivity::class.java).putString(RichListActivity.BOARD_TYPE, RichListActivity.TYPE_POPULAR).setUp()
        }

        // Search opens through a router path rather than through an activity class.
        searview.setOnClickListener{
            NavRouter.getInstance().toUri(mActivityCtx, "/main/chat/search")
        }



    }

    /**
     * Loads only the categories; the banner is loaded in onFirstView and on refresh.
     */
    override fun initData() {
        getRecommendChatRoom()
    }

    private fun getRecommendChatRoom() {
        getCommonScope().launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(RequestUtil("GetChatroomType").putString("type", "1").buildAuth())
            val result = try {
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            // Parsed categories go straight to initCate.
            ResponseUtil.decryptDataUltra(mActivityCtx, result, RoomTypeRecordsEntity::class.java) {
                initCate(it)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_homepage
    }

    override fun initView(view: View?) {
        root_layout.setOnRefreshListener {
            // 模拟刷新
            it.finishRefresh(1000)

            // 刷新轮播维
            loadBanner()

            // 刷新，当前房间卡片
            if (vp_chat_room.childCount == 0){
                // A pager with no child views means no category pages were built, for example
                // because the first request failed, so the categories are requested again.
                getRecommendChatRoom()
            } else {
                // When pages exist, the visible page is refreshed through the event bus instead of
                // rebuilding the pager.
                val eventParams = HashMap<String, Any>()
                eventParams["id"] = currentChatTabId
                val event = BaseEvent.withType(EventConfig.CHAT_REFRESH_HOMEPAGE_CURRENT)
                event.params = eventParams
                // Subscribers to CHAT_REFRESH_HOMEPAGE_CURRENT get the id under the key "id"; it
                // stays empty until a page has been selected.
                RxBusHelper.post(event)
            }

        }
    }

}

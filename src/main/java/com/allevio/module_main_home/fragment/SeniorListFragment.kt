/*
 * Fills a home screen with a banner image from an ad request, a five-column grid of game
 * categories and a tabbed pager of SingleTypeSeniorFragment pages, one per recommend entry.
 * onFirstView starts both requests; each coroutine fetches on Dispatchers.IO, turns any exception
 * into null, and passes the response to ResponseUtil.decryptDataUltra with a callback that fills
 * the views. The category response's recommend list goes to initCate, which wires the pager, the
 * line indicator and the navigator together. On pull-to-refresh, everything is reloaded if the
 * pager has no pages yet; otherwise an event carrying currentChatTabId is posted.
 */
package com.allevio.module_main_home.fragment

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.GameEntity.SingleGameTypeEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.GlideRoundTransform
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.AdjustContentViewpager.ObjectAtPositionInterface
import com.allevio.module_common_business.widget.ChatIndicatorTitleView
import com.allevio.module_main_home.R
import com.allevio.module_main_home.adapter.SeniorGameTabAdapter
import com.allevio.module_main_home.entity.GameSeniorIndicatorEntity
import com.allevio.module_main_home.entity.HomeSingleBannerEntity
import com.allevio.module_main_home.entity.HomeTotalBannerEntity
import com.allevio.module_main_home.entity.SeniorGameTotalTabEntity
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.main_fragment_senior_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class SeniorListFragment : BaseKaiheiFragment() {

    /**
     * Id of the selected pager tab, copied from list[position].value in the indicator's
     * onPageSelected; it stays empty until a page is selected, and onRefresh sends it as "id".
     */
    var currentChatTabId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_senior_list
    }

    override fun enableRefresh(): Boolean {
        return true
    }

    override fun onFirstView() {
        initBanner()
        initSeniorCategory()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        super.onRefresh(refreshlayout)
        // A childCount of zero means the pager never got pages, so both requests run again;
        // otherwise only the current tab is asked to refresh through the event bus.
        if (vp_senior_game.childCount == 0){
            initBanner()
            initSeniorCategory()
        }else {
            val params = HashMap<String, Any>()
            params["id"] = currentChatTabId
            val baseEvent = BaseEvent.withType(EventConfig.CHAT_REFRESH_SENIOR_CURRENT)
            baseEvent.setParams(params)
            RxBusHelper.post(baseEvent)
        }
    }

    /**
     * Requests ad info for a fixed area and size and uses only the first returned ad: its picture
     * goes into img_introduce with rounded corners of radius 10, and a tap routes to its areaHref.
     */
    private fun initBanner() = commonScope.launch {
        val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(RequestUtil("AdInfo").putString("adArea", "B1001").putString("adSize", "1").buildAuth())
        val any = try {
            withContext(Dispatchers.IO) {
                // The await runs on the IO dispatcher, and withContext hands its result back to
                // the launching coroutine before decryptDataUltra is called.
                async { call.await() }.await()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            LogUtil.e("Exception", "Exception Caught: ${ex.message}")
            null
        }
        ResponseUtil.decryptDataUltra(mActivityCtx, any, HomeTotalBannerEntity::class.java
        ) {
            it.adInfoList?.let { data: List<HomeSingleBannerEntity>? ->
                val bannerList = mutableListOf<HomeSingleBannerEntity>()
                if (NotNullUtils.isListNotNull(data)) {
                    val options = GlideRoundTransform(mActivityCtx, 10)
                    // The first entry must carry an areaPic; the !! turns a null picture into an
                    // exception inside the callback.
                    img_introduce.loadNetUrl(mActivityCtx, data!![0].areaPic!!, RequestOptions().dontAnimate().transform(options))
                    img_introduce.setOnClickListener {
                        NavRouter.getInstance().toUri(mActivityCtx, data[0].areaHref)
                    }
                }
            }
            com.dratavia.basiclib.utils.LogUtil.d("t", "t")
        }
    }

    /**
     * Requests game info with size 10 and type 1, with the same error handling as initBanner; the
     * response's records fill the category grid and its recommend list builds the pager.
     */
    private fun initSeniorCategory() = commonScope.launch {
        val call = UserInfoApiService.getInstance()
                .callRequest(RequestUtil("GameInfo").putString("size", "10").putString("type", "1").buildAuth())
        val any = try {
            withContext(Dispatchers.IO) {
                async { call.await() }.await()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            LogUtil.e("Exception", "Exception Caught: ${ex.message}")
            null
        }
        ResponseUtil.decryptDataUltra(mActivityCtx, any, SeniorGameTotalTabEntity::class.java
        ) {
            val data: MutableList<SingleGameTypeEntity> = mutableListOf()
            it.records?.apply {
                val tempData = mutableListOf<SingleGameTypeEntity>()
                for (indicatorEntity in this) {
                    // Every record must have a gameRecord list; a null one throws at the !!.
                    indicatorEntity.gameRecord!!.apply {
                        for (index in this) {
                            tempData.add(index)
                        }
                    }
                }
                // At most four games are shown, followed by a "more" entry
                if (tempData.size > 4) {
                    // Example: records holding 7 games in total give the first 4 plus "more", 5
                    // cells, one full row; 3 games give 3 plus "more". Both branches append
                    // "more", so the grid ends with it whenever records is non-null; a null
                    // records leaves data empty.
                    data.addAll(tempData.subList(0, 4))
                    data.add(SingleGameTypeEntity().apply {
                        gameCode = "more"
                    })
                } else {
                    data.addAll(tempData)
                    data.add(SingleGameTypeEntity().apply {
                        gameCode = "more"
                    })
                }
            }

            // A new adapter is built on each load, so a reload replaces the grid's contents rather
            // than adding to them.
            val adapter = SeniorGameTabAdapter(
                mActivityCtx, data,
                R.layout.main_item_senior_game_cate)
            rl_senior_cate.adapter = adapter
            rl_senior_cate.layoutManager = GridLayoutManager(mActivityCtx, 5)
            adapter.notifyDataSetChanged()

            // The pager is only built when recommend is present; a missing list leaves any earlier
            // tabs in place.
            it.recommend?.apply {
                initCate(this)
            }
        }
    }

    override fun initView(view: View?) {
        // Five columns with 20 spacing match the grid of at most four games plus "more".
        rl_senior_cate.addItemDecoration(GridSpacingItemDecoration(mActivityCtx, 5, 20))
        searview.setOnClickListener {
            NavRouter.getInstance().toUri(mActivityCtx, "/main/chat/search")
        }
        txt_quick_order.setOnClickListener {
            NavRouter.getInstance().toUri(mActivityCtx, "/chat/fast/order")
        }
        txt_package.setOnClickListener {
            NavRouter.getInstance().toUri(mActivityCtx, "/chat/common/plaza")
        }
    }

    override fun initData() {
    }

    /**
     * Keeps every page alive by setting offscreenPageLimit to the tab count. The title array holds
     * only empty strings, which give the navigator its tab count; each tab's real text is set in
     * generateTitle from list[index].name.
     */
    private fun initCate(data: List<GameSeniorIndicatorEntity>?) {
        data?.let { list ->
            val titleList = mutableListOf<String>()
            vp_senior_game.offscreenPageLimit = list.size
            for (i in list.indices) {
                titleList.add("")
            }

            val adapter = object : FragmentPagerAdapter(childFragmentManager), ObjectAtPositionInterface {
                // Returns getItem(position), which creates a new SingleTypeSeniorFragment on every
                // call.
                override fun getObjectAtPosition(position: Int): Any {
                    return getItem(position)
                }

                override fun getCount(): Int {
                    return list.size
                }

                override fun getItem(position: Int): Fragment {
                    // Each page gets its entry's value converted to a string.
                    return SingleTypeSeniorFragment.newInstance(list[position].value.toString())
                }
            }

            vp_senior_game.adapter = adapter
            val linePagerIndicator = object : LinePagerIndicator(context) {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Records the tab id that onRefresh posts, so a refresh targets the page on
                    // screen.
                    currentChatTabId = list[position].value.toString()
                    vp_senior_game.getChildAt(position)
                }
            }
            linePagerIndicator.run {
                setColors(ContextCompat.getColor(mActivityCtx, R.color.main_blue))
                mode = 1
            }

            val commonNavigator = AppUtil.generateCommonNavigator(mActivityCtx,
                titleList.toTypedArray(), object : AppUtil.OnTabTitleViewListener {
                override fun generateTitle(
                    context: Context, index: Int): IPagerTitleView {
                    val colorTransitionPagerTitleView = ChatIndicatorTitleView(context)
                    // 15dp converted to pixels, applied as left and right padding on each title.
                    val padding = DisplayUtil.dip2px(mActivityCtx, 15f)
                    colorTransitionPagerTitleView.setPadding(padding, 0, padding, 0)
                    colorTransitionPagerTitleView.run {
                        normalColor = ContextCompat.getColor(mActivityCtx, R.color.color_extra_font)
                        selectedColor = ContextCompat.getColor(mActivityCtx, R.color.main_blue)
                        text = list[index].name
                        // Tapping a title moves the pager to that tab; ViewPagerHelper.bind below
                        // keeps the indicator in step with swipes as well.
                        setOnClickListener {
                            vp_senior_game.currentItem = index
                        }
                    }
                    return colorTransitionPagerTitleView
                }
            }, linePagerIndicator)
            commonNavigator.isSkimOver = true
            senior_indicator.setNavigator(commonNavigator)
            ViewPagerHelper.bind(senior_indicator, vp_senior_game)

            // With two or more tabs the pager opens on the second one, index 1; a single tab
            // leaves it on index 0.
            if (list.size > 1) {
                vp_senior_game.currentItem = 1
            }
        }
    }
}

/*
 * Shows a paged list of players for one game, or a general player list when the game id is 0, with
 * sort and gender popups and a side drawer of level, price and area filters. Every list load goes
 * through getSeniorList, which builds a request from the current page, sort index, gender index
 * and drawer filters. It runs the request on the IO dispatcher and appends the decrypted records
 * to mDatas, the list behind the adapter. Filter values arrive through onEvent and take effect
 * only on the next load. A separate filter request rebuilds mItems, the drawer's sections.
 */
package com.allevio.module_common_business.activity

import android.support.v4.view.GravityCompat
import android.text.TextUtils
import android.view.View
import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.generateGenderList
import com.allevio.module_common_business.Extended.generateMultiSort
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.adapter.OldSeniorListAdapter
import com.allevio.module_common_business.adapter.SeniorAreaItemViewBinder
import com.allevio.module_common_business.adapter.SeniorLevelItemViewBinder
import com.allevio.module_common_business.adapter.SeniorPriceItemViewBinder
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.FilterEntity
import com.allevio.module_common_business.model.PlayerTotalRecord
import com.allevio.module_common_business.model.SinglePlayerEntity
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.utils.popup.DefaultPopListEntity
import com.allevio.module_common_business.utils.popup.PopupEntity
import com.allevio.module_common_business.utils.popup.PopupManager
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.common_activity_game_senior_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class GameSeniorListActivity : BaseKaiheiActivity() {
    /**
     * This same list instance is handed to OldSeniorListAdapter, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    val mDatas = ArrayList<SinglePlayerEntity>()
    lateinit var adapter: OldSeniorListAdapter
    var title: String = ""
    var gameId: Int = 0
    var isAllIn: Boolean = false

    /**
     * The position picked in each popup is stored in currentMultiSortIndex or
     * currentGenderSortIndex and sent unchanged as the sort or gender request parameter.
     */
    val multiSortList: ArrayList<DefaultPopListEntity> = generateMultiSort(arrayListOf())
    val genderSortList: ArrayList<DefaultPopListEntity> = generateGenderList(arrayListOf())
    var currentMultiSortIndex = 0
    var currentGenderSortIndex = 2

    /**
     * Zero-based page for the next request; it is advanced only inside the response callback of
     * getSeniorList.
     */
    var page: Int = 0
    /**
     * Incremented on each list request; a response whose captured id no longer matches this value
     * is dropped, so only the newest request writes to mDatas.
     */
    private var listRequestId = 0


    //侧边筛选
    var level = ""
    /**
     * An empty string means no filter, and getSeniorList leaves out every one of these that is
     * empty.
     */
    var area = ""
    var minPrice = ""
    var maxPrice = ""




    val mAdapter: MultiTypeAdapter = MultiTypeAdapter()
    val mItems = Items()

    override fun initData() {
        title = intentDelegate.getStringExtra("title")
        gameId = intentDelegate.getIntExtra("gameId", 0)
        isAllIn = intentDelegate.getBooleanExtra("isAllIn", false)
        adapter = OldSeniorListAdapter(
            this@GameSeniorListActivity,
            mDatas,
            R.layout.common_item_senior_list
        )
        refresh_senior.setAdapter(adapter)
        refresh_senior.setOnRefreshListener(OnRefreshListener {
            // The refresh indicator closes after a fixed 1000 ms delay, whenever the response
            // arrives.
            it.finishRefresh(1000)
            // With page back at 0, the response callback clears mDatas before adding the first
            // page.
            page = 0
            getSeniorList()
        })
        refresh_senior.setOnLoadmoreListener(OnLoadmoreListener {
            // Load-more sends the current page, which the previous handled response has already
            // advanced.
            getSeniorList()
        })
        setTitleText(title)

        // The list and filter requests are launched without any ordering between them, and each
        // updates only its own adapter.
        getSeniorList()
        getPlayerFilter()


        //配置筛选界面的recycleView
        rl_main_filter.adapter = mAdapter
        mAdapter.items = mItems
        mAdapter.register(FilterEntity.LevelFilterEntity::class.java, SeniorLevelItemViewBinder(this))
        mAdapter.register(FilterEntity.PriceFilterEntity::class.java, SeniorPriceItemViewBinder(this))
        mAdapter.register(FilterEntity.AreaFilterEntity::class.java, SeniorAreaItemViewBinder(this))

    }

    /**
     * Example: with gameId 0 and only area set to "a", the request goes to BookPlayerList with
     * size 10, sort, gender, page and area, and it has no gameId, level or price parameters.
     */
    private fun getSeniorList() {
        // The id is captured before launching, so when requests overlap, such as a refresh while a
        // load-more is pending, only the later one is applied.
        val requestId = ++listRequestId
        commonScope.launch {
            var api = "PlayerSearchList"
            if (gameId == 0) {
                api = "BookPlayerList"
            }
            val params = RequestUtil(api).putString("size", "10")
                .putInt("sort", currentMultiSortIndex)
                .putInt("gender", currentGenderSortIndex)
                .putInt("page", page)
            if (gameId!= 0) {
                params.putInt("gameId", gameId)
            }
            if (!TextUtils.isEmpty(area)) {
                params.putString("area", area)
            }
            if (!TextUtils.isEmpty(level)) {
                params.putString("level", level)
            }
            if (!TextUtils.isEmpty(minPrice)) {
                params.putString("minPrice", minPrice)
            }
            if (!TextUtils.isEmpty(maxPrice)) {
                params.putString("maxPrice", maxPrice)
            }

            val call = UserInfoApiService.getInstance().callRequest(params.buildAuth())
            // Network failures are caught and logged, and null is then passed on to
            // decryptDataUltra as the result.
            val result = try {
                withContext(Dispatchers.IO) {
                    call.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }

            //采用解密
            ResponseUtil.decryptDataUltra(
                this@GameSeniorListActivity,
                result,
                PlayerTotalRecord::class.java
            ) {
                // Drops a response from an older request so it cannot mix stale records into the
                // list or advance page.
                if (requestId != listRequestId) return@decryptDataUltra
                //清空
                if (page == 0) {
                    mDatas.clear()
                    // The empty-state view is updated only on the first page, using that page's
                    // records.
                    refresh_senior.controlContentEmpty(NotNullUtils.isListNull(it.records))
                }

                it.records?.apply {
                    mDatas.addAll(this)
                }
                // Page advances even when records is null, so the next load asks for the following
                // page.
                page++
                adapter.notifyDataSetChanged()
            }

        }
    }

    //获取大神侧边筛选列表
    private fun getPlayerFilter() {
        commonScope.launch {
            val params = RequestUtil("PlayerFilter")
            // Follows the same rule as the list request: a game id of 0 sends no gameId parameter.
            gameId.let {
                if (it != 0) {
                    params.putInt("gameId", it)
                }
            }
            val call =
                UserInfoApiService.getInstance().callRequest(params.buildAuth())
            val result = try {
                withContext(Dispatchers.IO) {
                    call.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }


            ResponseUtil.decryptDataUltra(
                this@GameSeniorListActivity,
                result,
                FilterEntity::class.java
            ) {
                // The sections are rebuilt from scratch in a fixed order of level, price and area.
                // Each entity class matches a binder registered in initData, without which
                // MultiTypeAdapter could not bind it.
                mItems.clear()
                val levelFilters = it.levelFilters
                val levelFilterEntity = FilterEntity.LevelFilterEntity()
                levelFilterEntity.apply {
                    this.filterName = "段位"
                    this.data = levelFilters
                }
                mItems.add(levelFilterEntity)


                val priceFilters = it.priceFilters
                val priceFilterEntity = FilterEntity.PriceFilterEntity()
                priceFilterEntity.apply {
                    this.filterName = "价格"
                    this.data = priceFilters
                }
                mItems.add(priceFilterEntity)


                val arealFilters = it.areaFilters
                val arealFilterEntity = FilterEntity.AreaFilterEntity()
                arealFilterEntity.apply {
                    this.filterName = "区服"
                    this.data = arealFilters
                }
                mItems.add(arealFilterEntity)
                mAdapter.notifyDataSetChanged()
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.common_activity_game_senior_list
    }

    override fun initView() {
        //点击筛选按钮
        ll_filter.setOnClickListener {
            dl_main.openDrawer(GravityCompat.END)
        }

        //侧边筛选的点击事件
        btn_confirm.setOnClickListener {
            // Confirm is where the level, area and price values stored by onEvent are applied,
            // through a fresh first-page load.
            dl_main.closeDrawer(GravityCompat.END)
            //调用网络刷新请求
            page = 0
            getSeniorList()


        }

        ll_sort.setOnClickListener {
            PopupManager(this@GameSeniorListActivity)
                .setType(1)
                .setDataSource(multiSortList)
                .setDefaultOption(currentMultiSortIndex)
                .setOnOutPutPopListener(object : PopupManager.OnOutputPopListener {
                    override fun OnDealCustomLayout(root: View) {
                    }

                    override fun OnOutputSource(output: Any, position: Int) {
                        txt_multi_sort.text = (output as PopupEntity).returnDisplayData()
                        // Storing the position keeps the popup's default option in sync the next
                        // time it opens.
                        currentMultiSortIndex = position
                        page = 0
                        getSeniorList()
                    }
                })
                .showPopUp(ll_sort)
        }

        ll_gender.setOnClickListener {
            PopupManager(this@GameSeniorListActivity)
                .setType(1)
                .setDataSource(genderSortList)
                .setDefaultOption(currentGenderSortIndex)
                .setOnOutPutPopListener(object : PopupManager.OnOutputPopListener {
                    override fun OnDealCustomLayout(root: View) {

                    }

                    override fun OnOutputSource(output: Any, position: Int) {

                        txt_gender_sort.text = (output as PopupEntity).returnDisplayData()

                        // As with sort, the index becomes the gender request parameter, and page
                        // resets so the list restarts from the first page.
                        currentGenderSortIndex = position
                        page = 0
                        getSeniorList()
                    }
                })
                .showPopUp(ll_gender)
        }

        //侧边筛选重置
        btn_revert.setOnClickListener {
            // Reset clears the stored filter values and re-fetches the drawer sections, but it
            // does not reload players, so the current results stay until confirm or another
            // refresh.
            level = ""
            area = ""
            minPrice = ""
            maxPrice = ""
            //刷新数据
            getPlayerFilter()
        }
    }


    /**
     * Filter events only store values for the next getSeniorList call, and the menu event opens
     * the drawer.
     */
    override fun onEvent(event: BaseEvent) {
        super.onEvent(event)
        val params = event.params
        when (event.type) {
            EventConfig.EVENT_OPEN_MENU -> dl_main.openDrawer(GravityCompat.END)

            //段位
            EventConfig.COMMON_FILTER_LEVEL -> {
                // The event params must hold a String under this key, because the cast fails on
                // any other type or on a missing value.
                level = params["level"] as String
            }
            //区域
            EventConfig.COMMON_FILTER_AREA -> {
                area = params["area"] as String
            }
            //价格
            EventConfig.COMMON_FILTER_PRICE -> {
                // Both price bounds are replaced together from one event, so each price event must
                // carry both keys.
                minPrice = params["minPrice"] as String
                maxPrice = params["maxPrice"] as String
            }


        }
    }
}

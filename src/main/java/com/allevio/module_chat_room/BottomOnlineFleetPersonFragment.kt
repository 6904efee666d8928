/*
 * Shows two tabs for one chat room: users currently online, and fleets already opened. The online
 * users arrive as a JSON map in the arguments. Fleets are fetched from the server by room id once
 * the first view appears. Only after that response are both tab titles and their child pages
 * created together and the tab strip built. Tab taps and the first selection both go through the
 * container helper and then a hide/show swap of child fragments. Each child page parses its JSON
 * list from its own arguments and binds it with one of two numbered-row adapters.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_chat_room.model.OpenFleetEntity
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.fragment.BaseBottomFragment
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.ChatIndicatorTitleView
import com.allevio.module_common_business.widget.RefreshListView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class BottomOnlineFleetPersonFragment : BaseBottomFragment() {

    /**
     * Titles and mFragments are parallel lists: the title at index i labels the page at index i.
     * Both are filled only inside the fleet response callback, two entries each per response.
     */
    val titles = ArrayList<String>()
    /**
     * Online users parsed from the arguments. Its size becomes the count in the first tab title,
     * and the whole list is serialized again as that tab's page data.
     */
    val mDatas = ArrayList<UserEntity>()

    private val mFragments = ArrayList<Fragment>()
    /**
     * Keeps the indicator's selected position in step with the shown page. Both selection paths
     * call handlePageSelected before switchPages, so the two stay matched.
     */
    private val mFragmentContainerHelper = FragmentContainerHelper()

    /**
     * Room whose fleets are requested. It stays 0 until onFirstView reads the argument, so
     * getFleetInfo must not run before that.
     */
    var roomId: Int = 0

    companion object {
        var DATA: String = "data"
            private set

        /**
         * The user map JSON goes under DATA and the room id under the literal key roomId, the same
         * keys onFirstView reads back.
         */
        fun newInstance(data: String, rid: Int): BottomOnlineFleetPersonFragment {
            val fragment = BottomOnlineFleetPersonFragment()
            val bundle = Bundle()
            bundle.putString(DATA, data)
            bundle.putInt("roomId", rid)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_dialog_online_fleet_person
    }

    override fun initView(mainView: View?) {
    }

    override fun onFirstView() {
        val dataStr = arguments?.getString(DATA)
        roomId = arguments?.getInt("roomId", 0) ?: 0
        // Map keys are ignored and each value becomes one UserEntity. A map with three entries
        // yields three online users and a first tab title ending in 3.
        val map = GsonUtils.fromJson2(dataStr, HashMap::class.java)
        for ((_, v) in map) {
            val entity: UserEntity = GsonUtils.fromJson(v, UserEntity::class.java)
            mDatas.add(entity)
        }

        // Called last so the request uses the roomId read just above.
        getFleetInfo()
    }

    //获取车队
    fun getFleetInfo() {
        // Without mContext the response cannot be decoded below, so no request is made and no tabs
        // appear.
        if (null == mContext) {
            return
        }
        getCommonScope().launch {
            val request = NetworkManager.getInstance()
                    .create(UserInfoApiService::class.java)
                    .callRequest(RequestUtil("RoomFleetList").putInt("roomId", roomId).buildAuth())
            // The call built above is awaited on Dispatchers.IO. Its result returns to the
            // launching scope before decoding.
            val response = withContext(Dispatchers.IO) {
                try {
                    async {
                        //在这里做网络请求的事情
                        await(request)
                    }.await()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: ${e.message}")
                    // Rethrowing ends this coroutine, so a failed request skips the decoding below
                    // and leaves the panel without tabs.
                    throw e
                }
            }

            // Titles, pages and the tab strip are built only inside this callback. A second call
            // of getFleetInfo would append two more titles and pages instead of replacing them.
            ResponseUtil.decryptDataUltra(mContext!!, response, OpenFleetEntity::class.java) { it ->
                titles.add("在线人数${mDatas.size}")
                val list = GsonUtils.toJson(mDatas)
                mFragments.add(OnlineFleetFragment.newInstance(list, OnlineFleetFragment.TYPE_ONLINE))

                // If records is null, the template prints null as the count, since ?.size yields
                // null rather than 0.
                titles.add("已开车队${it.records?.size}")
                val list2 = GsonUtils.toJson(it.records)
                mFragments.add(OnlineFleetFragment.newInstance(list2, OnlineFleetFragment.TYPE_FLEET))

                // Both pages exist by now, so initTab's switchPages(0) has an entry to select.
                initTab()
            }
        }
    }

    private fun initTab() {
        // context!! here and requireView() below need the fragment to still be attached with its
        // view, because this runs after the network round trip.
        val commonNavigator = CommonNavigator(context!!)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return if (titles == null) 0 else titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                //在返回给我们定义好的TextView
                val titleView = ChatIndicatorTitleView(context)
                titleView.normalColor = ContextCompat.getColor(mContext!!, R.color.color_normal_font)
                titleView.selectedColor = ContextCompat.getColor(mContext!!, R.color.main_blue)
                titleView.text = titles[index]
                // A tap moves the indicator and swaps the visible child page for the same index.
                titleView.setOnClickListener {
                    mFragmentContainerHelper.handlePageSelected(index)
                    switchPages(index)
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = object : LinePagerIndicator(context) {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                    }
                }
                // Not chained on the object literal: the synthetic plugin then gave it its view cache twice.
                indicator.apply {
                    //设置颜色
                    setColors(ContextCompat.getColor(mContext!!, R.color.color_white))
                    //设置绘制类型
                    mode = 1
                }
                return indicator
            }
        }

        // The same tb_vip indicator gets the navigator and is then attached to the helper, which
        // lets handlePageSelected drive its selected position.
        requireView().findViewById<MagicIndicator>(R.id.tb_vip)
                .setNavigator(commonNavigator)

        mFragmentContainerHelper.attachMagicIndicator(requireView().findViewById<MagicIndicator>(R.id.tb_vip))
        // Page 0, the online users, is selected and shown first.
        mFragmentContainerHelper.handlePageSelected(0)
        switchPages(0)

    }

    // Hides every added page except the selected one, then shows or adds the selected page
    private fun switchPages(index: Int) {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        for (i in 0 until mFragments.size) {
            if (i == index) {
                continue
            }
            val fragment = mFragments[i]
            if (fragment.isAdded) {
                fragmentTransaction.hide(fragment)
            }
        }
        // For example, with two pages and index 1, page 0 is hidden if it was added. Page 1 is
        // then shown, or added to fragment_container on its first selection.
        val fragment = mFragments[index]
        if (fragment.isAdded) {
            fragmentTransaction.show(fragment)
        } else {
            fragmentTransaction.add(R.id.fragment_container, fragment)
        }
        // commitAllowingStateLoss does not throw if the host state was already saved, which can
        // happen because the tabs are built after an asynchronous response. The change may then be
        // lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    class BottomOnlinePersonAdapter(
            context: Context,
            list: List<UserEntity>,
            layout: Int
    ) : BaseAdapter<UserEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val data = mDatas[position]
            val txtIndex = getViewById(holder, R.id.txt_index) as TextView
            val imgPotrait = getViewById(holder, R.id.img_potrait) as ImageView
            val txtNickName = getViewById(holder, R.id.txt_nickname) as TextView
            // Rank is 1-based: position 0 shows 1.
            txtIndex.text = (position + 1).toString()
            txtNickName.text = data.userName
            imgPotrait.loadCirclePotrait(mContext, data.userHeaderPic, RequestOptions())
        }
    }

    class BottomFleetPersonAdapter(
            context: Context,
            list: List<OpenFleetEntity.SingleFleetEntity>,
            layout: Int
    ) : BaseAdapter<OpenFleetEntity.SingleFleetEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val data = mDatas[position]
            val txtIndex = getViewById(holder, R.id.txt_index) as TextView
            val imgPotrait = getViewById(holder, R.id.img_potrait) as ImageView
            val txtNickName = getViewById(holder, R.id.txt_nickname) as TextView
            txtIndex.text = (position + 1).toString()
            // Same row layout and view ids as the online adapter, but the row is filled from the
            // fleet captain's name and avatar.
            txtNickName.text = data.captainUserName
            imgPotrait.loadCirclePotrait(mContext, data.captainUserHeaderPic, RequestOptions())
        }
    }

    //通过tab来展示不同的页面
    class OnlineFleetFragment : BaseKaiheiFragment() {

        companion object {
            const val DATA: String = "data"
            const val TAB_TYPE: String = "tabType"
            var TYPE_ONLINE: String = "online"
                private set
            var TYPE_FLEET: String = "fleet"
                private set

            /**
             * TAB_TYPE selects which list initData parses DATA into; pass TYPE_ONLINE or
             * TYPE_FLEET.
             */
            fun newInstance(data: String, tabType: String): OnlineFleetFragment {
                val fragment = OnlineFleetFragment()
                val bundle = Bundle()
                bundle.putString(DATA, data)
                bundle.putString(TAB_TYPE, tabType)
                fragment.arguments = bundle
                return fragment
            }

        }

        /**
         * Only one of these two lists is filled, depending on type.
         */
        val mDatas = ArrayList<UserEntity>()
        val mFleetDatas = ArrayList<OpenFleetEntity.SingleFleetEntity>()

        var type = TYPE_ONLINE

        override fun getLayoutId() = R.layout.chat_fragment_common_list

        override fun initView(mainView: View?) {
            // Rows come only from the arguments, so pull-to-refresh and load-more are turned off.
            requireView().findViewById<RefreshListView>(R.id.common_refresh_list).setEnableRefresh(false)
            requireView().findViewById<RefreshListView>(R.id.common_refresh_list).setEnableLoadmore(false)
        }

        override fun onFirstView() {

        }

        override fun initData() {
            val dataStr = arguments?.getString(DATA)
            // A missing tab type falls back to the online list. Any value other than the two known
            // types leaves the page empty with no adapter set.
            type = arguments?.getString(TAB_TYPE) ?: TYPE_ONLINE

            if (type == TYPE_ONLINE) {
                val list = GsonUtils.fromJsonArray(dataStr, UserEntity::class.java)
                mDatas.clear()
                mDatas.addAll(list)

                // The adapter is built only when mActivityCtx is non-null. Otherwise no adapter is
                // set and the list stays blank.
                val adapter = mActivityCtx?.let {
                    BottomOnlinePersonAdapter(
                            it,
                            mDatas,
                            R.layout.chat_item_online_person
                    )
                }
                if (adapter != null) {
                    requireView().findViewById<RefreshListView>(R.id.common_refresh_list).setAdapter(adapter)
                }
                adapter?.notifyDataSetChanged()
            } else if (type == TYPE_FLEET) {
                // This JSON comes from serializing records in getFleetInfo, so each element is
                // read back as a SingleFleetEntity.
                val list = GsonUtils.fromJsonArray(dataStr, OpenFleetEntity.SingleFleetEntity::class.java)
                mFleetDatas.clear()
                mFleetDatas.addAll(list)

                val adapter = mActivityCtx?.let {
                    BottomFleetPersonAdapter(
                            it,
                            mFleetDatas,
                            R.layout.chat_item_online_person
                    )
                }
                if (adapter != null) {
                    requireView().findViewById<RefreshListView>(R.id.common_refresh_list).setAdapter(adapter)
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }
}

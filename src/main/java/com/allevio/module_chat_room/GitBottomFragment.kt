/*
 * Shows a bottom sheet for sending gifts: the user picks recipients from a horizontal list of
 * users, picks a gift from tabbed pages loaded from the server, sets a quantity and sends.
 * onFirstView starts three steps: bindTab loads the gift list and builds one child page per gift
 * type, controlVipList reads the arguments and builds the recipient list, and queryRecharge shows
 * the account balance. The shared state is userCodes, a comma-separated recipient string rebuilt
 * on every selection change, and giftId, which only the CHAT_CHOSEN_GIFT event sets. A successful
 * send posts a bus event and refreshes the balance. All requests run on commonScope, which
 * onDestroy cancels.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_chat_room.model.EntireGiftEntity
import com.allevio.module_chat_room.model.SendGiftEntity
import com.allevio.module_chat_room.model.SingleGiftEntity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.generatePrice
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BaseBottomFragment
import com.allevio.module_common_business.model.AccountEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.utils.popup.DefaultPopListEntity
import com.allevio.module_common_business.utils.popup.PopupEntity
import com.allevio.module_common_business.utils.popup.PopupManager
import com.allevio.module_common_business.widget.AdjustContentViewpager.ObjectAtPositionInterface
import com.allevio.module_common_business.widget.ChatIndicatorTitleView
import kotlinx.android.synthetic.main.chat_dialog_gift_total.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import java.util.ArrayList

/**
 * Views in the layout returned below are reached both through the synthetic properties imported
 * from chat_dialog_gift_total and through getViewById.
 */
class GitBottomFragment : BaseBottomFragment() {
    override fun getLayoutId(): Int {
        return R.layout.chat_dialog_gift_total
    }

    /**
     * Argument keys written by newInstance and read back in controlVipList.
     */
    companion object {
        val LIST = "list"
        val USERCODES = "user_codes"
        val ROOMID = "roomId"

        /**
         * list is a JSON array of UserEntity, and userCodes is a comma-separated string of
         * preselected codes. A roomId of 0 means no room: the send request then leaves out roomId,
         * and the person-chat event type is posted.
         */
        fun newInstance(list: String, userCodes: String, roomId: Int): GitBottomFragment {
            val args = Bundle()
            args.putString(LIST, list)
            args.putString(USERCODES, userCodes)
            args.putInt(ROOMID, roomId)
            val fragment = GitBottomFragment()
            fragment.arguments = args
            return fragment
        }
    }

    var mAdapter: GiftChosenAdapter? = null
    var mTabAdapter: NewTabAdapter? = null
    /**
     * Comma-joined codes of every user in the recipient list. The send-to-all toggle compares it
     * with userCodes to decide whether everyone is already selected. It stays null until a list
     * has been parsed.
     */
    var fullUser: String ?= null
    /**
     * True when the caller passed recipient codes; together with roomId it decides whether the top
     * recipient bar is shown.
     */
    var isSendSpecific = false
    var giftId :String ?= null
    /**
     * Sent as the "userCodes" request parameter. An empty value blocks sending in initView.
     */
    var userCodes = ""
    private var roomId = 0
    /**
     * Tracks the selected index of the MagicIndicator attached in bindTab.
     */
    private val mFragmentContainerHelper = FragmentContainerHelper()


    /**
     * The send button checks recipients before the gift, so at most one toast shows. sendGift runs
     * only when both userCodes and giftId are non-empty; the quantity is not checked here.
     */
    override fun initView(mainView: View?) {
        (getViewById(R.id.txt_send_gift) as TextView?)?.setOnClickListener {
            if (TextUtils.isEmpty(userCodes)) {
                ToastManager.getInstance(mContext).showToast("请选择要赠送的人")
            } else {
                if (TextUtils.isEmpty(giftId)) {
                    ToastManager.getInstance(mContext).showToast("请选择要赠送的礼物")
                } else {
                    sendGift()
                }
            }

        }
    }

    /**
     * Builds the "UserGiftSend" request from the current selection, with the quantity taken as the
     * raw text of the edit field. For example, userCodes "u1,u2", giftId "7", text "10" and roomId
     * 0 give a request without a roomId entry.
     */
    private fun sendGift() {
        val addSub = getViewById(R.id.add_sub_gift) as EditText?
        val request = RequestUtil("UserGiftSend")
            .putString("userCodes", userCodes)
            .putString("giftId", giftId!!)
            .putString("giftNum", addSub!!.text.toString())
        if (roomId != 0) {
            request.putInt("roomId", roomId)
        }
        // The call runs on the IO dispatcher. A failure is logged and rethrown, so the coroutine
        // ends before any response handling or event posting.
        commonScope.launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(request.buildAuth())
            val sendResult = withContext(Dispatchers.IO) {
                try {
                    async { call.await() }.await()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    throw e
                }
            }
            // If the fragment has lost its context by the time the response arrives, the result is
            // dropped.
            mContext?.also {
                ResponseUtil.decryptDataUltra(it,sendResult, SendGiftEntity::class.java) {data->
                    var eventType = EventConfig.CHAT_SEND_GIFT_REQUEST_SUCCESS
                    if (roomId==0) {//个人聊天走这次
                        eventType = EventConfig.CHAT_PERSON_CHAT_GIFT_REQUEST_SUCCESS
                    }
                    // Listeners read the decoded SendGiftEntity from the "gift" key.
                    RxBusHelper.post(BaseEvent.withType(eventType).apply {
                        setParams(HashMap<String, Any>().apply {
                            put("gift", data)
                        })
                    })
                    // The balance is fetched again because a send spends from it.
                    queryRecharge()
                }
            }
        }
    }

    /**
     * Preset quantity entries shown in the quantity popup; option 0 is marked as the default
     * there.
     */
    val multiSortList = ArrayList<DefaultPopListEntity>().generatePrice()




    /**
     * controlVipList sets userCodes and roomId from the arguments, so it must run before any send.
     * bindTab only starts an asynchronous load, and its pages appear when that load finishes.
     */
    override fun onFirstView() {
        bindTab()
        controlVipList()
        queryRecharge()
        img_arrow.setOnClickListener {
            mContext?.also {
                PopupManager(it).setType(1).setDataSource(multiSortList).setDefaultOption(0)
                    .setWidth(100f).setShowChosen(false).setItemLayoutId(R.layout.common_item_gift_popup).setLayoutId(R.layout.common_popup_gift_list).setOritention(LinearLayoutManager.VERTICAL)
                    .setOnOutPutPopListener(object : PopupManager.OnOutputPopListener {
                        override fun OnDealCustomLayout(root: View) {
                        }

                        // One entry with a fixed label only focuses the quantity field so the user
                        // can type a custom number. Any other entry's label is written into the
                        // field and the cursor is moved to its end; a two-character label leaves
                        // the cursor at index 2.
                        override fun OnOutputSource(output: Any, position: Int) {
                            val str = (output as PopupEntity).returnDisplayData()
                            if (str == "其他数量") {
                                add_sub_gift.requestFocus()
                            } else {
                                add_sub_gift.setText(str)
                                add_sub_gift.setSelection(str.length)
                            }
                        }
                    }).showPopUp(img_arrow)
                // Closes the soft keyboard once the quantity popup is showing.
                hideKeyboard()
            }
        }
    }

    /**
     * Fetches "UserAccount" and puts its masonryBalance into txt_balance. It returns at once when
     * the fragment has no context. It runs at startup, after a send and after
     * COMMON_RECHARGE_SUCCESS.
     */
    private fun queryRecharge() {
        mContext?:return
        commonScope.launch {
            val call = NetworkManager.getInstance()
                .create(UserInfoApiService::class.java).callRequest(RequestUtil("UserAccount").buildAuth())
            val result = withContext(Dispatchers.IO) {
                try {
                    async { call.await() }.await()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    throw e
                }
            }
            ResponseUtil.decryptDataUltra(mContext!!,result, AccountEntity::class.java) {data->
                txt_balance.text = data.masonryBalance
            }
        }
        // Each call sets the listener again, which replaces the earlier one, so the recharge
        // button keeps a single handler that routes to the recharge page with the "type_recharge"
        // extra.
        txt_recharge.setOnClickListener {
            NavRouter.getInstance().withString("type_recharge", "AndroidMasonryRecharge").toUri(mContext!!, "/common/user/recharge")
        }
    }

    private fun controlVipList() {
        val str = arguments?.getString(LIST)
        // Missing arguments fall back to an empty code string and room 0.
        userCodes = arguments?.getString(USERCODES) ?: ""
        roomId = arguments?.getInt(ROOMID) ?: 0
        isSendSpecific = isNotNull(userCodes)
        val rlVip = getViewById(R.id.rl_micro_vip) as RecyclerView?
        val imgAll = getViewById(R.id.img_send_all_micro) as ImageView?
        val allBg = getViewById(R.id.img_bg_gift) as ImageView?
        val clTop = getViewById(R.id.cl_top) as ConstraintLayout?
        if (roomId != 0 && !isSendSpecific) {
            clTop?.visibility = View.VISIBLE
        } else {
            clTop?.visibility = View.GONE
        }
        // Toggles send-to-all. When userCodes equals fullUser exactly, the selection is cleared.
        // Otherwise every user is selected and userCodes becomes fullUser. For example, with
        // fullUser "u1,u2,u3", a first tap selects all and a second tap clears.
        imgAll?.setOnClickListener {
            if (userCodes == fullUser) {
                userCodes = ""
                mAdapter?.reset()
                allBg?.setImageDrawable(null)
            } else {
                // Before a list has been parsed, fullUser is null and only the background image
                // changes.
                fullUser?.let { full ->
                    userCodes = full
                    mAdapter?.selectAll()
                }
                allBg?.setImageResource(R.drawable.bg_round_dot_vip_chosen)
            }
        }
        val list = GsonUtils.fromJsonArray(str, UserEntity::class.java)
        // If the JSON does not parse, the method stops with no adapter and a null fullUser, so
        // later selection code does nothing.
        if (list == null) return
        val sb = StringBuffer()
        mAdapter = mContext?.let { GiftChosenAdapter(it, list, R.layout.chat_item_vip_gift) }
        (0 until list.size).forEach {
            if (it == 0) {
                sb.append(list[0].userCode)
                mAdapter?.chosenIndex?.add(list[0].userCode.toString())
                userCodes = list[0].userCode.toString()
            } else {
                sb.append(",").append(list[it].userCode)
            }
        }
        fullUser = sb.toString()
        rlVip?.adapter = mAdapter
        rlVip?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mAdapter?.notifyDataSetChanged()
        // The adapter has already toggled chosenIndex when this runs. The listener redraws the
        // rows and rebuilds userCodes in selection order, so chosen [u2,u1] gives "u2,u1". It also
        // clears the send-to-all highlight.
        mAdapter?.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(id: Int, position: Int) {
                mAdapter?.notifyDataSetChanged()
                mAdapter?.apply {
                    userCodes = ""
                    for (i in 0 until chosenIndex.size) {
                        if (i == 0) {
                            userCodes += (chosenIndex[i])
                        } else {
                            userCodes += (",")
                            userCodes += (chosenIndex[i])
                        }
                    }
                }
                allBg?.setImageDrawable(null)
            }

            override fun onLongClick(id: Int, position: Int) {
            }
        })
    }

    /**
     * Replaces the recipient rows with vipList and keeps only the selections that still exist.
     * fullUser is recomputed only for a non-empty list, otherwise it keeps its old value. For
     * example, chosen [u1,u3] with a new list [u1,u2] leaves chosen [u1], userCodes "u1" and
     * fullUser "u1,u2". Nothing happens while the adapter is null.
     */
    private fun updateVipList(vipList: ArrayList<UserEntity>?) {
        mAdapter?.apply {
            mDatas.clear()
            val sb = StringBuffer()
            if (!vipList.isNullOrEmpty()) {
                mDatas.addAll(vipList)
                notifyDataSetChanged()
                (0 until vipList.size).forEach {
                    if (it == 0) {
                        sb.append(vipList[0].userCode)
                    } else {
                        sb.append(",").append(vipList[it].userCode)
                    }
                }
                fullUser = sb.toString()
            }
            notifyDataSetChanged()
            // iterate over a copy, entries are removed from chosenIndex inside the loop
            for (code in ArrayList(chosenIndex)) {
                var has = false
                for (update in mDatas) {
                    if (code == update.userCode) {
                        has = true
                        break
                    }
                }
                if (!has) {
                    chosenIndex.remove(code)
                }
            }
            // Rebuilds userCodes in the same way as the item-click listener, so the string always
            // matches chosenIndex.
            userCodes = ""
            for (i in 0 until chosenIndex.size) {
                if (i == 0) {
                    userCodes += (chosenIndex[i])
                } else {
                    userCodes += (",")
                    userCodes += (chosenIndex[i])
                }
            }

        }
    }

    /**
     * Holds one SingleGiftFragment per gift type, in server order, so a tab position is also the
     * page index used by switchPages. Reading fragmentAdapter before bindTab's callback assigns it
     * throws, because it is lateinit.
     */
    val fragments = ArrayList<Fragment>()
    lateinit var fragmentAdapter: FragmentPagerAdapter

    /**
     * 切换礼物种类的页面
     */
    private fun switchPages(index: Int) {
        // Hides every other page that has been added and then shows the target, adding it to
        // vp_gift on its first visit. Pages are therefore created lazily and keep their state when
        // hidden. commitAllowingStateLoss lets this run from network callbacks even after the
        // state has been saved. An index outside fragments throws.
        val transaction = childFragmentManager.beginTransaction()
        val fragments = fragments
        for (i in 0 until fragments.size) {
            if (i == index) {
                continue
            }
            val fragment = fragments[i]
            if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        val targetFragment = fragments[index]
        if (targetFragment.isAdded) {
            transaction.show(targetFragment)
        } else {
            transaction.add(R.id.vp_gift, targetFragment)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * 绑定顶部tab
     */
    private fun bindTab() {
        // Loads "GiftList" and builds the tabs and pages only when both giftType and records are
        // present; otherwise nothing is shown.
        commonScope.launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(RequestUtil("GiftList").buildAuth())
            val result = withContext(Dispatchers.IO) {
                try {
                    async { call.await() }.await()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    throw e
                }
            }
            mContext?.also {
                ResponseUtil.decryptDataUltra(it, result, EntireGiftEntity::class.java) {data->
                    val gifts = data.giftType
                    val records = data.records
                    if (gifts != null && records != null) {
                        // Each type's name becomes a tab title. Its value selects the records with
                        // an equal giftType, and those records are passed as JSON to that type's
                        // page. Types with values 1 and 2 and records typed 1, 2, 1 give page 0
                        // two gifts and page 1 one gift. A type with a null value matches only
                        // records whose giftType is "".
                        val types = gifts.run {
                            Array(size) {"" }.apply {
                                for (i in indices) {
                                    this[i] = gifts[i].name.toString()
                                    //单独的礼物种类
                                    val type = gifts[i].value ?: ""
                                    //将所有礼物中，匹配到的礼物种类加入一个集合
                                    val thisTypeGift = ArrayList<SingleGiftEntity>()
                                    records.forEach {item->
                                        if (type == item.giftType) {
                                            thisTypeGift.add(item)
                                        }
                                    }
                                    val data = GsonUtils.toJson(thisTypeGift)
                                    fragments.add(SingleGiftFragment.newInstance(type, data))
                                }
                            }
                        }
                        // The RecyclerView tab strip switches pages on click; NewTabAdapter itself
                        // tracks which tab is highlighted.
                        mTabAdapter = NewTabAdapter(mContext!!, types.toList(), R.layout.chat_item_new_gift_tab)
                        rl_tab.adapter = mTabAdapter
                        mTabAdapter?.notifyDataSetChanged()
                        mTabAdapter?.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
                            override fun onItemClick(id: Int, position: Int) {
                                switchPages(position)
                            }

                            override fun onLongClick(id: Int, position: Int) {
                            }
                        })
                        // Serves the same fragments list by position, and getObjectAtPosition
                        // returns the same instance as getItem.
                        fragmentAdapter = object : FragmentPagerAdapter(childFragmentManager), ObjectAtPositionInterface {
                            override fun getObjectAtPosition(position: Int): Any {
                                return getItem(position)
                            }

                            override fun getItem(position: Int): Fragment {
                                return fragments[position]
                            }

                            override fun getCount(): Int = fragments.size
                        }
                        // Each indicator title uses the host activity's colors. A click on it
                        // moves the indicator, highlights the same index in the tab strip and
                        // switches the page, which keeps all three in step.
                        val navigator = activity?.let {act->
                            AppUtil.generateCommonNavigator(act,types, object : AppUtil.OnTabTitleViewListener {
                                override fun generateTitle(context: Context, index: Int): IPagerTitleView {
                                    val onTabTitleViewListener = ChatIndicatorTitleView(context)
                                    activity?.let { host ->
                                        onTabTitleViewListener.setNormalColor(ContextCompat.getColor(host, com.allevio.module_common_business.R.color.color_extra_font))
                                        onTabTitleViewListener.setSelectedColor(ContextCompat.getColor(host, com.allevio.module_common_business.R.color.main_blue))
                                    }
                                    onTabTitleViewListener.text = types[index]
                                    onTabTitleViewListener.setOnClickListener {
                                        mFragmentContainerHelper.handlePageSelected(index)
                                        mTabAdapter?.chosenIndex = index
                                        mTabAdapter?.notifyDataSetChanged()
                                        switchPages(index)
                                    }
                                    return onTabTitleViewListener
                                }
                            })
                        }
                        // With adjust mode off, the MagicIndicator titles keep their own widths
                        // instead of dividing the bar evenly.
                        navigator!!.setAdjustMode(false)
                        val indicator = rootView?.findViewById(R.id.indicator_gift) as MagicIndicator?
                        indicator?.navigator = navigator
                        mFragmentContainerHelper.attachMagicIndicator(indicator)
                        // Page 0 starts selected, which matches NewTabAdapter's default
                        // chosenIndex of 0.
                        mFragmentContainerHelper.handlePageSelected(0)
                        switchPages(0)
                    }
                }
            }
        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        // The "gift" parameter is cast to SingleGiftEntity, and its id becomes giftId as a string.
        if (baseEvent.type == EventConfig.CHAT_CHOSEN_GIFT) {
            val data = baseEvent.params["gift"] as SingleGiftEntity
            giftId = data.id.toString()
        } else if (baseEvent.type == EventConfig.COMMON_RECHARGE_SUCCESS) {
            queryRecharge()
        } else if (baseEvent.type == EventConfig.CHAT_UPDATE_GIFT_LIST) {
            // A null or empty vipList clears the recipient rows; see updateVipList.
            val vipList = baseEvent.params["vipList"] as ArrayList<UserEntity>?
            updateVipList(vipList)
        }
    }


    /**
     * Shows recipient portraits. chosenIndex holds the selected user codes, not positions, in the
     * order they were chosen.
     */
    class GiftChosenAdapter(context: Context, list: List<UserEntity>, layout: Int) : BaseAdapter<UserEntity>(context, list, layout) {
        var chosenIndex = ArrayList<String>()
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val bgChoisen = getViewById(holder, R.id.img_bg_gift) as ImageView
            val imgVipPotrait = getViewById(holder, R.id.img_vip_potrait) as ImageView
            imgVipPotrait.loadCirclePotrait(mContext, data.userHeaderPic, RequestOptions())
            // A row is highlighted when its user's code is in chosenIndex.
            var has = false
            for (code in chosenIndex) {
                if (code == data.userCode) {
                    has = true
                    break
                }
            }
            if (has) {
                bgChoisen.setImageResource(R.drawable.bg_round_dot_vip_chosen)
            } else {
                bgChoisen.setImageDrawable(null)
            }
            // A tap toggles the code in chosenIndex and then notifies the listener with the
            // current position. The adapter does not redraw here; the fragment's listener calls
            // notifyDataSetChanged.
            holder.itemView.setOnClickListener {
                var has = false
                for (code in chosenIndex) {
                    if (code == data.userCode) {
                        has = true
                    }
                }
                if (has) {
                    chosenIndex.remove(data.userCode)
                } else {
                    chosenIndex.add(data.userCode)
                }
                mOnCommonItemClickListener?.onItemClick(BaseAdapter.DEFAULT_ID, holder.adapterPosition)
            }
        }

        /**
         * Swaps in a new empty list rather than clearing the old one.
         */
        fun reset() {
            chosenIndex = ArrayList()
            notifyDataSetChanged()
        }

        /**
         * Appends only the missing codes, so earlier picks stay first: chosen [u2] with rows
         * [u1,u2,u3] becomes [u2,u1,u3].
         */
        fun selectAll() {
            for (entity in mDatas) {
                if (!chosenIndex.contains(entity.userCode)) {
                    chosenIndex.add(entity.userCode)
                }
            }
            notifyDataSetChanged()
        }

    }

    /**
     * chosenIndex is the highlighted tab position, shown in main_blue; the other tabs use
     * color_extra_font.
     */
    class NewTabAdapter(context: Context, list: List<String>, layout: Int) : BaseAdapter<String>(context, list, layout) {

        var chosenIndex = 0
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val txtTabName = getViewById(holder, R.id.txt_tab_name) as TextView
            txtTabName.text = data
            if (holder.adapterPosition == chosenIndex) {
                txtTabName.setTextColor(ContextCompat.getColor(mContext,R.color.main_blue))
            } else {
                txtTabName.setTextColor(ContextCompat.getColor(mContext,R.color.color_extra_font))
            }
            holder.itemView.setOnClickListener {
                // Tapping the tab that is already selected does nothing. Any other tab becomes
                // selected, the listener is told so the page switches, and the strip redraws.
                if (holder.adapterPosition != chosenIndex) {
                    chosenIndex = holder.adapterPosition
                    mOnCommonItemClickListener?.onItemClick(BaseAdapter.DEFAULT_ID,chosenIndex)
                    notifyDataSetChanged()
                }
            }
        }

    }


    /**
     * Cancelling the scope's job stops pending requests, so their callbacks do not touch the views
     * after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        commonScope.coroutineContext.cancel()
    }
}

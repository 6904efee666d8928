/*
 * Shows a room's waiting queue of users in a list and sets up the panel under it, which either
 * offers an action or shows the user's place in the queue. onFirstView reads the creation
 * arguments into the fields: the gold flag, list type, room id, one user parsed from JSON and a
 * list parsed from a JSON array. It then calls displayControl, which builds the adapter, finds
 * that user in the list and picks which views, images, texts and button actions to show.
 * openGoldGuard and onEvent both change the shared fields (isGold, list) and then call
 * displayControl again, so displayControl must cope with running many times.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BottomGoldGuardFragment : BaseKaiheiFragment() {
    /**
     * Created only inside displayControl, and only when list has entries, so it stays null for an
     * empty queue.
     */
    var mAdapter: WaitListAdapter? = null
    /**
     * Parsed from the GUARD_LIST argument; onEvent clears and refills this same instance and only
     * assigns a new one when it is still null.
     */
    var list: ArrayList<UserEntity>? = null
    /**
     * Compared with TYPE_GOLD or TYPE_NORMAL to choose which quit, join and refresh events apply;
     * any other value, including the "" default, counts as non-gold.
     */
    var listType: String? = null
    /**
     * Set to true after openGoldGuard succeeds, which moves the next displayControl call into the
     * gold branch.
     */
    var isGold = false
    /**
     * Room id sent with the OpenGoldGuard request.
     */
    var rid = 0
    /**
     * Parsed from the USERCODES argument; displayControl swaps it for the matching list entry, so
     * fields such as normalGuardStatus then come from the list.
     */
    var roomUser: UserEntity? = null
    companion object{
        /**
         * Keys of the arguments Bundle written by newInstance and read back in onFirstView.
         */
        val ISGOLD="isGold"
        val USERCODES="user_codes"
        val ROOMID="roomId"

        val LIST_TYPE="listType"
        val TYPE_GOLD="type_gold"
        val TYPE_NORMAL="type_normal"
        val GUARD_LIST="guard_list"

        /**
         * userCodes carries one UserEntity as JSON, not a list of codes, and guardList carries a
         * JSON array of UserEntity; both are parsed in onFirstView.
         */
        fun newInstance(isGold: Boolean,  userCodes: String,listType:String,
                        guardList: String,roomId:Int): BottomGoldGuardFragment {
            val args = Bundle()
            args.putBoolean(ISGOLD, isGold)
            args.putString(USERCODES, userCodes)
            args.putString(LIST_TYPE, listType)
            args.putString(GUARD_LIST, guardList)
            args.putInt(ROOMID, roomId)
            val fragment = BottomGoldGuardFragment()
            fragment.arguments = args
            return fragment
        }


    }
    override fun getLayoutId(): Int = R.layout.chat_fragment_gold_guard
    override fun initView(view: View?) {

    }

    override fun initData() {

    }

    /**
     * All setup happens here rather than in initView or initData. Missing arguments fall back to
     * "", false and 0.
     */
    override fun onFirstView() {
        listType = arguments?.getString(LIST_TYPE) ?: ""
         isGold= arguments?.getBoolean(ISGOLD)?:false
        val listStr=arguments?.getString(GUARD_LIST)
        val s=arguments?.getString(USERCODES)
         rid=arguments?.getInt(ROOMID,0) ?:0
         roomUser= GsonUtils.fromJson2(s,UserEntity::class.java)
          list=GsonUtils.fromJsonArray(listStr,UserEntity::class.java) as ArrayList<UserEntity>?
        view!!.findViewById<TextView>(R.id.txt_cancle_list).setOnClickListener {
            if (listType== Companion.TYPE_GOLD) {
                RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_QUIT_GOLD_WAIT_LIST))
            }else{
                RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_QUIT_NORMAL_LIST))
            }

        }
        // Must come after the fields above are set, because every branch reads them.
        displayControl()

    }


    /**
     * TYPE records whether roomUser is in the queue. For example, with list codes [a, b, c] and
     * roomUser code b, the label shows position 2, TYPE becomes true and roomUser becomes list[1].
     */
    fun displayControl(){
        var TYPE=false
        // With a null or empty list, no adapter is set and TYPE stays false, so the code takes the
        // not-queued branches.
        if (NotNullUtils.isListNotNull(list)){
            mAdapter = mActivityCtx?.let { WaitListAdapter(it, list!!, R.layout.chat_item_wait_list) }
            view!!.findViewById<RecyclerView>(R.id.rl_wait).adapter = mAdapter
            mAdapter?.notifyDataSetChanged()

            // Linear scan that stops at the first userCode match, so a duplicate entry further
            // down is ignored.
            for (i in 0 until list!!.size){
                 if (list!![i].userCode==roomUser?.userCode){
                     view!!.findViewById<TextView>(R.id.txt_current_position).text="当前队列（${i+1}）"
                     TYPE=true
                     roomUser=list!![i]
                     break
                 }
            }
        }

        // Resets these three views on every call. The non-gold, gold-list branch hides txt_expire
        // and btn_confirm, and they would stay hidden after a later redraw without this reset.
        view!!.findViewById<LinearLayout>(R.id.ll_open_gold).visibility= View.GONE
        view!!.findViewById<TextView>(R.id.txt_expire).visibility= View.VISIBLE
        view!!.findViewById<Button>(R.id.btn_confirm).visibility= View.VISIBLE

        // isGold with a gold list shows the queue line if queued and otherwise a join button.
        // isGold with any other list shows the join-seat button. Non-gold with a gold list offers
        // opening gold. Otherwise the view depends on normalGuardStatus.
        if (isGold){
            if (listType== Companion.TYPE_GOLD){

                if (TYPE){
                    view!!.findViewById<LinearLayout>(R.id.ll_line).visibility=View.VISIBLE
                    view!!.findViewById<ConstraintLayout>(R.id.cl_open_gold).visibility=View.GONE

                }else{
                    view!!.findViewById<LinearLayout>(R.id.ll_line).visibility=View.GONE
                    view!!.findViewById<ConstraintLayout>(R.id.cl_open_gold).visibility=View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.img_inroom).setImageResource(R.drawable.icon_guard_inroom)
                    view!!.findViewById<ImageView>(R.id.img_sofa).setImageResource(R.drawable.icon_guard_sofa)
                    view!!.findViewById<ImageView>(R.id.img_shled).setImageResource(R.drawable.icon_guard_sheld)
                    view!!.findViewById<Button>(R.id.btn_confirm).text="上麦互动"
                    // setOnClickListener replaces any earlier listener, so repeated redraws do not
                    // stack handlers.
                    view!!.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
                        RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_JOIN_GOLD_GUARD_LIST))
                    }
                }
            }else{
                view!!.findViewById<ImageView>(R.id.img_inroom).setImageResource(R.drawable.icon_guard_inroom)
                view!!.findViewById<ImageView>(R.id.img_sofa).setImageResource(R.drawable.icon_guard_sofa)
                view!!.findViewById<ImageView>(R.id.img_shled).setImageResource(R.drawable.icon_guard_sheld)
                view!!.findViewById<ConstraintLayout>(R.id.cl_open_gold).visibility=View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_line).visibility=View.GONE
                view!!.findViewById<Button>(R.id.btn_confirm).text="上麦互动"
                view!!.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
                    RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_JOIN_NORMAL_GUARD_SEAT))
                }
            }
        }else{
            if (listType== Companion.TYPE_GOLD){
                view!!.findViewById<LinearLayout>(R.id.ll_open_gold).visibility= View.VISIBLE
                view!!.findViewById<TextView>(R.id.txt_expire).visibility= View.GONE
                view!!.findViewById<Button>(R.id.btn_confirm).visibility= View.GONE
                view!!.findViewById<ImageView>(R.id.img_inroom).setImageResource(R.drawable.icon_guard_inroom_unopen)
                view!!.findViewById<ImageView>(R.id.img_sofa).setImageResource(R.drawable.icon_guard_sofa_unopen)
                view!!.findViewById<ImageView>(R.id.img_shled).setImageResource(R.drawable.icon_guard_sheld_unopen)

                // The only caller of openGoldGuard.
                view!!.findViewById<LinearLayout>(R.id.ll_open_gold).setOnClickListener {
                    openGoldGuard()
                }
            }
            else{
               // If roomUser is null, nothing beyond the resets above changes.
               roomUser?.run {
                   // Statuses other than 0 and 2 leave ll_line, cl_open_gold, the images and the
                   // button as an earlier call set them.
                   when(normalGuardStatus){
                       0->{
                           view!!.findViewById<LinearLayout>(R.id.ll_line).visibility=View.GONE
                           view!!.findViewById<ConstraintLayout>(R.id.cl_open_gold).visibility=View.VISIBLE
                           view!!.findViewById<ImageView>(R.id.img_inroom).setImageResource(R.drawable.icon_guard_inroom_unopen)
                           view!!.findViewById<ImageView>(R.id.img_sofa).setImageResource(R.drawable.icon_guard_sofa_unopen)
                           view!!.findViewById<ImageView>(R.id.img_shled).setImageResource(R.drawable.icon_guard_sheld_unopen)
                           view!!.findViewById<TextView>(R.id.txt_expire).text="打赏任意礼物（含免费）即可加入守护团"
                           view!!.findViewById<Button>(R.id.btn_confirm).text="去打赏"
                           view!!.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
                               RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_OPEN_GIFT_BOARD))
                           }
                       }
                       2->{
                           if (TYPE){
                               view!!.findViewById<LinearLayout>(R.id.ll_line).visibility=View.VISIBLE
                               view!!.findViewById<ConstraintLayout>(R.id.cl_open_gold).visibility=View.GONE

                           }else{
                               view!!.findViewById<LinearLayout>(R.id.ll_line).visibility=View.GONE
                               view!!.findViewById<ConstraintLayout>(R.id.cl_open_gold).visibility=View.VISIBLE
                               view!!.findViewById<ImageView>(R.id.img_inroom).setImageResource(R.drawable.icon_guard_inroom_unopen)
                               view!!.findViewById<ImageView>(R.id.img_sofa).setImageResource(R.drawable.icon_guard_sofa_unopen)
                               view!!.findViewById<ImageView>(R.id.img_shled).setImageResource(R.drawable.icon_guard_sheld_unopen)
                               view!!.findViewById<TextView>(R.id.txt_expire).text="打赏任意礼物（含免费）即可加入守护团"
                               view!!.findViewById<Button>(R.id.btn_confirm).text="上麦互动"
                               view!!.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
                                   RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_JOIN_NORMAL_GUARD_SEAT))
                               }
                           }
                       }
                   }
               }
            }
        }
    }

    /**
     * 守护团开通
     */
    private fun openGoldGuard(){
        // Builds an authenticated OpenGoldGuard request carrying the room id and waits for it on
        // the IO dispatcher. Any exception is logged and turns the result into null.
        commonScope.launch {
            val call = NetworkManager.getInstance().create(
                UserInfoApiService::class.java)
                .callRequest(RequestUtil("OpenGoldGuard").putInt("roomId", rid)
                    .buildAuth())
            val result = try {
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            // The trailing lambda is the success handler given to ResponseUtil along with the
            // possibly-null result.
            ResponseUtil.decryptDataUltra(
                mActivityCtx,
                result,
                CommonResultEntity::class.java
            ) {
                // Set before displayControl so the redraw takes the gold branch.
                isGold = true
                RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_OPEN_GOLD_GUARD_SUCCESS))

                displayControl()
            }
        }
    }

    /**
     * The list is read from params before the type is checked. A refresh applies only when its
     * type matches this fragment's listType, and other event types are ignored here. A null
     * newList leaves the queue cleared without a redraw.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        val newList= baseEvent.params["list"] as ArrayList<UserEntity>?
        when(baseEvent.type){
            EventConfig.CHAT_REFRESH_GOLD_LIST ->{
            if (listType== Companion.TYPE_GOLD){
                // Cleared and notified first, so the old entries disappear even if no new list
                // arrives.
                this.list?.clear()
                mAdapter?.notifyDataSetChanged()
                if (newList!=null){
                    // list is null when the arguments held no list, so a new one is made before
                    // filling.
                    if (this.list == null) this.list = ArrayList()
                    this.list?.addAll(newList)
                    mAdapter?.notifyDataSetChanged()
                    // Redraws the panel and rebuilds the adapter, because queue membership and
                    // position may have changed.
                    displayControl()
                }
            }
        }
            EventConfig.CHAT_REFRESH_NORMAL_LIST ->{
                if (listType== Companion.TYPE_NORMAL){
                    this.list?.clear()
                    mAdapter?.notifyDataSetChanged()
                    if (newList!=null){
                        if (this.list == null) this.list = ArrayList()
                        this.list?.addAll(newList)
                        mAdapter?.notifyDataSetChanged()
                        displayControl()
                    }
                }
            }
        }
    }

    /**
     * Binds each UserEntity to a row showing a round portrait, the user's name and their 1-based
     * place.
     */
    class WaitListAdapter(context: Context, list: List<UserEntity>, layout: Int) :
        BaseAdapter<UserEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            holder.itemView.run {
                var txt_position = getViewById(holder, R.id.txt_position) as TextView
                val potrait = getViewById(holder, R.id.img_list_potrait) as ImageView
                val name = getViewById(holder, R.id.txt_user_name) as TextView
                potrait.loadCirclePotrait(mContext, data.userHeaderPic,  RequestOptions())
                name.text = data.userName
                // The adapter position plus one, so the first row reads 1.
                txt_position.text = "${position + 1}"
                setOnClickListener {
                }
            }
        }


    }
}

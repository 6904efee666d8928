/*
 * Shows one paged list of users (followed, fans or visitors), chosen by a type string kept in the
 * fragment arguments. initData reads that type, builds the adapter over mDatas and connects
 * pull-to-refresh and load-more to getList. getList picks the request for the type, decodes the
 * reply and either replaces or extends mDatas while moving page forward. Each row offers a follow
 * or unfollow action that depends on the type, and a successful action posts a refresh event that
 * onEvent turns into a reload from page 0.
 */
package com.allevio.module_common_business.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.uikit.dialog.MultiChoiceDialog
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.TotalAttentionEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.GlideRoundTransform
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.RefreshListView
import kotlinx.coroutines.launch

class SingleTypeAttentionListFragment : BaseKaiheiFragment() {
    /**
     * Index of the next page to request, starting at 0; it only grows inside a response callback
     * and is set back to 0 by refresh or the refresh event, so after two loaded pages it holds 2.
     */
    var page: Int = 0
    var type = TYPE_ATTENTION
    val size: Int = 10
    lateinit var adapter: AttentionAdapter
    /**
     * Mutated in place and never reassigned: page 0 clears it, later pages append, and the adapter
     * is notified after each change.
     */
    val mDatas = arrayListOf<TotalAttentionEntity.SingleAttentionEntity>()

    companion object {
        val TYPE = "type"
        val TYPE_ATTENTION = "type_attention"
        val TYPE_FANS = "type_fans"
        val TYPE_VISITOR = "type_visitor"
        // The type is stored with putSerializable, and initData reads it back with getString under
        // the same key, which works because the value put in is a String.
        fun newInstance(type: String): SingleTypeAttentionListFragment {
            val args = Bundle()
            args.putSerializable(TYPE, type)
            val fragment = SingleTypeAttentionListFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_common_list
    }

    override fun initView(view: View?) {

    }

    override fun onFirstView() {
        getList()
    }

    override fun initData() {
        // With no arguments or no key, toString on null yields "null", which matches none of the
        // three types, so getList sends nothing and the list stays empty.
        type = arguments?.getString(TYPE).toString()
        // The adapter is lateinit and is assigned only here, and getList's callbacks call
        // notifyDataSetChanged on it, so no response may be handled before initData has run.
        adapter = AttentionAdapter(mActivityCtx, mDatas, R.layout.common_item_attention, type)
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setAdapter(adapter)
        // Refresh sets page to 0 so that the next accepted response clears mDatas before adding;
        // the indicator is ended with a fixed 1000 argument passed at once, not tied to the
        // request finishing.
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setOnRefreshListener {
            page = 0
            getList()
            it.finishRefresh(1000)
        }
        // Load-more keeps page as it is, so it asks for the page after the last accepted one.
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setOnLoadmoreListener {
            getList()

            it.finishLoadmore(1000)
        }
    }

    /**
     * The three branches differ only in the request name; each captures page before sending and
     * updates the list only from the decode callback.
     */
    private fun getList() {
        if (type == TYPE_ATTENTION) {
            commonScope.launch {
                // The snapshot lets stale replies be dropped, for example when page 2 is in flight
                // and a refresh sets page to 0: the page-2 reply then finds 2 != 0 and returns
                // without touching mDatas.
                val requestPage = page
                val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                        .callRequest(RequestUtil("UserAttentionList").putInt("page", page).putInt("size", size).buildAuth())
                var result: CommonResponse<Any>? = null

                // doRequest runs the call on the IO dispatcher and yields null on failure
                result = doRequest(call)

                ResponseUtil.decryptDataUltra(mActivityCtx, result, TotalAttentionEntity::class.java) {
                    if (requestPage != page) return@decryptDataUltra
                    // Only a page-0 reply replaces the list, so a refresh swaps the content, while
                    // later pages add to the end.
                    if (page == 0) {
                        mDatas.clear()
                    }
                    // page advances even when records is null or empty, so after an empty page the
                    // next load-more asks for the page after that.
                    page++
                    it.records?.let { it1 -> mDatas.addAll(it1) }
                    adapter.notifyDataSetChanged()
                }
            }
        } else if (type == TYPE_FANS) {
            commonScope.launch {
                val requestPage = page
                val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                        .callRequest(RequestUtil("UserFansList").putInt("page", page).putInt("size", size).buildAuth())
                var result: CommonResponse<Any>? = null

                result = doRequest(call)

                ResponseUtil.decryptDataUltra(mActivityCtx, result, TotalAttentionEntity::class.java) {
                    // Same stale-reply guard and replace-or-append rule as in the followed-users
                    // branch.
                    if (requestPage != page) return@decryptDataUltra
                    if (page == 0) {
                        mDatas.clear()
                    }
                    page++
                    it.records?.let { it1 -> mDatas.addAll(it1) }
                    adapter.notifyDataSetChanged()
                }
            }
        } else if (type == TYPE_VISITOR) {
            commonScope.launch {
                val requestPage = page
                val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                        .callRequest(RequestUtil("UserVisitorList").putInt("page", page).putInt("size", size).buildAuth())
                var result: CommonResponse<Any>? = null

                result = doRequest(call)

                ResponseUtil.decryptDataUltra(mActivityCtx, result, TotalAttentionEntity::class.java) {
                    // Same stale-reply guard and replace-or-append rule as in the followed-users
                    // branch.
                    if (requestPage != page) return@decryptDataUltra
                    if (page == 0) {
                        mDatas.clear()
                    }
                    page++
                    it.records?.let { it1 -> mDatas.addAll(it1) }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Binds one row per entity; the type passed in decides whether the action button shows
     * unfollow, follow-back or nothing.
     */
    class AttentionAdapter : BaseAdapter<TotalAttentionEntity.SingleAttentionEntity> {
        var type: String

        constructor(context: Context, list: List<TotalAttentionEntity.SingleAttentionEntity>, layout: Int, type: String) : super(context, list, layout) {
            this.type = type
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas.get(position)

            val imgPotrait = getViewById(holder, R.id.img_attention_potrait) as ImageView
            val txtName = getViewById(holder, R.id.txt_player_name) as TextView
            val gender = getViewById(holder, R.id.ll_gender) as LinearLayout
            val imgGender = getViewById(holder, R.id.img_gender) as ImageView
            val txtAge = getViewById(holder, R.id.txt_age) as TextView
            val txtTime = getViewById(holder, R.id.txt_time) as TextView
            val attention = getViewById(holder, R.id.btn_attention) as TextView
            val transform = GlideRoundTransform(mContext, 10)
            // Loads the avatar with corner radius 10 through the extension function.
            imgPotrait.loadRoundTransForm(mContext, data.avatar, 10)

            txtName.setText(data.username)
            // Only the string "1" selects the male icon and blue background; any other value gets
            // the female style.
            if (data.gender.equals("1")) {
                imgGender.setImageResource(R.drawable.icon_sex_male)
                gender.setBackgroundResource(R.drawable.bg_round_shade_blue)
            } else {
                imgGender.setImageResource(R.drawable.icon_sex_female)
                gender.setBackgroundResource(R.drawable.bg_round_shade_pink)
            }
            txtAge.setText(data.age)
            txtTime.setText(data.lastLoginTime)

            // In the followed list every row offers unfollow behind a confirmation dialog whose
            // cancel action does nothing.
            if (type == TYPE_ATTENTION) {
                attention.setVisibility(View.VISIBLE)
                attention.setText("已关注")
                attention.setOnClickListener {
                    MultiChoiceDialog.Builder(mContext)
                            .setLayoutId(R.layout.common_multi_dialog)
                            .setTitle("您确定要取消关注吗")
                            .setOnCancelListener("取消") {

                            }
                            .setOnEnsureListener("确定") {
                                (mContext as BaseKaiheiActivity).commonScope.launch {
                                    // data.uid is captured from this bind, so the request targets
                                    // the user shown in the row when it was bound.
                                    val call = UserInfoApiService.getInstance().callRequest(RequestUtil("UserAttentionCancel").putInt("attentionId", data.uid).buildAuth())
                                    var result: CommonResponse<Any>? = null

                                    result = (mContext as BaseKaiheiActivity).doRequest(call)

                                    ResponseUtil.decryptDataUltra(mContext!!, result, UserEntity::class.java) {
                                        // The refresh event reaches onEvent, which resets page to
                                        // 0 and reloads, so the list reflects the changed follow
                                        // state.
                                        RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_REFRESH_ATTENTION_LIST))
                                    }
                                }
                            }.show()
                }
            } else if (type == TYPE_FANS) {
                attention.setVisibility(View.VISIBLE)
                // For fans, eachOther equal to 0 means the follow is not mutual, so the button
                // offers to follow back; any other value shows mutual status with an unfollow
                // dialog.
                if (data.eachOther.equals(0)) {
                    attention.setText("+关注")
                    attention.setOnClickListener {
                        (mContext as BaseKaiheiActivity).commonScope.launch {
                            val call = UserInfoApiService.getInstance().callRequest(RequestUtil("UserAttention").putInt("attentionId", data.uid).buildAuth())
                            var result: CommonResponse<Any>? = null

                            result = (mContext as BaseKaiheiActivity).doRequest(call)

                            ResponseUtil.decryptDataUltra(mContext!!, result, UserEntity::class.java) {
                                // The same refresh event as for unfollow, so the row changes to
                                // the mutual label after the reload.
                                RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_REFRESH_ATTENTION_LIST))
                            }
                        }
                    }
                } else {
                    attention.setText("互相关注")
                    attention.setOnClickListener {
                        MultiChoiceDialog.Builder(mContext)
                                .setLayoutId(R.layout.common_multi_dialog)
                                .setTitle("您确定要取消关注吗")
                                .setOnCancelListener("取消") {

                                }
                                .setOnEnsureListener("确定") {
                                    (mContext as BaseKaiheiActivity).commonScope.launch {
                                        val call = UserInfoApiService.getInstance().callRequest(RequestUtil("UserAttentionCancel").putInt("attentionId", data.uid).buildAuth())
                                        var result: CommonResponse<Any>? = null

                                        result = (mContext as BaseKaiheiActivity).doRequest(call)

                                        ResponseUtil.decryptDataUltra(mContext!!, result, UserEntity::class.java) {
                                            // After unfollowing a mutual fan the reload shows the
                                            // row again with the follow-back button.
                                            RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_REFRESH_ATTENTION_LIST))
                                        }
                                    }
                                }.show()
                    }
                }
            } else if (type == TYPE_VISITOR) {
                // Visitor rows show the visit time in place of the last login time set above.
                txtTime.setText(data.visitTime)

                // INVISIBLE hides the button but keeps its space, so visitor rows keep the same
                // layout as the other lists.
                attention.setVisibility(View.INVISIBLE)
            }

            // A tap on any row, of any type, opens the person page route with the row's uid.
            holder.itemView.setOnClickListener {
                ARouter.getInstance().build("/chat/person/page").withInt("uid", data.uid).navigation()
            }
        }

    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        // Reacts only to the attention-refresh type: it restarts from page 0, so the next accepted
        // reply replaces mDatas.
        if (baseEvent.type == EventConfig.COMMON_REFRESH_ATTENTION_LIST) {
            page = 0
            getList()
        }
    }
}

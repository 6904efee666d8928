/*
 * Shows the user's block list as a paged, pull-to-refresh list. initData wires the adapter to
 * mDatas and loads the first page. Refresh resets page to 0 and reloads, while load-more requests
 * the current page value. getBlackList sends a UserBlockList request with page and size, and its
 * callback replaces or extends mDatas, advances page and redraws the list. Each row shows avatar,
 * name, gender and age, and a tap opens a person page for that uid.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.android.synthetic.main.common_activity_common_list.*
import kotlinx.coroutines.launch

class ForbiddenListActivity : BaseKaiheiActivity() {

    var mAdapter: BlackAdapter? = null
    /**
     * Number of the next page to request; it only advances inside a handled response and is set
     * back to 0 by refresh.
     */
    var page = 0
    var mDatas = arrayListOf<BlackTotalEntity.SingleBlackEntity>()
    val size = 10


    override fun initData() {
        mAdapter = BlackAdapter(this, mDatas, R.layout.common_item_attention)
        common_activity_refresh_list.setAdapter(mAdapter!!)
        getBlackList()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_common_list
    }

    override fun initView() {
        setTitleText("黑名单")
        common_activity_refresh_list.setOnRefreshListener {
            // The spinner is dismissed after a fixed 1000 ms delay, not when the request finishes.
            it.finishRefresh(1000)
            page = 0
            getBlackList()
        }
        common_activity_refresh_list.setOnLoadmoreListener {
            it.finishLoadmore(1000)
            getBlackList()
        }


    }

    private fun getBlackList() {
        // Captures the page at request time so a late reply can be dropped: if a load-more for
        // page 2 is pending and a refresh sets page to 0, the page-2 reply sees 2 != 0 and is
        // ignored.
        val requestPage = page
        commonScope.launch {
            val call =
                NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(
                        RequestUtil("UserBlockList")
                            .putInt("page", requestPage)
                            .putInt("size", size)
                            .buildAuth()
                    )
            ResponseUtil.decryptDataUltra(
                this@ForbiddenListActivity,
                doRequest(call),
                BlackTotalEntity::class.java
            ) { response ->
                if (requestPage != page) return@decryptDataUltra
                // A page-0 reply replaces the old rows instead of appending to them.
                if (page == 0) {
                    mDatas.clear()
                }
                // Null records add nothing, but page still advances below.
                response.records?.let {
                    mDatas.addAll(it)
                }
                page += 1
                mAdapter?.notifyDataSetChanged()
            }

        }
    }

    class BlackAdapter(
        context: Context,
        list: MutableList<BlackTotalEntity.SingleBlackEntity>,
        layoutId: Int
    ) : com.dratavia.commonlib.recyclerview.BaseAdapter<BlackTotalEntity.SingleBlackEntity>(
        context, list, layoutId
    ) {


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This mDatas belongs to the base adapter, since a nested class cannot reach the
            // activity's field of the same name.
            val data = mDatas[position]
            val img_potrait = getViewById(holder, R.id.img_attention_potrait) as ImageView
            val txt_player_name = getViewById(holder, R.id.txt_player_name) as TextView
            val ll_gender = getViewById(holder, R.id.ll_gender) as LinearLayout
            val img_gender = getViewById(holder, R.id.img_gender) as ImageView
            val txt_age = getViewById(holder, R.id.txt_age) as TextView
            (getViewById(holder, R.id.btn_attention) as TextView).apply {
                visibility = View.GONE
            }
            img_potrait.loadRoundTransForm(mContext, data.avatar, 10)
            txt_player_name.text = data.username
            // Only "1" gets the male icon and blue background; any other value, including null,
            // gets the female style.
            if (data.gender == "1") {
                img_gender.setImageResource(R.drawable.icon_sex_male)
                ll_gender.setBackgroundResource(R.drawable.bg_round_shade_blue)
            } else {
                img_gender.setImageResource(R.drawable.icon_sex_female)
                ll_gender.setBackgroundResource(R.drawable.bg_round_shade_pink)
            }
            txt_age.text = data.age
            holder.itemView.setOnClickListener {
                ARouter.getInstance().build("/chat/person/page").withInt("uid", data.uid)
                    .navigation()
            }

        }
    }

    /**
     * Response body handed to decryptDataUltra; the setters are private, so the list code only
     * reads these fields.
     */
    class BlackTotalEntity : KaiBaseEntity() {

        var records: List<SingleBlackEntity>? = null
            private set

        class SingleBlackEntity : KaiBaseEntity() {
            var uid: Int = 0
                private set
            var username: String? = null
                private set
            var avatar: String? = null
                private set
            var gender: String? = null
                private set
            var age: String? = null
                private set
        }
    }
}

/*
 * Shows one dynamic from the JSON extra at once, or fetches it by id when only the id came, and
 * loads its likes and comments whenever an id is known. The like row and comment list are drawn
 * from mPraiseList and mCommentList through the two adapters. updatePraiseStatus derives the like
 * button's state from mPraiseList. replyTo sets mCurrentTargetId and the input hint together, from
 * a tap on a comment row or on the dynamic's text.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.adapter.MyDynimcAdapter
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.DynamicCommentEntity
import com.allevio.module_common_business.model.DynamicPraiseEntity
import com.allevio.module_common_business.model.PersonDynamicEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.NotNullUtils
import kotlinx.android.synthetic.main.common_activity_dynamic_detail.*
import kotlinx.coroutines.launch

/**
 * 动态详情: one dynamic with its likes and comments. Extras: dynamicId, data (the entry as JSON, so
 * it shows without loading) and position (its row in the list that opened it).
 */
@Route(path = "/news/dynamicDetail")
class PersonDynamicDetailActivity : BaseKaiheiActivity() {
    @Autowired
    @JvmField
    var dynamicId: String? = null
    /**
     * The dynamic's id used for every request: dynamicId when routed with it, otherwise the id
     * inside the data extra. When it is null, nothing is fetched.
     */
    var id: String? = null
    /**
     * Row in the opening list. It stays -1 when no position extra came, which also stops the close
     * event in onDestroy.
     */
    var position = -1
    var isPraise = false
    val mCommentList = arrayListOf<DynamicCommentEntity.SingleDynamicCommentEntity>()
    val mPraiseList = arrayListOf<DynamicPraiseEntity.SingleDynamicPraiseEntity>()
    var mCommentAdapter: DynamicCommentAdapter? = null
    var mPraiseAdapter: PraiseAdapter? = null

    /**
     * Empty comments on the dynamic; otherwise the comment answers the one with this sourceId.
     */
    var mCurrentTargetId = ""

    override fun getLayoutId() = R.layout.common_activity_dynamic_detail

    override fun initView() {
        setTitleText("动态详情")
        // Likers' avatars scroll in one horizontal row, while comments stack vertically.
        rv_praise.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_comment.layoutManager = LinearLayoutManager(this)
        // Touches on the input bar keep the keyboard open.
        ll_input.setOnTouchListener(DynamicDetailTouchBlocker)
        txt_status_praise.setOnClickListener(PraiseClickListener(this))
        txt_send.setOnClickListener(CommentClickListener(this))
        // Tapping the dynamic's text drops any reply target and goes back to commenting on the
        // dynamic itself.
        txt_content.setOnClickListener { replyTo(null) }
    }

    override fun initData() {
        position = intentDelegate.getIntExtra("position", -1)
        // A missing data extra leaves data null, so the detail must then be fetched by id.
        val data = intentDelegate.getStringExtra("data")?.let { GsonUtils.fromJson2(it, PersonDynamicEntity::class.java) }
        // The routed dynamicId takes precedence over the id carried in data.
        id = dynamicId ?: data?.id
        mPraiseAdapter = PraiseAdapter(this, mPraiseList, R.layout.common_item_dynamic_praise)
        mCommentAdapter = DynamicCommentAdapter(this, mCommentList, R.layout.common_item_dynamic_comment)
        rv_praise.adapter = mPraiseAdapter
        rv_comment.adapter = mCommentAdapter
        // With data present the detail request is skipped, but likes and comments are still
        // fetched below whenever id is known.
        if (data != null) {
            loadData(data)
        } else if (id != null) {
            commonScope.launch { PersonDynamicDetailActivityGetUserDetail(this@PersonDynamicDetailActivity, id!!)() }
        }
        if (id != null) {
            getUserDynamicPraiseList()
            getUserDynamicCommentList()
        }
    }

    fun loadData(entity: PersonDynamicEntity) {
        img_potrait.loadCirclePotrait(this, entity.avatar, RequestOptions())
        txt_nickname.text = entity.username
        txt_time.text = entity.createTime
        txt_content.text = entity.content
        txt_address.text = entity.address
        if (NotNullUtils.isListNotNull(entity.picList)) {
            pic_list.visibility = View.VISIBLE
            // A single picture gets one full-width column: 1 picture gives span 1, and 2 or more
            // give 3 per row.
            pic_list.layoutManager = GridLayoutManager(this, if (entity.picList!!.size == 1) 1 else 3)
            pic_list.adapter = MyDynimcAdapter.SubDynamicAdapter(this, entity.picList!!, R.layout.common_dynamic_media)
        } else {
            pic_list.visibility = View.GONE
        }
        // No video URL, whether null or empty, hides the player. Otherwise its thumbnail is loaded
        // from the same URL and the player is set up with an empty title.
        if (TextUtils.isEmpty(entity.video)) {
            jzvd_player.visibility = View.GONE
        } else {
            jzvd_player.visibility = View.VISIBLE
            jzvd_player.thumbImageView.loadNetUrl(this, entity.video)
            jzvd_player.setUp(entity.video, "", 0)
        }
    }

    fun getUserDynamicCommentList() {
        commonScope.launch { PersonDynamicDetailActivityGetUserDynamicCommentList(this@PersonDynamicDetailActivity)() }
    }

    fun getUserDynamicPraiseList() {
        commonScope.launch { PersonDynamicDetailActivityGetUserDynamicPraiseList(this@PersonDynamicDetailActivity)() }
    }

    /**
     * Liked when the signed-in user is among those who liked it.
     */
    fun updatePraiseStatus() {
        isPraise = mPraiseList.any { AppUtil.isSelf(it.userCode) }
        txt_status_praise.text = if (isPraise) "已点赞" else "点赞"
    }

    private fun replyTo(comment: DynamicCommentEntity.SingleDynamicCommentEntity?) {
        // Target and hint are set together here. For example, a comment by A gives the hint "回复 A"
        // and makes its sourceId the target.
        mCurrentTargetId = comment?.sourceId ?: ""
        edit_comment.hint = if (comment == null) "评论" else "回复 ${comment.sourceUserName}"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a dynamic list passes dynamicId; it reloads the row at position.
        if (dynamicId != null && position >= 0) {
            val event = BaseEvent.withType(EventConfig.COMMON_CLOSE_DYNAMIC_DETAIL)
            event.params = hashMapOf<String, Any>("position" to position)
            RxBusHelper.post(event)
        }
    }

    /**
     * Nested rather than inner: it only shows each liker's avatar and needs nothing from the
     * activity.
     */
    class PraiseAdapter(context: Context, list: List<DynamicPraiseEntity.SingleDynamicPraiseEntity>, layout: Int) :
        BaseAdapter<DynamicPraiseEntity.SingleDynamicPraiseEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            getViewById<ImageView>(holder, R.id.img_potrait).loadCirclePotrait(mContext, mDatas[position].userHeaderPic, RequestOptions())
        }
    }

    /**
     * A tap on someone else's comment answers it; one's own comments take no tap.
     */
    inner class DynamicCommentAdapter(context: Context, list: List<DynamicCommentEntity.SingleDynamicCommentEntity>, layout: Int) :
        BaseAdapter<DynamicCommentEntity.SingleDynamicCommentEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = mDatas[position]
            getViewById<ImageView>(holder, R.id.img_potrait).loadCirclePotrait(mContext, item.sourceUserHeaderPic, RequestOptions())
            // An empty targetUserName means a comment on the dynamic, shown as the author's name
            // alone; otherwise the row reads, for example, "A 回复 B".
            getViewById<TextView>(holder, R.id.txt_nickname).text =
                if (TextUtils.isEmpty(item.targetUserName)) item.sourceUserName else "${item.sourceUserName} 回复 ${item.targetUserName}"
            getViewById<TextView>(holder, R.id.txt_content).text = item.content
            getViewById<TextView>(holder, R.id.txt_time).text = item.createTime
            // The listener is replaced on every bind because rows are recycled. A row reused for
            // the user's own comment must lose the reply listener it had before, so
            // NoOpClickListener is set rather than nothing. DynamicCommentAdapter is inner so that
            // this lambda can reach replyTo.
            holder.itemView.setOnClickListener(
                if (AppUtil.isSelf(item.sourceUserCode)) NoOpClickListener else View.OnClickListener { replyTo(item) })
        }
    }
}

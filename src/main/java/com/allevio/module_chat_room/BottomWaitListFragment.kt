/*
 * Shows a bottom sheet listing the users in a wait queue, passed in as a JSON string. newInstance
 * stores that string in the fragment arguments under LIST. onFirstView later reads it back, parses
 * it into UserEntity items, sets the title with the item count and binds the rows through
 * WaitListAdapter. The cancel control posts the CHAT_QUIT_WAIT event on RxBusHelper and then
 * closes the sheet.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BaseBottomFragment
import com.allevio.module_common_business.model.UserEntity

class BottomWaitListFragment : BaseBottomFragment() {

    var mAdapter: WaitListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.chat_dialog_waitlist
    }

    override fun initView(mainView: View?) {

    }

    override fun onFirstView() {
        val listStr =arguments?.getString(LIST)
        val list = GsonUtils.fromJsonArray(listStr, UserEntity::class.java)

        val rlWaitList = getViewById<RecyclerView>(R.id.rl_wait)
        val txtWaitTitle = getViewById<TextView>(R.id.txt_current_list)
        // The count comes from the parsed list, so a queue of three users shows 3 in the
        // parentheses.
        txtWaitTitle?.text = "当前队列 (" + list.size + "）"
        // The adapter is built only when mContext is non-null; otherwise mAdapter stays null and
        // the RecyclerView gets no adapter.
        mAdapter = mContext?.let { WaitListAdapter(it, list, R.layout.chat_item_wait_list) }
        mAdapter?.let { adapter ->
            rlWaitList?.adapter = adapter
            adapter.notifyDataSetChanged()
        }

        getViewById<TextView>(R.id.txt_cancle_list)?.setOnClickListener {
            // The event is posted before dismiss, so subscribers receive it even though the sheet
            // is closing.
            RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_QUIT_WAIT))
            this.dismiss()
        }

    }

    class WaitListAdapter(context: Context, list: List<UserEntity>, layout: Int) :
            BaseAdapter<UserEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val data = mDatas[position]
            val txtPosition = getViewById<TextView>(holder,R.id.txt_position)
            val imgPotraitList = getViewById<ImageView>(holder,R.id.img_list_potrait)
            val txtUserName = getViewById<TextView>(holder,R.id.txt_user_name)
            imgPotraitList.loadCirclePotrait(mContext,data.userHeaderPic,RequestOptions())
            txtUserName.text = data.userName
            // Adapter positions start at zero, so the first row shows 1.
            txtPosition.text = (position + 1).toString()
        }
    }

    companion object {

        val LIST = "list"

        /**
         * The string must be a JSON array of UserEntity objects, since onFirstView parses it that
         * way.
         */
        fun newInstance(list: String): BottomWaitListFragment {
            val args = Bundle()
            args.putString(LIST, list)
            val fragment = BottomWaitListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

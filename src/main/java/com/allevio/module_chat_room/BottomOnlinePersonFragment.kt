/*
 * Lists the users currently online in a bottom sheet. The single argument is a JSON object string;
 * onFirstView parses it into a map and turns each value into a UserEntity through GsonUtils. Those
 * entities are added to mDatas, which is the list the adapter was built with. The count label is
 * set from the map size, and notifyDataSetChanged is called last so the rows that were added after
 * the adapter was attached get drawn.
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
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.fragment.BaseBottomFragment
import com.allevio.module_common_business.model.UserEntity

class BottomOnlinePersonFragment : BaseBottomFragment() {
    companion object {
        var DATA: String = "data"
            private set
        fun newInstance(data: String): BottomOnlinePersonFragment {
            val fragment = BottomOnlinePersonFragment()
            val bundle = Bundle()
            bundle.putString(DATA, data)
            fragment.arguments = bundle
            return fragment
        }

        init {
            DATA = "data"
        }
    }

    var mAdapter: BottomOnlinePersonAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.chat_dialog_online_person
    }

    override fun initView(mainView: View?) {
    }

    /**
     * Filled only in onFirstView, after the adapter has already received this list.
     */
    val mDatas = ArrayList<UserEntity>()


    override fun onFirstView() {
        var dataStr = arguments?.getString(DATA)
        // Only the map values are used; the keys are ignored.
        var data = GsonUtils.fromJson2(dataStr, HashMap::class.java)
        // mAdapter stays null when mContext is null; the ?. call at the end then refreshes
        // nothing.
        mAdapter = mContext?.let { BottomOnlinePersonAdapter(it, mDatas, R.layout.chat_item_online_person) }
        val rvPerson = view!!.findViewById<RecyclerView>(R.id.rl_person)
        rvPerson.adapter = mAdapter
        data.entries.forEach {
            var fomartItem = GsonUtils.fromJson(it.value, UserEntity::class.java)
            mDatas.add(fomartItem)
        }
        val txtOnlineCount = view!!.findViewById<TextView>(R.id.txt_online_count)
        // The count is the number of map entries, which equals the number of rows added; three
        // entries make the label end in "3".
        txtOnlineCount.text = "在线人数" + data.size.toString()
        mAdapter?.notifyDataSetChanged()
    }


    /**
     * The adapter renders each row from the entity at its position, with a 1-based index shown
     * next to it.
     */
    class BottomOnlinePersonAdapter(context: Context, list: List<UserEntity>, layout: Int) :
        BaseAdapter<UserEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            // This mDatas is the adapter's own list field from BaseAdapter, not the fragment's
            // property of the same name.
            val data = mDatas[position]
            val txtIndex = getViewById(holder, R.id.txt_index) as TextView
            val imgPotrait = getViewById(holder, R.id.img_potrait) as ImageView
            val txtNickName = getViewById(holder, R.id.txt_nickname) as TextView
            // The position shifts to 1-based for display, so row 0 shows "1".
            txtIndex.text = (position + 1).toString()
            txtNickName.text = data.userName
            imgPotrait.loadCirclePotrait(mContext, data.userHeaderPic, RequestOptions())
        }
    }
}

/*
 * Shows the user's dress-up items of one type in a three-column grid and lets the user pick or
 * toggle them. The type is given through setType before the fragment is shown, read back from
 * arguments in initData, and sent with every list request. Each resume reloads the list into
 * mData, the list handed to the adapter. The own-item and current-item clicks send a status update
 * and reload on a true response, while the all-items click only changes the used flags locally.
 */
package com.allevio.module_common_business.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.adapter.PersonalStyleAllAdapter
import com.allevio.module_common_business.model.CommonBooleanEntity
import com.allevio.module_common_business.model.DressUpEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.android.synthetic.main.common_fragment_personal_style_all.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonalStyleAllFragment : BaseKaiheiFragment() {

    private var type = 0

    fun setType(type: Int): PersonalStyleAllFragment {
        // The type is kept in the arguments bundle as well, so initData can restore it after the
        // framework recreates the fragment.
        this.type = type
        (arguments ?: Bundle().also { arguments = it }).putInt("type", type)
        // Returns this so that a call like newInstance().setType(2) can be chained.
        return this
    }

    companion object {
        fun newInstance(): PersonalStyleAllFragment{
            val fragment = PersonalStyleAllFragment()

            return fragment
        }
    }

    override fun onFirstView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_personal_style_all
    }

    override fun initView(view: View?) {
        m_recycler_view.layoutManager = GridLayoutManager(mActivityCtx, 3)
    }

    override fun initData() {
        // If there is no "type" key, the field keeps its current value, so a fragment built
        // without setType stays at 0.
        arguments?.let { type = it.getInt("type", type) }
        mAdapter = PersonalStyleAllAdapter(mActivityCtx, mData, type, object : PersonalStyleAllAdapter.OnItemClickListener {
            override fun onAllModuleItemClick(view: View, position: Int) {
                // Afterwards exactly one item is marked used. For example, clicking position 2 in
                // a list of five sets index 2 to 1 and the other four to 0, and nothing is sent to
                // the server.
                for (i in 0 until mData.size) {
                    if (i == position) {
                        mData[i].isUsed = 1
                    } else {
                        mData[i].isUsed = 0
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
            override fun onOwnModuleItemClick(view: View, position: Int) {
                val data = mData[position]
                val dressUpId = data.dressUpId
                val isUsed = data.isUsed
                // Items with a null id or a null status are skipped, and no request is made for
                // them.
                if (dressUpId != null && isUsed != null) {
                    // Toggle: an unused item gets status 1, a used one status 0
                    updateDressUp(dressUpId, if (isUsed.compareTo(0) == 0) 1 else 0)
                }
            }
            override fun onCurrentModuleItemClick(view: View, position: Int) {
                val data = mData[position]
                val dressUpId = data.dressUpId
                val isUsed = data.isUsed
                // Same toggle as the own-item click: status 0 sends 1, and any other status sends
                // 0.
                if (dressUpId != null && isUsed != null) {
                    updateDressUp(dressUpId, if (isUsed.compareTo(0) == 0) 1 else 0)
                }
            }
        })
        m_recycler_view.adapter = mAdapter
    }
    /**
     * This must be assigned in initData before a response from loadData reaches its callback, or
     * the lateinit access throws.
     */
    lateinit var mAdapter: PersonalStyleAllAdapter

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, so returning to this screen shows the server's
        // current state.
        loadData()
    }

    private val mData = ArrayList<DressUpEntity.SingleDressUpEntity>()
    fun loadData() {
        commonScope.launch{
            // Only the first page of up to 100 items is requested, so items beyond that are never
            // shown.
            val call = UserInfoApiService.getInstance().callRequest(
                RequestUtil("DressUpList")
                    .putInt("type", type)
                    .putInt("page", 0)
                    .putInt("size", 100)
                    .buildAuth())
            // A failed request leaves a null result, which is still handed on
            val result = try {
                withContext(Dispatchers.IO){
                    // execute() blocks, so it runs on the IO dispatcher to keep it off the main
                    // thread.
                    call.execute().body()
                }
            }catch (e: Exception){
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(mActivityCtx, result, DressUpEntity::class.java) { response ->
                val record = response.record
                // A null record leaves the shown list unchanged, while an empty record clears it.
                if (record != null) {
                    mData.clear()
                    mData.addAll(record)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    fun updateDressUp(dressUpId: String, status: Int){
        commonScope.launch {
            val call = UserInfoApiService.getInstance().callRequest(
                RequestUtil("UserDressUpUpdate")
                    .putString("dressUpId", dressUpId)
                    .putInt("status", status)
                    .buildAuth())
            val result = try {
                withContext(Dispatchers.IO){
                    call.execute().body()
                }
            }catch (e: Exception){
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(mActivityCtx, result, CommonBooleanEntity::class.java) { response ->
                if(response.data){
                    // On success the whole list is fetched again instead of patching one item, so
                    // the used flags match the server.
                    loadData()
                }else{
                    // A false response only shows a failure toast, and the list is left as it was.
                    ToastManager.getInstance(mActivityCtx).showToast("使用失败")
                }
            }
        }
    }
}

/*
 * Shows the user's list of dynamic posts and lets them delete one after a confirmation dialog.
 * initData builds the adapter over mDatas, wires item taps to the dialog, loads the list with
 * getDynamic and then attaches the adapter to refresh_skill. Both the list load and the delete
 * send an authenticated request on the IO dispatcher inside commonScope, turn any exception into a
 * null result and pass that result to ResponseUtil.decryptDataUltra. The delete's callback calls
 * getDynamic again to reload the list.
 */
package com.allevio.module_common_business.fragment

import android.os.Bundle
import android.view.View
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.adapter.MyDynimcAdapter
import com.allevio.module_common_business.model.PersonDynamicEntity
import com.allevio.module_common_business.model.UserDynamicRecord
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.KaiHeiDialog
import com.allevio.module_common_business.widget.RefreshListView
import kotlinx.android.synthetic.main.fragment_person_dynamic.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyDynamicFragment :BaseKaiheiFragment()  {
    /**
     * Backing list handed to the adapter; getDynamic changes it in place (clear, then addAll) and
     * never reassigns it.
     */
    var mDatas = ArrayList<PersonDynamicEntity>()
    /**
     * Must be created in initData before getDynamic runs, since getDynamic's callback calls
     * notifyDataSetChanged on it.
     */
    lateinit var mAdapter: MyDynimcAdapter
    override fun onFirstView() {
    }

    companion object{
        val UID: String = "uid"

            /**
             * Stores uid in the fragment arguments under the UID key; putSerializable accepts it
             * because a Kotlin Int is boxed to a Serializable Integer.
             */
            fun newInstance(uid: Int): MyDynamicFragment {
                val fragment = MyDynamicFragment()
                val args = Bundle()
                args.putSerializable(UID,uid)
                fragment.arguments = args
                return fragment
            }
    }
    override fun initData() {
        // Pull-to-refresh is turned off, so the list reloads only when initData runs and after a
        // deletion.
        refresh_skill.setEnableRefresh(false)
        mAdapter = MyDynimcAdapter(
            mActivityCtx,
            mDatas,
            R.layout.item_person_dynamic
        )
        mAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onLongClick(type: Int, position: Int) {

            }

            override fun onItemClick(type: Int, position: Int) {
                // The id is looked up by position when the item is tapped, before the dialog
                // opens, and the ensure listener uses that value.
                val dynamicId = mDatas?.get(position)?.id
                KaiHeiDialog.Builder(mActivityCtx)
                    .setLayoutId(R.layout.common_pwd_tips_dialog)
                    .setTitle("确定要删除该条动态吗？")
                    .setOnEnsureListener("确定", object : KaiHeiDialog.OnEnsureListener {
                        override fun onEnsure() {

                                commonScope.launch {
                                    val call = UserInfoApiService.getInstance().callRequest(RequestUtil("UserDynamicDel").putString("dynamicId",dynamicId.toString()).buildAuth())
                                    // Any exception from the request is logged and becomes a null
                                    // result, so the coroutine does not fail with it.
                                    val result = try {
                                        withContext(Dispatchers.IO){
                                            call.doRequest()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        LogUtil.e("Exception", "Exception Caught: ${e.message}")
                                        null
                                    }
                                    // The response is parsed as UserDynamicRecord, the same type
                                    // the list request uses, and its callback reloads the list.
                                    ResponseUtil.decryptDataUltra(mActivityCtx,result,
                                        UserDynamicRecord::class.java) {
                                       getDynamic()
                                    }
                                }
                        }
                    })
                    .show()

            }
        })
        // The request runs in a coroutine, so the adapter is attached on the next line before the
        // loaded data arrives.
        getDynamic()
        refresh_skill.setAdapter(mAdapter)
    }
    internal fun getDynamic(){
        // When the user is not logged in, no request is sent and the list stays as it is.
        if (UserInfoHelper.isLogin()) {
            commonScope.launch {
                val call = UserInfoApiService.getInstance().callRequest(RequestUtil("UserDynamicList").buildAuth())
                val result = try {
                    withContext(Dispatchers.IO){
                        call.doRequest()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: ${e.message}")
                    null
                }
                ResponseUtil.decryptDataUltra(mActivityCtx,result,
                    UserDynamicRecord::class.java) {
                    // If records is null, the old entries are kept, but the adapter is still
                    // notified.
                    if (it.records !=null){
                        mDatas.clear()
                        mDatas.addAll(it.records!!)
                    }

                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_person_dynamic
    }

    override fun initView(view: View?) {
    }
}

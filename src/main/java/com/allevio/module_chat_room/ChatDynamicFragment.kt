/*
 * Shows a paged list of dynamic posts, either one user's or the public square, inside a
 * RefreshListView, and lets the user delete an entry. getDynamic requests the page held in the
 * page field with an authenticated call awaited on the IO dispatcher, then in the
 * ResponseUtil.decryptDataUltra callback appends the records (clearing first when page is 0) and
 * advances page. Load-more calls getDynamic again, and a confirmed delete resets page to 0 and
 * reloads from the start. A detail-closed event refetches only the page holding one list position
 * and swaps in that single record. mDatas is the one list shared by the adapter and all three
 * paths.
 */
package com.allevio.module_chat_room

import android.os.Bundle
import android.view.View
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.adapter.MyDynimcAdapter
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.PersonDynamicEntity
import com.allevio.module_common_business.model.UserDynamicRecord
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.KaiHeiDialog
import com.allevio.module_common_business.widget.RefreshListView
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatDynamicFragment : BaseKaiheiFragment() {
    lateinit var mAdapter: MyDynimcAdapter
    /**
     * The adapter is built over this same list instance and it is only mutated in place, so
     * notifyDataSetChanged shows each change.
     */
    var mDatas = ArrayList<PersonDynamicEntity>()
    var uid = 0
    /**
     * Index of the next page to request; 0 means the list is rebuilt from the first page.
     */
    var page = 0
    val size = 10

    override fun onFirstView() {
        getDynamic()

    }

    override fun initData() {
        mAdapter = MyDynimcAdapter(mActivityCtx, mDatas, R.layout.item_person_dynamic)
        // Reads the Int stored under UID by newInstance; the !! throws if the fragment has no
        // arguments bundle.
        uid = arguments?.getInt(UID)!!
        view!!.findViewById<RefreshListView>(R.id.refresh_skill).setEnableRefresh(false)
        view!!.findViewById<RefreshListView>(R.id.refresh_skill).setAdapter(mAdapter)
        mAdapter.mOnCommonItemClickListener = object : BaseAdapter.OnCommonItemClickListener {
            override fun onLongClick(id: Int, position: Int) {
            }

            override fun onItemClick(id: Int, position: Int) {
                when (id) {
                    R.id.txt_del -> {
                        // The id is read at click time, so the delete targets the tapped entry
                        // even if the list changes before the dialog is confirmed.
                        val dynamicId = mDatas[position].id
                        KaiHeiDialog.Builder(mActivityCtx)
                                .setLayoutId(com.allevio.module_common_business.R.layout.dialog_title_content)
                                .setTitle("确定要删除该条动态吗？")
                                .setOnEnsureListener("确定") {
                                    commonScope.launch {
                                        val callRequest = UserInfoApiService.getInstance().callRequest(
                                                RequestUtil("UserDynamicDel")
                                                        .putString("dynamicId", dynamicId.toString())
                                                        .buildAuth()
                                        )
                                        val body = try {
                                            withContext(Dispatchers.IO) {
                                                // A failed or throwing call is turned into a null
                                                // body, which is still handed to decryptDataUltra
                                                // below.
                                                async { callRequest.await() }.await()
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            LogUtil.e("Exception", "Exception Caught: " + e.message)
                                            null
                                        }
                                        ResponseUtil.decryptDataUltra(mActivityCtx, body, UserDynamicRecord::class.java) {
                                            ToastManager.getInstance(mActivityCtx).showToast("删除成功")
                                            // Resetting to 0 makes getDynamic clear mDatas before
                                            // refilling, so the list restarts from the first page.
                                            page = 0
                                            getDynamic()
                                        }
                                    }
                                }
                                .show()

                    }
                }
            }

        }
    }

    fun getDynamic() {
        // Snapshot of the page this request is for, checked again when the response arrives.
        val requestPage = page
        commonScope.launch {
            val requestParams: RequestUtil
            // SQUARE selects the square endpoint; for the user list, a uid of 0 sends no uid
            // parameter.
            if (uid == SQUARE) {
                requestParams = RequestUtil("DynamicSquare")
                        .putInt("page", requestPage)
                        .putInt("size", size)
            } else {
                requestParams = RequestUtil("UserDynamicList")
                        .putInt("page", requestPage)
                        .putInt("size", size)
                if (uid != 0) {
                    requestParams.putInt("uid", uid)
                }
            }
            val call = UserInfoApiService.getInstance().callRequest(
                    requestParams
                            .buildAuth()
            )
            val body = try {
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(mActivityCtx, body, UserDynamicRecord::class.java) {
                // Drops stale results: if a delete reset page to 0 while a request for page 3 was
                // in flight, requestPage 3 no longer equals page 0 and that response is ignored.
                if (requestPage != page) return@decryptDataUltra
                if (page == 0) {
                    mDatas.clear()
                }
                val records = it.records
                records?.let {
                    // The empty view is shown only when the first page comes back with no records.
                    view!!.findViewById<RefreshListView>(R.id.refresh_skill).controlContentEmpty(page == 0 && it.isEmpty())
                    mDatas.addAll(it)
                }
                // page advances whenever the callback runs, even when records is null.
                page++
                mAdapter.notifyDataSetChanged()


            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_person_skill
    }


    override fun initView(rootView: View?) {
        view!!.findViewById<RefreshListView>(R.id.refresh_skill).setOnLoadmoreListener(OnLoadmoreListener {
            // Ends the load-more indicator after 1000 ms regardless of when or whether the request
            // finishes.
            it.finishLoadmore(1000)
            getDynamic()
        })
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            EventConfig.COMMON_CLOSE_DYNAMIC_DETAIL -> {
                // The cast throws if the event has no position or it is not an Int.
                val position = baseEvent.params["position"] as Int
                partRefresh(position)
            }
        }
    }

    private fun partRefresh(position: Int) {
        // This local page shadows the field, so the paging state is untouched; for position 23 and
        // size 10 it gives page 2 and column 3, the fourth record of the third page.
        var page = position / size
        val column = position % size
        commonScope.launch {
            val requestParams: RequestUtil
            if (uid == SQUARE) {
                requestParams = RequestUtil("DynamicSquare")
                        .putInt("page", page)
                        .putInt("size", size)
            } else {
                requestParams = RequestUtil("UserDynamicList")
                        .putInt("page", page)
                        .putInt("size", size)
                if (uid != 0) {
                    requestParams.putInt("uid", uid)
                }
            }
            val call = UserInfoApiService.getInstance().callRequest(
                    requestParams
                            .buildAuth()
            )
            val body = try {
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(mActivityCtx, body, UserDynamicRecord::class.java) {
                val records = it.records
                records?.let {
                    // Replaces the entry at position with the record at the same offset in the
                    // refetched page, relying on that page matching the indexes the list was built
                    // from.
                    mDatas[position] = it[column]
                    mAdapter.notifyDataSetChanged()
                }

            }
        }
    }

    companion object {
        /**
         * Bundle key shared by newInstance and initData.
         */
        val UID = "uid"
        // uid value that loads the public dynamic square instead of a user's list
        val SQUARE = 2333

        fun newInstance(uid: Int): ChatDynamicFragment {
            val args = Bundle()
            // The Int is stored boxed as a Serializable under UID, and initData reads it back with
            // getInt.
            args.putSerializable(UID, uid)
            val fragment = ChatDynamicFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

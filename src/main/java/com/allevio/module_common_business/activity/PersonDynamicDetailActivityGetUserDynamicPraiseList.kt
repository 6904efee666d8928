/*
 * Loads the users who praised the activity's current dynamic, refills activity.mPraiseList,
 * toggles the ll_zan section and then asks the activity to refresh its praise status. The request
 * and error handling follow the comment-list loader: the call runs on Dispatchers.IO, and any
 * exception is turned into a null response before decoding.
 */
package com.allevio.module_common_business.activity

import android.view.View
import android.widget.LinearLayout

import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.DynamicPraiseEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PersonDynamicDetailActivityGetUserDynamicPraiseList(
    private val activity: PersonDynamicDetailActivity
) {
    suspend operator fun invoke() {
        // A null activity.id fails here with a NullPointerException, before the network is
        // touched.
        val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
            .callRequest(
                RequestUtil("UserDynamicPraiseList")
                    .putString("dynamicId", activity.id!!)
                    .buildAuth()
            )
        val response = try {
            withContext(Dispatchers.IO) { call.execute().body() }
        } catch (ex: Exception) {
            ex.printStackTrace()
            LogUtil.e("Exception", "Exception Caught: " + ex.message)
            null
        }
        ResponseUtil.decryptDataUltra(
            activity,
            response,
            DynamicPraiseEntity::class.java
        ) { entity ->
            if (entity.data == null) {
                activity.findViewById<LinearLayout>(R.id.ll_zan).visibility = View.GONE
            }
            // With null data the section is already hidden, and this returns before clearing
            // mPraiseList or calling updatePraiseStatus, so stale entries stay in the list.
            val praiseList = entity.data ?: return@decryptDataUltra
            activity.mPraiseList.clear()
            // For example, 3 praises make ll_zan visible, replace the list and notify the adapter,
            // while an empty list is cleared and hidden.
            if (praiseList.size > 0) {
                activity.findViewById<LinearLayout>(R.id.ll_zan).visibility = View.VISIBLE
                activity.mPraiseList.addAll(praiseList)
                activity.mPraiseAdapter?.notifyDataSetChanged()
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_zan).visibility = View.GONE
            }
            // This runs after the list is refilled or emptied, so updatePraiseStatus sees the new
            // mPraiseList contents.
            activity.updatePraiseStatus()
        }
    }
}

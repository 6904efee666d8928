/*
 * Loads the comment list of the activity's current dynamic and refreshes its comment section. It
 * uses the same request pattern as the detail fetch, keyed by activity.id, with the blocking call
 * moved to Dispatchers.IO. The decoded callback replaces the contents of activity.mCommentList in
 * place and notifies mCommentAdapter, so that adapter must be backed by this same list instance.
 * Inside the callback, ll_comment ends up visible only when the server returned at least one
 * comment.
 */
package com.allevio.module_common_business.activity

import android.view.View
import android.widget.LinearLayout

import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.DynamicCommentEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PersonDynamicDetailActivityGetUserDynamicCommentList(
    private val activity: PersonDynamicDetailActivity
) {
    suspend operator fun invoke() {
        // activity.id!! throws before any request is built if the activity has no id yet.
        val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
            .callRequest(
                RequestUtil("UserDynamicCommentList")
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
        ResponseUtil.decryptDataUltra(activity, response, DynamicCommentEntity::class.java) { entity ->
            if (entity.data != null) {
                val groupComments = entity.data ?: return@decryptDataUltra
                // The clear happens only on this branch, so a null data field hides the section
                // but leaves the earlier comments in mCommentList.
                activity.mCommentList.clear()
                // The section is hidden first and shown again below only for a non-empty list. For
                // example, 0 comments leave it GONE, and 4 comments make it VISIBLE with 4 rows.
                activity.findViewById<LinearLayout>(R.id.ll_comment).visibility = View.GONE
                if (groupComments.size > 0) {
                    activity.findViewById<LinearLayout>(R.id.ll_comment).visibility = View.VISIBLE
                    activity.mCommentList.addAll(groupComments)
                    // If the adapter is not set, the list is still refilled, but nothing is
                    // redrawn.
                    activity.mCommentAdapter?.notifyDataSetChanged()
                } else {
                    activity.findViewById<LinearLayout>(R.id.ll_comment).visibility = View.GONE
                }
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_comment).visibility = View.GONE
            }
        }
    }
}

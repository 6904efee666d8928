/*
 * Toggles the current user's like on the shown dynamic. The activity's isPraise flag selects the
 * cancel or praise endpoint, and the signed request runs on the IO dispatcher inside commonScope.
 * After a non-null response the listener flips isPraise, updates the praise label and reloads the
 * praise list.
 */
package com.allevio.module_common_business.activity

import android.view.View
import android.widget.TextView
import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.utils.RequestUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 动态详情页 — 点赞按钮点击监听。
 * 切换点赞/取消点赞 → 刷新点赞列表。
 */
internal class PraiseClickListener(private val activity: PersonDynamicDetailActivity) : View.OnClickListener {
    override fun onClick(it: View?) {
        // The endpoint follows the current state: if isPraise is true, the cancel call is sent; if
        // false, the praise call is sent.
        val api = if (activity.isPraise) "UserDynamicPraiseCancel" else "UserDynamicPraise"
        // Without a dynamic id the click is silently ignored.
        if (activity.id != null) {
            activity.commonScope.launch {
                val userInfoApiService = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                val callRequest = userInfoApiService.callRequest(
                    RequestUtil(api)
                        .putString("dynamicId", activity.id!!)
                        .buildAuth()
                )
                val result: CommonResponse<Any>? = try {
                    // The blocking call runs off the main thread. An exception leaves result null,
                    // which skips every UI change below.
                    withContext(Dispatchers.IO) { callRequest.execute().body() }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: ${exception.message}")
                    null
                }

                if (result != null) {
                    // The flag and label change only after a non-null response, so a failed call
                    // leaves both as they were.
                    activity.isPraise = !activity.isPraise
                    activity.findViewById<TextView>(R.id.txt_status_praise).text =
                        if (activity.isPraise) "已点赞" else "点赞"
                    // The praise list is reloaded so it shows the new like state.
                    activity.getUserDynamicPraiseList()
                }
            }
        }
    }
}

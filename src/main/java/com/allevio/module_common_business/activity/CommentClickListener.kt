/*
 * Posts a comment on the dynamic shown by PersonDynamicDetailActivity when the submit button is
 * clicked. The listener reads the comment field and shows a toast if it is empty. Otherwise it
 * launches a coroutine on the activity's commonScope that builds an authenticated request and runs
 * it on the IO dispatcher. Exceptions are logged and treated as no result. A non-null body clears
 * the field, reloads the comment list and hides the keyboard.
 */
package com.allevio.module_common_business.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.utils.RequestUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 动态详情页 — 评论提交按钮点击监听。
 * 校验输入 → 发送评论 → 清空输入框、刷新评论列表并收起键盘。
 */
internal class CommentClickListener(private val activity: PersonDynamicDetailActivity) : View.OnClickListener {
    override fun onClick(it: View?) {
        val comment = activity.findViewById<EditText>(R.id.edit_comment).text.toString()
        // Only zero-length text is rejected, so a comment made only of spaces is still sent.
        if (TextUtils.isEmpty(comment)) {
            ToastManager.getInstance(activity).showToast("请输入评论内容")
        } else {
            activity.commonScope.launch {
                // The activity's id must be set before a click, because the !! throws inside the
                // coroutine if it is null.
                val requestUtil = RequestUtil("UserDynamicComment")
                    .putString("dynamicId", activity.id!!)
                    .putString("content", comment)
                // An empty or null mCurrentTargetId sends commentType 1 with no targetId.
                // Otherwise commentType 2 is sent with that targetId.
                if (TextUtils.isEmpty(activity.mCurrentTargetId)) {
                    requestUtil.putString("commentType", "1")
                } else {
                    requestUtil.putString("commentType", "2")
                    requestUtil.putString("targetId", activity.mCurrentTargetId)
                }
                val userInfoApiService = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                val callRequest = userInfoApiService.callRequest(requestUtil.buildAuth())
                val result: CommonResponse<Any>? = try {
                    // The blocking execute() is moved off the main thread, and the UI updates
                    // below resume on the scope's own context.
                    withContext(Dispatchers.IO) { callRequest.execute().body() }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: ${exception.message}")
                    null
                }
                // Any non-null body counts as success, since its contents are never checked.
                if (result != null) {
                    activity.findViewById<EditText>(R.id.edit_comment).setText("")
                    activity.getUserDynamicCommentList()
                    activity.hideKeyboard()
                }
            }
        }
    }
}

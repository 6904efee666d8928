/*
 * Loads the member list for activity.rid and rebuilds the activity's user-level map from it. The
 * request runs on the IO dispatcher. Any exception becomes a null result, which still goes to
 * ResponseUtil.decryptDataUltra. The callback acts only when decoded records are non-null: it
 * clears and refills the map, updates the online label and triggers the IM login once.
 */
package com.allevio.module_chat_room.chatroom

import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_chat_room.model.TotalUserListEntity
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.Extended.await

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * 拉取当前在线用户列表 Use Case
 *
 * 负责调用 API 获取当前聊天室在线用户列表，
 * 填充 mUserLevelMap 并更新在线人数显示。
 */
internal class CurrentUserListLoader(
    private val activity: BaseChatActivity
) {
    /**
     * 执行拉取用户列表
     * 在 IO 调度器上请求，请求失败时以 null 结果继续解析
     */
    suspend fun load() {
        val call = NetworkManager.getInstance()
            .create(UserInfoApiService::class.java)
            .callRequest(
                RequestUtil("GetMemberList")
                    .putInt("roomId", activity.rid)
                    .buildAuth()
            )

        // Catching here keeps load from throwing, so a failed request is passed on as null and the
        // decrypt step still runs.
        val result = try {
            withContext(Dispatchers.IO) {
                async {
                    call.await()
                }.await()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("Exception","Exception Caught: ${e.message}")
            null
        }

        ResponseUtil.decryptDataUltra(
            activity,
            result,
            TotalUserListEntity::class.java
        ) { response ->
            response.records?.let { users ->
                activity.mUserLevelMap.clear()
                for (info in users) {
                    activity.addUserLevelEntity(info)
                }
                // The count comes from the map size after refilling, not from the records list.
                activity.txtRoomNum?.text = "在线：" + activity.mUserLevelMap.size
                if (activity.doLoginFirst) {
                    activity.loginIm()
                }
                // Cleared after the check, so loginIm runs only on the first load that returns
                // records; later loads just refresh the list.
                activity.doLoginFirst = false
            }
        }
    }
}

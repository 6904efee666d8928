/*
 * Decrypts encrypted server payloads into entities and routes each response to one of three
 * outcomes: a success callback, a logout plus an RxBus COMMON_LOGOUT event for ERR403, or a toast
 * with the server message. decryptDataUltra and decryptListData first check the outer respCode,
 * then decrypt data and check the inner code, so ERR403 is handled at either level. The private
 * decrypt step chooses its key from the current login state and logs the decrypted JSON before
 * returning it.
 */
package com.allevio.module_common_business.utils

import android.content.Context

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.utils.tool.AESTool

import org.json.JSONObject

class ResponseUtil {

    companion object {

        /**
         * 解析200的数据（非常规数据）
         */
        fun <T> decryptData(data: String, clazz: Class<T>) : T {
            //数据解析成解密后的数据
            val realData = decrypt(data)
            //解析成实体
            return GsonUtils.fromJson2(realData, clazz)
        }

        /**
         * 解析200的数据（单一数据）
         */
        fun <T : KaiBaseEntity> decryptDataUltra(context: Context, response: CommonResponse<*>?, clazz: Class<T>, result: (T) -> kotlin.Unit) {
            // Any exception from decryption, parsing or the result lambda itself is printed and
            // swallowed, so the caller sees no callback at all.
            try {
                if (response?.respCode == "200") {
                    // response is non-null here because respCode matched; data is stringified
                    // first, so a null data field becomes the text "null" before decryption.
                    val realData = decrypt(response?.data.toString())
                    //解析成实体
                    val fomatData: T = GsonUtils.fromJson2<T>(realData, clazz)

                    // Only the inner code 000000 counts as success and reaches result; any other
                    // inner code shows the entity's msg.
                    if (fomatData.code == "000000") {
                        result.invoke(fomatData)
                    } else if (fomatData.code == "ERR403") {
                        UserInfoHelper.logout()
                        RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGOUT))
                    } else {
                        ToastManager.getInstance(context.applicationContext).showToast(fomatData.msg)
                    }
                } else if (response?.respCode ?: "" == "ERR403") {
                    UserInfoHelper.logout()
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGOUT))
                } else {
                    response?.let { ToastManager.getInstance(context.applicationContext).showToast(it.respMsg) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same two-level check as decryptDataUltra, but the decrypted text is read as a JSON
         * object whose data field is parsed as a list of clazz; there is no try block here, so
         * parse errors reach the caller.
         */
        fun <T : KaiBaseEntity> decryptListData(context: Context, response: CommonResponse<*>?, clazz: Class<T>, result: (List<T>) -> Any) {
            if (response?.respCode == "200") {
                val realData = decrypt(response?.data.toString())

                //解析出结果
                val baseData = JSONObject(realData)
                // JSONObject.get returns Any and throws if code is absent, so the decrypted object
                // must carry a code field.
                if (baseData["code"] == "000000") {
                    val fomatData: List<T> = GsonUtils.fromJsonArray(baseData["data"].toString(), clazz)
                    result.invoke(fomatData)
                } else if (baseData["code"] == "ERR403") {
                    UserInfoHelper.logout()
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGOUT))
                } else {
                    // msg is cast to String, so it must be a JSON string value.
                    ToastManager.getInstance(context.applicationContext).showToast(baseData["msg"] as String)
                }
            } else if (response?.respCode ?: "" == "ERR403") {
                UserInfoHelper.logout()
                RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGOUT))
            } else {
                response?.let { ToastManager.getInstance(context.applicationContext).showToast(it.respMsg) }
            }
        }

        /**
         * 解密
         */
        private fun decrypt(data: String) : String{
            val realData: String
            // While logged in, the key stored under USER_KEY is used, otherwise a fixed app key,
            // so a response must be parsed under the same login state that the server encrypted it
            // for.
            if (UserInfoHelper.isLogin()) {
                realData = AESTool.decrypt(data, UserInfoHelper.getString(UserInfoHelper.USER_KEY))
            } else {
                realData = AESTool.decrypt(data, "AES_KEY_PLACEHOLDER")
            }

            //打印解析结果日志
            LogUtil.printJson("response", realData, "success")

            return realData
        }
    }

    interface OnResponseErrorListener {
        fun onError(onErrorMessage: String)
    }
}

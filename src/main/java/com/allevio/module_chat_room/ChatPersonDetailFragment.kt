/*
 * Shows another user's profile details for the uid passed in through newInstance. newInstance puts
 * the uid into the fragment arguments, and initData copies it into the uid field. onFirstView then
 * starts one authenticated "UserInfoOther" request on commonScope, using whatever uid holds at
 * that moment (0 by default). The decrypted UserEntity fills the area, constellation, occupation,
 * hobby and ID text views and connects a copy button to the user code.
 */
package com.allevio.module_chat_room

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.facebook.stetho.common.LogUtil
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call

class ChatPersonDetailFragment : BaseKaiheiFragment() {

    companion object {
        val UID = "uid"
        fun newInstance(uid: Int): ChatPersonDetailFragment {
            val args = Bundle()
            // The Int is stored boxed through putSerializable. getInt in initData still returns it
            // because the stored object is an Integer.
            args.putSerializable(UID, uid)
            val f = ChatPersonDetailFragment()
            f.arguments = args
            return f
        }
    }

    var uid = 0

    override fun initData() {
        // The !! throws when the fragment has no arguments at all. With arguments present but no
        // uid key, getInt yields 0.
        uid = arguments?.getInt(UID)!!
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_person_detail
    }

    override fun initView(view: View?) {
    }

    override fun onFirstView() {
        getSeniorInfo()
    }

    private fun getSeniorInfo() {
        commonScope.launch {
            // The request is built before the try block, so only the network await below is
            // covered by the catch.
            val call: Call<CommonResponse<Any>> = UserInfoApiService.instance.callRequest(
                RequestUtil("UserInfoOther").putString("uid",uid.toString()).buildAuth()
            )
            val response = try {
                // The blocking wait runs on the IO dispatcher. A network or conversion failure
                // thrown by await is caught below.
                withContext(Dispatchers.IO) { async { call.await() }.await() }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(
                    "Exception",
                    "Exception Caught: " + e.message
                )
                // A failed call still reaches decryptDataUltra, with a null response.
                null
            }
            ResponseUtil.decryptDataUltra(
                mActivityCtx,
                response,
                UserEntity::class.java
            ) { user ->
                view!!.findViewById<TextView>(R.id.txt_area).text = "地区：${user.userAddress?:""}"
                // Missing optional fields fall back to an empty string, so the label prints with
                // nothing after it.
                view!!.findViewById<TextView>(R.id.txt_constellation).text = "星座：${user.userConstellation?:""}"
                view!!.findViewById<TextView>(R.id.txt_occupation).text = "职业：${user.userOccupation?:""}"
                view!!.findViewById<TextView>(R.id.txt_hobby).text = "兴趣：${user.userHobby?:""}"
                view!!.findViewById<TextView>(R.id.txt_id).text = "ID:${user.userCode}"
                // Copies the same userCode shown in the ID line.
                view!!.findViewById<TextView>(R.id.txt_copy).setOnClickListener {
                    AppUtil.copy(mActivityCtx,user.userCode)
                }
            }

        }
    }
}

/*
 * Lets the user pick a gender and enter a nickname, then sends both in one authenticated
 * UserInfoEdit request. The two option clicks write userGender and move the highlight between the
 * options. The confirm click checks the nickname, runs the request on the IO dispatcher inside
 * commonScope, and closes the screen only after the request returns a non-null result.
 */
package com.allevio.module_common_business.activity

import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.utils.RequestUtil
import kotlinx.android.synthetic.main.common_activity_choose_gender.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChooseGenderActivity : BaseKaiheiActivity() {
    /**
     * Gender value sent with the request: 1 for the boy option and 0 for the girl option. Because
     * it starts at 1, confirming without tapping either option sends 1.
     */
    var userGender = 1

    override fun getLayoutId(): Int {
        return R.layout.common_activity_choose_gender
    }

    override fun initData() {}

    override fun initView() {
        setTitleText("选择性别")
        ll_boy.setOnClickListener {
            userGender = 1
            ll_boy.setBackgroundResource(R.drawable.bg_round_stroke_blue_5)
            ll_girl.background=null
        }
        ll_girl.setOnClickListener {
            userGender = 0
            ll_girl.setBackgroundResource(R.drawable.bg_round_stroke_blue_5)
            ll_boy.background=null
        }


        btn_confirm.setOnClickListener {
            val nickName = dl_nick_name.rightText_2
            // A null or empty nickname stops here with a toast, and no request is built.
            if (nickName.isNullOrEmpty()) {
                ToastManager.getInstance(this).showToast("请输入昵称")
                return@setOnClickListener
            }
            commonScope.launch {
                val api=NetworkManager.getInstance().create(UserInfoApiService::class.java)
                val json=RequestUtil("UserInfoEdit").putString("userName",nickName).putInt("userGender",userGender).buildAuth()
                val call=api.callRequest(json)
                try {
                    // A null result returns silently, and the screen stays open. A thrown
                    // exception is printed and logged, and it also leaves the screen open.
                    withContext(Dispatchers.IO){
                        call.doRequest()
                    } ?: return@launch
                }catch (e:Exception){
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    return@launch
                }
                // Reached only when doRequest returned non-null without throwing.
                ToastManager.getInstance(this@ChooseGenderActivity).showToast("更新成功!")
                finish()
            }
        }
    }

}

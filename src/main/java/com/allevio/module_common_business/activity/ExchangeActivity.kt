/*
 * Screen for exchanging an entered amount, wired from the confirm button in initView. Each tap
 * launches a coroutine on getCommonScope that reads the input, refuses an empty value with a
 * toast, and builds an authenticated "UserPointCouponExchange" request with type "2". The blocking
 * call runs on the IO dispatcher, and its body, or null after an exception, goes to
 * ResponseUtil.decryptDataUltra, whose success callback confirms with a toast and finishes the
 * activity.
 */
package com.allevio.module_common_business.activity

import android.widget.Button
import android.widget.EditText
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExchangeActivity : BaseKaiheiActivity() {

    override fun getLayoutId(): Int {
        return R.layout.common_activity_exchange
    }

    override fun initData() {
    }

    override fun initView() {
        setTitleText("兑换")
        findViewById<Button>(R.id.btn_confrim).setOnClickListener { exchangeDiamond() }
    }

    private fun exchangeDiamond() {
        getCommonScope().launch {
            // The field is read at click time, so each tap sends the current text; only an empty
            // string is refused, and any other text, such as "5", is sent unchanged as amount.
            val edtExchangeNum = findViewById<EditText>(R.id.edt_exchange_num)
            val amount = edtExchangeNum.text.toString()
            if (amount.isEmpty()) {
                ToastManager.getInstance(this@ExchangeActivity).showToast("请输入要兑换的数量")
                return@launch
            }
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(
                RequestUtil("UserPointCouponExchange")
                    .putString("type","2")
                    .putString("amount",amount)
                    .buildAuth()
            )
            // A failed request is logged and passed on as a null response
            val result = try {
                // execute() blocks, so it runs on IO; the coroutine then resumes in the scope's
                // own context for the toast and finish.
                withContext(Dispatchers.IO) { call.execute().body() }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            // The success lambda ignores the decoded entity; it only confirms and closes the
            // screen.
            ResponseUtil.decryptDataUltra(this@ExchangeActivity, result, CommonResultEntity::class.java, { response ->
                ToastManager.getInstance(this@ExchangeActivity).showToast("兑换成功")
                finish()
            })
        }
    }
}

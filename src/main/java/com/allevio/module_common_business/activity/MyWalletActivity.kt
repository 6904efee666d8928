/*
 * Shows the user's wallet balances and incomes, and opens the ticket, recharge and bill screens.
 * The balance request runs from initData, from every onResume and from every pull-to-refresh. Each
 * call starts a coroutine on commonScope and runs the blocking execute on the IO dispatcher. The
 * body, or null if the call threw, goes to ResponseUtil.decryptDataUltra as an AccountEntity, and
 * its callback fills five text views. initView only wires click listeners, which start other
 * screens through NavRouter.
 */
package com.allevio.module_common_business.activity

import android.support.constraint.ConstraintLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.AccountEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/common/user/mywallet")
class MyWalletActivity : BaseKaiheiActivity() {
    override fun initData() {
        // Fetches balances at data setup; onResume and onRefresh send the same request again.
        getCurrentBalance()
    }

    override fun onResume() {
        super.onResume()
        getCurrentBalance()
    }

    //获取用户当前金额
    fun getCurrentBalance() {
        // After withContext returns, the code continues on commonScope's dispatcher, which is
        // where the callback below writes the views.
        commonScope.launch {
            // Only builds the "UserAccount" call with auth data; no request is sent until
            // execute() runs.
            val res = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(RequestUtil("UserAccount").buildAuth())

            // Any exception thrown by execute is logged and turned into a null model, so the
            // coroutine does not fail and decryptDataUltra receives null instead.
            val model = try {
                withContext(Dispatchers.IO) {
                    res.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            // The lambda gets the decoded AccountEntity; couponCount needs toString() before it
            // can be shown, unlike the other four fields.
            ResponseUtil.decryptDataUltra(this@MyWalletActivity, model, AccountEntity::class.java){
                findViewById<TextView>(R.id.txt_balance_cash).text=it.pointCouponBalance
                findViewById<TextView>(R.id.txt_balance_diamond).text=it.masonryBalance
                findViewById<TextView>(R.id.txt_income_cash).text=it.pointCouponIncome
                findViewById<TextView>(R.id.txt_income_diamond).text=it.masonryIncome
                findViewById<TextView>(R.id.txt_num_ticket).text=it.couponCount.toString()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_my_wallet
    }
    /**
     * Pull-to-refresh rereads the balance after the base handling; enableRefresh below returns
     * true alongside it.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) {
        super.onRefresh(refreshlayout)
        getCurrentBalance()

    }
    override fun initView() {
        setTitleText("我的钱包")
        findViewById<RelativeLayout>(R.id.rl_ticket).setOnClickListener {
            NavRouter.getInstance()
                .toActivity(this@MyWalletActivity, MyTicketActivity::class.java)
                .setUp()
        }
        // Both recharge buttons open the same route and differ only in the type_recharge value:
        // point-coupon or Masonry recharge.
        findViewById<TextView>(R.id.txt_recharge_cash).setOnClickListener {
            NavRouter.getInstance().withString("type_recharge","AndroidPointCouponRecharge").toUri(this@MyWalletActivity, "/common/user/recharge")
        }
        findViewById<TextView>(R.id.txt_recharge_diamond).setOnClickListener {
            NavRouter.getInstance().withString("type_recharge","AndroidMasonryRecharge").toUri(this@MyWalletActivity, "/common/user/recharge")
        }
        findViewById<ConstraintLayout>(R.id.cl_cash).setOnClickListener {
            //跳转账单 3- 点券  4- 筑豆
            NavRouter.getInstance()
                .toActivity(this@MyWalletActivity, BillActivity::class.java).putString("accountType","3").putString("processType",BillActivity.PROCESS_TYPE_INCOME).setUp()
        }

        // Same as the cash panel except accountType "4"; both open the income view of
        // BillActivity.
        findViewById<ConstraintLayout>(R.id.cl_diamond).setOnClickListener {
            NavRouter.getInstance()
                .toActivity(this@MyWalletActivity, BillActivity::class.java).putString("accountType","4").putString("processType",BillActivity.PROCESS_TYPE_INCOME).setUp()
        }

    }

    override fun enableRefresh(): Boolean {
        return true
    }

}

/*
 * Shows a full-screen splash that asks the server for a launch ad, draws the first ad image and
 * counts down before opening the home screen. getLaunchAdPic runs in a coroutine and goes straight
 * to skipSplash when the request fails or returns null. On success, the decrypted banner list sets
 * the image, wires its tap and starts initCountDown. skipSplash is the shared exit for the skip
 * label, an image tap and the timer's end: it cancels the timer, routes to MainHomepageActivity
 * and finishes the activity.
 */
package com.allevio.kaihei

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.utils.StatusBarUtil
import com.allevio.module_main_home.entity.HomeTotalBannerEntity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseKaiheiActivity() {

    /**
     * Total countdown in milliseconds, read by initCountDown when it builds the timer.
     */
    var countDown = 3000L
    var countDownTimer: CountDownTimer? = null
    override fun getLayoutId(): Int {
        setSkipDetectionChildrenMode(true)
        return R.layout.activity_splash
    }

    override fun initView() {
        StatusBarUtil.StatusBarLightMode(this, false)
        val decorView: View = window.decorView
        // Lets the layout draw behind the status bar while keeping insets stable, so the splash
        // image can fill the screen.
        val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = option
        // The skip label works even before the ad response arrives, because the countdown only
        // starts after a successful response.
        findViewById<TextView>(R.id.txt_skip).setOnClickListener {
            skipSplash()
        }
    }

    override fun initData() {
        getLaunchAdPic()

    }

    private fun getLaunchAdPic() {
        getCommonScope().launch {
            val call =
                NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(
                        RequestUtil("AdInfo")
                            .putString("adArea", "L1001")
                            .putString("adSize", "1")
                            .buildAuth()
                    )
            // Any exception from the request is logged and turned into null, so a network failure
            // sends the user to the home screen instead of crashing.
            var result = try {
                withContext(Dispatchers.IO) {
                    val resultDeferred: Deferred<CommonResponse<Any>?> =
                        async { call.await() }

                    // waiting for the incoming querying result
                    resultDeferred.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            if (result == null) {
                skipSplash()
                return@launch
            }
            ResponseUtil.decryptDataUltra(
                this@SplashActivity,
                response = result,
                clazz = HomeTotalBannerEntity::class.java
            ) { it ->
                var bannerEntity = it.adInfoList
                // Only the first ad entry is used; a null or empty list leaves the image as laid
                // out but still starts the countdown.
                if (bannerEntity != null && bannerEntity.isNotEmpty()) {
                    var img_launch = findViewById<ImageView>(R.id.img_launch)
                    img_launch.loadNetUrl(this@SplashActivity, bannerEntity.get(0).areaPic)

                }
                initCountDown()
                // A tap starts the home screen first, then routes to the first entry's areaHref
                // when it is not null.
                findViewById<ImageView>(R.id.img_launch).setOnClickListener {
                    skipSplash()
                    if (bannerEntity != null && bannerEntity.isNotEmpty()) {
                        var target = bannerEntity.get(0).areaHref
                        if (target != null) {
                            NavRouter.getInstance().toUri(this@SplashActivity, target)
                        }
                    }

                }

            }
        }
    }

    private fun skipSplash() {
        countDownTimer?.cancel()
        NavRouter.getInstance().toActivity(this, MainHomepageActivity::class.java).setUp()
        this@SplashActivity.finish()
    }


    private fun initCountDown() {

        countDownTimer = object : CountDownTimer(countDown, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so adding 1 rounds up: with 2400 ms left, 2400 /
                // 1000 = 2, and the label shows 3.
                var time = millisUntilFinished / 1000 + 1
                findViewById<TextView>(R.id.txt_skip).text = "${time}s后跳过"
            }

            override fun onFinish() {
                skipSplash()
            }
        }
        countDownTimer?.start()
    }

    /**
     * Cancelling here stops a pending onFinish from calling skipSplash after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}

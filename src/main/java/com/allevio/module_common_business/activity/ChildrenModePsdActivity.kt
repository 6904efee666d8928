/*
 * Collects a numeric password through a verification-code field and acts on it according to the
 * MODE_TYPE extra. Mode 0 asks for the password twice and, once both entries match, submits it to
 * turn the mode on. Mode 1 submits the entry with status 0. Any other mode checks the entry on the
 * server. initData reads the mode and sets the labels, initView wires the input listeners, and
 * dealCode builds an authenticated request, runs it on the IO dispatcher and hands the body to
 * ResponseUtil.decryptDataUltra. That callback updates ChildrenModeUtils and finishes. The
 * forgot-password link opens ChildrenModeResetPsdActivity, and an OK result closes this screen as
 * well.
 */
package com.allevio.module_common_business.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View

import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.jkb.vcedittext.VerificationAction
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.ChildrenModeEntity
import com.allevio.module_common_business.utils.ChildrenModeUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.android.synthetic.main.common_activity_children_mode_psd.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChildrenModePsdActivity : BaseKaiheiActivity() {

    /**
     * 0 为设置密码，1、2 为验证密码
     */
    private var modeType: Int = 0

    /**
     * Tracks which entry is expected in mode 0: 1 means the first entry and 2 means the
     * confirmation. A mismatch resets it to 1, and other modes never read it.
     */
    private var times = 1
    /**
     * In mode 0 this holds the first entry for comparison. On the final completion it holds the
     * value that dealCode sends as "password".
     */
    private var code: String = ""

    override fun initData() {
        // A missing extra defaults to 0, so the set-password flow runs. A value outside 0–2 leaves
        // the labels unchanged, and dealCode sends it down the check branch.
        modeType = intentDelegate.getIntExtra("MODE_TYPE", 0)
        when (modeType) {
            0 -> {
                setTitleText(getString(R.string.children_mode_psd_prompt_set_psd))
                hint_txt.text = getString(R.string.children_mode_psd_prompt_hint_set_psd)
                forget_psd_txt.visibility = View.GONE
            }
            1 -> {
                setTitleText(getString(R.string.children_mode_psd_prompt_vc_psd))
                hint_txt.text = getString(R.string.children_mode_psd_prompt_hint_vc_psd)
                forget_psd_txt.visibility = View.VISIBLE
            }
            2 -> {
                setTitleText(getString(R.string.children_mode_psd_prompt_vc_psd))
                // Mode 2 shows the same title as mode 1 but clears the hint.
                hint_txt.text = ""
                forget_psd_txt.visibility = View.VISIBLE
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.common_activity_children_mode_psd

    override fun initView() {
        val span1 = SpannableStringBuilder(getString(R.string.children_mode_psd_forget_psd))
        val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.black))
        val colorSpan2 = ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.holo_blue_light))
        // The fixed offsets require the string to be at least 10 characters long, or setSpan
        // throws. Characters 0–5 are black and 6–9 are light blue.
        span1.setSpan(colorSpan1, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span1.setSpan(colorSpan2, 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        forget_psd_txt.text = span1

        vc_et.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A tap toggles the keyboard: it hides the keyboard if it is showing, and
                // otherwise makes the field focusable and requests focus.
                if (isSoftKeyboardShowing()) {
                    hideKeyboard()
                } else {
                    vc_et.isFocusable = true
                    vc_et.isFocusableInTouchMode = true
                    vc_et.requestFocus()
                }
            }
        })

        vc_et.setOnVerificationCodeChangedListener(object : VerificationAction.OnVerificationCodeChangedListener {
            override fun onInputCompleted(s: CharSequence?) {
                // The first completion in mode 0 stores the trimmed entry and clears the field for
                // confirmation. For example, entering 1234 sets code to "1234" and times to 2.
                if (modeType == 0 && times == 1) {
                    times ++
                    code = s.toString().trim()
                    prompt_txt.text = getString(R.string.children_mode_psd_prompt_check_psd)
                    vc_et.setText("")
                } else if (modeType == 0 && code != s.toString()) {
                    ToastManager.getInstance(this@ChildrenModePsdActivity).showToast("两次密码输入不一致，请重新输入")
                    times = 1
                    code = ""
                    vc_et.setText("")
                    prompt_txt.text = getString(R.string.children_mode_psd_prompt_input_psd)
                } else {
                    code = s.toString().trim()
                    dealCode()
                }
            }

            override fun onVerCodeChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        forget_psd_txt.setOnClickListener {
            startActivityForResult(Intent(this@ChildrenModePsdActivity, ChildrenModeResetPsdActivity::class.java), 0x1001)
        }

    }

    private fun dealCode() {
        if (modeType == 0 || modeType == 1) {
            commonScope.launch {
                // Mode 0 sends status 1 and mode 1 sends status 0, together with the entered
                // password.
                val request1 = RequestUtil("UserAdolescentModeUpdate")
                        .putInt("status", if (modeType == 0) 1 else 0)
                        .putString("password", code)
                        .buildAuth()
                val call1 = UserInfoApiService.getInstance().callRequest(request1)

                // The blocking execute runs on the IO dispatcher. Any exception is logged and
                // turns the result into null, and that null is still passed to decryptDataUltra.
                val result1 = try {
                    withContext(Dispatchers.IO){
                        call1.execute().body()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: ${e.message}")
                    null
                }

                ResponseUtil.decryptDataUltra(this@ChildrenModePsdActivity, result1, ChildrenModeEntity::class.java) { response: ChildrenModeEntity ->
                    ChildrenModeUtils.setChildrenModeStatus(modeType == 0)
                    // The accumulated time is reset only when the mode is being turned on, whereas
                    // the local status becomes true for mode 0 and false for mode 1.
                    if (modeType == 0) ChildrenModeUtils.putAddUpTime(0L)
                    hideKeyboard()
                    finish()
                }

            }

        } else {
            commonScope.launch {
                val request2 = RequestUtil("AdolescentModePasswordCheck")
                        .putString("password", code)
                        .buildAuth()
                val call2 = UserInfoApiService.getInstance().callRequest(request2)
                val result2 = try {
                    withContext(Dispatchers.IO){
                        call2.execute().body()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: ${e.message}")
                    null
                }

                ResponseUtil.decryptDataUltra(this@ChildrenModePsdActivity, result2, ChildrenModeEntity::class.java) { response: ChildrenModeEntity ->
                    if (response.data == true) {
                        ChildrenModeUtils.putAddUpTime(0L)
                        hideKeyboard()
                        finish()
                    } else {
                        // After a wrong password the field is cleared for another try and the
                        // activity stays open.
                        vc_et.setText("")
                        ToastManager.getInstance(this@ChildrenModePsdActivity).showToast("密码错误，请重新输入")
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0x1001 matches the forgot-password launch, so a successful reset also
        // closes this screen. Any other result leaves it open.
        if (requestCode == 0x1001 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}

package com.allevio.module_common_business.activity

import android.Manifest
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.R
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.KaiAudioPlayer
import com.allevio.module_common_business.utils.UploadImageListener
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.common_activity_record_voice.*

/**
 * <p>录制语音录音的界面 </p>
 */
class RecordVoiceActivity : BaseKaiheiActivity() {
    val TAG = "RecordVoiceActivity"
    private var isAuth: Boolean = false
    internal var mAudioCancel:Boolean = false
    internal var mStartRecordY: Float = 0.toFloat()

    internal val minDuration = 5000//最短录制语音时长 单位毫秒 5s


    var countDownTimer: CountDownTimer = object : CountDownTimer(15 * 1000, 1) { //15s倒计时，每1ms回调

        override fun onTick(millisUntilFinished: Long) {
            val curr = 15_000 - millisUntilFinished
            if (millisUntilFinished == 15000L) {
                txt_count.text = "15s"
            } else {
                txt_count.text = "${14 - millisUntilFinished / 1000}s"
            }
            LogUtil.d(TAG, "current progress is $curr  /$millisUntilFinished")
            pb_voice.progress = curr.toInt()
        }

        override fun onFinish() {
            pb_voice.progress = 0
        }
    }


    var voicePath: String? = null
    override fun initData() {
        isAuth = intentDelegate.getBooleanExtra("isAuth", false)
        voicePath = intentDelegate.getStringExtra("radio")

        if (!isAuth) {
            val userInfoManager = UserInfoManager()
            val user = userInfoManager.readUserVo()

            val radio = user?.userRadio
            if (radio.isNotNull()) {
                voicePath = radio
                KaiAudioPlayer.getInstance().path = radio

                //显示控制页面
                displayVoiceControl(true)
            }
        } else {
            voicePath?.let {
                if (it.isNotEmpty()) {
                    KaiAudioPlayer.getInstance().path = it
                    displayVoiceControl(true)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_record_voice
    }

    override fun initView() {
        setTitleText("语音介绍")


        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(object : Consumer<Boolean> {
            override fun accept(granted: Boolean) {
                if (!granted) {
                    ToastManager.getInstance(this@RecordVoiceActivity).showToast("录音权限未开启,请到“权限管理”打开", ToastManager.TYPE_ERROR)
                }
            }
        })

        val txtRight = `$`(com.dratavia.commonlib.R.id.tv_common_top_right) as TextView
        txtRight.text = "保存"
        txtRight.setTextColor(ContextCompat.getColor(this, R.color.main_blue))
        txtRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (KaiAudioPlayer.getInstance().duration < minDuration) {
                    ToastManager.getInstance(this@RecordVoiceActivity).showToast("语音时长过短，至少要录到5s哦")
                } else {
                    voicePath = KaiAudioPlayer.getInstance().path

                    //显示控制页面
                    displayVoiceControl(true)

                    uploadVoice(KaiAudioPlayer.getInstance().path)
                }
            }
        })


        voice_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                displayVoiceControl(false)
            }
        })

        img_voice_play.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (!KaiAudioPlayer.getInstance().isPlaying()) {
                    voicePath?.run {
                        KaiAudioPlayer.getInstance().startPlay(this, object : KaiAudioPlayer.Callback {
                            override fun onCompletion(success: Boolean?) {
                            }
                        })
                    }
                }
            }
        })

        btn_record_voice.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, motionEvent: MotionEvent): Boolean {
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mAudioCancel = false
                        mStartRecordY = motionEvent.y
                        txt_tips.text = "松开结束"

                        // 开始计时
                        countDownTimer.start()


                        KaiAudioPlayer.getInstance().startRecord(object : KaiAudioPlayer.Callback {
                            override fun onCompletion(success: Boolean?) {
                                countDownTimer.cancel()

                                if (mAudioCancel) {
                                    KaiAudioPlayer.getInstance().path = voicePath ?: ""
                                    return
                                }

                                if (KaiAudioPlayer.getInstance().duration < minDuration) {
                                    ToastManager.getInstance(this@RecordVoiceActivity).showToast("语音时长过短，至少要录到5s哦")
                                } else {
                                    voicePath = KaiAudioPlayer.getInstance().path

                                    //显示控制页面
                                    displayVoiceControl(true)
                                }
                            }
                        })
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (motionEvent.y - mStartRecordY < -100) {
                            mAudioCancel = true
                        } else {
                            mAudioCancel = false
                        }

                        txt_tips.text = "松开结束"
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mAudioCancel = if (motionEvent.y - mStartRecordY < -100) {
                            true
                        } else {
                            false
                        }
                        KaiAudioPlayer.getInstance().stopRecord()
                        txt_tips.text = "按住说话5~15s"
                    }
                }
                return false
            }
        })

    }

    fun displayVoiceControl(isShow: Boolean) {
        if (isShow) {
            rl_voice_play.visibility = View.VISIBLE
            rl_record.visibility = View.GONE
            voicePath?.run {
                img_voice_duration.text = FormatUtils.formatDouble(KaiAudioPlayer.getInstance().duration / 1000.0) + "s"
            }
        } else {
            rl_voice_play.visibility = View.GONE
            rl_record.visibility = View.VISIBLE
        }
    }

    private fun uploadVoice(path: String?) {
        if (!TextUtils.isEmpty(path)) {
            AppUtil.uploadPotrait(path!!, object : UploadImageListener {
                override//上传成功
                fun onSuccess(url: String) {
                    runOnUiThread {
                        ToastManager.getInstance(this@RecordVoiceActivity).showToast("语音介绍上传成功!")
                        RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_RECORD_VOICE_SUCCESS).apply {
                            this.params = hashMapOf<String, Any>("userRadio" to url)
                        })

                        KaiAudioPlayer.getInstance().path = ""
                        finish()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        countDownTimer.cancel()
        mAudioCancel = true
        KaiAudioPlayer.getInstance().stopRecord()
        super.onDestroy()
        KaiAudioPlayer.getInstance().stopPlay()
    }

    interface ChatInputHandler {
        /** 当录制状态改变的时候调用 */
        fun onRecordStatusChanged(status: Int)

        /** 输入框区域被点击的时候调用 */
        fun onInputAreaClick()

        companion object {
            /** 正常开始录制 */
            val RECORD_START = 1
            /** 正常结束录制 */
            val RECORD_STOP = 2
            /** 取消录制 */
            val RECORD_CANCEL = 3
            /** 录制时间太短 */
            val RECORD_TOO_SHORT = 4
            /** 开始录制失败 */
            val RECORD_FAILED = 5
        }
    }
}

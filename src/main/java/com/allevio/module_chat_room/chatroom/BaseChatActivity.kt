package com.allevio.module_chat_room.chatroom

import android.graphics.drawable.Animatable
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.RoomInfoEntity
import com.allevio.module_chat_room.model.SendGiftEntity
import com.allevio.module_chat_room.utils.NumAnim
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.KaiMultiChoiceDialog
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import java.util.Random
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.facebook.stetho.common.LogUtil as StethoLogUtil

/**
 * 聊天室基类 activity
 */
class BaseChatActivity(){


    /**
     * 收藏/取消收藏房间的点击事件
     */
    private class CollectClickListener internal constructor(private val activity: BaseChatActivity, private val imgCollect:ImageView)  : View.OnClickListener {
        override fun onClick(v: View?) {
            // The request is chosen from the current collect state before sending: 0 collects the
            // room, any other value cancels.
            val request =
                if (activity.mIscCollect == 0) RequestUtil("UserCollectRoom").putInt("roomId",activity.rid) .buildAuth()
                else RequestUtil("UserCollectRoomCancel").putInt("roomId",activity.rid).buildAuth()
            activity.commonScope.launch {
                val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(request)
                val result = try {
                    // execute() blocks, so it runs on the IO dispatcher and not in the launching
                    // scope.
                    withContext(Dispatchers.IO){
                        call.execute().body()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    StethoLogUtil.e("Exception", "Exception Caught: " + e.message)
                    // On failure a null body is passed on to decryptDataUltra.
                    null
                }
                ResponseUtil.decryptDataUltra(activity,
                    result,RoomInfoEntity::class.java, {
                        // The icon and mIscCollect change only inside the callback given to
                        // decryptDataUltra, not when the request is sent.
                        if (activity.mIscCollect == 0) {
                            imgCollect.setImageResource(R.drawable.icon_favorite_done)
                            activity.mIscCollect =  1
                        } else {
                            imgCollect.setImageResource(R.drawable.icon_favorite)
                            activity.mIscCollect =  0
                        }
                    })
            }

        }
    }

    /**
     * 聊天键盘切换
     * 同一个按钮切换表情和键盘，用 current state 来表示：如果 current state == face 则切换成键盘，
     * 否则切换成表情（延迟显示表情面板）
     */
    private class FaceToggleClickListener(private val activity: BaseChatActivity) : View.OnClickListener{
        override fun onClick(v: View?) {
            if (activity.currentState == activity.STATE_FACE_INPUT) {
                //当前已经是表情 需要切换到键盘
                activity.showSoftInput()
                activity.imgEmojiSend?.setImageResource(R.drawable.icon_face_img)
            } else {
                //当前已经是键盘 需要切换到表情
                activity.imgEmojiSend?.setImageResource(R.drawable.ic_input_keyboard_normal)
                // The state is set before the keyboard is hidden. The face panel is shown 200 ms
                // later, after the keyboard has been asked to close.
                activity.currentState = activity.STATE_FACE_INPUT
                activity.hideKeyboard()
                activity.imgEmojiSend?.postDelayed({ activity.showFaceViewGroup() }, 200)
            }
        }
    }


    /**
     * No-op confirm action for dialogs that need nothing done when confirmed.
     */
    private object EmptyEnsureListener : KaiMultiChoiceDialog.OnEnsureListener {
        override fun onEnsure() {}
    }





    /**
     * 礼物动画队列：相同礼物的连击累加，依次播放动画
     */
    abstract class ActionBasket<out T> {
        private val flag = AtomicBoolean(true)//用来做切换animation顺序
        private var giftItem:SendGiftEntity? = null
        private var giftMultiCount = AtomicInteger(0)

        /**
         * 添加礼物行为action
         * 相同礼物累加次数，不同则替换当前礼物
         */
        fun giftActionItem(item: @UnsafeVariance T, comboHits:Int) {
            // Idle basket: nothing queued and no hits left, so this gift starts at once with its
            // combo hits as the play count.
            if(giftItem == null && giftMultiCount.get() <= 0){
                giftItem = item as SendGiftEntity?
                giftMultiCount.set(comboHits)
                startGiftAction()
            } else {
                val now = (item as SendGiftEntity)
                // A gift counts as the same only when both itemId and nickName match. Its hits are
                // added to the remaining count, e.g. 2 left + 3 new = 5 more plays.
                if (giftItem !=null && now.itemId == giftItem!!.itemId && now.nickName == giftItem!!.nickName){
                    giftMultiCount.getAndAdd(comboHits)
                    startGiftAction()
                } else {
                    // A different gift replaces the current one, and the previous gift's unplayed
                    // hits are dropped.
                    if(giftMultiCount.get() > 0){
                        giftMultiCount.set(0)
                    }
                    giftItem = now
                    giftMultiCount.set(comboHits)
                    startGiftAction()
                }
            }
        }
        /**
         * 礼物统计入口
         */
        @Suppress("UNCHECKED_CAST")
        private fun startGiftAction() {
            // Only the caller that flips the flag from true to false starts playback. Later calls
            // just change giftItem and the count, and the running chain picks them up in
            // onAnimationEnd, so two gift animations never run at once.
            if (flag.compareAndSet(true, false)) {
                startAnimation(giftItem as T) }
        }
        /**
         * 可重写
         */
        open fun startAnimation(action: @UnsafeVariance T) {}

        /**
         * 礼物动画
         */
        @Suppress("UNCHECKED_CAST")
        open fun onAnimationEnd() {
            // Each finished play uses up one hit. Once the count reaches zero the item is cleared,
            // and the flag is reset so the next giftActionItem starts a new chain.
            giftMultiCount.decrementAndGet()
            if (giftMultiCount.get() <= 0 ) {
                giftItem = null
            }
            if (giftItem != null) {
                //动画执行间隔
                try {
                    // Pause between repeats is 2000–2999 ms, since nextInt(1000) returns 0..999.
                    Thread.sleep((Random().nextInt(1000)+2000).toLong())
                } catch ( e:InterruptedException){
                    LogUtil.d("onAnimationEnd: interrupt exception")
                }
                startAnimation(giftItem as T)
            } else {
                flag.set(true)
            }

        }

    }

    /**
     * action basket 礼物体
     */
    private class GiftActionBasket(private val activity: BaseChatActivity) : ActionBasket<SendGiftEntity>() {
        override fun startAnimation(action: SendGiftEntity) {
            // Without an effect URL there is nothing to show, so the play ends at once and still
            // uses up one hit.
            if (action.giftSpecialEffects == null || action.giftSpecialEffects!!.isEmpty())  {
                activity.imgBigEffect?.visibility = View.GONE
                activity.giftBasket?.onAnimationEnd()
            } else {
                activity.imgBigEffect?.visibility = View.VISIBLE
                val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(action.giftSpecialEffects)
                    .setControllerListener(object : BaseControllerListener<ImageInfo?>() {
                        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                            activity.imgBigEffect?.visibility = View.VISIBLE
                            // Start the animation only when it is not already running.
                            if (animatable != null && !animatable.isRunning) {
                                animatable.start()
                            }
                            // effectTime is in seconds. A value of 0 or less falls back to 5,
                            // giving a 5000 ms timer.
                            val  countTime = if (action.effectTime > 0) action.effectTime else  5L
                            // The interval equals the whole duration, so only onFinish does work.
                            // It hides the effect and moves the basket on to its next play.
                            object : CountDownTimer(countTime * 1000, countTime * 1000) {
                                override fun onTick(millisUntilFinished: Long) {}
                                override fun onFinish() {
                                    activity.imgBigEffect?.visibility = View.GONE
                                    activity.giftBasket?.onAnimationEnd()
                                }
                            }.start()
                        }
                    })
                    .build()
                activity.imgBigEffect?.controller  = controller
            }
        }

    }

    private class WelcomeAnimListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {

        }
        override fun onAnimationEnd(animation: Animation) {

        }
        override fun onAnimationRepeat(animation: Animation) {
        }

    }

    //连击数字动画：位移动画结束后显示连击数
    private class ComboAnimListener(val textView: TextView, val comboAnim: NumAnim) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation) {
            // The combo number stays hidden while the move animation runs, then appears and counts
            // up when it ends.
            textView.visibility = View.GONE
        }

        override fun onAnimationEnd(animation: Animation) {
            textView.visibility = View.VISIBLE
            comboAnim.start(textView)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }



    private class AudioVolumeRunnable(private val activity: BaseChatActivity, private val speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?) : Runnable {
        override fun run() {
            speakers!!.forEach {
                Log.d(activity.LOG_TAG,"${it.uid}    ${it.volume}   ${it.vad}")
            }
            if (speakers != null && speakers.isNotEmpty()) {
                speakers.forEach {
                    Log.d(activity.LOG_TAG,"${it.uid}    ${it.volume}   ${it.vad}")
                    activity.displayWaveInSeat(it.uid.toString(), true)
                }
            }
        }

    }


    private class ErrorRunnable(private val activity: BaseChatActivity, private val err:Int ): Runnable {
        override fun run() {
            LogUtil.d(activity.LOG_TAG,"join voice room fail.errorcode is : $err")
            // An expired token leads to a new RTC sign being fetched.
            if (err == Constants.ERR_TOKEN_EXPIRED) {
                activity.refreshRTCSign()
            } else if (err == Constants.ERR_JOIN_CHANNEL_REJECTED) {
            }
        }

    }
    private class ClientRoleChangedRunnable(private val activity: BaseChatActivity, private val oldRole:Int, private val newRole:Int ): Runnable {
        override fun run() {
            LogUtil.d(activity.LOG_TAG,"old role is $oldRole and the new role is $newRole")

        }

    }

    private class MicrophoneEnabledRunnable(private val activity: BaseChatActivity,private val enabled:Boolean ): Runnable {
        override fun run() {
            LogUtil.d(activity.LOG_TAG,"麦克风打开状态： $enabled")
        }

    }

    private class UserOfflineRunnable(private val activity: BaseChatActivity, private val uid:Int, private val reason:Int ): Runnable {
        override fun run() {
        activity.onRemoteUserLeft(uid,reason)
    }

}
    private class MuteTimerTask(private val activity: BaseChatActivity, private val uid: Int, private val muted: Boolean): TimerTask() {
        override fun run() {
            // TimerTask runs on the timer's thread, so the mute change is posted to the UI thread.
            activity.runOnUiThread(  Runnable {
                activity.onRemoteUserVoiceMuted(uid,muted)
            })
        }

    }



}

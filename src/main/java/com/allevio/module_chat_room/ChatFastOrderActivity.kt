/*
 * Collects a quick-order request (service, level, player gender, start time, count and an optional
 * remark) and submits it as a "QuickOrder" call. On start, initData fetches the game catalogue,
 * flattens it into serviceList and preselects the first service and its first level. The pickers
 * then overwrite the selection fields and update the row labels. Choosing a service replaces
 * mLevelList with that service's levels, which is the list the level picker shows. The order
 * button reads this shared selection state, and on a successful response opens the choose screen
 * with the returned order number and closes this one.
 */
package com.allevio.module_chat_room

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.DispatchOrderEntity
import com.allevio.module_common_business.model.GameEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.chat_activity_fast_order.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/chat/fast/order")
class ChatFastOrderActivity : BaseKaiheiActivity() {
    /**
     * Selections read by the order button; getGameList sets them first and the service and level
     * pickers replace them.
     */
    var mCurrentService: GameEntity.SingleGameTypeEntity? = null
    var mCurrentLevel: GameEntity.GameLevelEntity? = null

    /**
     * serviceList holds the entries of every record's gameRecord list, in response order;
     * mLevelList copies the gameLevel list of the currently selected service and backs the level
     * picker.
     */
    private val serviceList = arrayListOf<GameEntity.SingleGameTypeEntity>()
    private val mLevelList = arrayListOf<GameEntity.GameLevelEntity>()
    lateinit var genderPicker: OptionsPickerView<String>
    var mServicePicker: OptionsPickerView<GameEntity.SingleGameTypeEntity>? = null
    var mLevelPicker: OptionsPickerView<GameEntity.GameLevelEntity>? = null
    /**
     * Index into the gender picker's list (0, 1 or 2); the default 2 matches the third entry,
     * which initData also shows as the row label.
     */
    var playerGender = 2
    /**
     * Chosen start time in epoch milliseconds; 0 means none has been picked yet, and submission is
     * refused.
     */
    private var beginTime: Long = 0

    override fun getLayoutId(): Int = R.layout.chat_activity_fast_order

    override fun initView() {
        setTitleText("选择大神")
        initClickEvent()
    }

    private fun initClickEvent() {
        rl_gender.setOnClickListener {
            hideKeyboard()
            initGender()
        }

        rl_service.setOnClickListener {
            hideKeyboard()
            initServiceList()
        }

        rl_game_level.setOnClickListener {
            hideKeyboard()
            initLevelList()
        }

        rl_time.setOnClickListener {
            hideKeyboard()
            val pvTime = TimePickerBuilder(this
            ) { date, v: View ->
                val currentDate = Date(System.currentTimeMillis())
                // The picker's range already starts ten minutes ahead, but this still rejects any
                // date earlier than the moment of confirmation, and then beginTime keeps its
                // previous value.
                if (date.compareTo(currentDate) < 0) {
                    ToastManager.getInstance(this).showToast("不得早于当前时间，请重新选择！")
                } else {
                    rl_time.setRightText(AppUtil.getTime(date))
                    beginTime = date.time
                }
            }
            // Shows the year, month, day, hour and minute columns and hides seconds.
            pvTime.setType(booleanArrayOf(true, true, true, true, true, false))
            showData(pvTime)
        }

        btn_order.setOnClickListener {
            hideKeyboard()

            // The time is checked before the coroutine starts; the service check happens inside
            // it.
            if (beginTime == 0L) {
                ToastManager.getInstance(this).showToast("请选择服务时间")
            } else {
                commonScope.launch {
                    val params = RequestUtil("QuickOrder")
                    // Needs a service to be chosen. getGameList sets the service, and a level when
                    // one exists; without a level the unrestricted code "0" is sent.
                    params.putInt("gameId", mCurrentService?.gameId ?: run {
                        ToastManager.getInstance(this@ChatFastOrderActivity).showToast("请选择服务")
                        return@launch
                    })
                    params.putString("gameLevel", mCurrentLevel?.levelCode ?: "0")
                    params.putInt("playerGender", playerGender)
                    // Sent as the decimal string of epoch milliseconds, not as a formatted date.
                    params.putString("serviceTime", beginTime.toString())
                    params.putInt("count", add_sub_order.getNumber())
                    val remark = edit_remark.text.toString()
                    // The remark key is left out of the request entirely when the text is empty.
                    if (!TextUtils.isEmpty(remark)) {
                        params.putString("remark", remark)
                    }

                    val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                        .callRequest(
                            params.buildAuth()
                        )
                    // A failed call is logged and turned into a null result, which is still passed
                    // on to decryptDataUltra rather than ending the coroutine here.
                    val result: CommonResponse<Any>? = try {
                        withContext(Dispatchers.IO) {
                            // Waits for the call on the IO dispatcher, then hands the result back
                            // to commonScope's context for the UI work that follows.
                            async { call.await() }.await()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtil.e("Exception", "Exception Caught: " + e.message)
                        null
                    }
                    // Parses the result as SingleDispatchOrderEntity; the lambda receives the
                    // parsed response, and its data is forwarded as orderNo.
                    ResponseUtil.decryptDataUltra(
                        this@ChatFastOrderActivity,
                        result,
                        DispatchOrderEntity.SingleDispatchOrderEntity::class.java
                    ) { response ->
                        NavRouter.getInstance()
                            .toActivity(
                                this@ChatFastOrderActivity,
                                ChatFastOrderChooseActivity::class.java
                            )
                            .putString("orderNo", response.data)
                            .setUp()
                        // Finishing after navigation takes this form off the back stack, so going
                        // back from the choose screen skips it.
                        this@ChatFastOrderActivity.finish()
                    }
                }
            }
        }
    }

    /**
     * This label matches the default playerGender of 2.
     */
    override fun initData() {
        getGameList()
        rl_gender.setRightText("不限性别")
    }

    /**
     * Fetches GameInfo, appends each record's gameRecord entries to serviceList, adds an
     * unrestricted level to each service, and preselects index 0 of both the services and the
     * first service's levels.
     */
    private fun getGameList() {
        commonScope.launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(RequestUtil("GameInfo").buildAuth())
            val result: CommonResponse<Any>? = try {
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(
                this@ChatFastOrderActivity,
                result,
                GameEntity::class.java
            ) { response ->
                response.records?.let {
                    // Records whose gameRecord is null are skipped.
                    for (item in it) {
                        item.gameRecord?.let { gameList ->
                            for (items in gameList) {
                                serviceList.add(items)
                            }
                        }
                    }

                    if (serviceList.isNotEmpty()) {
                        mCurrentService = serviceList[0]
                        rl_service.setRightText(serviceList[0].gameName)

                        // Every service gets an unrestricted level as its first option
                        for (service in serviceList) {
                            // The insert changes each service's own gameLevel list, so later picks
                            // see the unrestricted entry at index 0 too; a service whose gameLevel
                            // is null gets no entry and keeps no levels.
                            service.gameLevel?.let { level ->
                                level.add(0, GameEntity.GameLevelEntity().also {
                                    it.levelName = "不限"
                                    it.levelCode = "0"
                                })
                            }
                        }

                        // Example: if the first service has levels [A, B], after the insert
                        // mLevelList is [unrestricted, A, B] and mCurrentLevel is the entry with
                        // code "0".
                        val gameLevelList: MutableList<GameEntity.GameLevelEntity>? =
                            serviceList[0].gameLevel
                        gameLevelList?.let { levelList ->
                            mLevelList.addAll(levelList)
                            if (levelList.isNotEmpty()) {
                                mCurrentLevel = levelList[0]
                                rl_game_level.setRightText(levelList[0].levelName ?: "")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Preselects ten minutes from now and limits the range to between then and three days from
     * now; both bounds are computed each time the picker opens.
     */
    private fun showData(pvTime: TimePickerBuilder) {
        hideKeyboard()
        val selectedDate = Calendar.getInstance()
        selectedDate.add(Calendar.MINUTE, 10)
        val endDate = Calendar.getInstance()
        endDate.add(Calendar.DATE, 3)
        pvTime.setDate(selectedDate)
            .setRangDate(selectedDate, endDate)
            .build().show()
    }

    /**
     * A new picker is built on every tap, so it lists serviceList as it is at that moment.
     */
    private fun initServiceList() {
        mServicePicker = OptionsPickerBuilder(
            this
        ) { options1, _, _, _ ->
            val tx = serviceList.getOrNull(options1) ?: return@OptionsPickerBuilder
            mCurrentService = tx
            // Level state is cleared before the new levels are copied, so a service with a null or
            // empty gameLevel leaves mCurrentLevel null and the level label blank.
            mLevelList.clear()
            mCurrentLevel = null
            rl_game_level.setRightText("")
            tx.gameLevel?.let { levelList ->
                mLevelList.addAll(levelList)
                if (levelList.isNotEmpty()) {
                    mCurrentLevel = levelList[0]
                    levelList[0].levelName?.let { rl_game_level.setRightText(it) }
                }
            }
            rl_service.setRightText(tx.gameName)
        }.setLayoutRes(com.allevio.module_common_business.R.layout.comm_single_option_choose
        ) { v ->
            val tvSubmit = v.findViewById<TextView>(com.allevio.module_common_business.R.id.tv_finish)
            val txtCancel = v.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_cancel)
            txtCancel.setOnClickListener { mServicePicker?.dismiss() }
            // The custom layout replaces the default buttons; returnData fires the select callback
            // above with the current wheel index, and dismiss then closes the dialog.
            tvSubmit.setOnClickListener {
                mServicePicker?.returnData()
                mServicePicker?.dismiss()
            }
        }.build()
        mServicePicker?.setPicker(serviceList)
        mServicePicker?.show()
    }

    /**
     * Lists mLevelList, that is, the levels of the service chosen last; with an empty list the
     * callback exits through getOrNull.
     */
    private fun initLevelList() {
        mLevelPicker = OptionsPickerBuilder(
            this
        ) { options1, _, _, _ ->
            val tx = mLevelList.getOrNull(options1) ?: return@OptionsPickerBuilder
            mCurrentLevel = tx
            rl_game_level.setRightText(tx.levelName ?: "")
        }.setLayoutRes(com.allevio.module_common_business.R.layout.comm_single_option_choose
        ) { v ->
            val tvSubmit = v.findViewById<TextView>(com.allevio.module_common_business.R.id.tv_finish)
            val txtCancel = v.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_cancel)
            txtCancel.setOnClickListener { mLevelPicker?.dismiss() }
            tvSubmit.setOnClickListener {
                mLevelPicker?.returnData()
                mLevelPicker?.dismiss()
            }
        }.build()
        mLevelPicker?.setPicker(mLevelList)
        mLevelPicker?.show()
    }

    private fun initGender() {
        // List order defines playerGender: 0 for the first entry, 1 for the second and 2 for the
        // unrestricted third.
        val genderList = listOf("女", "男", "不限性别")
        genderPicker = OptionsPickerBuilder(
            this
        ) { options1, option2, options3, v ->
            val tx = genderList[options1]
            rl_gender.setRightText(tx)
            // Example: picking the second entry shows it on the row and sends playerGender = 1.
            playerGender = options1
        }.setLayoutRes(R.layout.comm_single_option_choose
        ) { v ->
            val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
            val txtCancel = v.findViewById<TextView>(R.id.txt_cancel)
            // genderPicker is lateinit, but these handlers only run on a click, after build() has
            // returned and the assignment is done.
            txtCancel.setOnClickListener { genderPicker.dismiss() }
            tvSubmit.setOnClickListener {
                genderPicker.returnData()
                genderPicker.dismiss()
            }
        }.build()
        genderPicker.setPicker(genderList)
        genderPicker.show()
    }
}

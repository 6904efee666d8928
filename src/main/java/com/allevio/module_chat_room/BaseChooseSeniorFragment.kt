/*
 * Shows a bottom sheet where the user confirms one chosen player for an order, with the player's
 * portrait, name and price and the service name and time. newInstance packs a JSON string and
 * three plain strings into the arguments Bundle. onFirstView reads them back, parses the JSON into
 * data, fills the views and wires the confirm button. Confirming sends a "SelectPlayer" request
 * with the order number and the player's uid on the IO dispatcher, then passes the response to a
 * callback that shows a toast, closes the sheet and posts a selection event. The arguments must be
 * set before onFirstView runs, because every field and view value comes from them.
 */
package com.allevio.module_chat_room

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_chat_room.model.ChatChooseSeniorEntity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BaseBottomFragment
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.DividerRelativeLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BaseChooseSeniorFragment : BaseBottomFragment() {

    /**
     * Set in onFirstView by parsing the EXTRA argument; while it is null, the views keep their
     * layout defaults and the confirm button gets no click listener.
     */
    var data: ChatChooseSeniorEntity.ChatSingleChooseSeniorEntity? = null
    var serviceName: String? = null
    var serviceTime: String? = null
    var orderNo: String? = null

    companion object {
        /**
         * extra must be the JSON form of ChatSingleChooseSeniorEntity, and each value is stored
         * under the same companion key that onFirstView reads.
         */
        fun newInstance(extra: String,
                        serviceName: String,
                        serviceTime: String,
                        orderNo: String)
                : BaseChooseSeniorFragment {
            val args = Bundle()
            args.putString(EXTRA, extra)
            args.putString(SERVICE_NAME, serviceName)
            args.putString(ORDER_NO, orderNo)
            args.putString(SERVICE_TIME, serviceTime)

            val fragment = BaseChooseSeniorFragment()
            fragment.arguments = args

            return fragment
        }

        /**
         * The setters are private, and the init block assigns the same strings again, so each key
         * keeps the value written here.
         */
        var EXTRA: String = "extra"
            private set

        var SERVICE_NAME: String = "service_name"
            private set

        var SERVICE_TIME: String = "service_time"
            private set

        var ORDER_NO: String = "order_NO"
            private set

        init {
            EXTRA = "extra"
            ORDER_NO = "order_NO"
            SERVICE_NAME = "service_name"
            SERVICE_TIME = "service_time"

        }
    }


    override fun getLayoutId(): Int = R.layout.common_fragment_choose_senior

    override fun initView(mainView: View?) {}

    override fun onFirstView() {
        // This local holds the raw JSON string and shadows the property, which is why the parsed
        // result is stored through this.data.
        var data = arguments?.getString(EXTRA)
        serviceName = arguments?.getString(SERVICE_NAME)
        serviceTime = arguments?.getString(SERVICE_TIME)
        orderNo = arguments?.getString(ORDER_NO)
        val imgClose = rootView?.findViewById<ImageView>(R.id.img_close)
        imgClose?.run {
            setOnClickListener {
                dismiss()
            }
        }
        val imgPotrait = rootView?.findViewById<ImageView>(R.id.img_potrait)
        val txtNickName = rootView?.findViewById<TextView>(R.id.txt_nickname)

        val dlServiceName = rootView?.findViewById<DividerRelativeLayout>(R.id.dl_service_name)
        val dlServiceTime = rootView?.findViewById<DividerRelativeLayout>(R.id.dl_service_time)
        val dlServicePrice = rootView?.findViewById<DividerRelativeLayout>(R.id.dl_service_price)
        val btnConfrim = rootView?.findViewById<Button>(R.id.btn_confirm)
        this.data = GsonUtils.fromJson2(data, ChatChooseSeniorEntity.ChatSingleChooseSeniorEntity::class.java)
        // Inside this block each view is filled only when both the view and its value are
        // non-null, so a missing field leaves that row as laid out.
        this.data?.run {
            mContext?.let { context ->
                imgPotrait?.run {
                    loadCirclePotrait(this, context, image ?: "", RequestOptions())
                }
            }
            txtNickName?.run {
                this.text = name
            }
            serviceName?.run {
                dlServiceName?.setRightText(this)
            }
            serviceTime?.run {
                // serviceTime must hold a whole number as text, because toLong throws
                // NumberFormatException on anything else, which would stop the remaining setup.
                dlServiceTime?.setRightText(FormatUtils.getDateFormatYMDHM(this.toLong()))
            }
            totalPrice?.run {
                dlServicePrice?.setRightText(this)
            }
            btnConfrim?.setOnClickListener {
                commonScope.launch {
                    // The non-null assertion throws if the fragment has lost its context by the
                    // time the click's coroutine runs.
                    val context = mContext!!
                    // A null orderNo or uid is sent as an empty string rather than skipping the
                    // request.
                    val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                            .callRequest(RequestUtil("SelectPlayer").putString("orderNo", orderNo ?: "").putString("playerUid", uid
                                    ?: "").buildAuth())
                    // Runs the request off the main thread; failures are logged and rethrown
                    val response = withContext(Dispatchers.IO) {
                        // Because the error is rethrown, the coroutine fails here, and the toast,
                        // dismiss and event below are never reached for that click.
                        try {
                            async { call.await() }.await()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            LogUtil.e("Exception", "Exception Caught: " + e.message)
                            throw e
                        }
                    }
                    // The toast, dismiss and event all run inside this callback, so they happen
                    // only when decryptDataUltra invokes it for the decoded CommonResultEntity.
                    ResponseUtil.decryptDataUltra(context, response, CommonResultEntity::class.java) {

                        ToastManager.getInstance(mContext!!).showToast("下单成功!")
                        dismiss()

                        // Subscribers listening for CHAT_SELECT_PLAYER_SUCCESS on the bus learn of
                        // the selection only after the sheet has been dismissed.
                        RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_SELECT_PLAYER_SUCCESS))

                    }
                }
            }
        }

    }

}

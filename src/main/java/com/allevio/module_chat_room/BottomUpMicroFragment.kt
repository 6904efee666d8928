/*
 * Shows a bottom sheet prompting one user to go up to the microphone, with their name and circular
 * portrait. newInstance stores the name and portrait into the arguments, and onFirstView reads
 * them back into the views. Tapping the button posts a CHAT_CLICK_UP_MICRO event on RxBusHelper
 * for other listeners to handle, then closes the sheet.
 */
package com.allevio.module_chat_room

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BaseBottomFragment

class BottomUpMicroFragment : BaseBottomFragment() {
    companion object {
        var NAME: String = "name"
            private set
        var HEADERPIC: String = "headpic"
            private set
        fun newInstance(name: String, headpic: String): BottomUpMicroFragment {
            val fragment = BottomUpMicroFragment()
            val bundle = Bundle()
            bundle.putString(NAME, name)
            bundle.putString(HEADERPIC, headpic)
            fragment.arguments = bundle
            return fragment
        }

        init {
            NAME = "name"
            HEADERPIC = "headpic"
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.chat_dialog_up_micro
    }

    override fun initView(mainView: View?) {

    }

    override fun onFirstView() {
        // Either value may be null if the argument is missing; the name view then shows no text.
        var name = arguments?.getString(NAME)
        var headerPic = arguments?.getString(HEADERPIC)
        var imgPotrait = getRootView()?.findViewById<ImageView>(R.id.img_potrait)
        var txtName = getRootView()?.findViewById<TextView>(R.id.txt_nickname)
        var btnUpMicro = getRootView()?.findViewById<Button>(R.id.btn_up_micro)
        // The event is posted before dismiss, so subscribers receive it while this sheet is still
        // open.
        btnUpMicro?.setOnClickListener {
            RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_CLICK_UP_MICRO))
            dismiss()
        }
        txtName?.text = name
        // mContext!! throws if no context is attached when the first view is set up.
        imgPotrait?.loadCirclePotrait(mContext!!, headerPic, RequestOptions())
    }

    interface OnUploadMicroListener {
        fun OnUploadMicro()
    }
}

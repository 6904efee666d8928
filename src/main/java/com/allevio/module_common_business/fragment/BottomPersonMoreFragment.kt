/*
 * Shows a bottom sheet of actions on a user, received as a JSON string in the arguments: cancel,
 * report, and block or unblock. onFirstView must parse that JSON into userInfo before it sets the
 * block label and wires the clicks. Report re-serialises userInfo to JSON and routes it to the
 * report page. Block sends UserBlock or UserBlockCancel. On success it flips the local isBlocked,
 * posts COMMON_BLOCK with the updated user and dismisses the sheet.
 */
package com.allevio.module_common_business.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import java.util.HashMap

import kotlinx.android.synthetic.main.chat_dialog_person_more.*
import kotlinx.coroutines.launch

class BottomPersonMoreFragment : BaseBottomFragment() {
  companion object {
    val DATA = "data"

    fun newInstance(data: String?): BottomPersonMoreFragment {
      val args = Bundle()
      args.putString(DATA, data)
      val fragment = BottomPersonMoreFragment()
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * This stays null until onFirstView parses the DATA argument. While it is null, optBlock does
   * nothing.
   */
  var userInfo: UserEntity? = null

  override fun getLayoutId(): Int = R.layout.chat_dialog_person_more

  override fun initView(mainView: View?) {

  }

  override fun onFirstView() {
    userInfo = GsonUtils.fromJson2(arguments?.getString(DATA), UserEntity::class.java)
    txt_cancel.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        dismiss()
      }
    })
    ll_report.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        // The report page receives the user under "data" as JSON rebuilt from userInfo, not the
        // original argument string.
        NavRouter.getInstance()
          .withString("data", GsonUtils.toJson(userInfo))
          .toUri(mContext, "/chat/person/report")
      }
    })
    // This is called after userInfo is parsed, so the label reflects the received isBlocked value.
    updateBlockStatus()
    ll_block.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View?) {
        optBlock()
      }

    })
  }

  private fun optBlock() {
    if (userInfo != null) {
      // An isBlocked of exactly 1 selects the cancel request. Any other value sends the block
      // request.
      val api = if (userInfo?.isBlocked == 1) "UserBlockCancel" else "UserBlock"
      commonScope.launch {
        // The request targets the user's uid as blockId.
        val result = doRequest(NetworkManager.getInstance().create(UserInfoApiService::class.java)
          .callRequest(RequestUtil(api).putInt("blockId", userInfo!!.uid).buildAuth()))
        // The result is handled only while the fragment still has a context.
        mContext?.let { context ->
          ResponseUtil.decryptDataUltra(context, result, CommonResultEntity::class.java) {
            // Toggle the local block state and notify listeners
            userInfo!!.isBlocked = if (userInfo!!.isBlocked == 1) 0 else 1
            val event = BaseEvent.withType(EventConfig.COMMON_BLOCK)
            val params = HashMap<String, Any>()
            params["user"] = userInfo!!
            event.params = params
            RxBusHelper.post(event)
            // The sheet closes rather than calling updateBlockStatus, so the label is never
            // redrawn with the toggled state.
            dismiss()
          }
        }
      }
    }
  }

  private fun updateBlockStatus() {
    // Only an explicit 0 shows the block action. A null user or any other value, such as 1, shows
    // the cancel-block action.
    if (userInfo != null && userInfo?.isBlocked == 0) {
      img_opt.setImageResource(R.drawable.icon_person_block)
      txt_opt.text = "拉黑"
    } else {
      img_opt.setImageResource(R.drawable.icon_person_cancel_block)
      txt_opt.text = "取消拉黑"
    }
  }
}

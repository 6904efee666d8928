/*
 * Shows the dynamic square screen: on setup it adds a ChatDynamicFragment in SQUARE mode to the
 * fl_container frame and sets the title. It also holds a paged loader, getMessage, that fetches
 * records of type 3 on a coroutine. The loader appends the records to list, advances page and
 * refreshes adapter, so adapter must be set before a load finishes.
 */
package com.allevio.module_chat_room.message

import android.content.Context
import android.support.v7.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_chat_room.ChatDynamicFragment
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.SystemAnnounceEntity
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The router opens this screen by this path rather than by class name.
 */
@Route(path = "/chat/common/plaza")
class MessageChatActivity : BaseKaiheiActivity() {

  /**
   * Must be assigned before getMessage's callback runs, or notifyDataSetChanged throws
   * UninitializedPropertyAccessException.
   */
  lateinit var adapter: SysChatAdapter

  /**
   * Goes up by one for each response whose records are non-null, including an empty batch.
   */
  var page = 0

  val list = arrayListOf<SystemAnnounceEntity.SingleSystemAnnounceEntity>()

  /**
   * Sent as the "size" field of every request.
   */
  val size = 10

  override fun initData() {

    val ft = supportFragmentManager.beginTransaction()

    val chatDynamicSquareFragment = ChatDynamicFragment.newInstance(ChatDynamicFragment.SQUARE)

    ft.add(R.id.fl_container, chatDynamicSquareFragment)
    // commit schedules the add, so the fragment is attached after this method returns.
    ft.commit()

  }

  override fun getLayoutId(): Int {
    return R.layout.chat_activity_dynamic_square
  }

  override fun initView() {
    setTitleText("动态广场")
  }

  private fun getMessage() {
    getCommonScope().launch {
      val call = NetworkManager.getInstance()
          .create(UserInfoApiService::class.java)
          .callRequest(
              RequestUtil("UserMsgList").putInt("page", 0)
                  .putInt("size", size)
                  .putInt("type", 3)
                  .buildAuth()
          )
      // Any exception from the call makes result null, and that null is still passed to
      // decryptDataUltra below.
      val result = try {
        withContext(Dispatchers.IO) {
          // The call is awaited on the IO dispatcher, and the coroutine resumes on
          // getCommonScope's context afterwards.
          async {
            call.await()
          }.await()
        }
      } catch (e: Exception) {
        e.printStackTrace()
        LogUtil.e("Exception", "Exception Caught: ${e.message}")
        null
      }

      ResponseUtil.decryptDataUltra(
          this@MessageChatActivity, result, SystemAnnounceEntity::class.java,
          result = { response ->
            response.records?.also {
              // When records is null, nothing is appended and page stays the same.
              list.addAll(it)
              page++
              adapter.notifyDataSetChanged()
            }
          }
      )
    }
  }


  class SysChatAdapter(
      context: Context,
      list: MutableList<SystemAnnounceEntity.SingleSystemAnnounceEntity>,
      layout: Int
  ) : BaseAdapter<SystemAnnounceEntity.SingleSystemAnnounceEntity>(
      context,
      list,
      layout
  ) {
    /**
     * Binds nothing to the row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

    }

  }

}

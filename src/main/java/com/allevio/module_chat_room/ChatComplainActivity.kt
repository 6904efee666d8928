/*
 * Screen where the user writes a complaint about the order whose "orderNo" came with the intent,
 * attaches up to three pictures, and submits both. mDatas holds the uploaded picture URLs, with an
 * empty string at the end as the "add" tile, and LIMIT counts how many more pictures may be
 * picked. Picking goes takePhone, then the Matisse picker, then onActivityResult, which compresses
 * and uploads each image and hands each returned URL to insertList. The confirm button sends the
 * order number, the text and the URLs as pic1 onward in one request, then closes the screen once
 * the response is handled.
 */
package com.allevio.module_chat_room

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.ImageUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.MyGlideEngine
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.utils.UploadImageListener
import com.allevio.module_common_business.utils.UriToPathUtil
import com.allevio.module_common_business.widget.SingleLineGridItemDecoration
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import kotlinx.android.synthetic.main.chat_activity_complain.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/chat/order/complain")
class ChatComplainActivity : BaseKaiheiActivity() {
    /**
     * Stays null if the intent had no "orderNo", and then the confirm button does nothing.
     */
    var orderNo: String? = null
    lateinit var mAdatper: ComplainAdapter
    /**
     * How many more pictures the picker may return: it goes down by one for each URL that is added
     * and up by one for each delete.
     */
    var LIMIT = 3
    /**
     * Holds at most three entries, uploaded URLs followed by one "" add slot while fewer than
     * three pictures are present.
     */
    var mDatas = ArrayList<String>()
    /**
     * Only the counter is capped at this value; the typed text itself is not cut here.
     */
    val CONTENT_LIMIT = 200

    override fun initData() {
        orderNo = intentDelegate.getStringExtra("orderNo")
        mAdatper = ComplainAdapter(this, mDatas, R.layout.common_item_feedback)
        // The grid starts as a single add tile; the notifyDataSetChanged below makes it appear.
        mDatas.add("")
        rl_pic.adapter = mAdatper
        rl_pic.layoutManager = GridLayoutManager(this, 3)
        rl_pic.addItemDecoration(SingleLineGridItemDecoration(this, 3, 11))
        mAdatper.notifyDataSetChanged()
        mAdatper.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(viewID: Int, position: Int) {
                if (viewID == R.id.img_delete) {
                    // When the grid was full, for example ["a","b","c"], deleting position 1
                    // leaves ["a","c"], so the add slot is put back to give ["a","c",""].
                    mDatas.removeAt(position)
                    if (!mDatas.contains("")) {
                        mDatas.add("")
                    }
                    // Frees one pick for the next picker launch, so LIMIT goes from 0 to 1 in that
                    // example.
                    LIMIT++
                    mAdatper.notifyDataSetChanged()
                } else {
                    // Only the add tile sends a click id other than img_delete, so every other
                    // click opens the picker.
                    takePhone()
                }
            }

            override fun onLongClick(viewID: Int, position: Int) {

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_activity_complain
    }

    override fun initView() {
        setTitleText("申诉")
        btn_complain_confirm.setOnClickListener {
            val complainContent = edit_complain_content.text.toString()
            orderNo?.let { s ->
                val requestUtil = RequestUtil("UserOrderRepresentation")
                        .putString("orderNo", s)
                when {
                    TextUtils.isEmpty(complainContent) -> ToastManager.getInstance(this).showToast("请输入申诉内容", ToastManager.TYPE_ERROR)
                    else -> {
                        requestUtil.putString("complainContent", complainContent)
                        // The add slot is always last, so skipping the "" entry still gives
                        // contiguous keys: ["a","b",""] sends pic1=a and pic2=b.
                        if (mDatas.size > 0) {
                            for (i in 0 until mDatas.size) {
                                if (!TextUtils.isEmpty(mDatas[i])) {
                                    requestUtil.putString("pic${i + 1}", mDatas[i])
                                }
                            }
                        }
                        commonScope.launch {
                            // The call is only built here; it is run on the IO dispatcher below.
                            val request = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(requestUtil.buildAuth())

                            // If the call throws, this stays null and is still passed to
                            // decryptDataUltra.
                            var response: CommonResponse<Any>? = null
                            try {
                                val result = withContext(Dispatchers.IO) { async { request.await() }.await() }
                                response = result

                            } catch (e: Exception) {
                                e.printStackTrace()
                                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                            }

                            // The block run by decryptDataUltra posts COMMON_UPDATE_ORDER_LIST, so
                            // listeners can reload their order lists after this screen finishes.
                            ResponseUtil.decryptDataUltra(this@ChatComplainActivity, response, CommonResultEntity::class.java) {
                                ToastManager.getInstance(this@ChatComplainActivity).showToast("申诉成功")
                                this@ChatComplainActivity.finish()
                                RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_UPDATE_ORDER_LIST))
                            }
                        }
                    }
                }
            }

        }
        edit_complain_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = s.toString()
                when {
                    TextUtils.isEmpty(content) -> txt_words_limit.text = "0/$CONTENT_LIMIT"
                    // With 250 characters, for example, the counter shows "200/200" and a toast is
                    // shown on each change while the text is over the limit.
                    content.length > CONTENT_LIMIT -> {
                        txt_words_limit.text = "$CONTENT_LIMIT/$CONTENT_LIMIT"
                        ToastManager.getInstance(this@ChatComplainActivity).showToast("最多输入${CONTENT_LIMIT}个字符")
                    }
                    else -> txt_words_limit.text = "${content.length}/$CONTENT_LIMIT"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun takePhone() {
        // The subscriber gets one Boolean for the two permissions together, and the picker opens
        // only when it is true.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { aBoolean ->
                    if (aBoolean!!) {
                        Matisse.from(this)
                                .choose(MimeType.ofImage())
                                .showSingleMediaType(true)
                                .countable(true)
                                .maxSelectable(LIMIT)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f)
                                .imageEngine(MyGlideEngine())
                                .forResult(44224)
                    } else {
                        //提示用户
                        ToastManager.getInstance(this@ChatComplainActivity).showToast("摄像头权限未开启,请到“权限管理”打开", ToastManager.TYPE_ERROR)
                    }//权限申请失败
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 44224 is the request code that takePhone passes to forResult, so only that picker's
        // result is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 44224 && data != null) {
            val obtainResult = Matisse.obtainResult(data)
            if (obtainResult.size > 0) {
                for (pic in obtainResult) {
                    val compressImage: String
                    val file1 = UriToPathUtil.getRealFilePath(this@ChatComplainActivity, pic)
                    // If compression throws, that image is skipped and the rest are still
                    // processed.
                    try {
                        compressImage = ImageUtils.compressImage(this@ChatComplainActivity, file1)
                        // The upload finishes later through the listener, which is why insertList
                        // moves its work to the UI thread.
                        AppUtil.uploadPotrait(compressImage, object : UploadImageListener {
                            override fun onSuccess(url: String) {
                                insertList(url)
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    private fun insertList(url: String) {
        // The list and adapter are changed on the main thread, since the upload callback may run
        // on another thread.
        this@ChatComplainActivity.runOnUiThread {
            when {
                // When the list already holds three entries, the trailing "" add slot is replaced
                // by the new URL and no slot is appended, so the grid shows three pictures and no
                // add button. Example: ["a","b",""] becomes ["a","b","c"], while ["a",""] becomes
                // ["a","b",""].
                // A full grid has no add slot left, so a further URL is not added.
                !mDatas.contains("") -> {
                }

                mDatas.size == 3 -> {
                    mDatas.removeAt(mDatas.size - 1)
                    mDatas.add(url)
                    // With one picture and the add slot, the list becomes two pictures and the
                    // slot, and LIMIT falls from 2 to 1.
                    LIMIT--
                    mAdatper.notifyDataSetChanged()
                }

                else -> {
                    mDatas.removeAt(mDatas.size - 1)
                    mDatas.add(url)
                    mDatas.add("")
                    LIMIT--
                    mAdatper.notifyDataSetChanged()
                }

            }
        }
    }

    /**
     * Draws a picture with a delete badge for each URL and the add icon for the empty entry, and
     * sends clicks back through the item click listener.
     */
    class ComplainAdapter(context: Context, list: List<String>, layout: Int) : BaseAdapter<String>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val s = mDatas[position]
            val imgDelete = getViewById(holder, R.id.img_delete) as ImageView
            val imgPic = getViewById(holder, R.id.iv) as ImageView

            // Reads adapterPosition when the click happens, so a row whose position changed after
            // binding still removes the right entry.
            imgDelete.setOnClickListener({
                if (mOnCommonItemClickListener != null) {
                    mOnCommonItemClickListener.onItemClick(R.id.img_delete, holder.adapterPosition)
                }
            })
            if (TextUtils.isEmpty(s)) {// empty entry is the "add picture" slot
                imgDelete.visibility = View.GONE
                imgPic.setImageResource(R.drawable.icon_complain_add)
                // Reports R.id.iv, which ChatComplainActivity treats as a request to open the
                // picker.
                holder.itemView.setOnClickListener({
                    if (mOnCommonItemClickListener != null) {
                        mOnCommonItemClickListener.onItemClick(R.id.iv, holder.adapterPosition)
                    }
                })
            } else {

                imgDelete.visibility = View.VISIBLE
                imgPic.loadNetUrl(mContext, s)
                // Rows are reused, so this clears the click handler that a former add tile may
                // have left on this row.
                holder.itemView.setOnClickListener(null)
            }
        }
    }
}

/*
 * Collects user feedback made of text with a live 500-character counter, an optional contact field
 * and picked images shown in a three-column grid, then submits them as a "UserFeedback" request.
 * The list mDatas drives the grid, where an empty string is the add tile, and LIMIT caps how many
 * images the picker may return. Picking runs through takePhone, then onActivityResult, then
 * compress and upload, then insertList, which adds each returned URL on the UI thread. The confirm
 * button sends the first list entry as the image, and the reply callback shows a toast and closes
 * the screen.
 */
package com.allevio.module_common_business.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.ImageUtils
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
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

import kotlinx.android.synthetic.main.common_activity_feedback.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedBackActivity : BaseKaiheiActivity() {
    lateinit var mAdatper: ComplainAdapter
    var mSelected: List<Uri> = ArrayList()
    /**
     * Image URLs in grid order. An empty string marks the add tile, which onBindViewHolder draws
     * as the upload icon.
     */
    var mDatas: ArrayList<String> = ArrayList()
    /**
     * Passed to maxSelectable in takePhone. Deleting an image adds one, and insertList subtracts
     * one when it appends to a list that held more than the lone add tile.
     */
    var LIMIT = 1

    override fun initData() {
        mAdatper = ComplainAdapter(this, mDatas, R.layout.common_item_feedback)
        // Seeds the grid with a single add tile so there is something to tap before any image
        // exists.
        mDatas.add("")
        rl_pic.adapter = mAdatper
        val manager = GridLayoutManager(this, 3)
        rl_pic.layoutManager = manager
        rl_pic.addItemDecoration(SingleLineGridItemDecoration(this, 3,11))
        mAdatper.notifyDataSetChanged()
        mAdatper.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(viewType: Int, position: Int) {
                // The adapter reports R.id.img_delete for the delete badge and R.id.iv for the add
                // tile, so any other id opens the picker.
                if (viewType == R.id.img_delete) {
                    mDatas.removeAt(position)
                    // Removing the last image leaves the list empty, and re-adding the empty entry
                    // keeps the add tile visible. An existing add tile is not duplicated.
                    if (!mDatas.contains("")) {
                        mDatas.add("")
                    }
                    LIMIT++
                    mAdatper.notifyDataSetChanged()
                } else {
                    takePhone()
                }
            }

            override fun onLongClick(viewType: Int, position: Int) {

            }

        })
        edti_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val string = s.toString()
                if (!TextUtils.isEmpty(string)) {
                    // The counter shows the character count, so 37 characters gives "37/500".
                    txt_limit.setText("${string.length}/500")
                } else {
                    txt_limit.setText("0/500")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        btn_confirm.setOnClickListener {
            val content = edti_content.text.toString()
            val contract = edit_contract.text.toString()
            //目前只上传一个
            val imgUrl = if(mDatas.isNotEmpty()){
                mDatas[0]
            }else{
                ""
            }
            
            // Content is the only required field, so contact and image may be empty.
            if(TextUtils.isEmpty(content)){
                ToastManager.getInstance(this@FeedBackActivity).showToast("请输入反馈内容")
                return@setOnClickListener
            }
            val _params = RequestUtil("UserFeedback")
                .putString("imageUrl",imgUrl)
                .putString("content",content)
                .putString("contact",contract)
                .buildAuth()

            commonScope.launch {
                val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(_params)
                // The blocking execute runs on the IO dispatcher. Any exception is logged and
                // turned into a null result, which is still handed to decryptDataUltra instead of
                // returning early.
                var result = try {
                    withContext(Dispatchers.IO) { call.execute().body() }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: ${e.message}")
                    null
                }
                ResponseUtil.decryptDataUltra(
                    this@FeedBackActivity,
                    result,
                    CommonResultEntity::class.java
                ) { _response ->
                    ToastManager.getInstance(this@FeedBackActivity).showToast("反馈成功")
                    // Closing happens only inside the callback given to decryptDataUltra, after
                    // the success toast.
                    finish()
                }
            }
            
            
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_feedback
    }

    override fun initView() {
        setTitleText("意见反馈")
    }

    /**
     * Draws each list entry either as the add tile or as an uploaded image with a delete badge,
     * and forwards taps through the base adapter's listener.
     */
    class ComplainAdapter(context: Context, list: List<String>, layout: Int) :
        BaseAdapter<String>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val url = mDatas[position]
            val imgDelest = getViewById(holder, R.id.img_delete) as ImageView
            val imgPic = getViewById(holder, R.id.iv) as ImageView
            imgDelest.setOnClickListener {
                // adapterPosition is read at click time, so the index matches the current list
                // after earlier removals and redraws.
                mOnCommonItemClickListener?.onItemClick(R.id.img_delete, holder.adapterPosition)
            }
            if (TextUtils.isEmpty(url)) {
                imgDelest.visibility = View.GONE
                imgPic.setImageResource(R.drawable.icon_upload_status)
                holder.itemView.setOnClickListener {
                    mOnCommonItemClickListener?.onItemClick(R.id.iv, holder.adapterPosition)
                }
            } else {
                imgDelest.visibility = View.VISIBLE
                imgPic.loadNetUrl(mContext,url, RequestOptions().transform(RoundedCorners(20)))
                // Clearing the item listener stops a recycled view that once held the add tile
                // from opening the picker from an image tile.
                holder.itemView.setOnClickListener(null)
            }
        }
    }

    /**
     * 添加上传完成的图片地址
     */
    private fun insertList(url: String) {
        // list edits and adapter notifications are posted to the UI thread whatever thread the
        // upload callback uses.
        runOnUiThread {
            // For the first upload, the lone add tile is replaced by the URL and no new add tile
            // is appended.
            if (mDatas.size == 1 && mDatas[0].isEmpty()) {
                mDatas.removeAt(mDatas.size - 1)
                mDatas.add(url)
                mAdatper.notifyDataSetChanged()
            } else {
                // Otherwise the trailing add tile is dropped, the URL is appended and a fresh add
                // tile goes back at the end, so [a, ""] becomes [a, b, ""].
                if (mDatas.isNotEmpty() && mDatas[mDatas.size - 1].isEmpty()) {
                    mDatas.removeAt(mDatas.size - 1)
                }
                mDatas.add(url)
                mDatas.add("")
                LIMIT--
                mAdatper.notifyDataSetChanged()
            }
        }
    }

    private fun takePhone() {
        // Camera and storage are requested together, and one combined boolean decides between
        // opening the picker and showing the error toast.
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe { granted ->
            if (granted!!) {
                Matisse.from(this@FeedBackActivity)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .countable(true)
                    .maxSelectable(LIMIT)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(MyGlideEngine())
                    .forResult(44224)
            } else {
                ToastManager.getInstance(this@FeedBackActivity)
                    .showToast("摄像头权限未开启,请到“权限管理”打开", ToastManager.TYPE_ERROR)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 44224 && data != null) {
            // Each chosen Uri is resolved to a file path, compressed and uploaded on its own. An
            // exception on one is printed and the loop moves to the next.
            val fileList = Matisse.obtainResult(data)
            if (fileList.size > 0) {
                for (uri in fileList) {
                    val realFilePath = UriToPathUtil.getRealFilePath(this, uri)
                    try {
                        ImageUtils.compressImage(this, realFilePath)
                            .apply {
                                AppUtil.uploadPotrait(this,object : UploadImageListener {
                                    override fun onSuccess(url: String) {
                                        // Each successful upload inserts its own URL, so several
                                        // picks land in whatever order their callbacks fire.
                                        insertList(url)
                                    }
                                })
                            }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}

/*
 * Lets the user compose a post of text of up to 140 characters, with either images or one video
 * and an optional place name, then uploads the files and sends the post. A grid adapter shows
 * mDatas, whose trailing addEntity tile opens the Matisse picker. The first tap on an empty grid
 * instead shows a sheet that fixes type to image or video for all later picks. Picker results
 * return in onActivityResult, which appends entities, lowers imageLimit or videoLimit and re-runs
 * enableUpload, and deleting a tile reverses this. Publishing runs sendDynamic in a coroutine,
 * which uploads each file, checks the text, posts the request and then finishes the activity.
 */
package com.allevio.module_common_business.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.network.NetworkManager
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UploadMultiMediaAdapter
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.MultiMediaEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.LocationUtils
import com.allevio.module_common_business.utils.MyGlideEngine
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.widget.CommonLoadingDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.common_activity_upload_status.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Route(path = "/common/user/uploadStatus")
class UploadStatusActivity : BaseKaiheiActivity(), AMapLocationListener {
    /**
     * Matches the picker's result in onActivityResult against other activity results.
     */
    private val REQUEST_CODE_CHOOSE = 2333
    lateinit var adapter: UploadMultiMediaAdapter
    var mDatas = ArrayList<MultiMediaEntity>()
    var mSelected: List<Uri> = ArrayList()
    /**
     * These codes are stored both in MultiMediaEntity.type and in the type field; TYPE_ADD marks
     * only the add tile.
     */
    val TYPE_IMAGE = 1
    val TYPE_VIDEO = 2
    val TYPE_ADD = 3
    /**
     * The media kind of this post, assigned only from the bottom sheet, so images and video are
     * never mixed in one post.
     */
    var type: Int = TYPE_IMAGE
    /**
     * The single add tile, found in mDatas with == and contains; it sits at the end of the list
     * while more files may be picked.
     */
    var addEntity = MultiMediaEntity()
    lateinit var txtUpload: TextView
    private var amapClient: AMapLocationClient? = null
    /**
     * When true, the text of txt_location is sent as the address field of the post.
     */
    private var isLocated = false
    private var aLocation: AMapLocation? = null
    var dialog: CommonLoadingDialog? = null
    var currentPosion = 0
    /**
     * Remaining picks: each added file lowers the matching limit, each delete raises it, and the
     * value is passed to the picker as maxSelectable.
     */
    var imageLimit = 9
    var videoLimit = 1
    override fun initData() {
        addEntity.type = TYPE_ADD
        adapter = UploadMultiMediaAdapter(this, mDatas, R.layout.common_item_upload_status)
        rl_upload.adapter = adapter
        rl_upload.layoutManager = GridLayoutManager(this, 3)
        val spanCount = 3
        // The spacing goes to pixels and back to dip, so the decoration receives roughly 10 again.
        val spacing = DisplayUtil.dip2px(this, 10f)
        // The grid starts with only the add tile, which is the state enableChoose checks for.
        mDatas.add(addEntity)
        rl_upload.addItemDecoration(GridSpacingItemDecoration(this, spanCount, DisplayUtil.px2dip(this, spacing)))
        adapter.notifyDataSetChanged()
        adapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onLongClick(viewId: Int, position: Int) {

            }

            override fun onItemClick(viewId: Int, position: Int) {
                currentPosion = position
                // While nothing is picked, any tap opens the image/video sheet instead of the
                // picker.
                if (enableChoose()) {
                    showBottomSheetDialog()
                } else {
                    if (mDatas[position].type == TYPE_ADD) {
                        //点击的是添加
                        if (type == TYPE_IMAGE) {
                            //添加图片
                            if (imageLimit == 0) {
                                return
                            } else {
                                chooseFile(imageLimit, MimeType.ofImage())
                            }

                        } else if (type == TYPE_VIDEO) {
                            //添加视频
                            if (videoLimit == 0) {
                                return
                            } else {
                                chooseFile(videoLimit, MimeType.ofVideo())

                            }

                        }
                    }
                    // Deletion removes the tapped entity and returns one slot to the limit of the
                    // current type.
                    if (viewId == R.id.img_delete) {//移除
                        if (type == TYPE_IMAGE) {
                            mDatas.removeAt(position)
                            imageLimit++
                        } else if (type == TYPE_VIDEO) {
                            mDatas.removeAt(position)
                            videoLimit++
                        }
                        // Re-adds the tile if a full grid had dropped it; for example, deleting
                        // one of nine images brings the add tile back at the end.
                        if (!mDatas.contains(addEntity))
                            mDatas.add(addEntity)
                        adapter.notifyDataSetChanged()
                        enableUpload()

                    }
                }
            }
        })
    }

    private fun chooseFile(maxSelectable: Int, mimeTypeSet: Set<MimeType>) {
        // Both permissions must be granted; if either is refused the consumer receives false and
        // only a toast is shown.
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(t: Boolean) {
                        if (t!!) {
                            Matisse
                                    .from(this@UploadStatusActivity)
                                    .choose(mimeTypeSet)
                                    .showSingleMediaType(true)
                                    .countable(true)
                                    .maxSelectable(maxSelectable)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(MyGlideEngine())
                                    .forResult(REQUEST_CODE_CHOOSE);

                        } else {
                            ToastManager.getInstance(this@UploadStatusActivity).showToast("摄像头及读取文件权限未开启,请到“权限管理”打开", ToastManager.TYPE_ERROR)

                        }
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_upload_status
    }

    override fun initView() {
        setTitleText("发布动态")
        txtUpload = findViewById(R.id.tv_common_top_right)
        txtUpload.text = "发布"
        enableUpload()
        edit_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                enableUpload()
                val str = s.toString()
                // Shows the running count, for example "12/140"; the 140 limit itself is only
                // enforced in sendDynamic.
                txt_limit.text = "${str.length}/140"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        dialog = CommonLoadingDialog.buildDialog(this)
        txtUpload.setOnClickListener {
            // isFastClick filters rapid repeat taps so one press sends one post.
            if (!AppUtil.isFastClick())
                uploadContent()
        }
        txt_location.setOnClickListener {
            getLocation(this)
        }
        // Clearing the place resets isLocated, so the next post carries no address, and stops any
        // pending location request.
        btn_delete_location.setOnClickListener {
            txt_location.text = "点击获取位置信息"
            btn_delete_location.visibility = View.GONE
            this.isLocated = false
            amapClient?.stopLocation()
        }
    }

    private fun uploadContent() {
        // The suspend work runs in commonScope, so the uploads don't block the click handler.
        commonScope.launch {
            sendDynamic()
        }
    }

    /**
     * Returns -1 after a toast when the post is empty or too long; otherwise it sends the request
     * and finishes the activity.
     */
    suspend fun sendDynamic(): Int {
        dialog?.showLoading()
        // Suspends briefly after showing the loading dialog, before the synchronous uploads begin.
        delay(10)
        var imgCount = 0
        val requestUtil = RequestUtil("UserDynamic")
        val content = edit_content.text.toString()
        var imgFlag = true
        var videoFlag = true
        when (type) {
            TYPE_IMAGE -> {

                for (i in 0 until mDatas.size) {
                    // The add tile carries no file and is skipped.
                    if (mDatas[i] == addEntity) {

                    } else {
                        val uri = mDatas[i].imagData
                        if (uri != null) {
                            val fileName =
                                    AppUtil.uploadPotraitSync(uri, this)
                            // The key uses the grid index plus one, so the first image becomes
                            // pic1 and the third becomes pic3.
                            val key = "pic${i + 1}"
                            requestUtil.putString(key, fileName)
                            // The flags stay true only if no file was uploaded; they feed the
                            // empty-post check below.
                            imgFlag = false
                        }
                    }
                }
            }
            TYPE_VIDEO -> {
                for (i in 0 until mDatas.size) {
                    if (mDatas[i] == addEntity) {

                    } else {
                        val uri = mDatas[i].videoData
                        if (uri != null) {
                            val fileName =
                                    AppUtil.uploadPotraitSync(uri, this)
                            val key = "video${i + 1}"
                            requestUtil.putString(key, fileName)
                            videoFlag = false
                        }
                    }
                }
            }
        }
        // These checks run after the upload loop above, so a text-only post reaches them with no
        // uploads done.
        if (TextUtils.isEmpty(content) && imgFlag && videoFlag) {
            ToastManager.getInstance(this).showToast("请选择图片/视频，或输入内容")
            dialog?.hideLoading()
            return -1
        }
        if (content.length > 140) {
            ToastManager.getInstance(this).showToast("动态内容不得超过140个字符")
            dialog?.hideLoading()
            return -1
        }
        // The address is only added after a location was set, either from a fix or from the
        // fallback text.
        if (isLocated) {
            requestUtil.putString("address", txt_location.text.toString())
        }
        val data = requestUtil.putString("content", content)
                .buildAuth()
        // The request holds the uploaded file names, the optional address and the content, signed
        // by buildAuth.
        val response = doRequest(NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(data))
        dialog?.hideLoading()
        // The activity closes once the request returns, whatever the response holds.
        finish()
        return imgCount
    }

    /**
     * 获取位置
     */
    @SuppressLint("CheckResult")
    private fun getLocation(context: Context) {
        val rxPermissions = getRxPermissions()
        // An existing client is reused; otherwise LocationUtils builds one with this activity as
        // listener.
        if (amapClient != null)
            amapClient?.startLocation()
        else {
            amapClient = LocationUtils.getAmapLocation(rxPermissions, this, this, true)
            // With no client, a fixed place text is shown and marked as located, so it is still
            // sent with the post.
            if (amapClient == null) {
                txt_location.text = "浙江省·杭州市"
                isLocated = true
                btn_delete_location.visibility = View.VISIBLE
            } else {
                amapClient?.startLocation()
            }
        }
    }

    /**
     * Handles a single fix: updates stop at once, so each tap on txt_location yields at most one
     * result.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        this.aLocation = aMapLocation
        amapClient?.stopLocation()
        aLocation?.let { it1 ->
            if (it1.latitude > 0) {
                txt_location.text = "${it1.country}·${it1.city}"
                btn_delete_location.visibility = View.VISIBLE
                this.isLocated = true
            } else {
                //若错误的情况下，显示杭州市区域
                txt_location.text = "浙江省·杭州市"
                btn_delete_location.visibility = View.VISIBLE
                this.isLocated = true
            }
            amapClient?.stopLocation()
        }

    }

    /**
     * The listener is removed and the client destroyed and cleared before the base teardown, so no
     * callback reaches a destroyed view.
     */
    override fun onDestroy() {
        amapClient?.unRegisterLocationListener(this)
        amapClient?.onDestroy()
        amapClient = null
        super.onDestroy()
    }

    /**
     * The publish button is clickable while the text box holds at least one character or the grid
     * holds at least one picked file.
     */
    fun enableUpload() {
        val content = edit_content.text.toString()
        if (TextUtils.isEmpty(content) && mDatas.none { it != addEntity }) {
            txtUpload.setTextColor(ContextCompat.getColor(this, R.color.color_normal_font))
            txtUpload.isClickable = false
        } else {
            txtUpload.setTextColor(ContextCompat.getColor(this, R.color.main_blue))
            txtUpload.isClickable = true
        }
    }


    fun enableChoose(): Boolean {
        // True only while the list holds one entity with neither image nor video, which is the
        // lone add tile of an empty grid.
        if (mDatas.size == 1 && mDatas[0].imagData == null && mDatas[0].videoData == null) {
            return true
        }
        return false
    }

    /**
     * 上传图片/视频底部选择器
     */
    fun showBottomSheetDialog() {
        val bottomSheet = BottomSheetDialog(this)
        val contentView = View.inflate(this, R.layout.common_layout_choose_multimedia, null)
        contentView.findViewById<TextView>(R.id.txt_image).setOnClickListener {
            type = TYPE_IMAGE
            // The fixed counts 9 and 1 equal the starting limits, which still hold because the
            // sheet appears only on an empty grid.
            chooseFile(9, MimeType.ofImage())
            bottomSheet.dismiss()
        }
        contentView.findViewById<TextView>(R.id.txt_video).setOnClickListener {
            type = TYPE_VIDEO
            chooseFile(1, MimeType.ofVideo())
            bottomSheet.dismiss()
        }
        contentView.findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
            if (bottomSheet.isShowing()) {
                bottomSheet.dismiss();
            }
        }
        bottomSheet.setCancelable(true)
        bottomSheet.setContentView(contentView)
        try {
            // Clears the sheet container's background so only the inflated layout's own background
            // shows; if the cast throws, the error is logged and the sheet still opens.
            val parent = contentView.parent as ViewGroup
            parent.setBackgroundResource(android.R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        bottomSheet.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or another request code leaves the grid unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            mSelected = Matisse.obtainResult(data);
            LogUtil.d("Matisse", "mSelected: " + mSelected);
            var length = mSelected.size
            if (type == TYPE_IMAGE) {//图片
                // The add tile is removed first so new images are appended before it.
                mDatas.remove(addEntity)
                // For example, with 4 images on the grid and 5 picked, 4 + 5 = 9, so the tile
                // stays off; picking 2 gives 6 and the tile is appended again.
                if (mDatas.size + length == 9) {//若达到上限，则不显示添加按钮
                    for (i in mSelected) {
                        var multiMediaEntity = MultiMediaEntity()
                        multiMediaEntity.imagData = i
                        multiMediaEntity.type = TYPE_IMAGE
                        mDatas.add(multiMediaEntity)
                        imageLimit--
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    for (i in mSelected) {
                        var multiMediaEntity = MultiMediaEntity()
                        multiMediaEntity.imagData = i
                        multiMediaEntity.type = TYPE_IMAGE
                        mDatas.add(multiMediaEntity)
                        imageLimit--
                    }
                    mDatas.add(addEntity)
                    adapter.notifyDataSetChanged()
                }

            } else {//视频
                // Only the first returned uri is used, and the add tile is dropped because one
                // video fills the grid.
                var multiMediaEntity = MultiMediaEntity()
                multiMediaEntity.videoData = mSelected[0]
                multiMediaEntity.type = TYPE_VIDEO
                mDatas.add(multiMediaEntity)
                mDatas.remove(addEntity)
                videoLimit--
                adapter.notifyDataSetChanged()
            }
            // Re-evaluates the publish button now that the grid holds a file.
            enableUpload()
        }
    }
}

/*
 * Shows and edits the signed-in user's profile: initData fills the rows from the cached user,
 * initView wires the row clicks, and updateInform sends the edited values back to the server.
 * Pictures live in mDatas, a grid list of at most five cells whose trailing empty string is the
 * add tile, kept in step with LIMIT as images are uploaded or deleted. A tapped image goes through
 * the Matisse picker, then is compressed or cropped, then uploaded. Its URL returns through
 * onActivityResult to insertList or uploadPotrait. The area picker needs province.json parsed on a
 * worker thread first, and mHandler moves that load back to the main thread.
 */
package com.allevio.module_common_business.activity

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil as StethoLogUtil
import com.google.gson.Gson
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.BaseApplication
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.ImageUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.JsonBean
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.GetJsonDataUtil
import com.allevio.module_common_business.utils.GlideRoundTransform
import com.allevio.module_common_business.utils.MyGlideEngine
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.utils.UploadImageListener
import com.allevio.module_common_business.utils.UriToPathUtil
import com.allevio.module_common_business.widget.DividerRelativeLayout
import com.allevio.module_common_business.widget.SingleLineGridItemDecoration
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.common_activity_update_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray

class UpdateMyDetailActivity : BaseKaiheiActivity() {
    var userInfo: UserEntity? = null
    /**
     * URL returned by the portrait upload. It starts empty, so updateInform sends an empty
     * userHeaderPic unless a portrait was uploaded on this screen.
     */
    private var haderUrl = ""
    /**
     * province, city and birth are sent as they stand in updateInform. initData seeds them from
     * the cached user, and the area and birth pickers overwrite them.
     */
    private var province = ""
    private var city = ""
    private var birth = ""
    /**
     * Province names, index-aligned with options2Items, which holds each province's city names;
     * initJsonData fills both once.
     */
    private var options1Items = ArrayList<String>()
    private val options2Items =
        java.util.ArrayList<java.util.ArrayList<String>>()
    /**
     * Reassigned on every initGender call; the cancel and finish listeners in its custom layout
     * read it after build.
     */
    lateinit var genderPicker: OptionsPickerView<String>
    /**
     * Message codes for mHandler: start the JSON load, load finished, parse failed.
     */
    val MSG_LOAD_DATA = 1
    val MSG_LOAD_SUCCESS = 2
    val MSG_LOAD_FAILED = 3

    /**
     * Set on the first MSG_LOAD_SUCCESS so later taps on the area row open the picker without
     * another load.
     */
    var isLoaded = false
    override fun initData() {
        userInfo = UserInfoManager.INSTANCE.readUserVo()
        userInfo?.userName?.let {
            nick_name.setRightText(it)
        }
        userInfo?.userHeaderPic?.let {
            img_potrait.loadCirclePotrait(
                this@UpdateMyDetailActivity,
                it,
                RequestOptions().placeholder(R.drawable.icon_upload_potrait)
                    .error(R.drawable.icon_upload_potrait)
            )
        }
        userInfo?.userGender?.let {
            // "0" picks the first label and any other stored value the second, so the third label
            // never comes from stored data.
            if (it.equals("0")) dr_gender.setRightText("女") else dr_gender.setRightText("男")
        }
        userInfo?.picList?.let {
            // Stored picture URLs go in before the adapter is built, and the adapter is handed
            // this same list, so later edits only need notifyDataSetChanged.
            mDatas.addAll(it)
        }
        mAdatper = ComplainAdapter(this@UpdateMyDetailActivity, mDatas, R.layout.common_item_feedback)
        rl_pic.adapter = mAdatper
        // Five columns match the five-picture cap, so all cells fit on one row.
        rl_pic.layoutManager = GridLayoutManager(this@UpdateMyDetailActivity, 5)
        rl_pic.addItemDecoration(
            SingleLineGridItemDecoration(
                this@UpdateMyDetailActivity,
                5,
                11
            )
        )
        // LIMIT becomes the number of free slots, e.g. 3 stored pictures leave 5 - 3 = 2, which
        // takePhone passes as maxSelectable.
        LIMIT = LIMIT - mDatas.size
        // The empty string is the add tile, added only when a slot is free: 3 pictures give 4
        // cells with the add tile last, 5 pictures give no add tile.
        if (mDatas.size < 5) mDatas.add("")
        userInfo?.userProvince?.let {
            dr_area.setRightText("$it ${userInfo?.userCity}")
        }
        // Taken from the cached user so the request carries the old area even if the picker is
        // never opened.
        province = "${userInfo?.userProvince}"
        city = "${userInfo?.userCity}"

        userInfo?.userOccupation?.let {
            dr_career.setRightText(it)
        }
        userInfo?.userMemo?.let {
            dr_memo.setRightText(it)
        }
        userInfo?.userHobby?.let {
            dr_hobby.setRightText(it)
        }
        userInfo?.userBirthday?.let {
            dr_birth.setRightText(it)
        }
        // Same for the birthday: sent unchanged unless initBirth picks a new date.
        birth = "${userInfo?.userBirthday}"

        mAdatper.notifyDataSetChanged()
        mAdatper.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener{
            override fun onItemClick(viewId: Int, position: Int) {
                // Deleting frees a slot: the URL is removed, an add tile is appended if none is
                // left, and LIMIT rises. E.g. 5 pictures with LIMIT 0 become 4 pictures plus the
                // add tile, with LIMIT 1.
                if (viewId == R.id.img_delete) {
                    mDatas.removeAt(position)
                    if (!mDatas.contains("")) {
                        mDatas.add("")
                    }
                    LIMIT++
                    mAdatper.notifyDataSetChanged()
                } else {
                    // The adapter reports R.id.iv only from the add tile, so any other click opens
                    // the multi-picker.
                    takePhone()
                }
            }

            override fun onLongClick(viewId: Int, position: Int) {

            }
        })
    }

    /**
     * Stores the value posted by the voice recording screen; updateInform sends it only when it is
     * not empty.
     */
    override fun onEvent(event: BaseEvent) {
        super.onEvent(event)
        if (event.type == EventConfig.COMMON_RECORD_VOICE_SUCCESS){
            userRadio = event.params["userRadio"] as String
        }
    }

    @SuppressLint("CheckResult")
    private fun takePhone() {
        getRxPermissions().request(
            permission.CAMERA,
            permission.READ_EXTERNAL_STORAGE
        ).subscribe { granted: Boolean? ->
            if (granted!!) {
                Matisse.from(this@UpdateMyDetailActivity)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .countable(true)
                    .maxSelectable(LIMIT)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(MyGlideEngine())
                    .forResult(PHOTO_PICKER_LIST_CODE)
            } else {
                ToastManager.getInstance(this@UpdateMyDetailActivity)
                    .showToast(
                        "摄像头权限未开启,请到“权限管理”打开",
                        3
                    )
            }
        }
    }

    /**
     * Runs on the UI thread so the list and adapter change there, whatever thread the upload
     * listener calls from. The last cell is replaced by the URL; a new add tile follows unless the
     * list already had 5 cells. E.g. [a, b, ""] becomes [a, b, url, ""] and LIMIT drops by one.
     */
    private fun insertList(url: String) {
        runOnUiThread {
            if (mDatas.size == 5) {
                mDatas.removeAt(mDatas.size - 1)
                mDatas.add(url)
                LIMIT--
                mAdatper.notifyDataSetChanged()
            } else {
                mDatas.removeAt(mDatas.size - 1)
                mDatas.add(url)
                mDatas.add("")
                LIMIT--
                mAdatper.notifyDataSetChanged()
            }
        }
    }

    /**
     * Binds each string of the grid: an empty string draws the add tile, any other is loaded as an
     * image with its delete button shown.
     */
    class ComplainAdapter(
        context: Context,
        list: MutableList<String>,
        layout: Int
    ) : BaseAdapter<String>(context, list, layout) {
        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            val data = mDatas[position]
            val imgDelete = getViewById(holder, R.id.img_delete) as ImageView
            val imgPic = getViewById(holder, R.id.iv) as ImageView
            imgDelete.setOnClickListener {
                if (mOnCommonItemClickListener != null) {
                    // holder.adapterPosition is read at click time, so the index stays right after
                    // earlier deletions have shifted cells.
                    mOnCommonItemClickListener.onItemClick(R.id.img_delete, holder.adapterPosition)
                }
            }
            if (TextUtils.isEmpty(data)) {
                imgDelete.visibility = View.GONE
                imgPic.setImageResource(R.drawable.icon_upload_status)
                // Only the add tile is clickable; image cells clear the listener because recycled
                // holders may still carry one from an earlier add tile.
                holder.itemView.setOnClickListener {
                    if (mOnCommonItemClickListener != null) {
                        mOnCommonItemClickListener.onItemClick(R.id.iv, holder.adapterPosition)
                    }
                }
            } else {
                imgDelete.visibility = View.VISIBLE
                // Rounded corners of radius 10, with the decoded image limited to 300x300.
                val options = RequestOptions.bitmapTransform(RoundedCorners(10)).override(300, 300)
                options.transform(GlideRoundTransform(mContext, 10))
                options.dontAnimate()
                imgPic.loadNetUrl(mContext, data, options)
                holder.itemView.setOnClickListener(null)
            }
        }

    }

    /**
     * Picture URLs in display order, optionally followed by one "" add tile; index i is sent as
     * userPic(i+1).
     */
    var mDatas = ArrayList<String>()
    lateinit var mAdatper: ComplainAdapter
    /**
     * Free picture slots: starts at 5, lowered in initData and by insertList, raised by each
     * delete.
     */
    var LIMIT = 5
    /**
     * Request code for the multi-image picker, handled in onActivityResult.
     */
    val PHOTO_PICKER_LIST_CODE = 0xACC1
    var userRadio = ""

    override fun getLayoutId(): Int {
        return R.layout.common_activity_update_info
    }

    override fun initView() {
        setTitleText("编辑资料")
        // The first tap starts the JSON load, whose success message opens the picker; after that,
        // taps open it directly.
        dr_area.setOnClickListener {
            if (isLoaded){
                showPickerView()
            }else{
                mHandler.sendEmptyMessage(MSG_LOAD_DATA)
            }
        }
        dr_birth.setOnClickListener {
            initBirth()
        }
        dr_gender.setOnClickListener {
            initGender()
        }
        btn_update_confirm.setOnClickListener {
            updateInform()
        }
        dr_voice.setOnClickListener {
            // The recorded voice comes back through onEvent as userRadio.
            NavRouter.getInstance().toActivity(this@UpdateMyDetailActivity,RecordVoiceActivity::class.java).setUp()
        }
        img_potrait.setOnClickListener {
            takePotrait()
        }
    }
    @SuppressLint("CheckResult")
    private fun takePotrait() {
        getRxPermissions().request(
            permission.READ_EXTERNAL_STORAGE
        ).subscribe { granted: Boolean? ->
            if (granted!!) {
                Matisse.from(this@UpdateMyDetailActivity)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(MyGlideEngine())
                    .forResult(44224)
            } else {
                ToastManager.getInstance(this@UpdateMyDetailActivity)
                    .showToast(
                        "摄像头权限未开启,请到“权限管理”打开",
                        3
                    )
            }
        }
    }

    /**
     * Shows the uploaded URL and keeps it in haderUrl for updateInform; both happen on the UI
     * thread.
     */
    private fun uploadPotrait(path: String) {
        AppUtil.uploadPotrait(path, object : UploadImageListener {
            override fun onSuccess(url: String) {
                runOnUiThread {
                    haderUrl = url
                    img_potrait.loadCirclePotrait(this@UpdateMyDetailActivity,url, RequestOptions())
                }
            }
        })
    }
    private fun goToCrop(filePath: String) {
        val sourceUri = Uri.parse("file://$filePath")
        // The file name uses the current time in milliseconds, so each crop writes a new file in
        // the cache directory instead of overwriting an earlier one.
        val mDestinationUri = Uri.fromFile(File(this@UpdateMyDetailActivity.cacheDir, System.currentTimeMillis().toString() + ".jpeg"))
        val options = UCrop.Options()
        options.setHideBottomControls(true) //隐藏底部工具
        options.setCircleDimmedLayer(false) //圆形预览
        options.setShowCropGrid(false) //显示网格
        options.setShowCropFrame(false) //显示边框
        options.setToolbarTitle("")
        // The crop is fixed to a square; its result returns with UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, mDestinationUri)
            .withAspectRatio(1f, 1f) //设置比例
            .withOptions(options) //设置操作参数
            .start(this@UpdateMyDetailActivity)
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The three branches map request codes to a path: 44224 to cropping,
        // PHOTO_PICKER_LIST_CODE to compress and upload into the grid, and UCrop.REQUEST_CROP to
        // the portrait upload.
        if (resultCode == Activity.RESULT_OK && requestCode == 44224) {
            val mSelected = Matisse.obtainResult(data)
            LogUtil.d("Matisse", "mSelected: $mSelected")
            if (mSelected.size > 0) {
                for (uri in mSelected) {
                    val filePath = UriToPathUtil.getRealFilePath(this@UpdateMyDetailActivity, uri)
                   goToCrop(filePath)
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_PICKER_LIST_CODE) {
            if (data == null) {
                return
            }
            val mSelected = Matisse.obtainResult(data)
            if (mSelected.size > 0) {
                // Each image is compressed and uploaded on its own. insertList runs once per
                // successful upload, so grid order follows the order of the onSuccess calls, not
                // the order of selection.
                for (uri in mSelected) {
                    val filePath = UriToPathUtil.getRealFilePath(this@UpdateMyDetailActivity, uri)
                    try {
                        val mFile = ImageUtils.compressImage(this@UpdateMyDetailActivity, filePath)
                        AppUtil.uploadPotrait(mFile, object : UploadImageListener {
                            override fun onSuccess(url: String) {
                                insertList(url)
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // Only an output Uri read from data leads to an upload; with no data nothing happens.
            val resultUri = if (data == null) null else UCrop.getOutput(data)
            if (resultUri != null) {
                val mDestPath = resultUri.toString().replaceFirst("file://", "").trim()
                uploadPotrait(mDestPath)
            }
        }
    }


    /**
     * Builds a new picker on each call. The finish button calls returnData, which fires the
     * selection listener to set the row text from genderlist by index; cancel only dismisses.
     */
    private fun initGender() {
        val genderlist = listOf<String>("女", "男", "保密")
        genderPicker = OptionsPickerBuilder(this@UpdateMyDetailActivity,
            OnOptionsSelectListener { options1, _, _, _ ->
                val tx = genderlist[options1]
                dr_gender.setRightText(tx)
            }).setLayoutRes(R.layout.comm_single_option_choose,CustomListener { v ->
                val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                val txtCancel = v.findViewById<TextView>(R.id.txt_cancel)
                txtCancel.setOnClickListener{
                    genderPicker.dismiss()
                }
            tvSubmit.setOnClickListener {
                genderPicker.returnData()
                genderPicker.dismiss()
            }
        })
            .build()
        genderPicker.setPicker(genderlist)
        genderPicker.show()
    }

    private fun initBirth() {
        this@UpdateMyDetailActivity.hideKeyboard()
        val selectedDate = Calendar.getInstance()
        // Calendar months start at 0, so [1990, 1] = 1 preselects 1 February 1990; startDate below
        // likewise means 1 February 1919.
        selectedDate[1990, 1] = 1

        val startDate = Calendar.getInstance()
        startDate[1919, 1] = 1

        // With no date set, the newest selectable day is the current date.
        val endDate = Calendar.getInstance()
        //时间选择器
        val pvTime = TimePickerBuilder(this@UpdateMyDetailActivity,
            OnTimeSelectListener { date, v ->
                var birthString = "yyyy-MM-dd"
                // A picked date of 3 March 1995 formats to "1995-03-03", which becomes both birth
                // and the row text.
                val sdf = SimpleDateFormat(birthString)
                birthString = sdf.format(date)
                birth = birthString
                dr_birth.setRightText(birth)
            }).setDate(selectedDate).setRangDate(startDate, endDate).build()
        pvTime.show()
    }

    private fun updateInform() {
        // Name, gender, career, hobby and memo come from the row texts. Province, city, birthday
        // and portrait come from the fields that the pickers and upload keep.
        val name = nick_name.rightText_2
        val gender = dr_gender.rightText_2
        val area = dr_area.rightText_2
        val career = dr_career.rightText_2
        val hobbyHobby = dr_hobby.rightText_2
        val mymemo = dr_memo.rightText_2
        val builder = RequestUtil("UserInfoEdit")
            .putString("userName",name)
            .putString("userProvince",province)
            .putString("userCity",city)
            .putString("userHeaderPic",haderUrl)
            .putString("userOccupation",career)
            .putString("userHobby",hobbyHobby)
            .putString("userBirthday",birth)
            .putString("userMemo",mymemo)
        // Skips the add tile: [a, b, ""] sends userPic1 = a and userPic2 = b.
        for (i in 0 until mDatas.size) {
            if (!TextUtils.isEmpty(mDatas[i])) {
                val key = "userPic${i + 1}"
                val data = mDatas[i]
                builder.putString(key,data)
            }
        }
        if (!TextUtils.isEmpty(userRadio)){
            builder.putString("userRadio", userRadio)
        }
        // 女 0, 男 1 as the app codes gender elsewhere; 保密 has no code and leaves the stored one.
        when (gender) {
            "女" -> builder.putInt("userGender", 0)
            "男" -> builder.putInt("userGender", 1)
        }
        // The call runs on Dispatchers.IO and the result is handled back on the launching context.
        // On an exception, response stays null and is still passed to decryptDataUltra.
        getCommonScope().launch {
            val request = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(builder.buildAuth())
            var response: CommonResponse<Any>? = null
            try {
                response = withContext(Dispatchers.IO) {
                    request.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                StethoLogUtil.e("Exception", "Exception Caught: " + e.message)
            }
            ResponseUtil.decryptDataUltra(
                this@UpdateMyDetailActivity,
                response,
                CommonResultEntity::class.java
            ) {
                // "000000" is treated as success: it shows a toast, pops back to
                // MainHomepageActivity, posts the user-info refresh event and closes this screen.
                // Any other code shows the server's message.
                if (it.code == "000000") {
                    ToastManager.getInstance(this@UpdateMyDetailActivity)
                        .showToast("更新成功!")
                    BaseApplication.popActivityToOne("MainHomepageActivity")
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_REFRESH_USERINFO))
                    finish()
                } else {
                    ToastManager.getInstance(this@UpdateMyDetailActivity)
                        .showToast(it.msg)
                }
            }
        }
    }
    /**
     * Created with the looper of the thread constructing the activity, which lets the worker
     * thread hand its results back to that thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            if (what == MSG_LOAD_DATA) {
                // Starts at most one load thread, however often the area row is tapped before
                // loading ends.
                if (!this@UpdateMyDetailActivity::thread.isInitialized) {
                    thread = Thread(Runnable { initJsonData() })
                    thread.start()
                }
            } else if (what == MSG_LOAD_SUCCESS) {
                isLoaded = true
                showPickerView()
            } else if (what == MSG_LOAD_FAILED) {
                Toast.makeText(this@UpdateMyDetailActivity, "Parse Failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
    lateinit var thread: Thread

    /**
     * Runs on the worker thread and reads only names for two levels: provinces, and each
     * province's cities. MSG_LOAD_SUCCESS is sent even after parseData reports a failure, so the
     * picker then opens with whatever was parsed.
     */
    fun initJsonData() {
        val JsonData = GetJsonDataUtil().getJson(this,"province.json")
        val jsonBean: ArrayList<JsonBean> = parseData(JsonData)

        for (i in jsonBean.indices) { //遍历省份
            val cityList = ArrayList<String>() //该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>() //该省的所有地区列表（第三极）

            for (c in jsonBean[i].cityList.indices) { //遍历该省份的所有城市
                val cityName = jsonBean[i].cityList[c].name
                cityList.add(cityName) //添加城市
            }
            options1Items.add(jsonBean[i].name)
            options2Items.add(cityList)
        }
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }

    /**
     * Shows a two-level province/city picker. The selection listener writes province and city and
     * shows them joined by a space; empty lists give empty text instead of an index error.
     */
    fun showPickerView() { // 弹出选择器
        val pvOptions = OptionsPickerBuilder(this@UpdateMyDetailActivity,
            OnOptionsSelectListener { options1, options2, options3, v -> //返回的分别是三个级别的选中位置

                val opt1tx = if (options1Items.size > 0) options1Items[options1] else ""
                province = opt1tx
                val opt2tx = if (options2Items.size > 0 && options2Items[options1].size > 0)
                    options2Items[options1][options2] else ""
                city = opt2tx
                val tx = "$opt1tx $opt2tx"
                dr_area.setRightText(tx)
            })
            .setTitleText("城市选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<String>()

        //二级选择器
        pvOptions.setPicker(
            options1Items,
            options2Items,
            null
        )
        pvOptions.show()
    }

    /**
     * Converts each object of the JSON array to a JsonBean with Gson. On an exception it posts
     * MSG_LOAD_FAILED and returns the entries parsed so far, possibly none.
     */
    fun parseData(result: String): java.util.ArrayList<JsonBean> { //Gson 解析
        val detail = java.util.ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
        }
        return detail
    }


}

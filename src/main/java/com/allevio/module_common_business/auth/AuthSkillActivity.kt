/*
 * Lets the user request skill certification for one game, with the game's id, name and code taken
 * from the launching intent. On start it fetches the game's levels, sample image and prompt, then
 * builds a level picker from that list. A single image is picked after permission checks,
 * compressed and uploaded asynchronously, and only a successful upload sets authPic. A voice
 * recording made in RecordVoiceActivity comes back as an event that fills radio. Confirm needs
 * authPic and levelCode to be non-empty, then submits them with radio, broadcasts an event and
 * closes the screen.
 */
package com.allevio.module_common_business.auth

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.ImageUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.OssClient
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.activity.RecordVoiceActivity
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.GameEntity
import com.allevio.module_common_business.utils.MyGlideEngine
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.utils.UriToPathUtil
import com.allevio.module_common_business.widget.DividerRelativeLayout
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import kotlinx.coroutines.launch

class AuthSkillActivity : BaseKaiheiActivity() {

	/**
	 * Read from the intent with a default of 0 and sent in both the level request and the
	 * certification request.
	 */
	var gameId = 0
	/**
	 * Stays empty until an upload succeeds, when it becomes the uploaded file name; confirm
	 * refuses to submit while it is empty.
	 */
	var authPic = ""
	/**
	 * Preset to the first level's code once the list loads and replaced by each picker selection;
	 * confirm refuses to submit while it is empty.
	 */
	var levelCode = ""
	var gameName = ""
	var gameCode = ""
	/**
	 * Voice message URL set from the record event; it is sent as voiceMessageUrl even when empty
	 * and passed back to the recorder.
	 */
	var radio = ""
	/**
	 * Assigned only in initPicker after the level list arrives, so any use before that throws; the
	 * level row checks isInitialized for this reason.
	 */
	lateinit var levelPicker: OptionsPickerView<GameEntity.GameLevelEntity>

	override fun initData() {
		gameId = intentDelegate.getIntExtra("gameId", 0)
		gameName = intentDelegate.getStringExtra("gameName")
		gameCode = intentDelegate.getStringExtra("gameCode")
		setTitleText(gameName)


		getGameLevel()
	}

	/**
	 * Runs on commonScope, and decryptDataUltra passes the parsed GameLevelTotolEntity to the
	 * block that updates the UI.
	 */
	fun getGameLevel() {
		commonScope.launch {
			val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
				.callRequest(
					RequestUtil("GameLevel")
						.putInt("gameId", gameId)
						.buildAuth()
				)
			ResponseUtil.decryptDataUltra(
				this@AuthSkillActivity,
				doRequest(call),
				GameEntity.GameLevelTotolEntity::class.java
			) {
				it.records?.run {
					// Preselects the first record so the user can submit without opening the
					// picker. For records [A, B], the row shows A's name and levelCode becomes A's
					// code.
					if (NotNullUtils.isListNotNull(this)) {
						findViewById<DividerRelativeLayout>(R.id.rl_level)
							.setRightText(this[0].levelName ?: "")
						levelCode = this[0].levelCode ?: ""
					}
					// Built even for an empty list; in that case nothing is preselected, levelCode
					// stays empty and confirm shows a warning.
					initPicker(this)
				}
				it.sampleImage?.let { it1 ->
					findViewById<ImageView>(R.id.img_example).loadNetUrl(this@AuthSkillActivity, it1)

				}

				it.prompt?.let { it1 ->
					findViewById<TextView>(R.id.prompt_text)
						.text = it1
				}

				LogUtil.d("t", "t")
			}
		}


	}

	private fun initPicker(list: List<GameEntity.GameLevelEntity>) {
		// options1 is a row index into the same list given to setPicker, so choosing the third row
		// gives options1 = 2 and list[2].
		levelPicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, noName1, noName2, v ->
			val tx = list[options1]
			findViewById<DividerRelativeLayout>(R.id.rl_level)
				.setRightText(tx.levelName ?: "")
			levelCode = tx.levelCode ?: ""
		})
			.setLayoutRes(R.layout.comm_single_option_choose, object : CustomListener {
				// The click handlers read levelPicker only when tapped, and by then build() has
				// returned and the field is assigned.
				override fun customLayout(v: View?) {
					val tvSubmit = v!!.findViewById<TextView>(R.id.tv_finish)
					val txtCancel = v.findViewById<TextView>(R.id.txt_cancel)
					txtCancel.setOnClickListener { levelPicker.dismiss() }

					tvSubmit.setOnClickListener {
						// returnData fires the select listener with the current row, so finish
						// applies the choice while cancel only dismisses.
						levelPicker.returnData()
						levelPicker.dismiss()
					}
				}
			})
			.build()
		levelPicker.setPicker(list)

	}


	override fun getLayoutId() = R.layout.common_activity_auth_skill
	override fun initView() {

		findViewById<Button>(R.id.btn_confirm)
			.setOnClickListener {
				// The image is checked before the level, so only the first missing field is
				// reported.
				if (authPic.isEmpty()){
					ToastManager.getInstance(this).showWarn("请上传图片")
					return@setOnClickListener
				}
				if (levelCode.isEmpty()){
					ToastManager.getInstance(this).showWarn("请选择水平段位")
					return@setOnClickListener
				}
				commonScope.launch {
					val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
						.callRequest(
							RequestUtil("GameAuth")
								.putInt("gameId", gameId)
								.put("levelCode", levelCode)
								.put("authPic", authPic)
								.put("voiceMessageUrl", radio)
								.buildAuth()

						)
					// On a parsed response the activity shows a success toast and sends
					// REBACK_FROM_AUTH_GAME for listeners elsewhere. It then finishes.
					ResponseUtil.decryptDataUltra(this@AuthSkillActivity, doRequest(call), com.allevio.module_common_business.model.CommonResultEntity::class.java) {
						ToastManager.getInstance(this@AuthSkillActivity).showSucc("提交审核成功")
						sendBaseEvent(EventConfig.REBACK_FROM_AUTH_GAME)
						finish()
					}
				}
			}

		findViewById<DividerRelativeLayout>(R.id.rl_level)
			.setOnClickListener {
				// the picker only exists once the level list has loaded
				if (::levelPicker.isInitialized) {
					levelPicker.show()
				}
			}
		findViewById<DividerRelativeLayout>(R.id.rl_voice)
			.setOnClickListener {
				// Passes the current radio along; the new recording comes back through the
				// COMMON_RECORD_VOICE_SUCCESS event, not through an activity result.
				NavRouter.getInstance()
					.toActivity(this, RecordVoiceActivity::class.java)
					.putBoolean("isAuth", true)
					.putString("radio", radio)
					.setUp()
			}

		findViewById<ImageView>(R.id.img_skill)
			.setOnClickListener { takePotrait() }
	}

	@SuppressLint("CheckResult")
	private fun takePotrait() {
		rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
			.subscribe {
				// True only when both storage and camera permissions are granted.
				if (it) {
					// Allows one image, and the request code 44224 is matched in onActivityResult.
					Matisse.from(this)
						.choose(
							MimeType.ofImage()
						)
						.showSingleMediaType(true)
						.countable(true)
						.maxSelectable(1)
						.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
						.thumbnailScale(0.85f)
						.imageEngine(MyGlideEngine())

						.forResult(44224)
				} else {
					ToastManager.getInstance(this).showToast("读取文件权限未开启,请到“权限管理”打开", ToastManager.TYPE_ERROR)
				}
			}

	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Cancelled picks and other request codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 44224) {
				// 图库
				val fileList = Matisse.obtainResult(data)
				if (fileList.size > 0) {
					for (s in fileList) {
						val result = UriToPathUtil.getRealFilePath(this, s)
						// A failed compression or upload start is only logged, and authPic keeps
						// its earlier value.
						try {
							uploadPotrait(
								ImageUtils.compressImage(this, result)
							)
						} catch (e: Exception) {
							e.printStackTrace()
						}
					}
				}
			}
		}
	}

	private fun uploadPotrait(path: String) {
		// Takes the last path segment as the object key, so "/a/b/c.jpg" gives "c.jpg"; a path
		// with no slash gives lastIndexOf -1 and keeps the whole path.
		val fileName = path.substring(path.lastIndexOf("/") + 1)


		val put = PutObjectRequest("douyou-play", fileName, path)

		// 异步上传时可以设置进度回调
		put.progressCallback =
			OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
				Log.d(
					"PutObject",
					"currentSize: $currentSize totalSize: $totalSize"
				)
			}
		// The upload is asynchronous, so a confirm tap before onSuccess still sees an empty
		// authPic.
		OssClient.INSTANCE.oss.asyncPutObject(
			put,
			object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
				override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
					authPic = fileName
				}

				override fun onFailure(
					request: PutObjectRequest?,
					clientException: ClientException?,
					serviceException: ServiceException?
				) {
					clientException?.printStackTrace()
					serviceException?.printStackTrace()
					// The failure toast is posted with runOnUiThread so that it is shown on the
					// main thread.
					runOnUiThread {
						ToastManager.getInstance(this@AuthSkillActivity).showWarn("图片上传失败,请重新选择")
					}
				}
			})

	}

	override fun onEvent(event: BaseEvent) {
		super.onEvent(event)
		when (event.type) {
			EventConfig.COMMON_RECORD_VOICE_SUCCESS -> {
				// Expects the userRadio param to be a non-null String; otherwise the cast throws.
				val userRadio = event.params.get("userRadio") as String
				radio = userRadio

			}
		}
	}

}

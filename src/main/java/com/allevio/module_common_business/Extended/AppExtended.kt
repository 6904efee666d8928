/*
 * Extension helpers for an Android client. They load images into an ImageView through Glide, with
 * optional circle or rounded-corner transforms and default drawables, and help an EditText with
 * its cursor, focus and soft keyboard. They also build fixed popup option lists and turn a
 * Retrofit Call into a suspend call with a nullable result. The helpers share no state: each call
 * starts its own Glide request or builds its own list, and the plain functions at the end forward
 * to the extensions so callers can pass the receiver as the first argument.
 */
package com.allevio.module_common_business.Extended

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.view.inputmethod.InputMethodManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.allevio.module_common_business.R
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.GlideRoundTransform
import com.allevio.module_common_business.utils.popup.DefaultPopListEntity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Glide.with(context) ties the request to that context's lifecycle, so the context passed decides
 * when the load is dropped; no options are applied.
 */
fun ImageView.loadNetUrl(context: Context, url: String?) {
    Glide.with(context).load(url).into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadNetUrl(context: Context, url: Uri, options: RequestOptions) {
    Glide.with(context).load(url).apply(options).into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadNetUrl(context: Context, url: String?, options: RequestOptions) {
    Glide.with(context).load(url).apply(options).into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadSeatFrame(context: Context, url: String?, options: RequestOptions) {
    Glide.with(context).load(url).apply(options).into(this)
}

/**
 * TextUtils.isEmpty is true for null and for a zero-length string, so this returns false for null
 * and "" but true for whitespace such as " ".
 */
fun String?.isNotNull() : Boolean {
    return !TextUtils.isEmpty(this)
}

/**
 * Stores the value under the key "action", replacing any earlier value; nothing in the body
 * suspends.
 */
suspend fun HashMap<String, Any>.addAction(action: String) {
    this["action"] = action
}

/**
 * Moves the cursor after the last character: for text "abc" the selection goes to index 3, and
 * empty text is left untouched.
 */
fun EditText.keepSelection() {
    val text = this.text.toString()
    if (!TextUtils.isEmpty(text)) {
        this.setSelection(text.length)
    }
}

@SuppressLint("CheckResult")
fun ImageView.loadCirclePotrait(context: Context, url: String?, options: RequestOptions) {
    // Applies circleCrop to the given options and uses the default portrait drawable both while
    // loading and when the load fails.
    Glide.with(context).load(url).apply(options
        .circleCrop()
        .placeholder(R.drawable.icon_kai_default_potrait).error(R.drawable.icon_kai_default_potrait)).into(this)
}

/**
 * corners is a pixel radius handed to both RoundedCorners and GlideRoundTransform; the default
 * picture drawable is shown during loading and on error.
 */
fun ImageView.loadRoundTransForm(context: Context, url: String?, corners: Int) {
    val roundedCornerRequestOptions = RequestOptions.bitmapTransform(RoundedCorners(corners))
    roundedCornerRequestOptions.transform(GlideRoundTransform(context,corners))
    Glide.with(context).load(url).apply(roundedCornerRequestOptions
        .placeholder(R.drawable.icon_kai_default_pic).error(R.drawable.icon_kai_default_pic))
        .into(this)
}

fun ImageView.loadRoundTransForm(context: Context, url: Uri, corners: Int) {

    val roundedCornerRequestOptions = RequestOptions.bitmapTransform(RoundedCorners(10))
    roundedCornerRequestOptions.transform(GlideRoundTransform(context,corners))
    Glide.with(context).load(url).apply(roundedCornerRequestOptions
        .placeholder(R.drawable.icon_kai_default_pic).error(R.drawable.icon_kai_default_pic))
        .into(this)
}

/**
 * 添加源属性不为空
 */
fun ArrayList<in UserEntity>.addNotNullSource(tempList: List<UserEntity?>?) {
    // A null list adds nothing and null entries are skipped, while non-null entries are appended
    // in order, duplicates included. The in projection lets a list of a supertype, such as
    // ArrayList<Any>, receive UserEntity items.
    tempList?.forEach {
        it?.run {
            this@addNotNullSource.add(this)
        }
    }
}

@SuppressLint("CheckResult")
fun ImageView.loadCustomCirclePotrait(context: Context, url: String?, options: RequestOptions) {
    Glide.with(context).load(url).apply(options
        .circleCrop()
    ).into(this)
}

/**
 * 让编辑框失去焦点
 */
fun EditText.removeChosen(context: Activity?) {
    // Focus is cleared first, then the keyboard is hidden through the window token of the
    // Activity's current focus; with a null context only the focus is cleared.
    this.clearFocus()
    val imm =
        context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(
        context
            ?.currentFocus?.windowToken,
        InputMethodManager.HIDE_NOT_ALWAYS
    )
}

fun String.generateOssUrl() : String {
    return "https://media-bucket.example/${this}"
}

/**
 * Each call returns a new list of four fixed sort labels in display order.
 */
fun ArrayList<DefaultPopListEntity>.generateMultiSort() : ArrayList<DefaultPopListEntity> {
    val  tempList = ArrayList<DefaultPopListEntity>()
    tempList.add(DefaultPopListEntity("综合排序"))
    tempList.add(DefaultPopListEntity("人气排序"))
    tempList.add(DefaultPopListEntity("价格降序"))
    tempList.add(DefaultPopListEntity("价格升序"))
    return tempList
}

/**
 * Seven numeric labels in ascending order, followed by one non-numeric label as the last entry.
 */
fun ArrayList<DefaultPopListEntity>.generatePrice() : ArrayList<DefaultPopListEntity> {
    val tempList = ArrayList<DefaultPopListEntity>()
    tempList.add(DefaultPopListEntity("1"))
    tempList.add(DefaultPopListEntity("10"))
    tempList.add(DefaultPopListEntity("66"))
    tempList.add(DefaultPopListEntity("99"))
    tempList.add(DefaultPopListEntity("188"))
    tempList.add(DefaultPopListEntity("520"))
    tempList.add(DefaultPopListEntity("1314"))
    tempList.add(DefaultPopListEntity("其他数量"))
    return tempList
}

fun ArrayList<DefaultPopListEntity>.generateGenderList() : ArrayList<DefaultPopListEntity> {
    val tempList = ArrayList<DefaultPopListEntity>()
    tempList.add(DefaultPopListEntity("女"))
    tempList.add(DefaultPopListEntity("男"))
    tempList.add(DefaultPopListEntity("不限性别"))
    return tempList
}

/**
 * Bridges Retrofit's enqueue callback into a coroutine. A successful response resumes with its
 * body, which may itself be null, while an HTTP error or a transport failure resumes with null, so
 * a null result does not tell which case happened. The try/catch around resume keeps an exception
 * from resume, such as resuming twice, from escaping into Retrofit's callback.
 */
suspend inline fun <T> Call<T>.await(): T? {
    return suspendCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onFailure(call: Call<T>, t: Throwable) {
                try {
                    continuation.resume(null)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    continuation.resume(body)
                } else {
                    try {
                        continuation.resume(null)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }
}

// Some callers use these extensions in their plain form, with the receiver as the first argument
// (the JVM names tell the two forms apart).
@JvmName("isNotNullPlain")
fun isNotNull(text: String?) = text.isNotNull()

@JvmName("loadNetUrlPlain")
fun loadNetUrl(view: ImageView, context: Context, url: String?) = view.loadNetUrl(context, url)

@JvmName("loadCirclePotraitPlain")
fun loadCirclePotrait(view: ImageView, context: Context, url: String?, options: RequestOptions) = view.loadCirclePotrait(context, url, options)

@JvmName("loadRoundTransFormPlain")
fun loadRoundTransForm(view: ImageView, context: Context, url: String?, corners: Int) = view.loadRoundTransForm(context, url, corners)

/**
 * Non-inline wrapper that forwards to the inline await extension.
 */
@JvmName("awaitPlain")
suspend fun <T> await(call: Call<T>) = call.await()

@JvmName("addNotNullSourcePlain")
fun addNotNullSource(list: ArrayList<in UserEntity>, tempList: List<UserEntity?>?) = list.addNotNullSource(tempList)

@JvmName("removeChosenPlain")
fun removeChosen(edit: EditText, context: Activity?) = edit.removeChosen(context)

@JvmName("generateMultiSortPlain")
fun generateMultiSort(list: ArrayList<DefaultPopListEntity>) = list.generateMultiSort()

@JvmName("generateGenderListPlain")
fun generateGenderList(list: ArrayList<DefaultPopListEntity>) = list.generateGenderList()

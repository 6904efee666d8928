package com.allevio.module_common_business.Extended

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.popup.DefaultPopListEntity
import retrofit2.Call

// In their own file, since in AppExtended.kt they would have the same JVM signatures as the extensions.
// Some callers use these extensions in their plain form, with the receiver as the first argument.
fun isNotNull(text: String?) = text.isNotNull()

fun loadNetUrl(view: ImageView, context: Context, url: String?) = view.loadNetUrl(context, url)

fun loadCirclePotrait(view: ImageView, context: Context, url: String?, options: RequestOptions) = view.loadCirclePotrait(context, url, options)

fun loadRoundTransForm(view: ImageView, context: Context, url: String?, corners: Int) = view.loadRoundTransForm(context, url, corners)

suspend fun <T> await(call: Call<T>) = call.await()

fun addNotNullSource(list: ArrayList<in UserEntity>, tempList: List<UserEntity?>?) = list.addNotNullSource(tempList)

fun removeChosen(edit: EditText, context: Activity?) = edit.removeChosen(context)

fun generateMultiSort(list: ArrayList<DefaultPopListEntity>) = list.generateMultiSort()

fun generateGenderList(list: ArrayList<DefaultPopListEntity>) = list.generateGenderList()

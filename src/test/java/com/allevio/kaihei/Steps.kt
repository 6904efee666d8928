package com.allevio.kaihei

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import com.allevio.module_common_business.activity.LoginPwdActivity
import org.robolectric.shadows.ShadowDialog

/** Steps a user takes in the account tests. */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/** Taps a button of the newest open dialog of type T. */
inline fun <reified T : Dialog> tapDialog(id: Int) =
    ShadowDialog.getShownDialogs().last { it is T && it.isShowing }.findViewById<View>(id).performClick()

/** From the start to the main page, on the tab at index (0 首页 .. 3 我的). */
fun startAtTab(index: Int): MainHomepageActivity {
    AppHost.launchApp()
    val main = AppHost.runUntil(MainHomepageActivity::class.java)
    main.findViewById<RadioGroup>(R.id.rg_main).getChildAt(index).performClick()
    AppHost.run()
    return main
}

/** 我的 -> the user card, logged out: the password login. */
fun openLogin(): LoginPwdActivity {
    startAtTab(3).tap(R.id.cl_user)
    return AppHost.runUntil(LoginPwdActivity::class.java)
}

/** The SMS code the server sent to the phone, once sent. */
fun smsCode(phone: String): String {
    AppHost.waitFor("SMS to $phone") { AppHost.server.store.find("sms", "userPhone", phone)?.get("code")?.asString.orEmpty().isNotEmpty() }
    return AppHost.server.store.find("sms", "userPhone", phone).get("code").asString
}

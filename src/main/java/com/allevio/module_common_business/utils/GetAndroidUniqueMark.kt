package com.allevio.module_common_business.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

/**
 * A device id for when the IMEI can't be read: ANDROID_ID, else a UUID made from the build fields,
 * which stays the same on the same device.
 */
object GetAndroidUniqueMark {

    @SuppressLint("HardwareIds")
    fun getUniqueId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
        return UUID.nameUUIDFromBytes(build.toByteArray()).toString()
    }
}

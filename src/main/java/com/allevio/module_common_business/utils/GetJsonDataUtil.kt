package com.allevio.module_common_business.utils

import android.content.Context

/**
 * Reads a text file from assets; a missing or unreadable file gives "".
 */
class GetJsonDataUtil {

    fun getJson(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}

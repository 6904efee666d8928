package com.allevio.module_common_business.utils

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import com.allevio.module_common_business.R

/**
 * 功能:app工具类放置函数
 */
fun matcherSearchTitle(context: Context, text: String, key: String): SpannableString {
    // Colours every occurrence of key in the smart red colour; the match is case-sensitive, and
    // text without key comes back with no spans.
    val s = SpannableString(text)
    var a = text.indexOf(key)
    while (a != -1) {
        s.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.color_smart_red
                )
            ), a, key.length + a, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Resuming at a + 1 colours overlapping matches too: "aaa" with key "aa" gets spans at 0
        // and 1.
        a = text.indexOf(key, a + 1)
    }
    return s
}

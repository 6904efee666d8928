/*
 * Property delegate for Intent extension properties that reads and writes a string extra, named by
 * key when given and otherwise by the property's name.
 */
package com.allevio.module_common_business.utils

import android.content.Intent

import kotlin.reflect.KProperty

class IntentExtraString(private val key: String? = null) {
    private fun getExtraName(property: KProperty<*>) = key ?: property.name

    operator fun getValue(intent: Intent, property: KProperty<*>): String? =
        intent.getStringExtra(getExtraName(property))

    operator fun setValue(intent: Intent, property: KProperty<*>, value: String?) {
        intent.putExtra(getExtraName(property), value)
    }
}

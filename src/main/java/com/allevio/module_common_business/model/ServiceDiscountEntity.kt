/*
 * One discount option with a value, key and name, usable as a picker row.
 */
package com.allevio.module_common_business.model

import com.contrarywind.interfaces.IPickerViewData

class ServiceDiscountEntity : KaiBaseEntity(), IPickerViewData {

    var value: String? = null
        private set
    var key: String? = null
        private set
    var name: String? = null
        private set

    override fun getPickerViewText(): String {
        // A null name shows a fixed fallback label instead of an empty row.
        return name ?: "不打折"
    }
}

/*
 * Wraps a plain string as a popup list item whose display text is the name.
 */
package com.allevio.module_common_business.utils.popup

import com.allevio.module_common_business.model.KaiBaseEntity

class DefaultPopListEntity(var name: String): KaiBaseEntity(),PopupEntity {
    override fun returnDisplayData(): String = name ?: ""

}

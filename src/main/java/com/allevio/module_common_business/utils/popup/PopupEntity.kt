/*
 * Contract for popup list items: supplies the text each row shows.
 */
package com.allevio.module_common_business.utils.popup

interface PopupEntity {
    fun returnDisplayData():String
}

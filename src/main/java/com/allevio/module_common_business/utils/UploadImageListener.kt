/*
 * A callback that receives the URL of an uploaded image on success.
 */
package com.allevio.module_common_business.utils

interface UploadImageListener{

    fun onSuccess(url:String)
}

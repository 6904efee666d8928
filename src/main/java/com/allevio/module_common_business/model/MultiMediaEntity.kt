/*
 * Holds one media item as a type number plus an optional video or image Uri.
 */
package com.allevio.module_common_business.model

import android.net.Uri

class MultiMediaEntity : KaiBaseEntity() {

    var type: Int = 0
    //视频数据
    var videoData: Uri? = null

    //图片数据
    var imagData: Uri? = null
}

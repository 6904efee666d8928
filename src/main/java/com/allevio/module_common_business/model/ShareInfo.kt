package com.allevio.module_common_business.model

/**
 * What a share sends: title, text, image and the link that is opened (and copied).
 */
class ShareInfo {
    var shareTitle: String? = null
    var shareText: String? = null
    var shareImageUrl: String? = null
    var shareUrl: String? = null
}

/*
 * Holds one user post: author details, text, an optional video, and picList of image strings, with
 * comment and praise kept as strings. userCode and createTime have private setters, and the rest
 * are publicly writable.
 */
package com.allevio.module_common_business.model

class PersonDynamicEntity : KaiBaseEntity() {

    var id: String? = null
    var userId: String? = null
    var userCode: String? = null
        private set
    var video: String? = null
    var content: String? = null
    var avatar: String? = null
    var username: String? = null
    var address: String? = null
    var dynamicType: String? = null
    var createTime: String? = null
        private set

    var comment: String? = null
    var praise: String? = null
    var picList: ArrayList<String>? = null


}

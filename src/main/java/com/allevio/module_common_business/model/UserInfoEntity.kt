/*
 * Carries a user's login tokens, keys and codes; only the gender field is read-only.
 */
package com.allevio.module_common_business.model

class UserInfoEntity : KaiBaseEntity() {

    var accessToken: String? = null

    var openId: String? = null

    var userCode: String? = null

    var userKey: String? = null

    var userPass = 0

    var userToken: String? = null

    val userGender: String? = null
}

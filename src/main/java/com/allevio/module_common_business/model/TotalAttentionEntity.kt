/*
 * Holds a nullable list of attention records, each describing one user by id, name, avatar, age,
 * gender and login and visit times.
 */
package com.allevio.module_common_business.model

class TotalAttentionEntity : KaiBaseEntity() {
    val records: List<SingleAttentionEntity>? = null

    class SingleAttentionEntity : KaiBaseEntity() {
        // 相互关注1
        val eachOther = 0
        val age: String? = null
        val avatar: String? = null
        val gender: String? = null
        val lastLoginTime: String? = null
        val uid = 0
        val username: String? = null
        val visitTime: String? = null
    }
}

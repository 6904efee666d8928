/*
 * Holds one evaluation with its content, author details, an Int score, a Long creation time and a
 * player flag, all read-only. The nested TotalEvaluateEntity wraps a list of these.
 */
package com.allevio.module_common_business.model

class EvaluateEntity : KaiBaseEntity() {
    var content: String? = null
        private set
    var userHeaderPic: String? = null
        private set
    var userCode: String? = null
        private set
    var userName: String? = null
        private set
    var score: Int = 0
        private set
    var createTime: Long = 0L
        private set
    var isPlayer: Int = 0
        private set
    var userLevelIcon: String? = null
        private set
    var playerLevelName: String? = null
        private set

    class TotalEvaluateEntity : KaiBaseEntity() {
        var data: List<EvaluateEntity>? = null
            private set
    }
}

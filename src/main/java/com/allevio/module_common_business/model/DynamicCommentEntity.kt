/*
 * Models a list of comments. Each comment has content, a creation time kept as a string, and a
 * code, id, avatar and name for both its source user and its target user. Every field is read-only
 * from outside.
 */
package com.allevio.module_common_business.model

class DynamicCommentEntity : KaiBaseEntity() {

    var data: List<SingleDynamicCommentEntity>? = null
        private set

    class SingleDynamicCommentEntity : KaiBaseEntity() {
        var content: String? = null
            private set
        var createTime: String? = null
            private set
        var sourceId: String? = null
            private set
        var sourceUserCode: String? = null
            private set
        var sourceUserHeaderPic: String? = null
            private set
        var sourceUserName: String? = null
            private set
        var targetId: String? = null
            private set
        var targetUserCode: String? = null
            private set
        var targetUserHeaderPic: String? = null
            private set
        var targetUserName: String? = null
            private set
    }
}

/*
 * Models a list of praise entries, each holding only a user code and avatar, both read-only.
 */
package com.allevio.module_common_business.model

class DynamicPraiseEntity : KaiBaseEntity() {

    var data: List<SingleDynamicPraiseEntity>? = null
        private set

    class SingleDynamicPraiseEntity : KaiBaseEntity() {
        var userCode: String? = null
            private set
        var userHeaderPic: String? = null
            private set
    }
}

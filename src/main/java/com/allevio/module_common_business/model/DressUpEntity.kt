/*
 * Models one page of dress-up items. Page, size and total are nullable Ints, and each item in the
 * record list has name, image, source, sort and id strings.
 */
package com.allevio.module_common_business.model

/**
 * 装扮数据Entity
 */
class DressUpEntity : KaiBaseEntity() {

    /**
     * 数据页
     */
    var page: Int? = null
        private set

    /**
     * 装扮数据列表
     */
    var record: List<SingleDressUpEntity>? = null
        private set

    /**
     * 每页数据规模
     */
    var size: Int? = null
        private set

    /**
     * 总数
     */
    var total: Int? = null
        private set

    /**
     * 单独装扮数据Entity
     */
    class SingleDressUpEntity : KaiBaseEntity() {

        var name: String? = null
            private set

        var imageUrl: String? = null
            private set

        var dressUpSource: String? = null
            private set

        /**
         * Nullable and publicly writable, unlike the other item fields, so callers can change an
         * item's in-use value in place.
         */
        var isUsed: Int? = null

        var sort: String? = null
            private set

        var dressUpId: String? = null
            private set

    }
}

/*
 * Wraps a writable, nullable list of PersonDynamicEntity records.
 */
package com.allevio.module_common_business.model

/**
 * 列表数据
 */
class DynamicListEntity : KaiBaseEntity() {
    var records: List<PersonDynamicEntity>? = null
}

/*
 * Memberless type implementing BaseEntity; it adds no fields or methods.
 */
package com.allevio.module_main_home.entity

import com.dratavia.commonlib.BaseEntity

class SeniorListItemEntity :BaseEntity {
}

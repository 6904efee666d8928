/*
 * Wraps a nullable, mutable ArrayList of HomeSingleBannerEntity banner slots; callers must handle
 * null.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

import java.util.ArrayList

class HomeTotalBannerEntity : KaiBaseEntity() {
    var adInfoList: ArrayList<HomeSingleBannerEntity>? = null
}

/*
 * Holds one banner slot: picture, link and jump flag, all mutable nullable strings.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

class HomeSingleBannerEntity  : KaiBaseEntity(){
  var areaPic: String? = null
  var areaHref: String? = null
  var jumpFlg: String? = null
}

/*
 * Game tab entry implementing BaseEntity; gameId defaults to 0 and the strings to null.
 */
package com.allevio.module_main_home.entity

import com.dratavia.commonlib.BaseEntity

class SeniorGameTabEntity : BaseEntity {
    //游戏id
    var gameId: Int = 0
     //游戏编码
     var gameCode: String? = null
     //游戏名称
     var gameName: String? = null
     //游戏图标
     var gameIcon: String? = null
}

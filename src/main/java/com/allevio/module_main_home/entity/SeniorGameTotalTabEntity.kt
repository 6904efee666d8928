/*
 * Aggregates a string count, GameEntity.GameTotalTypeEntity records and GameSeniorIndicatorEntity
 * name/value pairs; every field is nullable and mutable.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.GameEntity
import com.allevio.module_common_business.model.KaiBaseEntity

class SeniorGameTotalTabEntity : KaiBaseEntity() {
     //声鉴人数
     var totalCount: String? = null
     //游戏分类
     var records:MutableList<GameEntity.GameTotalTypeEntity>? = null
     //战绩成就
     var recommend: MutableList<GameSeniorIndicatorEntity>? = null
}

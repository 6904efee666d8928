package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:技能的实体
 */
class PersonSkillEntity : KaiBaseEntity()

package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:个人礼物的实体
 */
class PersonGiftEntity : KaiBaseEntity()

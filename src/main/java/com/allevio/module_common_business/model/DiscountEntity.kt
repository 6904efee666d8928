package com.allevio.module_common_business.model

/**
 * 优惠券可选默认实体类
 */
class DiscountEntity : KaiBaseEntity()

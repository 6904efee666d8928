/*
 * Declares no fields of its own and carries only what KaiBaseEntity defines.
 */
package com.allevio.module_common_business.model

class CommonResultEntity : KaiBaseEntity()

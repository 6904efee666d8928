/*
 * Memberless type implementing the BaseEntity interface; it carries no data of its own.
 */
package com.allevio.module_main_home.entity

import com.dratavia.commonlib.BaseEntity

class HomeTotalChatEntity: BaseEntity {


}

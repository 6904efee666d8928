/*
 * Holds userSign and channelKey, both nullable with private setters.
 */
package com.allevio.module_common_business.model

class RefreshTokenEntity : KaiBaseEntity() {

    var userSign: String? = null
        private set
    var channelKey: String? = null
        private set

}

package com.allevio.module_common_business

/**
 * Callers that import CommonConfig from this package get the one in config.
 */
typealias CommonConfig = com.allevio.module_common_business.config.CommonConfig

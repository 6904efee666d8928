/*
 * Declares CommonTagAdapter as an empty class with no members or supertype.
 */
package com.allevio.module_common_business.activity

class CommonTagAdapter

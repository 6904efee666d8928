package com.allevio.module_main_home

/**
 * Top-level, so other files in the module can share this exact name.
 */
const val VIEW_NAME_SEARCH = "view_name_search"

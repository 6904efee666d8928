/*
 * A single shared click listener whose handler ignores every click.
 */
package com.allevio.module_common_business.activity

import android.view.View

internal object NoOpClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        // nothing.
    }
}

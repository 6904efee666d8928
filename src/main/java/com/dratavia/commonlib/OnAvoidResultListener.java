package com.dratavia.commonlib;

import android.content.Intent;

/**
 * Gets the activity results of the BaseActivity it is set on.
 */
public interface OnAvoidResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

package com.dratavia.commonlib;

/**
 * Receives the lifecycle of the BaseActivity it is registered on (BaseActivity.registerService).
 */
public interface CommonActivityService {

    void onCreate(BaseActivity activity);

    void onResume(BaseActivity activity);

    void onPause(BaseActivity activity);

    void onDestory(BaseActivity activity);
}

package com.dratavia.platform.router;

import android.content.Context;

/**
 * A component's entry point, created by class name in NavRouter.registerComponent.
 */
public interface IApplicationLike {

    void onCreate(Context context);

    void onStop(Context context);
}

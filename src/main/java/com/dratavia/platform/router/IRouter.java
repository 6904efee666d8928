package com.dratavia.platform.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * A routing engine that NavRouter hands pages to; E is the engine behind it.
 */
public interface IRouter<E> {

    void openWeb(Context context, String url);

    E returnEngine();

    void openPage(Context context, Uri path);

    void openPageForResult(Activity context, Uri path, int requestCode, Bundle bundle);
}

// Stands in for Fresco's DraweeController: what a SimpleDraweeView loads (uri) and whom it tells.
package com.facebook.drawee.interfaces;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A class here, where Fresco's DraweeController is an interface.
 */
public class DraweeController {
    private static int seq;
    private final String id;
    private final String uri;
    private final BaseControllerListener<? super ImageInfo> listener;

    public DraweeController(String uri, BaseControllerListener<? super ImageInfo> listener) {
        synchronized (DraweeController.class) {
            id = "controller_" + (++seq);
        }
        this.uri = uri;
        this.listener = listener;
    }

    public String getId() { return id; }

    public String getUri() { return uri; }

    public BaseControllerListener<? super ImageInfo> getListener() { return listener; }
}

// Stands in for Fresco's entry point; as in Fresco, its builders and views need initialize() first.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    private static volatile boolean initialized;

    public static void initialize(Context context) { initialized = context != null; }

    public static boolean hasBeenInitialized() { return initialized; }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        if (!initialized) throw new NullPointerException("Fresco was not initialized!");
        return new PipelineDraweeControllerBuilder();
    }
}

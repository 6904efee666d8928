package com.dratavia.platform.router;

/**
 * A router engine and the name NavRouter registers it under.
 */
public class RouterData {

    private final IRouter<?> router;
    private final String engine;

    public RouterData(IRouter<?> router, String engine) {
        this.router = router;
        this.engine = engine;
    }

    public IRouter<?> getRouter() {
        return router;
    }

    public String getEngine() {
        return engine;
    }
}

// Stands in for Mob ShareSDK (cn.sharesdk.framework.Platform).
package cn.sharesdk.framework;

/** A share target, known by its name. */
public class Platform {
    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}

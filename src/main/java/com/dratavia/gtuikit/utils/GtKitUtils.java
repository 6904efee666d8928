package com.dratavia.gtuikit.utils;

public class GtKitUtils {

    /**
     * Class name of a kit's IGtUikit: "chat" gives com.dratavia.gtuikit.chat.GtUikit.
     */
    public static String generateClassPath(String dependencyKitName) {
        return "com.dratavia.gtuikit." + dependencyKitName + ".GtUikit";
    }
}

/*
 * Replaces DexFile.entries under Robolectric with a scan of java.class.path. Directories are
 * searched for class files in the routes package, and jars are opened and every entry is checked.
 * Both feed add, which keeps names under ROUTES that end in .class and turns each path into a
 * dotted class name. A missing routes directory or an unreadable jar adds nothing and does not
 * stop the scan.
 */
package com.allevio.kaihei;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

import dalvik.system.DexFile;

/**
 * The host's part of a device's dex file: ARouter finds its route classes by listing the APK's
 * dex entries, which Robolectric has none of. This lists the route classes on the class path.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowRouteDexFile extends ShadowDexFile {
    /**
     * The routes package in slash form, as it appears both as a directory path and as a jar entry
     * prefix.
     */
    private static final String ROUTES = "com/alibaba/android/arouter/routes/";

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(path);
            if (file.isDirectory()) {
                // list returns null when the routes directory is absent, and that class-path entry
                // is then skipped.
                String[] classes = new File(file, ROUTES).list();
                if (classes != null) {
                    for (String name : classes) {
                        add(names, ROUTES + name);
                    }
                }
            } else if (path.endsWith(".jar") && file.isFile()) {
                // Each jar is closed after reading. A jar that cannot be read is left out and the
                // scan continues.
                try (ZipFile jar = new ZipFile(file)) {
                    for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        add(names, e.nextElement().getName());
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return Collections.enumeration(names);
    }

    private static void add(List<String> names, String entry) {
        if (entry.startsWith(ROUTES) && entry.endsWith(".class")) {
            // Strips the six characters of .class and swaps slashes for dots, so
            // com/alibaba/android/arouter/routes/X.class becomes
            // com.alibaba.android.arouter.routes.X.
            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
        }
    }
}

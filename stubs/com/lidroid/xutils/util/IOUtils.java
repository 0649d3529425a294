/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no package registry serves: its IOUtils,
 * with the one member the project calls.
 */
package com.lidroid.xutils.util;

import java.io.Closeable;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes a stream, reader or cursor; null is skipped and a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}

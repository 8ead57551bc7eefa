/*
 * A mutable static switch, off until some code sets it.
 */
package com.s1.lib.request;

public final class DebugFlags {
    public static boolean DEBUG = false;

    private DebugFlags() {
    }
}

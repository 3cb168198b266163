// Stand-in for LWJGL 2's Sys (only what the mod calls), not LWJGL itself.
package org.lwjgl;

public final class Sys {
    private Sys() {
    }

    public static boolean openURL(String url) {
        System.out.println("Opening URL: " + url);
        return true;
    }
}

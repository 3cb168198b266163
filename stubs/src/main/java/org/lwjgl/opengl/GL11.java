// Stand-in for LWJGL 2's GL11 (only what the mod calls), not LWJGL itself. Nothing is drawn.
package org.lwjgl.opengl;

/**
 * Each method does nothing here, unlike LWJGL, whose GL11 calls through to OpenGL.
 */
public final class GL11 {
    public static final int GL_LINES = 1;
    public static final int GL_LINE_LOOP = 2;
    public static final int GL_SCISSOR_TEST = 0x0C11;
    public static final int GL_LINE_STIPPLE = 0x0B24;

    private GL11() {
    }

    public static void glEnable(int cap) {
    }

    public static void glDisable(int cap) {
    }

    public static void glScissor(int x, int y, int width, int height) {
    }

    public static void glLineWidth(float width) {
    }

    public static void glLineStipple(int factor, short pattern) {
    }

    public static void glBegin(int mode) {
    }

    public static void glEnd() {
    }

    public static void glVertex2d(double x, double y) {
    }

    public static void glVertex2f(float x, float y) {
    }
}

// Stand-in for LWJGL 2's Mouse, not LWJGL itself. The launcher sets the current event and the held
// buttons through the setters at the bottom.
package org.lwjgl.input;

public final class Mouse {
    private static int eventButton = -1;
    private static boolean eventButtonState;
    private static int eventX;
    private static int eventY;
    private static int eventDWheel;
    private static final boolean[] buttonsDown = new boolean[16];

    private Mouse() {
    }

    public static int getEventButton() {
        return eventButton;
    }

    public static boolean getEventButtonState() {
        return eventButtonState;
    }

    public static int getEventX() {
        return eventX;
    }

    public static int getEventY() {
        return eventY;
    }

    public static int getEventDWheel() {
        return eventDWheel;
    }

    public static boolean isButtonDown(int button) {
        return button >= 0 && button < buttonsDown.length && buttonsDown[button];
    }

    /** Sets the current event: button (-1 for none), its state, raw position (origin bottom-left) and wheel. */
    public static void setEvent(int button, boolean state, int x, int y, int dWheel) {
        eventButton = button;
        eventButtonState = state;
        eventX = x;
        eventY = y;
        eventDWheel = dWheel;
    }

    public static void setButtonDown(int button, boolean down) {
        buttonsDown[button] = down;
    }
}

// Stand-in for LWJGL 2's Keyboard, not LWJGL itself. Key codes are LWJGL's. The launcher sets the
// held keys and the current event through the setters at the bottom.
package org.lwjgl.input;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class Keyboard {
    public static final int KEY_NONE = 0;
    public static final int KEY_ESCAPE = 1;
    public static final int KEY_1 = 2, KEY_2 = 3, KEY_3 = 4, KEY_4 = 5, KEY_5 = 6, KEY_6 = 7,
            KEY_7 = 8, KEY_8 = 9, KEY_9 = 10, KEY_0 = 11;
    public static final int KEY_MINUS = 12, KEY_EQUALS = 13, KEY_BACK = 14, KEY_TAB = 15;
    public static final int KEY_Q = 16, KEY_W = 17, KEY_E = 18, KEY_R = 19, KEY_T = 20, KEY_Y = 21,
            KEY_U = 22, KEY_I = 23, KEY_O = 24, KEY_P = 25;
    public static final int KEY_LBRACKET = 26, KEY_RBRACKET = 27, KEY_RETURN = 28, KEY_LCONTROL = 29;
    public static final int KEY_A = 30, KEY_S = 31, KEY_D = 32, KEY_F = 33, KEY_G = 34, KEY_H = 35,
            KEY_J = 36, KEY_K = 37, KEY_L = 38;
    public static final int KEY_SEMICOLON = 39, KEY_APOSTROPHE = 40, KEY_GRAVE = 41, KEY_LSHIFT = 42,
            KEY_BACKSLASH = 43;
    public static final int KEY_Z = 44, KEY_X = 45, KEY_C = 46, KEY_V = 47, KEY_B = 48, KEY_N = 49,
            KEY_M = 50;
    public static final int KEY_COMMA = 51, KEY_PERIOD = 52, KEY_SLASH = 53, KEY_RSHIFT = 54,
            KEY_MULTIPLY = 55, KEY_LMENU = 56, KEY_SPACE = 57, KEY_CAPITAL = 58;
    public static final int KEY_F1 = 59, KEY_F2 = 60, KEY_F3 = 61, KEY_F4 = 62, KEY_F5 = 63,
            KEY_F6 = 64, KEY_F7 = 65, KEY_F8 = 66, KEY_F9 = 67, KEY_F10 = 68, KEY_F11 = 87,
            KEY_F12 = 88;
    public static final int KEY_NUMLOCK = 69, KEY_SCROLL = 70, KEY_NUMPAD7 = 71, KEY_NUMPAD8 = 72,
            KEY_NUMPAD9 = 73, KEY_SUBTRACT = 74, KEY_NUMPAD4 = 75, KEY_NUMPAD5 = 76, KEY_NUMPAD6 = 77,
            KEY_ADD = 78, KEY_NUMPAD1 = 79, KEY_NUMPAD2 = 80, KEY_NUMPAD3 = 81, KEY_NUMPAD0 = 82,
            KEY_DECIMAL = 83;
    public static final int KEY_NUMPADENTER = 156, KEY_RCONTROL = 157, KEY_DIVIDE = 181,
            KEY_RMENU = 184, KEY_PAUSE = 197;
    public static final int KEY_HOME = 199, KEY_UP = 200, KEY_PRIOR = 201, KEY_LEFT = 203,
            KEY_RIGHT = 205, KEY_END = 207, KEY_DOWN = 208, KEY_NEXT = 209, KEY_INSERT = 210,
            KEY_DELETE = 211, KEY_LMETA = 219, KEY_RMETA = 220;

    private static final Map<String, Integer> CODES = new HashMap<>();
    private static final String[] NAMES = new String[256];
    private static final boolean[] keysDown = new boolean[256];
    private static int eventKey;
    private static char eventCharacter;
    private static boolean eventKeyState;

    static {
        // As in LWJGL, the names are the KEY_ constants without the prefix.
        for (Field f : Keyboard.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("KEY_")) {
                try {
                    int code = f.getInt(null);
                    CODES.put(f.getName().substring(4), code);
                    NAMES[code] = f.getName().substring(4);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private Keyboard() {
    }

    /**
     * Reads the array setKeyDown fills; unlike LWJGL, it does not throw when the keyboard was
     * never created.
     */
    public static boolean isKeyDown(int key) {
        return keysDown[key];
    }

    /**
     * Ignores its argument, unlike LWJGL, which turns key repeat events on or off.
     */
    public static void enableRepeatEvents(boolean enable) {
    }

    /** The key's name (RSHIFT, NONE for 0), or null for an unknown code. */
    public static String getKeyName(int key) {
        return NAMES[key];
    }

    /** The code for a key name; KEY_NONE for an unknown name. */
    public static int getKeyIndex(String name) {
        Integer code = CODES.get(name);
        return code == null ? KEY_NONE : code;
    }

    /**
     * Returns what setEvent stored last; there is no next() here to step through an event queue as
     * in LWJGL.
     */
    public static int getEventKey() {
        return eventKey;
    }

    public static char getEventCharacter() {
        return eventCharacter;
    }

    public static boolean getEventKeyState() {
        return eventKeyState;
    }

    public static void setKeyDown(int key, boolean down) {
        keysDown[key] = down;
    }

    public static void setEvent(int key, char character, boolean state) {
        eventKey = key;
        eventCharacter = character;
        eventKeyState = state;
    }
}

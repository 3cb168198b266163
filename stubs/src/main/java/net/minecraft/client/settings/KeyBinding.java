// Stand-in for Minecraft 1.12.2's KeyBinding (only what the mod calls), not the game.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.input.Keyboard;

public class KeyBinding {
    /** Every binding registered through ClientRegistry, in order. */
    public static final List<KeyBinding> ALL = new ArrayList<>();

    private final String description;
    private int keyCode;
    private final String category;
    private int pressTime;

    public KeyBinding(String description, int keyCode, String category) {
        this.description = description;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** onTick: counts one press on every registered binding with this code (never for code 0). */
    public static void func_74507_a(int keyCode) {
        if (keyCode == 0) return;
        for (KeyBinding kb : ALL) {
            if (kb.keyCode == keyCode) kb.pressTime++;
        }
    }

    /** isPressed: true once per counted press. */
    public boolean func_151468_f() {
        if (pressTime == 0) return false;
        pressTime--;
        return true;
    }

    public int func_151463_i() {
        return keyCode;
    }

    /** setKeyCode: what the Controls screen does when the player binds a key. */
    public void func_151462_b(int keyCode) {
        this.keyCode = keyCode;
    }

    public String getDisplayName() {
        return Keyboard.getKeyName(keyCode);
    }
}

// Stand-in for Minecraft 1.12.2's SoundHandler (only what the mod calls), not the game.
package net.minecraft.client.audio;

public class SoundHandler {
    /** playSound: there is no sound here. */
    public void func_147682_a(ISound sound) {
    }
}

// Stand-in for Minecraft 1.12.2's RenderHelper (only what the mod calls), not the game.
package net.minecraft.client.renderer;

public class RenderHelper {
    public static void func_74520_c() {
    }

    public static void func_74518_a() {
    }
}

// Stand-in for Minecraft 1.12.2's GlStateManager (only what the mod calls), not the game. Nothing
// is drawn.
package net.minecraft.client.renderer;

/**
 * Every method here is empty, unlike the game's, which sets OpenGL state.
 */
public class GlStateManager {
    public enum SourceFactor {
        SRC_ALPHA, ONE
    }

    public enum DestFactor {
        ONE_MINUS_SRC_ALPHA, ZERO
    }

    public static void func_179098_w() {
    }

    public static void func_179090_x() {
    }

    public static void func_179147_l() {
    }

    public static void func_179084_k() {
    }

    public static void func_179131_c(float red, float green, float blue, float alpha) {
    }

    public static void func_179094_E() {
    }

    public static void func_179121_F() {
    }

    public static void func_179144_i(int texture) {
    }

    public static void func_187428_a(SourceFactor srcFactor, DestFactor dstFactor, SourceFactor srcFactorAlpha,
            DestFactor dstFactorAlpha) {
    }
}

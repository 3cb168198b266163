// Stand-in for Minecraft 1.12.2's ScaledResolution, not the game. Same rule as the game.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int scaledWidth;
    private final int scaledHeight;
    private final int scaleFactor;

    public ScaledResolution(Minecraft mc) {
        int w = mc.field_71443_c;
        int h = mc.field_71440_d;
        int limit = mc.field_71474_y.field_74335_Z == 0 ? 1000 : mc.field_71474_y.field_74335_Z;
        int factor = 1;
        while (factor < limit && w / (factor + 1) >= 320 && h / (factor + 1) >= 240) {
            factor++;
        }
        // Unlike the game, an odd factor is never lowered by one when a Unicode font is in use.
        scaleFactor = factor;
        scaledWidth = (int) Math.ceil((double) w / factor);
        scaledHeight = (int) Math.ceil((double) h / factor);
    }

    public int func_78326_a() {
        return scaledWidth;
    }

    public int func_78328_b() {
        return scaledHeight;
    }

    public int func_78325_e() {
        return scaleFactor;
    }
}

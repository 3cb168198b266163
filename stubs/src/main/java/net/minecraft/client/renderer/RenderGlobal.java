// Stand-in for Minecraft 1.12.2's RenderGlobal (only what the mod calls), not the game.
package net.minecraft.client.renderer;

public class RenderGlobal {
    /** markBlockRangeForRenderUpdate: nothing to redraw here. */
    public void func_147585_a(int x1, int y1, int z1, int x2, int y2, int z2) {
    }
}

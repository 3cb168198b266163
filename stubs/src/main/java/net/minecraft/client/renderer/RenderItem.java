// Stand-in for Minecraft 1.12.2's RenderItem (only what the mod calls), not the game.
package net.minecraft.client.renderer;

import net.minecraft.item.ItemStack;

public class RenderItem {
    /** renderItemAndEffectIntoGUI: nothing is drawn. */
    public void func_180450_b(ItemStack stack, int x, int y) {
    }
}

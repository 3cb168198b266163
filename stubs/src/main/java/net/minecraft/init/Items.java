// Stand-in for the game's Items (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.init;

import net.minecraft.item.Item;

public class Items {
    /** AIR: the item of blocks that have none. */
    public static final Item field_190931_a = Item.func_150898_a(Blocks.field_150350_a);
}

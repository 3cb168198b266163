// Stand-in for the game's ItemStack (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.init.Items;

public final class ItemStack {
    private final Item item;
    private final int count;
    private final int meta;

    public ItemStack(Block block, int count, int meta) {
        this(Item.func_150898_a(block), count, meta);
    }

    public ItemStack(Item item, int count, int meta) {
        this.item = item != null ? item : Items.field_190931_a;
        this.count = count;
        this.meta = meta;
    }

    /** isEmpty. */
    public boolean func_190926_b() {
        return item == Items.field_190931_a || count <= 0;
    }

    /** getDisplayName: the English name of the block variant for this meta. */
    public String func_82833_r() {
        return item.block.getVariantName(meta);
    }
}

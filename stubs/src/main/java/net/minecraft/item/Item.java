// Stand-in for the game's Item (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;

/** Only block items exist here. */
public class Item {
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private static final Item AIR = new Item(Blocks.field_150350_a);

    static {
        for (Block block : Block.field_149771_c) {
            // As in the game, air, water and lava have no item.
            if (block != Blocks.field_150350_a && block != Blocks.field_150358_i && block != Blocks.field_150355_j
                    && block != Blocks.field_150356_k && block != Blocks.field_150353_l) {
                BY_BLOCK.put(block, new Item(block));
            }
        }
    }

    final Block block;

    private Item(Block block) {
        this.block = block;
    }

    /** getItemFromBlock: the block's item, or the AIR item when it has none. */
    public static Item func_150898_a(Block block) {
        Item item = BY_BLOCK.get(block);
        return item != null ? item : AIR;
    }
}

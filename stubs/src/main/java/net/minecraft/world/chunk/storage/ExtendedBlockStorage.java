// Stand-in for the game's ExtendedBlockStorage (Minecraft 1.12.2), not the game: only the members the mod
// calls.
package net.minecraft.world.chunk.storage;

import java.util.Arrays;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;

/** One 16x16x16 section of a chunk, all air when new. */
public class ExtendedBlockStorage {
    private final IBlockState[] states = new IBlockState[4096];

    public ExtendedBlockStorage() {
        Arrays.fill(states, Blocks.field_150350_a.func_176223_P());
    }

    /** get: local coordinates 0..15. */
    public IBlockState func_177485_a(int x, int y, int z) {
        return states[y << 8 | z << 4 | x];
    }

    /** set: local coordinates 0..15. */
    public void func_177484_a(int x, int y, int z, IBlockState state) {
        states[y << 8 | z << 4 | x] = state;
    }
}

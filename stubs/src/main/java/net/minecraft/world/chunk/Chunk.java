// Stand-in for the game's Chunk (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.world.chunk;

import java.util.Arrays;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

/** A 16x256x16 column: 16 sections (null where empty), a biome array and a dirty mark. */
public class Chunk {
    /** NULL_BLOCK_STORAGE. */
    public static final ExtendedBlockStorage field_186036_a = null;

    private final ExtendedBlockStorage[] storageArrays = new ExtendedBlockStorage[16];
    private final byte[] biomeArray = new byte[256];
    private boolean dirty;

    public Chunk() {
        Arrays.fill(biomeArray, (byte) 1); // plains
    }

    /** getHeightValue: one above the highest non-air block of the column, 0 for an empty column. */
    public int func_76611_b(int x, int z) {
        for (int y = 255; y >= 0; y--) {
            if (getState(x, y, z).func_177230_c() != Blocks.field_150350_a) return y + 1;
        }
        return 0;
    }

    /** getBlockStorageArray: the live array. */
    public ExtendedBlockStorage[] func_76587_i() {
        return storageArrays;
    }

    public IBlockState func_177435_g(BlockPos pos) {
        return getState(pos.func_177958_n() & 15, pos.func_177956_o(), pos.func_177952_p() & 15);
    }

    private IBlockState getState(int x, int y, int z) {
        ExtendedBlockStorage section = y >= 0 && y < 256 ? storageArrays[y >> 4] : null;
        return section != null ? section.func_177485_a(x, y & 15, z) : Blocks.field_150350_a.func_176223_P();
    }

    /**
     * setBlockState: returns the old state, or null when nothing changed. A change marks the chunk
     * dirty, as in the game.
     */
    public IBlockState func_177436_a(BlockPos pos, IBlockState state) {
        int x = pos.func_177958_n() & 15, y = pos.func_177956_o(), z = pos.func_177952_p() & 15;
        if (y < 0 || y >= 256) return null;
        IBlockState old = getState(x, y, z);
        if (old == state) return null;
        if (storageArrays[y >> 4] == null) {
            if (state.func_177230_c() == Blocks.field_150350_a) return null;
            storageArrays[y >> 4] = new ExtendedBlockStorage();
        }
        storageArrays[y >> 4].func_177484_a(x, y & 15, z, state);
        dirty = true;
        return old;
    }

    /** getBiomeArray: the live array, index z*16+x. */
    public byte[] func_76605_m() {
        return biomeArray;
    }

    /** markDirty. */
    public void func_76630_e() {
        dirty = true;
    }

    /** needsSaving: whether the chunk was marked dirty. */
    public boolean func_76601_a(boolean all) {
        return dirty;
    }

    /** setModified. */
    public void func_177427_f(boolean modified) {
        dirty = modified;
    }
}

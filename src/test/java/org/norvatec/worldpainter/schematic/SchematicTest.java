/*
 * Checks that Schematic.load reads two schematic formats from gzip-compressed NBT files, and that
 * Schematic.rotateState turns degrees into rotations. Each format test builds an NBT compound in
 * memory and writes it through the load helper to a file in the per-test temporary folder. It then
 * compares the resulting position-to-state map, the name taken from the file name and, in the
 * Sponge case, the dimensions. Air and cells that name no known block never appear in the map, so
 * each expected map lists only the solid cells. The rotation test uses a recording state rather
 * than a real block.
 */
package org.norvatec.worldpainter.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchematicTest {
    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards, so files from one
     * test never reach another.
     */
    @TempDir
    File dir;

    /**
     * Writes nbt gzip-compressed under the given name and loads it back, so every test goes
     * through the file reading in Schematic.load; getName is checked against this file name.
     */
    private Schematic load(String name, CompoundBinaryTag nbt) throws IOException {
        File f = new File(dir, name);
        BinaryTagIO.writer().write(nbt, f.toPath(), BinaryTagIO.Compression.GZIP);
        return Schematic.load(f);
    }

    @Test
    void spongeReadsVarintPaletteIndicesInYzxOrder() throws IOException {
        CompoundBinaryTag palette = CompoundBinaryTag.builder().putInt("minecraft:air", 0)
                .putInt("minecraft:stone", 1).putInt("minecraft:log[axis=y]", 2)
                .putInt("minecraft:no_such_block", 3).putInt("minecraft:obsidian", 129).build();
        // 3 x 2 x 2 cells 0, 129, 0, 0, 3, 0, 0, 2, 0, 0, 0, 1: 129 takes two bytes (0x81 0x01),
        // so every later cell depends on reading it right.
        byte[] data = {0, (byte) 0x81, 1, 0, 0, 3, 0, 0, 2, 0, 0, 0, 1};
        // With YZX order, cell i lies at x = i % 3, z = (i / 3) % 2 and y = i / 6. Cell 1 (129) is
        // (1,0,0). Cell 4 (3, an unknown name) is (1,0,1) and leaves no entry. Cell 7 (log) is
        // (1,1,0) and cell 11 (stone) is (2,1,1).
        Schematic s = load("rock.schem", CompoundBinaryTag.builder().putShort("Width", (short) 3)
                .putShort("Height", (short) 2).putShort("Length", (short) 2)
                .put("Palette", palette).putByteArray("BlockData", data).build());

        Map<BlockPos, IBlockState> expected = new HashMap<>();
        expected.put(new BlockPos(1, 0, 0), Blocks.field_150343_Z.func_176223_P());
        // The palette names the log with axis=y, yet the expected state is the log's default
        // state.
        expected.put(new BlockPos(1, 1, 0), Blocks.field_150364_r.func_176223_P());
        expected.put(new BlockPos(2, 1, 1), Blocks.field_150348_b.func_176223_P());
        assertEquals(expected, s.getBlocks());
        // The name is the file name without its .schem extension.
        assertEquals("rock", s.getName());
        assertEquals(Arrays.asList(3, 2, 2), Arrays.asList(s.getWidth(), s.getHeight(), s.getLength()));

        // Index 0 names a block like any other; only air is left out.
        Schematic gold = load("gold.schem", CompoundBinaryTag.builder().putShort("Width", (short) 2)
                .putShort("Height", (short) 1).putShort("Length", (short) 1)
                .put("Palette", CompoundBinaryTag.builder().putInt("minecraft:gold_ore", 0).putInt("minecraft:obsidian", 1).build())
                .putByteArray("BlockData", new byte[] {0, 1}).build());
        // The same map is reused for the second schematic, so it must be cleared first.
        expected.clear();
        expected.put(new BlockPos(0, 0, 0), Blocks.field_150352_o.func_176223_P());
        expected.put(new BlockPos(1, 0, 0), Blocks.field_150343_Z.func_176223_P());
        assertEquals(expected, gold.getBlocks());
    }

    @Test
    void mcEditAddsAddBlocksNibblesAndMasksIdAndMeta() throws IOException {
        // Cell 0 takes the low nibble of AddBlocks[0] (0: stone), cell 1 the high one (1: id 257,
        // no block here, so the cell stays empty); cell 2 is id 159 meta 14 in signed bytes.
        Schematic s = load("hut.schematic", CompoundBinaryTag.builder().putShort("Width", (short) 3)
                .putShort("Height", (short) 1).putShort("Length", (short) 1)
                .putByteArray("Blocks", new byte[] {1, 1, (byte) 159})
                .putByteArray("Data", new byte[] {0, 0, (byte) 0xFE})
                .putByteArray("AddBlocks", new byte[] {0x10}).build());

        Map<BlockPos, IBlockState> expected = new HashMap<>();
        expected.put(new BlockPos(0, 0, 0), Blocks.field_150348_b.func_176223_P());
        // (byte) 159 is -97 and 0xFE is -2 as signed bytes, so the id must come out as 159 and the
        // meta as the low four bits of 0xFE, which is 14. AddBlocks holds one byte for two cells,
        // so cell 2 lies past its end and adds nothing to the id.
        expected.put(new BlockPos(2, 0, 0), Blocks.field_150406_ce.func_176203_a(14));
        assertEquals(expected, s.getBlocks());
        assertEquals("hut", s.getName());
    }

    @Test
    void rotateStateTurnsByQuarterTurns() {
        List<Rotation> seen = new ArrayList<>();
        // A recording state: it hands itself back from the rotate call and logs each Rotation it
        // receives, so the test can see which rotations rotateState asks for.
        IBlockState state = new IBlockState() {
            public Block func_177230_c() {
                return Blocks.field_150364_r;
            }

            public IBlockState func_185907_a(Rotation rotation) {
                seen.add(rotation);
                return this;
            }

            public MapColor func_185909_g(IBlockAccess world, BlockPos pos) {
                return null;
            }
        };
        // At 0 degrees the very same state must come back; because seen ends with exactly three
        // entries, this call also makes no rotate call.
        assertSame(state, Schematic.rotateState(state, 0));
        for (int deg = 90; deg < 360; deg += 90) Schematic.rotateState(state, deg);
        // 90, 180 and 270 degrees give one call each, and 270 is asked for as a single
        // counter-clockwise quarter turn rather than three clockwise ones.
        assertEquals(Arrays.asList(Rotation.CLOCKWISE_90, Rotation.CLOCKWISE_180, Rotation.COUNTERCLOCKWISE_90), seen);
    }
}

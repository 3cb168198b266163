/*
 * Holds a block structure as a map from relative positions to block states, along with width,
 * height and length bounds. load reads a compressed NBT file, hands the tag to fromNBT and then
 * names the result after the file. fromNBT picks the Sponge layout when Palette and BlockData tags
 * exist, otherwise the classic layout when Blocks and Data exist, and otherwise returns an empty
 * schematic. addBlock grows the bounds as blocks arrive, while fromNBT takes the bounds from the
 * header tags and fills the map directly.
 */
package org.norvatec.worldpainter.schematic;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.BlockPos;

/**
 * Represents a parsed Minecraft schematic.
 * Stores blocks in relative coordinates (BlockPos).
 * Supports loading from Sponge .schem files and classic MCEdit .schematic files.
 */
public class Schematic {

    private String name;
    private int width, height, length;
    /**
     * Keys are relative positions; air is never stored, because both addBlock and fromNBT skip it.
     */
    private final Map<BlockPos, IBlockState> blocks = new HashMap<>();

    public Schematic(String name) {
        this.name = name;
    }

    public Schematic() {
        this.name = "unnamed";
    }

    // === Getters ===
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getLength() { return length; }

    public Map<BlockPos, IBlockState> getBlocks() { return blocks; }

    /**
     * Bounds only grow, to the highest coordinate plus one: a block at (2,0,4) makes width at
     * least 3 and length at least 5. Negative coordinates never shrink them.
     */
    public void addBlock(BlockPos relativePos, IBlockState state) {
        if (state == null || state.func_177230_c() == Blocks.field_150350_a) return;
        blocks.put(relativePos, state);
        // Update dimensions
        width  = Math.max(width,  relativePos.func_177958_n() + 1);
        height = Math.max(height, relativePos.func_177956_o() + 1);
        length = Math.max(length, relativePos.func_177952_p() + 1);
    }

    // === Loading from schematic file ===
    public static Schematic load(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            NBTTagCompound nbt = CompressedStreamTools.func_74796_a(fis);
            Schematic s = fromNBT(nbt);
            // ".schematic" must be stripped first, since ".schem" is its prefix: in the other
            // order "rock.schematic" would become "rockatic". Either order turns "rock.schem" into
            // "rock".
            s.setName(file.getName().replace(".schematic", "").replace(".schem", ""));
            return s;
        }
    }

    public static Schematic fromNBT(NBTTagCompound nbt) {
        Schematic schematic = new Schematic();

        // Sponge layout, where each cell is a variable-length index into a palette of block names.
        if (nbt.func_74764_b("Palette") && nbt.func_74764_b("BlockData")) {
            // Sponge .schem format (VarInt palette indices)
            schematic.width = nbt.func_74765_d("Width");
            schematic.height = nbt.func_74765_d("Height");
            schematic.length = nbt.func_74765_d("Length");

            NBTTagCompound paletteNbt = nbt.func_74775_l("Palette");
            Map<Integer, IBlockState> idToState = new HashMap<>();

            for (String key : paletteNbt.func_150296_c()) {
                int id = paletteNbt.func_74762_e(key);
                // Basic parsing: "minecraft:oak_log[axis=y]" -> block name only, properties ignored
                Block b = Block.func_149684_b(key.split("\\[")[0]);
                if (b != null) {
                    idToState.put(id, b.func_176223_P());
                }
            }

            byte[] blockData = nbt.func_74770_j("BlockData");
            int index = 0;
            // Multiplying as long keeps the volume from overflowing int. Decoding stops after this
            // many cells, even if bytes remain. When any dimension is zero the loop never runs, so
            // the divisions below never divide by zero.
            long maxVolume = (long) schematic.width * schematic.height * schematic.length;

            for (int blockIndex = 0; index < blockData.length && blockIndex < maxVolume; blockIndex++) {
                int value = 0;
                int varintLength = 0;
                // Each byte gives 7 bits, lowest first, and its high bit says another byte
                // follows: bytes 0x81 0x01 give 1 | (1 << 7) = 129. A value stops after at most 6
                // bytes.
                while (index < blockData.length) {
                    byte b = blockData[index++];
                    value |= (b & 127) << (varintLength++ * 7);
                    if (varintLength > 5 || (b & 128) != 128) break;
                }
                // Cells run x fastest, then z, then y. With width 4 and length 3, blockIndex 17
                // gives y = 17 / 12 = 1, z = (17 % 12) / 4 = 1 and x = 17 % 4 = 1.
                int y = blockIndex / (schematic.width * schematic.length);
                int z = (blockIndex % (schematic.width * schematic.length)) / schematic.width;
                int x = blockIndex % schematic.width;

                // Any palette index may name any block; only air is left out.
                IBlockState state = idToState.get(value);
                if (state != null && state.func_177230_c() != Blocks.field_150350_a) {
                    schematic.blocks.put(new BlockPos(x, y, z), state);
                }
            }
            return schematic;
        }

        // Standard .schematic format (classic MCEdit)
        if (nbt.func_74764_b("Blocks") && nbt.func_74764_b("Data")) {

            schematic.width  = nbt.func_74765_d("Width");
            schematic.height = nbt.func_74765_d("Height");
            schematic.length = nbt.func_74765_d("Length");

            byte[] blocks = nbt.func_74770_j("Blocks");
            byte[] data   = nbt.func_74770_j("Data");
            byte[] add    = nbt.func_74764_b("AddBlocks") ? nbt.func_74770_j("AddBlocks") : null;

            for (int x = 0; x < schematic.width; x++) {
                for (int y = 0; y < schematic.height; y++) {
                    for (int z = 0; z < schematic.length; z++) {
                        // Same y-major order as the Sponge layout. Cells beyond either array are
                        // skipped rather than read.
                        int index = x + z * schematic.width + y * schematic.width * schematic.length;
                        if (index >= blocks.length || index >= data.length) continue;

                        int blockID = blocks[index] & 255;
                        if (add != null) {
                            // AddBlocks packs 4 extra ID bits per cell, two cells per byte. Even
                            // cells take the low nibble and odd cells the high nibble, each moved
                            // to bits 8–11: add byte 0x52 adds 512 on even and 1280 on odd.
                            int addIndex = index >> 1;
                            if (addIndex < add.length) {
                                if ((index & 1) == 0) {
                                    blockID |= (add[addIndex] & 15) << 8;
                                } else {
                                    blockID |= (add[addIndex] & 240) << 4;
                                }
                            }
                        }

                        // Only the low 4 bits of the data byte are used as metadata.
                        int meta = data[index] & 15;
                        Block block = Block.func_149729_e(blockID);
                        if (block != null && block != Blocks.field_150350_a) {
                            IBlockState state = block.func_176203_a(meta);
                            schematic.blocks.put(new BlockPos(x, y, z), state);
                        }
                    }
                }
            }
            return schematic;
        }

        // Neither tag pair was found, so the schematic is empty, with zero bounds.
        return schematic;
    }

    /**
     * Utility to rotate a block state by 0, 90, 180, 270 degrees around Y axis
     */
    public static IBlockState rotateState(IBlockState state, int degrees) {
        Rotation rot;
        // Java's % keeps the sign, so 450 maps to 90 but -90 stays -90. Any value other than 90,
        // 180 or 270 falls to no rotation.
        switch (degrees % 360) {
            case 90:  rot = Rotation.CLOCKWISE_90; break;
            case 180: rot = Rotation.CLOCKWISE_180; break;
            case 270: rot = Rotation.COUNTERCLOCKWISE_90; break;
            default:  rot = Rotation.NONE;
        }
        return rot == Rotation.NONE ? state : state.func_185907_a(rot);
    }
}

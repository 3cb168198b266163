// Stand-in for the game's CompressedStreamTools (Minecraft 1.12.2), not the game: reading is handed to
// adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;

import net.kyori.adventure.nbt.BinaryTagIO;

public class CompressedStreamTools {
    /** readCompressed: a gzip-compressed NBT compound; closes the stream, as the game does. */
    public static NBTTagCompound func_74796_a(InputStream in) throws IOException {
        try {
            return new NBTTagCompound(BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP));
        } finally {
            in.close();
        }
    }
}

// Stand-in for the game's NBTTagCompound (Minecraft 1.12.2), not the game: a read-only view of an
// adventure-nbt compound with the getters the mod calls.
package net.minecraft.nbt;

import java.util.Set;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;

public class NBTTagCompound {
    private final CompoundBinaryTag tag;

    NBTTagCompound(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    /** hasKey. */
    public boolean func_74764_b(String key) {
        return tag.get(key) != null;
    }

    /** getShort: any numeric tag, cast as the game does; 0 when missing or not numeric. */
    public short func_74765_d(String key) {
        BinaryTag t = tag.get(key);
        return t instanceof NumberBinaryTag ? ((NumberBinaryTag) t).shortValue() : 0;
    }

    /** getInteger: any numeric tag, cast as the game does; 0 when missing or not numeric. */
    public int func_74762_e(String key) {
        BinaryTag t = tag.get(key);
        return t instanceof NumberBinaryTag ? ((NumberBinaryTag) t).intValue() : 0;
    }

    /** getByteArray: empty when missing or of another type. */
    public byte[] func_74770_j(String key) {
        BinaryTag t = tag.get(key);
        return t instanceof ByteArrayBinaryTag ? ((ByteArrayBinaryTag) t).value() : new byte[0];
    }

    /** getCompoundTag: empty when missing or of another type. */
    public NBTTagCompound func_74775_l(String key) {
        BinaryTag t = tag.get(key);
        return new NBTTagCompound(t instanceof CompoundBinaryTag ? (CompoundBinaryTag) t : CompoundBinaryTag.empty());
    }

    /** getKeySet. */
    public Set<String> func_150296_c() {
        return tag.keySet();
    }
}

// Stand-in for the game's IChunkProvider (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.world.chunk;

public interface IChunkProvider {
    /** isChunkGeneratedAt. */
    boolean func_191062_e(int chunkX, int chunkZ);
}

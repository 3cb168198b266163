// Stand-in for the game's PlayerChunkMap (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.server.management;

import net.minecraft.world.WorldServer;

/** The player watches every loaded chunk. */
public class PlayerChunkMap {
    private final WorldServer world;

    public PlayerChunkMap(WorldServer world) {
        this.world = world;
    }

    /** getEntry: an entry for a loaded chunk, null otherwise. */
    public PlayerChunkMapEntry func_187301_b(int chunkX, int chunkZ) {
        return world.func_72863_F().func_191062_e(chunkX, chunkZ) ? new PlayerChunkMapEntry() : null;
    }
}

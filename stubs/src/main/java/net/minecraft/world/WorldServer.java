// Stand-in for the game's WorldServer (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.world;

import net.minecraft.server.management.PlayerChunkMap;
import net.minecraft.util.IProgressUpdate;

/** A world of the integrated server: the overworld (dimension 0), the Nether or the End. */
public class WorldServer extends World {
    private final PlayerChunkMap playerChunkMap = new PlayerChunkMap(this);

    public WorldServer(String worldName) {
        super(worldName, false);
    }

    /** saveAllChunks. */
    public void func_73044_a(boolean all, IProgressUpdate progress) {
        saveDirtyChunks();
    }

    /** addScheduledTask: runs the task at once. */
    public void func_152344_a(Runnable task) {
        task.run();
    }

    public PlayerChunkMap func_184164_w() {
        return playerChunkMap;
    }
}

// Stand-in for the game's IntegratedServer (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.server.integrated;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.world.WorldServer;

public class IntegratedServer {
    private final Map<Integer, WorldServer> worlds = new HashMap<>();

    public IntegratedServer(WorldServer overworld) {
        worlds.put(0, overworld);
    }

    /** getWorld: the world of dimension 0, -1 (the Nether) or 1 (the End), flat ones here, else null. */
    public WorldServer func_71218_a(int dimension) {
        if (dimension == -1 || dimension == 1) {
            worlds.computeIfAbsent(dimension, d -> new WorldServer(worlds.get(0).func_72912_H().func_76065_j() + " DIM" + d));
        }
        return worlds.get(dimension);
    }

    /** saveAllWorlds: saves the server worlds and, in this stand-in, the client world too. */
    public void func_71267_a(boolean silent) {
        for (WorldServer world : worlds.values()) world.func_73044_a(true, null);
        WorldClient client = Minecraft.func_71410_x().field_71441_e;
        if (client != null) client.saveDirtyChunks();
    }
}

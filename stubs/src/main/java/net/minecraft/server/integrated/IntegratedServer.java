// Stand-in for the game's IntegratedServer (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.server.integrated;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.world.WorldServer;

public class IntegratedServer {
    private final WorldServer overworld;

    public IntegratedServer(WorldServer overworld) {
        this.overworld = overworld;
    }

    /** getWorld: the overworld for dimension 0, else null. */
    public WorldServer func_71218_a(int dimension) {
        return dimension == 0 ? overworld : null;
    }

    /** saveAllWorlds: saves the server world and, in this stand-in, the client world too. */
    public void func_71267_a(boolean silent) {
        overworld.func_73044_a(true, null);
        WorldClient client = Minecraft.func_71410_x().field_71441_e;
        if (client != null) client.saveDirtyChunks();
    }
}

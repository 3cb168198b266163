// Stand-in for the game's WorldClient (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

/** The client's copy of the world, flat like the server's. */
public class WorldClient extends World {
    public WorldClient(String worldName) {
        super(worldName, true);
    }
}

// Stand-in for the game's PlayerChunkMapEntry (Minecraft 1.12.2), not the game: only the members the mod
// calls.
package net.minecraft.server.management;

public class PlayerChunkMapEntry {
    PlayerChunkMapEntry() {
    }

    /** sendToPlayers: nothing to send; the mod keeps the client world in step itself. */
    public void func_187272_b() {
    }
}

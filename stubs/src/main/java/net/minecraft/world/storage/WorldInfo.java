// Stand-in for the game's WorldInfo (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.world.storage;

public class WorldInfo {
    private final String worldName;

    public WorldInfo(String worldName) {
        this.worldName = worldName;
    }

    /** getWorldName. */
    public String func_76065_j() {
        return worldName;
    }
}

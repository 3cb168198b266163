// Stand-in for the game's ISaveHandler (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.world.storage;

public interface ISaveHandler {
    /** saveWorldInfo. */
    void func_75761_a(WorldInfo worldInfo);
}

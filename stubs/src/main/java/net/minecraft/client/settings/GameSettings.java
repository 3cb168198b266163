// Stand-in for Minecraft 1.12.2's GameSettings (only what the mod calls), not the game.
package net.minecraft.client.settings;

public class GameSettings {
    /** guiScale; 0 = auto. */
    public int field_74335_Z = 0;
}

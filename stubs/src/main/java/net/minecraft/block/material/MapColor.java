// Stand-in for the game's MapColor (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.block.material;

public class MapColor {
    /** colorValue: RGB. */
    public final int field_76291_p;

    public MapColor(int rgb) {
        this.field_76291_p = rgb;
    }
}

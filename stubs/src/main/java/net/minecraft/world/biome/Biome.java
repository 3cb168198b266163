// Stand-in for the game's Biome (Minecraft 1.12.2), not the game: a small table with fixed colours.
package net.minecraft.world.biome;

import net.minecraft.util.math.BlockPos;

public class Biome {
    private static final Biome[] BY_ID = new Biome[256];

    static {
        int white = 0xFFFFFF; // the game's default water multiplier
        BY_ID[0] = new Biome(0x8EB971, 0x71A74D, white);  // ocean
        BY_ID[1] = new Biome(0x91BD59, 0x77AB2F, white);  // plains
        BY_ID[2] = new Biome(0xBFB755, 0xAEA42A, white);  // desert
        BY_ID[4] = new Biome(0x79C05A, 0x59AE30, white);  // forest
        BY_ID[5] = new Biome(0x86B783, 0x68A464, white);  // taiga
        BY_ID[6] = new Biome(0x6A7039, 0x6A7039, 0xE0FFAE); // swampland
        BY_ID[7] = new Biome(0x8EB971, 0x71A74D, white);  // river
        BY_ID[17] = new Biome(0xBFB755, 0xAEA42A, white); // desert hills
        BY_ID[21] = new Biome(0x59C93C, 0x30BB0B, white); // jungle
    }

    private final int grassColour;
    private final int foliageColour;
    private final int waterColour;

    private Biome(int grassColour, int foliageColour, int waterColour) {
        this.grassColour = grassColour;
        this.foliageColour = foliageColour;
        this.waterColour = waterColour;
    }

    /** getBiome(id): null for an unknown id. */
    public static Biome func_150568_d(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : null;
    }

    /** getBiome(id, fallback). */
    public static Biome func_180276_a(int id, Biome fallback) {
        Biome biome = func_150568_d(id);
        return biome != null ? biome : fallback;
    }

    /** getGrassColorAtPos: RGB. */
    public int func_180627_b(BlockPos pos) {
        return grassColour;
    }

    /** getFoliageColorAtPos: RGB. */
    public int func_180625_c(BlockPos pos) {
        return foliageColour;
    }

    /** Forge: RGB water tint. */
    public int getWaterColorMultiplier() {
        return waterColour;
    }
}

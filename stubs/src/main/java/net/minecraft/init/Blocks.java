// Stand-in for the game's Blocks (Minecraft 1.12.2), not the game: only the blocks the mod uses.
package net.minecraft.init;

import net.minecraft.block.Block;

/**
 * Each constant is looked up by name through Block.func_149684_b when the class first loads, with
 * no bootstrap check, unlike the game's Blocks, which throws if it is touched before the game's
 * Bootstrap has registered the blocks.
 */
public class Blocks {
    public static final Block field_150350_a = Block.func_149684_b("air");
    public static final Block field_150348_b = Block.func_149684_b("stone");
    public static final Block field_150349_c = Block.func_149684_b("grass");
    public static final Block field_150346_d = Block.func_149684_b("dirt");
    public static final Block field_150347_e = Block.func_149684_b("cobblestone");
    public static final Block field_150357_h = Block.func_149684_b("bedrock");
    public static final Block field_150358_i = Block.func_149684_b("flowing_water");
    public static final Block field_150355_j = Block.func_149684_b("water");
    public static final Block field_150356_k = Block.func_149684_b("flowing_lava");
    public static final Block field_150353_l = Block.func_149684_b("lava");
    public static final Block field_150354_m = Block.func_149684_b("sand");
    public static final Block field_150351_n = Block.func_149684_b("gravel");
    public static final Block field_150352_o = Block.func_149684_b("gold_ore");
    public static final Block field_150366_p = Block.func_149684_b("iron_ore");
    public static final Block field_150365_q = Block.func_149684_b("coal_ore");
    public static final Block field_150364_r = Block.func_149684_b("log");
    public static final Block field_150362_t = Block.func_149684_b("leaves");
    public static final Block field_150361_u = Block.func_149684_b("leaves2");
    public static final Block field_150322_A = Block.func_149684_b("sandstone");
    public static final Block field_150329_H = Block.func_149684_b("tallgrass");
    public static final Block field_150327_N = Block.func_149684_b("yellow_flower");
    public static final Block field_150328_O = Block.func_149684_b("red_flower");
    public static final Block field_150341_Y = Block.func_149684_b("mossy_cobblestone");
    public static final Block field_150343_Z = Block.func_149684_b("obsidian");
    public static final Block field_150482_ag = Block.func_149684_b("diamond_ore");
    public static final Block field_150450_ax = Block.func_149684_b("redstone_ore");
    public static final Block field_150431_aC = Block.func_149684_b("snow_layer");
    public static final Block field_150432_aD = Block.func_149684_b("ice");
    public static final Block field_150433_aE = Block.func_149684_b("snow");
    public static final Block field_150435_aG = Block.func_149684_b("clay");
    public static final Block field_150424_aL = Block.func_149684_b("netherrack");
    public static final Block field_150425_aM = Block.func_149684_b("soul_sand");
    public static final Block field_150395_bd = Block.func_149684_b("vine");
    public static final Block field_150391_bh = Block.func_149684_b("mycelium");
    public static final Block field_150377_bs = Block.func_149684_b("end_stone");
    public static final Block field_150406_ce = Block.func_149684_b("stained_hardened_clay");
    public static final Block field_150405_ch = Block.func_149684_b("hardened_clay");
    public static final Block field_150403_cj = Block.func_149684_b("packed_ice");
    public static final Block field_150398_cm = Block.func_149684_b("double_plant");
    public static final Block field_180395_cM = Block.func_149684_b("red_sandstone");
    public static final Block field_189877_df = Block.func_149684_b("magma");
}

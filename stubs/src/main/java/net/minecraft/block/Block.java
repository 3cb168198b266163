// Stand-in for the game's Block (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.block;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

/** A block with one state per meta it knows; blocks without variants have a single state. */
public class Block {
    /** The block registry: iterates in id order and names each block. */
    public static final class Registry implements Iterable<Block> {
        private final Map<ResourceLocation, Block> byName = new LinkedHashMap<>();
        private final Map<Integer, Block> byId = new HashMap<>();

        private Registry() {
        }

        public ResourceLocation func_177774_c(Block block) {
            return block.name;
        }

        @Override
        public Iterator<Block> iterator() {
            return Collections.unmodifiableCollection(byName.values()).iterator();
        }
    }

    private static final class State implements IBlockState {
        private final Block block;
        private final int meta;
        private final String displayName;
        private final MapColor mapColor;

        State(Block block, int meta, String displayName, int rgb) {
            this.block = block;
            this.meta = meta;
            this.displayName = displayName;
            this.mapColor = new MapColor(rgb);
        }

        @Override
        public Block func_177230_c() {
            return block;
        }

        @Override
        public IBlockState func_185907_a(Rotation rotation) {
            // The rotation is ignored for every block here, whereas in the game a log's axis swaps
            // between X and Z under a quarter turn.
            return this; // no block here has a facing
        }

        @Override
        public MapColor func_185909_g(IBlockAccess world, BlockPos pos) {
            return mapColor;
        }

        @Override
        public String toString() {
            return block.name + (block.states.length > 1 ? "[meta=" + meta + "]" : "");
        }
    }

    public static final Registry field_149771_c = new Registry();

    private static final String[] COLOURS = {"White", "Orange", "Magenta", "Light Blue", "Yellow", "Lime",
            "Pink", "Gray", "Light Gray", "Cyan", "Purple", "Blue", "Brown", "Green", "Red", "Black"};

    static {
        int stone = 0x707070, plant = 0x007C00, sand = 0xF7E9A3, water = 0x4040FF, lava = 0xFF0000;
        register(0, "air", "Air", 0);
        register(1, "stone", "Stone", false,
                new String[]{"Stone", "Granite", "Polished Granite", "Diorite", "Polished Diorite", "Andesite", "Polished Andesite"},
                new int[]{stone, 0x976D4D, 0x976D4D, 0xFFFCF5, 0xFFFCF5, stone, stone});
        register(2, "grass", "Grass Block", 0x7FB238);
        register(3, "dirt", "Dirt", false, new String[]{"Dirt", "Coarse Dirt", "Podzol"},
                new int[]{0x976D4D, 0x976D4D, 0x815631});
        register(4, "cobblestone", "Cobblestone", stone);
        register(7, "bedrock", "Bedrock", stone);
        register(8, "flowing_water", "Water", water);
        register(9, "water", "Water", water);
        register(10, "flowing_lava", "Lava", lava);
        register(11, "lava", "Lava", lava);
        register(12, "sand", "Sand", false, new String[]{"Sand", "Red Sand"}, new int[]{sand, 0xD87F33});
        register(13, "gravel", "Gravel", stone);
        register(14, "gold_ore", "Gold Ore", stone);
        register(15, "iron_ore", "Iron Ore", stone);
        register(16, "coal_ore", "Coal Ore", stone);
        // Log and leaves keep the variant in the low two bits of the meta, as in the game.
        register(17, "log", "Wood", true, new String[]{"Oak Wood", "Spruce Wood", "Birch Wood", "Jungle Wood"},
                new int[]{0x8F7757, 0x815631, sand, 0x976D4D});
        register(18, "leaves", "Leaves", true, new String[]{"Oak Leaves", "Spruce Leaves", "Birch Leaves", "Jungle Leaves"},
                new int[]{plant, plant, plant, plant});
        register(24, "sandstone", "Sandstone", sand);
        register(31, "tallgrass", "Grass", plant);
        register(37, "yellow_flower", "Dandelion", plant);
        register(38, "red_flower", "Poppy", plant);
        register(48, "mossy_cobblestone", "Moss Stone", stone);
        register(49, "obsidian", "Obsidian", 0x191919);
        register(56, "diamond_ore", "Diamond Ore", stone);
        register(73, "redstone_ore", "Redstone Ore", stone);
        register(78, "snow_layer", "Snow", 0xFFFFFF);
        register(79, "ice", "Ice", 0xA0A0FF);
        register(80, "snow", "Snow", 0xFFFFFF);
        register(82, "clay", "Clay", 0xA4A8B8);
        register(87, "netherrack", "Netherrack", 0x700200);
        register(88, "soul_sand", "Soul Sand", 0x664C33);
        register(106, "vine", "Vines", plant);
        register(110, "mycelium", "Mycelium", 0x7F3FB2);
        register(121, "end_stone", "End Stone", sand);
        String[] terracotta = new String[16];
        for (int i = 0; i < 16; i++) terracotta[i] = COLOURS[i] + " Terracotta";
        register(159, "stained_hardened_clay", "Stained Terracotta", false, terracotta,
                new int[]{0xD1B1A1, 0xA15325, 0x95576C, 0x706C8A, 0xBA8524, 0x677535, 0xA04D4E, 0x392923,
                        0x876B62, 0x575C5C, 0x7A4958, 0x4C3E5C, 0x4C3223, 0x4C522A, 0x8E3C2E, 0x251610});
        register(161, "leaves2", "Acacia Leaves", plant);
        register(172, "hardened_clay", "Terracotta", 0xD87F33);
        register(174, "packed_ice", "Packed Ice", 0xA0A0FF);
        register(175, "double_plant", "Sunflower", plant);
        register(179, "red_sandstone", "Red Sandstone", 0xD87F33);
        register(213, "magma", "Magma Block", 0x700200);
    }

    private final ResourceLocation name;
    private final String localizedName;
    private final State[] states;
    private final boolean variantInLowBits;

    private Block(String path, String localizedName, boolean variantInLowBits, String[] variantNames, int[] colours) {
        this.name = new ResourceLocation("minecraft", path);
        this.localizedName = localizedName;
        this.variantInLowBits = variantInLowBits;
        this.states = new State[variantNames.length];
        for (int meta = 0; meta < states.length; meta++) {
            states[meta] = new State(this, meta, variantNames[meta], colours[meta]);
        }
    }

    private static void register(int id, String path, String localizedName, int rgb) {
        register(id, path, localizedName, false, new String[]{localizedName}, new int[]{rgb});
    }

    private static void register(int id, String path, String localizedName, boolean variantInLowBits,
                                 String[] variantNames, int[] colours) {
        Block block = new Block(path, localizedName, variantInLowBits, variantNames, colours);
        field_149771_c.byName.put(block.name, block);
        field_149771_c.byId.put(id, block);
    }

    /** getBlockById: the game's numeric ids; an unknown id gives AIR, as the game's registry does. */
    public static Block func_149729_e(int id) {
        Block block = field_149771_c.byId.get(id);
        return block != null ? block : field_149771_c.byId.get(0);
    }

    /** getBlockFromName: "stone" or "minecraft:stone"; null when unknown. */
    public static Block func_149684_b(String name) {
        // A plain number such as "1" gives null here; the game's getBlockFromName falls back to
        // reading it as a numeric id.
        return field_149771_c.byName.get(new ResourceLocation(name));
    }

    public IBlockState func_176223_P() {
        return states[0];
    }

    /** getStateFromMeta: a meta this block does not know gives the default state. */
    public IBlockState func_176203_a(int meta) {
        // For log and leaves the upper meta bits are dropped, so meta 5 gives the plain spruce log
        // state here, while the game keeps the axis (or, for leaves, the decay flags) in the
        // state.
        int m = variantInLowBits ? meta & 3 : meta;
        return m >= 0 && m < states.length ? states[m] : states[0];
    }

    public int func_176201_c(IBlockState state) {
        return ((State) state).meta;
    }

    public String func_149732_F() {
        // A fixed English name, where the game translates the block's name through its language
        // files.
        return localizedName;
    }

    /** Not a game member: the English name of this block's variant for meta, used by ItemStack. */
    public String getVariantName(int meta) {
        return ((State) func_176203_a(meta)).displayName;
    }

    @Override
    public String toString() {
        return "Block{" + name + "}";
    }
}

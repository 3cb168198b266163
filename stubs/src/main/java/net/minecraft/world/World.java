// Stand-in for the game's World (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraft.world.storage.ISaveHandler;
import net.minecraft.world.storage.WorldInfo;

/**
 * A flat world held in memory: bedrock at y 0, stone 1..59, dirt 60..62, grass at 63, biome 1, with
 * chunks -8..8 on both axes loaded. The server loads another chunk only when func_72964_e asks for
 * it; block and biome reads of an unloaded chunk load nothing here.
 */
public abstract class World implements IBlockAccess {
    private static final int LOADED_RADIUS = 8;

    /** isRemote: true for the client world. */
    public final boolean field_72995_K;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final WorldInfo worldInfo;
    private final IChunkProvider chunkProvider = (cx, cz) -> isChunkLoaded(cx, cz);
    private final ISaveHandler saveHandler =
            info -> System.out.println("Saved world info of " + info.func_76065_j());
    private BlockPos spawnPoint = new BlockPos(0, 64, 0);

    protected World(String worldName, boolean isRemote) {
        this.field_72995_K = isRemote;
        this.worldInfo = new WorldInfo(worldName);
        for (int cx = -LOADED_RADIUS; cx <= LOADED_RADIUS; cx++) {
            for (int cz = -LOADED_RADIUS; cz <= LOADED_RADIUS; cz++) {
                chunks.put(chunkKey(cx, cz), flatChunk());
            }
        }
    }

    private static Chunk flatChunk() {
        IBlockState bedrock = Blocks.field_150357_h.func_176223_P();
        IBlockState stone = Blocks.field_150348_b.func_176223_P();
        IBlockState dirt = Blocks.field_150346_d.func_176223_P();
        IBlockState grass = Blocks.field_150349_c.func_176223_P();
        Chunk chunk = new Chunk();
        ExtendedBlockStorage[] sections = chunk.func_76587_i();
        for (int y = 0; y <= 63; y++) {
            IBlockState state = y == 0 ? bedrock : y < 60 ? stone : y < 63 ? dirt : grass;
            if (sections[y >> 4] == null) sections[y >> 4] = new ExtendedBlockStorage();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    sections[y >> 4].func_177484_a(x, y & 15, z, state);
                }
            }
        }
        return chunk;
    }

    private static long chunkKey(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    private boolean isChunkLoaded(int cx, int cz) {
        return chunks.containsKey(chunkKey(cx, cz));
    }

    /** isBlockLoaded: y in 0..255 and the chunk loaded. */
    public boolean func_175667_e(BlockPos pos) {
        return pos.func_177956_o() >= 0 && pos.func_177956_o() < 256
                && isChunkLoaded(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
    }

    /**
     * getChunkFromChunkCoords: the server loads an unloaded chunk (here a new flat one) and keeps it,
     * as the game's server does; the client gives a new empty chunk that is not kept.
     */
    public Chunk func_72964_e(int cx, int cz) {
        if (!field_72995_K && !isChunkLoaded(cx, cz)) chunks.put(chunkKey(cx, cz), flatChunk());
        return chunkAt(cx, cz);
    }

    /** The loaded chunk, else a new empty one that is not kept. */
    private Chunk chunkAt(int cx, int cz) {
        Chunk chunk = chunks.get(chunkKey(cx, cz));
        return chunk != null ? chunk : new Chunk();
    }

    /** getBlockState: air outside the build height and in unloaded chunks. */
    @Override
    public IBlockState func_180495_p(BlockPos pos) {
        if (pos.func_177956_o() < 0 || pos.func_177956_o() >= 256) return Blocks.field_150350_a.func_176223_P();
        return chunkAt(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4).func_177435_g(pos);
    }

    /** getBiome: from the chunk's biome array; an unknown id gives plains. */
    public Biome func_180494_b(BlockPos pos) {
        byte[] biomes = chunkAt(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4).func_76605_m();
        int id = biomes[(pos.func_177952_p() & 15) << 4 | (pos.func_177958_n() & 15)] & 255;
        return Biome.func_180276_a(id, Biome.func_150568_d(1));
    }

    public IChunkProvider func_72863_F() {
        return chunkProvider;
    }

    public WorldInfo func_72912_H() {
        return worldInfo;
    }

    public ISaveHandler func_72860_G() {
        return saveHandler;
    }

    public void func_175652_B(BlockPos pos) {
        spawnPoint = new BlockPos(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
    }

    public BlockPos func_175694_M() {
        return spawnPoint;
    }

    /**
     * Not a game member: prints how many chunks were marked dirty since the last save, and clears
     * the marks. Used by WorldServer.func_73044_a and IntegratedServer.func_71267_a.
     */
    public void saveDirtyChunks() {
        int dirty = 0;
        for (Chunk chunk : chunks.values()) {
            if (chunk.func_76601_a(true)) {
                dirty++;
                chunk.func_177427_f(false);
            }
        }
        System.out.println("Saved " + dirty + " dirty chunks in " + worldInfo.func_76065_j()
                + (field_72995_K ? " (client)" : " (server)"));
    }
}

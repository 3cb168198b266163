package org.norvatec.worldpainter.operations;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

import org.norvatec.worldpainter.history.UndoManager;

public class FastChunkModifier {
    /**
     * Keys come from chunkKey, so repeated writes to one chunk collapse to a single entry.
     */
    private final Set<Long> dirtyChunks = new HashSet<>();
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
    
    /**
     * When null, no undo data is recorded at all.
     */
    private UndoManager undoManager;
    /**
     * Starting at MAX/MIN means the first write sets both the minimum and the maximum; hasBounds
     * tells flush whether any write happened since the last reset.
     */
    private int boundMinX = Integer.MAX_VALUE, boundMinY = Integer.MAX_VALUE, boundMinZ = Integer.MAX_VALUE;
    private int boundMaxX = Integer.MIN_VALUE, boundMaxY = Integer.MIN_VALUE, boundMaxZ = Integer.MIN_VALUE;
    private boolean hasBounds = false;
    
    /**
     * Built once when the class loads; setColumnHeight uses GRASS, DIRT and STONE in place of
     * sampled states that turn out to be func_150350_a's block.
     */
    private static final IBlockState GRASS = Blocks.field_150349_c.func_176223_P();
    private static final IBlockState DIRT = Blocks.field_150346_d.func_176223_P();
    private static final IBlockState STONE = Blocks.field_150348_b.func_176223_P();
    private static final IBlockState AIR = Blocks.field_150350_a.func_176223_P();

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    /**
     * Scans down from func_76611_b's value to the first block not among the five listed, skipping
     * sections equal to Chunk.field_186036_a; if the scan finds none it returns max(1, topY), e.g.
     * topY 0 gives 1.
     */
    public int getTopSolidY(World world, int x, int z) {
        // The shift and the mask floor negative coordinates: x = -1 gives cx = -1 and lx = 15.
        int cx = x >> 4;
        int cz = z >> 4;
        
        // When func_175667_e fails, 64 is returned without touching the chunk.
        if (!world.func_175667_e(mutablePos.func_181079_c(x, 64, z))) return 64; 
        
        Chunk chunk = world.func_72964_e(cx, cz);
        int lx = x & 15, lz = z & 15;
        int topY = chunk.func_76611_b(lx, lz);
        
        for (int y = topY; y >= 0; y--) {
            ExtendedBlockStorage[] storages = chunk.func_76587_i();
            // For example y = 70 reads section 4 at local height 6; the bounds check covers a topY
            // past the array's end.
            int si = y >> 4;
            if (si >= 0 && si < storages.length && storages[si] != Chunk.field_186036_a) {
                IBlockState s = storages[si].func_177485_a(lx, y & 15, lz);
                Block b = s.func_177230_c();
                if (b != Blocks.field_150350_a && b != Blocks.field_150329_H && b != Blocks.field_150327_N && b != Blocks.field_150328_O && b != Blocks.field_150398_cm) {
                    return y;
                }
            }
        }
        return Math.max(1, topY);
    }

    /**
     * Writes through func_177436_a on each chunk copy; y outside 0..255 or a failed func_175667_e
     * on world drops the call with no undo record and no bounds change.
     */
    public void setBlockFast(World world, int x, int y, int z, IBlockState state) {
        if (y < 0 || y > 255) return;
        
        int cx = x >> 4;
        int cz = z >> 4;
        
        mutablePos.func_181079_c(x, y, z);
        if (!world.func_175667_e(mutablePos)) return;
        
        Minecraft mc = Minecraft.func_71410_x();
        
        // Non-null only when func_71387_A is true and both func_71401_C and field_71439_g are
        // non-null; it is the world func_71218_a returns for field_71439_g.field_71093_bK.
        World serverWorld = (mc.func_71387_A() && mc.func_71401_C() != null && mc.field_71439_g != null) 
                          ? mc.func_71401_C().func_71218_a(mc.field_71439_g.field_71093_bK) 
                          : null;
                                   
        World clientWorld = mc.field_71441_e;

        // The old state is read from the world argument before either copy is written, so the
        // record holds the value from before this call.
        if (undoManager != null) {
            Chunk primaryChunk = world.func_72964_e(cx, cz);
            IBlockState oldState = primaryChunk.func_177435_g(mutablePos);
            undoManager.recordBlockChange(x, y, z, oldState, state); 
        }

        if (serverWorld != null) {
            Chunk serverChunk = serverWorld.func_72964_e(cx, cz);
            serverChunk.func_177436_a(mutablePos, state);
            dirtyChunks.add(chunkKey(cx, cz));
        }
        
        if (clientWorld != null) {
            Chunk clientChunk = clientWorld.func_72964_e(cx, cz);
            clientChunk.func_177436_a(mutablePos, state);
            dirtyChunks.add(chunkKey(cx, cz));
        }
        
        // The box grows even when neither copy was written, as long as the loaded check passed.
        if (x < boundMinX) boundMinX = x;
        if (x > boundMaxX) boundMaxX = x;
        if (y < boundMinY) boundMinY = y;
        if (y > boundMaxY) boundMaxY = y;
        if (z < boundMinZ) boundMinZ = z;
        if (z > boundMaxZ) boundMaxZ = z;
        hasBounds = true;
    }
    
    /**
     * Stores the id as a byte at index (lz << 4) | lx, e.g. x = 18, z = 35 gives lx 2, lz 3 and
     * index 50; the cast keeps only the low 8 bits, so 300 is stored as 44.
     */
    public void setBiome(World world, int x, int z, int biomeId) {
        int cx = x >> 4;
        int cz = z >> 4;
        
        if (!world.func_175667_e(mutablePos.func_181079_c(x, 64, z))) return;
        
        Minecraft mc = Minecraft.func_71410_x();
        
        World serverWorld = (mc.func_71387_A() && mc.func_71401_C() != null && mc.field_71439_g != null) 
                          ? mc.func_71401_C().func_71218_a(mc.field_71439_g.field_71093_bK) 
                          : null;
                                   
        World clientWorld = mc.field_71441_e;
        
        int lx = x & 15, lz = z & 15;
        
        // The snapshot is the chunk's whole biome array, taken before any write, on every call.
        if (undoManager != null) {
            Chunk c = world.func_72964_e(cx, cz);
            undoManager.recordBiomeSnapshot(cx, cz, c.func_76605_m());
        }
        
        if (serverWorld != null) {
            Chunk sc = serverWorld.func_72964_e(cx, cz);
            sc.func_76605_m()[(lz << 4) | lx] = (byte) biomeId;
            dirtyChunks.add(chunkKey(cx, cz));
        }
        
        if (clientWorld != null) {
            Chunk cc = clientWorld.func_72964_e(cx, cz);
            cc.func_76605_m()[(lz << 4) | lx] = (byte) biomeId;
            dirtyChunks.add(chunkKey(cx, cz));
        }

        if (x < boundMinX) boundMinX = x;
        if (x > boundMaxX) boundMaxX = x;
        if (z < boundMinZ) boundMinZ = z;
        if (z > boundMaxZ) boundMaxZ = z;
        // The full height makes flush's refresh box span the whole column, overriding any narrower
        // Y range left by earlier block writes.
        boundMinY = 0; boundMaxY = 255;
        hasBounds = true;
    }

    /**
     * Raising fills oldY..newY-1 and sets topState at newY; e.g. 60 to 64 puts deepState at 60,
     * subState at 61..63 and topState at 64. Lowering sets oldY down to newY+1 to AIR, then
     * topState at newY.
     */
    public void setColumnHeight(World world, int x, int z, int oldY, int newY) {
        // Equal heights write nothing, not even the top block.
        if (oldY == newY) return;
        
        // All three samples are read before any setBlockFast call, which overwrites mutablePos.
        IBlockState topState = world.func_180495_p(mutablePos.func_181079_c(x, oldY, z));
        if (topState.func_177230_c() == Blocks.field_150350_a) topState = GRASS;
        
        // With oldY of 1 or less, subState copies topState, which is never func_150350_a's block
        // after the fallback above; with oldY of 4 or less, deepState is STONE.
        IBlockState subState = oldY > 1 ? world.func_180495_p(mutablePos.func_181079_c(x, oldY - 1, z)) : topState;
        if (subState.func_177230_c() == Blocks.field_150350_a) subState = DIRT;
        
        IBlockState deepState = oldY > 4 ? world.func_180495_p(mutablePos.func_181079_c(x, oldY - 4, z)) : STONE;
        if (deepState.func_177230_c() == Blocks.field_150350_a) deepState = STONE;
        
        if (newY > oldY) {
            for (int y = oldY; y < newY; y++) {
                IBlockState s = (y < newY - 3) ? deepState : subState;
                setBlockFast(world, x, y, z, s);
            }
            setBlockFast(world, x, newY, z, topState);
        } else {
            for (int y = oldY; y > newY; y--) {
                setBlockFast(world, x, y, z, AIR);
            }
            setBlockFast(world, x, newY, z, topState);
        }
    }

    public void flush(World world) {
        Minecraft mc = Minecraft.func_71410_x();
        
        World serverWorld = (mc.func_71387_A() && mc.func_71401_C() != null && mc.field_71439_g != null) 
                          ? mc.func_71401_C().func_71218_a(mc.field_71439_g.field_71093_bK) 
                          : null;
        
        if (serverWorld instanceof WorldServer) {
            WorldServer ws = (WorldServer) serverWorld;
            // The lambda gets its own copy of the keys and its own position object, so it does not
            // read dirtyChunks or mutablePos, which this object keeps changing.
            Set<Long> serverDirty = new HashSet<>(dirtyChunks); 
            
            ws.func_152344_a(() -> {
                BlockPos.MutableBlockPos sPos = new BlockPos.MutableBlockPos();
                for (long key : serverDirty) {
                    // Low 32 bits hold cx and high 32 bits hold cz; the int cast restores the
                    // sign, so a low half of 0xFFFFFFFF gives -1.
                    int cx = (int) (key & 0xFFFFFFFFL);
                    int cz = (int) ((key >> 32) & 0xFFFFFFFFL);
                    if (ws.func_175667_e(sPos.func_181079_c(cx * 16, 64, cz * 16))) {
                        Chunk sc = ws.func_72964_e(cx, cz);
                        sc.func_76630_e(); 
                    }
                }
            });
        }
        
        for (long key : dirtyChunks) {
            int cx = (int) (key & 0xFFFFFFFFL);
            int cz = (int) ((key >> 32) & 0xFFFFFFFFL);
            
            if (mc.field_71441_e != null && mc.field_71441_e.func_175667_e(mutablePos.func_181079_c(cx * 16, 64, cz * 16))) {
                Chunk cc = mc.field_71441_e.func_72964_e(cx, cz);
                cc.func_76630_e();
            }
        }
        
        // The box is padded by one block on every side, with Y clamped to 0..255; if field_71438_f
        // is null the bounds are kept and keep growing until a later flush.
        if (hasBounds && mc.field_71438_f != null) {
            mc.field_71438_f.func_147585_a(boundMinX - 1, Math.max(0, boundMinY - 1), boundMinZ - 1, 
                boundMaxX + 1, Math.min(255, boundMaxY + 1), boundMaxZ + 1);
            hasBounds = false;
            boundMinX = boundMinY = boundMinZ = Integer.MAX_VALUE;
            boundMaxX = boundMaxY = boundMaxZ = Integer.MIN_VALUE;
        }
    }
    
    /**
     * The caller gets its own copy; once cleared, later flush calls no longer revisit these
     * chunks.
     */
    public Set<Long> getModifiedChunksAndClear() {
        Set<Long> copy = new HashSet<>(dirtyChunks);
        dirtyChunks.clear();
        return copy;
    }
    
    public static long chunkKey(int cx, int cz) {
        // Masking keeps a negative cx from sign-extending into cz's half: (-1, 2) gives
        // 0x00000002FFFFFFFF.
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }
}

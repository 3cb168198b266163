package org.norvatec.worldpainter.history;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.server.management.PlayerChunkMapEntry;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;

/**
 * Singleton that tracks block and biome changes in stacks so the user can
 * undo
 * and redo them.
 *
 * Block coordinates are packed into a single long instead of a BlockPos
 * object per block change.
 *
 * Packing layout (64 bits used):
 * bits 38-63: X (26-bit signed)
 * bits 26-37: Y (12-bit unsigned)
 * bits 0-25: Z (26-bit signed)
 *
 * Undo and redo write block states and biome arrays directly into the Chunk
 * objects of the given world, and also into the client world when it is a
 * different object. Affected chunks are then marked modified with
 * chunk.func_76630_e(), resent to watching players and re-rendered locally.
 */
public class UndoManager {

    private static final UndoManager INSTANCE = new UndoManager();

    public static UndoManager getInstance() {
        return INSTANCE;
    }

    // ── Static helpers ──────────────────────────────────────────────────────

    /**
     * Pack a block position into a long. @param x -33554432 to 33554431
     * (26-bit signed)
     * 
     * @param y 0-4095 (12-bit)
     * @param z -33554432 to 33554431 (26-bit signed)
     */
    public static long packBlockPos(int x, int y, int z) {
        // X and Z are masked to 26 bits and Y to 12, so values outside those ranges wrap silently
        // and two distinct positions can share a key. For example, x = -1 stores 0x3FFFFFF in the
        // top 26 bits.
        return ((long) (x & 0x3FFFFFF) << 38)
                | ((long) (y & 0xFFF) << 26)
                | ((long) (z & 0x3FFFFFF));
    }

    public static int unpackX(long packed) {
        // X sits in the top bits, so an arithmetic right shift alone restores its sign. For
        // example, x = -1 unpacks back to -1.
        return (int) (packed >> 38);
    }

    public static int unpackY(long packed) {
        // Y is unsigned, so a negative y such as -1 round-trips as 4095.
        return (int) ((packed >> 26) & 0xFFF);
    }

    public static int unpackZ(long packed) {
        // Shifting left moves Z's 26 bits to the top, and the arithmetic shift back copies bit 25
        // into the high bits. For example, z = -5 unpacks as -5.
        return (int) ((packed << 38) >> 38); // Sign-extend 26-bit
    }

    // ── Records ──────────────────────────────────────────────────────────────

    /**
     * A single undoable step storing block and biome changes.
     * The old state is captured on first touch; new block states are updated
     * on every change and new biome arrays are captured on commit.
     */
    public static class UndoStep {
        /** Block changes: packed BlockPos -> old IBlockState */
        public final Map<Long, IBlockState> oldBlocks = new HashMap<>();
        /** Block changes: packed BlockPos -> new IBlockState */
        public final Map<Long, IBlockState> newBlocks = new HashMap<>();
        /** Biome data per chunk: chunkKey -> 16*16 byte array of old biome IDs */
        public final Map<Long, byte[]> oldBiomes = new HashMap<>();
        /** Biome data per chunk: chunkKey -> 16*16 byte array of new biome IDs */
        public final Map<Long, byte[]> newBiomes = new HashMap<>();

        public boolean isEmpty() {
            // Only the old maps are checked, because every key in newBlocks also enters oldBlocks,
            // and newBiomes is filled only at commit.
            return oldBlocks.isEmpty() && oldBiomes.isEmpty();
        }
    }

    // ── State ────────────────────────────────────────────────────────────────

    private final Deque<UndoStep> undoStack = new ArrayDeque<>();
    private final Deque<UndoStep> redoStack = new ArrayDeque<>();
    /**
     * When full, committing drops the oldest step.
     */
    private static final int MAX_STEPS = 64;

    private UndoStep currentTransaction = null;

    public void beginTransaction() {
        // Any uncommitted transaction is discarded without being recorded.
        currentTransaction = new UndoStep();
    }

    public void startStroke() {
        beginTransaction();
    }

    public void recordBlockChange(int x, int y, int z, IBlockState oldState, IBlockState newState) {
        // Changes made outside a transaction are not tracked.
        if (currentTransaction == null)
            return;
        if (oldState.equals(newState))
            return;

        long key = packBlockPos(x, y, z);

        // Store old
        if (!currentTransaction.oldBlocks.containsKey(key)) {
            // Only the first old state is kept, so undo returns to the state before the
            // transaction even if the block changed several times.
            currentTransaction.oldBlocks.put(key, oldState);
        }

        // Store new (will be overwritten multiple times during a stroke, ending with
        // the final state)
        currentTransaction.newBlocks.put(key, newState);
    }

    public void recordBlockChange(BlockPos pos, IBlockState oldState, IBlockState newState) {
        recordBlockChange(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), oldState, newState);
    }

    /**
     * Snapshot a chunk's biome array the first time it is recorded in the
     * current transaction.
     */
    public void recordBiomeSnapshot(int cx, int cz, byte[] currentBiomes) {
        if (currentTransaction == null)
            return;

        long key = chunkKey(cx, cz);
        if (!currentTransaction.oldBiomes.containsKey(key)) {
            // Only the first 256 entries are copied, so currentBiomes must hold at least 256. The
            // copy keeps later edits to the chunk's array out of the snapshot.
            byte[] copy = new byte[16 * 16];
            System.arraycopy(currentBiomes, 0, copy, 0, copy.length);
            currentTransaction.oldBiomes.put(key, copy);
        }
    }

    /**
     * Commit the transaction.
     * Snapshots the current biome arrays of all touched chunks as the new
     * state so redo can restore them, then pushes the step onto the undo stack.
     */
    public void commitTransaction(World world) {
        if (currentTransaction == null)
            return;

        if (!currentTransaction.isEmpty()) {
            // Snapshot the NEW biome arrays
            for (long key : currentTransaction.oldBiomes.keySet()) {
                // This reverses chunkKey. Cast to int, the low word is cx and the high word is cz,
                // and negatives survive.
                int cx = (int) (key & 0xFFFFFFFFL);
                int cz = (int) ((key >> 32) & 0xFFFFFFFFL);
                Chunk chunk = world.func_72964_e(cx, cz);
                byte[] copy = new byte[16 * 16];
                // New biomes are read from the world now, so biome edits must already be applied
                // before commit.
                System.arraycopy(chunk.func_76605_m(), 0, copy, 0, copy.length);
                currentTransaction.newBiomes.put(key, copy);
            }

            // push adds at the front, so removeLast evicts the oldest step.
            if (undoStack.size() >= MAX_STEPS) {
                undoStack.removeLast();
            }

            undoStack.push(currentTransaction);
            // A new committed change invalidates redo history.
            redoStack.clear();
        }

        // An empty transaction is dropped without touching either stack.
        currentTransaction = null;
    }

    public void endStroke() {
        // Commit against the integrated server world if there is one,
        // otherwise against the client world.
        Minecraft mc = Minecraft.func_71410_x();
        World target = null;
        
        // On an integrated server, new biomes are snapshotted from the server world of the
        // player's dimension, the one the stroke edited.
        if (mc.func_71401_C() != null) {
            // we are the server host — find the server world object (the overworld with no player)
            target = mc.func_71401_C().func_71218_a(mc.field_71439_g != null ? mc.field_71439_g.field_71093_bK : 0);
        } else if (mc.field_71441_e != null) {
            // we are a remote multiplayer client
            target = mc.field_71441_e;
        }

        if (target != null) {
            commitTransaction(target);
        }
    }

    // ── Queries ──────────────────────────────────────────────────────────────

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    // ── Undo / Redo ──────────────────────────────────────────────────────────

    public Set<Long> undo(World world) {
        // With nothing to undo or a null world, both stacks stay unchanged.
        if (!canUndo() || world == null)
            return Collections.emptySet();
        UndoStep step = undoStack.pop();
        // The same step object moves between stacks, so undo and redo can alternate indefinitely.
        redoStack.push(step);

        // Perform undo work
        return applyStep(world, step.oldBlocks, step.oldBiomes);
    }

    public Set<Long> redo(World world) {
        if (!canRedo() || world == null)
            return Collections.emptySet();
        UndoStep step = redoStack.pop();
        undoStack.push(step);

        // Perform redo work
        return applyStep(world, step.newBlocks, step.newBiomes);
    }

    private Set<Long> applyStep(World world, Map<Long, IBlockState> blocks, Map<Long, byte[]> biomes) {
        Set<Long> affectedChunks = new HashSet<>();
        // Only a server world resends chunks to watching players.
        boolean isServer = world instanceof WorldServer;
        Minecraft mc = Minecraft.func_71410_x();

        // ── Blocks ──────────────────────────────────────────────────────────
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (Map.Entry<Long, IBlockState> entry : blocks.entrySet()) {
            long packed = entry.getKey();
            int x = unpackX(packed);
            int y = unpackY(packed);
            int z = unpackZ(packed);
            pos.func_181079_c(x, y, z);
            IBlockState state = entry.getValue();

            // The arithmetic shift floors toward negative infinity. For example, x = -1 gives cx =
            // -1, not 0.
            int cx = x >> 4;
            int cz = z >> 4;

            // 1. Update the chunk of the given world
            Chunk sChunk = world.func_72964_e(cx, cz);
            if (sChunk != null) {
                sChunk.func_177436_a(pos, state);
            }
            
            // 2. ALSO update the client world if it is a different object (integrated
            // server)
            if (mc.field_71441_e != null && mc.field_71441_e != world) {
                Chunk cChunk = mc.field_71441_e.func_72964_e(cx, cz);
                if (cChunk != null) {
                    cChunk.func_177436_a(pos, state);
                }
            }

            affectedChunks.add(chunkKey(cx, cz));
        }

        // ── Biomes ──────────────────────────────────────────────────────────
        for (Map.Entry<Long, byte[]> entry : biomes.entrySet()) {
            long key = entry.getKey();
            int cx = (int) (key & 0xFFFFFFFFL);
            int cz = (int) ((key >> 32) & 0xFFFFFFFFL);

            // 1. Server/Integrated Server Chunk
            Chunk sChunk = world.func_72964_e(cx, cz);
            if (sChunk != null) {
                // Stored biome arrays are always 256 long, as copied in recordBiomeSnapshot and
                // commitTransaction.
                System.arraycopy(entry.getValue(), 0, sChunk.func_76605_m(), 0, 256);
            }
            
            // 2. Client/Local Chunk
            if (mc.field_71441_e != null && mc.field_71441_e != world) {
                Chunk cChunk = mc.field_71441_e.func_72964_e(cx, cz);
                if (cChunk != null) {
                    System.arraycopy(entry.getValue(), 0, cChunk.func_76605_m(), 0, 256);
                }
            }
            affectedChunks.add(key);
        }

        // ── Flush Chunks & Redraw Client ──────────────────────────────────
        for (long key : affectedChunks) {
            int cx = (int) (key & 0xFFFFFFFFL);
            int cz = (int) ((key >> 32) & 0xFFFFFFFFL);

            // Mark chunk as modified so it gets saved
            Chunk sChunk = world.func_72964_e(cx, cz);
            if (sChunk != null) {
                sChunk.func_76630_e();
            }
            if (isServer) {
                // Server pushes changes to clients
                PlayerChunkMapEntry entry = ((WorldServer) world).func_184164_w()
                        .func_187301_b(cx, cz);
                // There is no entry when no player is watching the chunk.
                if (entry != null)
                    entry.func_187272_b();
            }

            // Local client re-render
            if (mc.field_71441_e != null) {
                // For example, cx = -2 covers x from -32 to -17.
                int minX = cx * 16;
                int minZ = cz * 16;
                // The redraw covers y 0-255 only, although packed positions allow Y up to 4095.
                mc.field_71438_f.func_147585_a(minX, 0, minZ, minX + 15, 255, minZ + 15);
            }
        }

        // The returned keys use the chunkKey layout.
        return affectedChunks;
    }

    private static long chunkKey(int cx, int cz) {
        // Masking keeps a negative cx from filling the high word. For example, cx = -1, cz = 2
        // gives 0x00000002FFFFFFFF.
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }
}

/*
 * Tests the undo manager's static helpers and its guards without the game harness. Packed
 * positions must decode to the same x, y and z and stay distinct. Chunk keys, read from a private
 * method by reflection, must equal the keys the map renderer and chunk modifier build. Changes
 * outside a transaction, no-op changes and a null world must leave the stacks as they were.
 */
package org.norvatec.worldpainter.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.init.Blocks;

import org.junit.jupiter.api.Test;
import org.norvatec.worldpainter.gui.WorldMapRenderer;
import org.norvatec.worldpainter.operations.FastChunkModifier;

/** The rules undo rests on: position packing, chunk keys, and what leaves the stacks alone. */
class UndoManagerTest {

    @Test
    void packedPositionsRoundTripAndStayDistinctAcrossSignsAndRangeEnds() {
        // Covers zero, both signs, chunk edges, and 33554431 = 2^25 - 1 and -33554432 = -2^25, the
        // ends of a 26-bit signed range. The y values go up to 4095 = 2^12 - 1.
        int[] xz = {0, 1, -1, -5, 16, -17, 33554431, -33554432};
        int[] ys = {0, 63, 255, 4095};
        Set<Long> keys = new HashSet<>();
        for (int x : xz) {
            for (int y : ys) {
                for (int z : xz) {
                    long p = UndoManager.packBlockPos(x, y, z);
                    assertEquals(x + " " + y + " " + z, UndoManager.unpackX(p) + " " + UndoManager.unpackY(p) + " " + UndoManager.unpackZ(p));
                    keys.add(p);
                }
            }
        }
        // 8 x 4 x 8 = 256 distinct keys, so no two positions share a packing.
        assertEquals(xz.length * ys.length * xz.length, keys.size());
    }

    @Test
    void chunkKeysOfNegativeChunksDecodeBackAndMatchTheMapsKeys() throws Exception {
        Method chunkKey = UndoManager.class.getDeclaredMethod("chunkKey", int.class, int.class);
        chunkKey.setAccessible(true);
        int[][] chunks = {{-1, 2}, {2, -1}, {-1, -1}, {0, -1}, {-2097152, 2097151}};
        for (int[] c : chunks) {
            long key = (Long) chunkKey.invoke(null, c[0], c[1]);
            // The editor decodes the keys undo returns this way and hands them to the map.
            assertEquals(c[0], (int) (key & 0xFFFFFFFFL));
            assertEquals(c[1], (int) ((key >> 32) & 0xFFFFFFFFL));
            assertEquals(WorldMapRenderer.chunkKey(c[0], c[1]), key);
            assertEquals(FastChunkModifier.chunkKey(c[0], c[1]), key);
        }
    }

    @Test
    void emptyStepsUntrackedChangesAndNullWorldsLeaveTheStacksAlone() {
        UndoManager undo = UndoManager.getInstance();
        assertTrue(undo.undo(null).isEmpty());
        assertTrue(undo.redo(null).isEmpty());

        undo.recordBlockChange(0, 64, 0, Blocks.field_150350_a.func_176223_P(), Blocks.field_150348_b.func_176223_P());
        undo.recordBiomeSnapshot(0, 0, new byte[256]);
        // Changes recorded with no open transaction leave nothing to commit.
        undo.commitTransaction(null);
        assertFalse(undo.canUndo());

        undo.beginTransaction();
        // The same state before and after counts as no change, so the step stays empty and is not
        // pushed.
        undo.recordBlockChange(0, 64, 0, Blocks.field_150348_b.func_176223_P(), Blocks.field_150348_b.func_176223_P());
        undo.commitTransaction(null);
        assertFalse(undo.canUndo());

        undo.beginTransaction();
        undo.recordBlockChange(-1, 64, -1, Blocks.field_150350_a.func_176223_P(), Blocks.field_150348_b.func_176223_P());
        undo.commitTransaction(null);
        assertTrue(undo.canUndo());
        // A real change is pushed. Undo with a null world returns no chunks and keeps the step on
        // the undo stack, so nothing moves to redo.
        assertTrue(undo.undo(null).isEmpty());
        assertTrue(undo.canUndo());
        assertFalse(undo.canRedo());
    }
}

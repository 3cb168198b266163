/*
 * Checks that a Height stroke undoes and redoes through the toolbar and the Ctrl shortcuts, with
 * the server and client heights agreeing. It also checks that a biome stroke recorded while the
 * player field reads -1 undoes and redoes on the world for dimension -1. The static raised height
 * carries the first test's stroke into the helper that checks it.
 */
package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;
import org.norvatec.worldpainter.history.UndoManager;
import org.norvatec.worldpainter.operations.FastChunkModifier;

/** Job 21: undo and redo of a Height stroke, in both worlds. */
class UndoRedoTest extends GameHarness {
    private static int raised;

    /**
     * Undone means the column is back at Y 63 and the raised top block is air in the server world.
     * Redone means grass at that block again.
     */
    private static void assertRaised(boolean up) {
        assertEquals(up ? raised : 63, topY(0, 0));
        assertSame(up ? Blocks.field_150349_c : Blocks.field_150350_a,
                serverWorld().func_180495_p(new BlockPos(0, raised, 0)).func_177230_c());
    }

    @Test
    void toolbarAndShortcutsUndoAndRedoAStroke() {
        openEditor();
        selectTool(4);
        paint(0, 0, 0);
        raised = topY(0, 0);
        assertTrue(raised > 63);

        clickButton("Undo");
        assertRaised(false);
        clickButton("Redo");
        assertRaised(true);
        cmd("hold LCONTROL", "key Z");
        assertRaised(false);
        cmd("key Y");
        assertRaised(true);
        // Ctrl is still held, so Z undoes. Shift+Z must then redo, since the stroke has to end
        // raised.
        cmd("key Z", "hold LSHIFT", "key Z", "free LSHIFT", "free LCONTROL");
        assertRaised(true);
    }

    @Test
    void aBiomeStrokeEndedInTheNetherRedoesTheNethersBiomes() {
        World nether = mc.func_71401_C().func_71218_a(-1);
        UndoManager undo = UndoManager.getInstance();
        FastChunkModifier modifier = new FastChunkModifier();
        modifier.setUndoManager(undo);
        mc.field_71439_g.field_71093_bK = -1;
        undo.startStroke();
        modifier.setBiome(nether, 0, 0, 2);
        undo.endStroke();
        mc.field_71439_g.field_71093_bK = 0;

        undo.undo(nether);
        assertEquals(1, nether.func_72964_e(0, 0).func_76605_m()[0]);
        undo.redo(nether);
        assertEquals(2, nether.func_72964_e(0, 0).func_76605_m()[0]);
    }
}

package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;

/** Job 21: undo and redo of a Height stroke, in both worlds. */
class UndoRedoTest extends GameHarness {
    private static int raised;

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
        cmd("key Z", "hold LSHIFT", "key Z", "free LSHIFT", "free LCONTROL");
        assertRaised(true);
    }
}

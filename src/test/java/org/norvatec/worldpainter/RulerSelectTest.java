/*
 * Checks through the shared harness that the Ruler measures between two picked blocks and that the
 * Select tool builds and clears a rectangle. Pointer pixels step two per block from (318, 191),
 * which is block (0, 0).
 */
package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 3: the ruler and the Select tool. */
class RulerSelectTest extends GameHarness {

    @Test
    void rulerMeasuresFromAToBAndSelectionDragsAndClears() {
        openEditor();
        clickButton("Ruler");
        assertTrue(frame().contains("Ruler: ON (Click & Drag A -> B)"));
        // A at block (0, 0), B follows the pointer to (3, 4).
        press(318, 191);
        cmd("drag 324 199");
        List<String> f = frame();
        // Offsets of 3 and 4 blocks give a 2D distance of sqrt(9 + 16) = 5.0, and both ends sit at
        // Y 63.
        assertTrue(f.containsAll(Arrays.asList("Dist: 5.0 blk (2D)", "dX: 3  dZ: 4", "dY: +0 (Y 63 -> 63)")), f.toString());
        cmd("key M");
        assertTrue(frame().contains("Ruler: OFF"));
        cmd("key M");
        // Turning the ruler back on must not bring back the earlier measurement.
        assertFalse(frame().contains("dX: 3  dZ: 4"));
        press(318, 191);
        cmd("drag 324 199");
        assertTrue(frame().contains("dX: 3  dZ: 4"));
        cmd("click 324 199 1", "release 324 199 1");
        assertFalse(frame().contains("dX: 3  dZ: 4"));
        cmd("key M");

        selectTool(15);
        cmd("click 318 191", "drag 326 195", "release 326 195");
        // Pixels 318..326 by 191..195 cover blocks 0..4 by 0..2, both ends included, so the
        // selection is 5 x 3.
        assertTrue(frame().contains("5 x 3"));
        cmd("hold LCONTROL", "key D", "free LCONTROL");
        f = frame();
        assertTrue(f.contains("Selection cleared") && !f.contains("5 x 3"), f.toString());
        cmd("click 310 181", "drag 318 191", "release 318 191");
        assertTrue(frame().contains("5 x 6"));
        cmd("click 318 191 1", "release 318 191 1");
        assertFalse(frame().contains("5 x 6"));
    }
}

package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 20: the filter options, through one-column Pencil (sand) stamps. Column x 4 is raised to 65,
 * column x 8 has stone on top, x 12 is flat grass. The option rows sit at x 530.
 */
class FilterOptionsTest extends GameHarness {
    private static boolean sandOnly;

    @BeforeEach
    void freshEditorWithOneColumnSandPencil() {
        for (World w : new World[] {serverWorld(), mc.field_71441_e}) {
            for (int z = 0; z < 12; z++) {
                for (Object[] b : new Object[][] {{4, 64, Blocks.field_150349_c}, {4, 65, Blocks.field_150349_c}, {8, 63, Blocks.field_150348_b}}) {
                    w.func_72964_e(0, 0).func_177436_a(new BlockPos((int) b[0], (int) b[1], z), ((Block) b[2]).func_176223_P());
                }
            }
        }
        // A new editor starts with every option at its default; the palette selection is static.
        if (screen() != null) cmd("key ESCAPE");
        openEditor();
        clickButton("Terrain");
        if (!sandOnly) {
            press(59, 191);
            press(17, 191);
            sandOnly = true;
        }
        selectTool(1);
        press(525, 162);
    }

    private static boolean paints(int x, int z) {
        paint(x, z, 0);
        return topBlock(x, z).equals("minecraft:sand");
    }

    @Test
    void filtersLimitWhereTheBrushActs() {
        press(530, 243); // at or above 65
        cmd("drag 560 254", "hold LSHIFT");
        for (int i = 0; i < 13; i++) cmd("wheel 120");
        cmd("free LSHIFT");
        assertTrue(frame().contains("65"));
        assertTrue(paints(4, 0));
        assertFalse(paints(12, 0));
        press(530, 243);

        press(530, 268); // at or below 63
        cmd("drag 560 279", "hold LSHIFT");
        for (int i = 0; i < 38; i++) cmd("wheel -120");
        cmd("free LSHIFT", "wheel -120", "wheel -120");
        assertFalse(paints(4, 1));
        assertTrue(paints(12, 1));
        press(530, 268);

        press(530, 304); // only on grass
        assertFalse(paints(8, 2));
        assertTrue(paints(12, 2));
        press(530, 304);
        press(530, 330); // except on stone
        assertFalse(paints(8, 3));
        assertTrue(paints(12, 3));
        press(530, 330);

        press(530, 356); // slope above 45 degrees
        assertTrue(paints(4, 4));
        assertFalse(paints(12, 4));
        press(530, 356);

        selectTool(15);
        cmd("click 318 207", "drag 322 211", "release 322 211");
        selectTool(1);
        press(530, 221); // inside selection (x 0..2, z 8..10)
        assertTrue(paints(1, 9));
        assertFalse(paints(6, 9));
        press(530, 221);
        press(530, 232); // outside selection
        assertFalse(paints(1, 10));
        assertTrue(paints(6, 10));
        press(530, 232);

        // Height at full intensity, radius 2: unfeathered, the edge rises as far as the centre.
        selectTool(4);
        press(631, 177);
        cmd("drag 318 191", "wheel 120");
        press(530, 293);
        paint(20, 20, 0);
        assertEquals(66, topY(21, 20));
        press(530, 293);
        paint(20, 30, 0);
        assertTrue(topY(21, 30) < 66);
    }

    @Test
    void slopeBelowTicksOnItsOwn() {
        press(575, 356); // "below", on the row of "above"
        assertFalse(paints(4, 5));
        assertTrue(paints(12, 5));
    }
}

package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;

/** Jobs 22 and 23: the New dialog's flat canvas and procedural presets. */
class NewTerrainTest extends GameHarness {
    // New dialog (315 x 215, centred at 162, 72): points inside its controls.
    static final int CREATE_X = 200, CREATE_Y = 270;

    /** The block at x y z of the server world. */
    static Block block(int x, int y, int z) {
        return serverWorld().func_180495_p(new BlockPos(x, y, z)).func_177230_c();
    }

    /** The y of the column's top block that is neither air nor water. */
    static int ground(int x, int z) {
        int y = 255;
        while (y > 0 && (block(x, y, z) == Blocks.field_150350_a || block(x, y, z) == Blocks.field_150355_j)) y--;
        return y;
    }

    @Test
    void flatCanvasTakesSizeBaseHeightAndWater() {
        openEditor();
        clickButton("New");
        press(300, 100); // Flat Canvas
        press(200, 125); // size 128: columns -64..64 around the camera
        for (int i = 0; i < 4; i++) press(250, 166); // base height 62 -> 46
        press(CREATE_X, CREATE_Y);
        assertTrue(frame().contains("Flat Canvas generated (128x128)!"));
        for (int[] c : new int[][] {{0, 0}, {64, 64}, {-64, -64}}) {
            assertEquals("minecraft:water 62 biome 1", look(c[0], c[1]));
            assertEquals(Blocks.field_150354_m, block(c[0], 46, c[1]));
            assertEquals(Blocks.field_150348_b, block(c[0], 45, c[1]));
        }
        assertEquals("minecraft:grass 63 biome 1", look(65, 0));
        assertEquals("minecraft:grass 63 biome 1", look(0, -65));

        // Water off and base height 58: dry grass at 58 and nothing left above it.
        clickButton("New");
        press(300, 100);
        press(200, 125);
        press(200, 188); // water check
        press(250, 166);
        press(CREATE_X, CREATE_Y);
        assertEquals("minecraft:grass 58 biome 1", look(0, 0));
        assertEquals("minecraft:grass 58 biome 1", look(-64, 64));
    }

    @Test
    void proceduralPresetsLayStrataAroundTheCameraAndUndoRemovesThem() {
        openEditor();
        String[] names = {"Island", "Hills", "Alpine"};
        int[][] points = {{0, 0}, {64, 64}, {-64, 30}};
        for (int p = 0; p < 3; p++) {
            String[] before = new String[3];
            for (int i = 0; i < 3; i++) before[i] = look(points[i][0], points[i][1]);
            clickButton("New");
            press(200 + 70 * p, 120); // preset
            press(200, 143); // size 128
            press(CREATE_X, CREATE_Y);
            assertTrue(frame().contains(names[p] + " generated (128x128)!"), names[p]);
            if (p == 0) {
                // The Island's rim falls to the sea floor at 46 under water up to 62.
                for (int[] c : new int[][] {{64, 64}, {-64, -64}, {64, -64}}) {
                    assertEquals("minecraft:water 62 biome 1", look(c[0], c[1]));
                    assertEquals(46, ground(c[0], c[1]));
                }
            }
            checkStrata(names[p]);

            clickButton("Undo");
            for (int i = 0; i < 3; i++) assertEquals(before[i], look(points[i][0], points[i][1]), names[p]);
        }
    }

    /** Sand up to 64, stone where a neighbour is 3 or more off, snow from 125, else grass; sea to 62. */
    private static void checkStrata(String preset) {
        int[][] h = new int[129][129];
        for (int x = -64; x <= 64; x++) for (int z = -64; z <= 64; z++) h[x + 64][z + 64] = ground(x, z);
        for (int x = -63; x <= 63; x++) {
            for (int z = -63; z <= 63; z++) {
                int y = h[x + 64][z + 64];
                int slope = 0;
                for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    slope = Math.max(slope, Math.abs(y - h[x + 64 + d[0]][z + 64 + d[1]]));
                }
                Block top = y <= 64 ? Blocks.field_150354_m : slope >= 3 ? Blocks.field_150348_b
                        : y >= 125 ? Blocks.field_150433_aE : Blocks.field_150349_c;
                Block sub = top == Blocks.field_150349_c ? Blocks.field_150346_d
                        : top == Blocks.field_150354_m ? top : Blocks.field_150348_b;
                String at = preset + " at " + x + " " + z + " y " + y;
                assertEquals(top, block(x, y, z), at);
                assertEquals(sub, block(x, y - 1, z), at);
                assertEquals(y < 62 ? Blocks.field_150355_j : Blocks.field_150350_a, block(x, y + 1, z), at);
                if (y < 62) assertEquals(Blocks.field_150355_j, block(x, 62, z), at);
                if (y < 62) assertEquals(Blocks.field_150350_a, block(x, 63, z), at);
            }
        }
    }
}

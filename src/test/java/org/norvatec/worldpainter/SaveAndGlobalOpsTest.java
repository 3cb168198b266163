package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 26 (Save) and 27 (Global operations, dialog 250 x 200 at 195, 80). */
class SaveAndGlobalOpsTest extends GameHarness {
    private static final int APPLY_X = 240, APPLY_Y = 262;

    /** Opens Global, picks operation i (0 shift, 1 fill, 2 clear, 3 biome, 4 smooth) and applies it. */
    private static void global(int op) {
        clickButton("Global");
        press(300, 131 + 16 * op);
        press(APPLY_X, APPLY_Y);
    }

    /** Selects blocks x0 z0 to x1 z1 with the Select tool. */
    private static void select(int x0, int z0, int x1, int z1) {
        selectTool(15);
        cmd("click " + (318 + 2 * x0) + " " + (191 + 2 * z0), "drag " + (318 + 2 * x1) + " " + (191 + 2 * z1),
                "release " + (318 + 2 * x1) + " " + (191 + 2 * z1));
    }

    @Test
    void saveWritesTheDirtyChunks() {
        openEditor();
        selectTool(4); // Height
        paint(-100, 100, 0);
        List<String> out = clickButton("Save");
        assertTrue(out.stream().anyMatch(l -> l.matches("Saved [1-9][0-9]* dirty chunks in New World \\(server\\)")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.matches("Saved [0-9]+ dirty chunks in New World \\(client\\)")), out.toString());
        assertTrue(frame().contains("World chunks saved successfully!"));
        assertTrue(clickButton("Save").contains("Saved 0 dirty chunks in New World (server)"));
    }

    @Test
    void globalOperationsOnTheWholeAreaAndOnASelection() {
        openEditor();
        int[][] points = {{0, 0}, {-120, 130}, {140, -128}};
        int[] before = new int[3];
        for (int i = 0; i < 3; i++) before[i] = topY(points[i][0], points[i][1]);
        clickButton("Global");
        press(250, 110); // Entire Area
        press(APPLY_X, APPLY_Y); // Shift Height +5 is the default
        for (int i = 0; i < 3; i++) assertEquals(before[i] + 5, topY(points[i][0], points[i][1]));
        assertEquals("minecraft:grass", topBlock(0, 0));

        // With a selection the dialog works on it: shift by -20 digs a pit at 10..29.
        int h = topY(20, 20);
        select(10, 10, 29, 29);
        clickButton("Global");
        for (int i = 0; i < 25; i++) press(283, 214); // +5 -> -20
        press(APPLY_X, APPLY_Y);
        assertEquals(h - 20, topY(10, 10));
        assertEquals(h - 20, topY(29, 29));
        assertEquals(h, topY(30, 29));
        assertEquals(h, topY(9, 20));

        global(4); // Smooth: the pit's rim rises toward the ground around it, its middle stays
        int rim = topY(10, 20);
        assertTrue(rim > h - 20 && rim <= h, "rim " + rim);
        assertEquals(h - 20, topY(20, 20));

        global(1); // Fill Layer (Frost): snow on the selection
        int snow = 0;
        for (int x = 10; x < 30; x++) for (int z = 10; z < 30; z++) if (topBlock(x, z).equals("minecraft:snow_layer")) snow++;
        assertTrue(snow > 0);
        global(2); // Clear Layer
        for (int x = 10; x < 30; x++) for (int z = 10; z < 30; z++) assertEquals("minecraft:grass", topBlock(x, z));

        clickButton("Biomes");
        clickButton("Desert");
        global(3);
        assertTrue(look(20, 20).endsWith("biome 2"));
    }
}

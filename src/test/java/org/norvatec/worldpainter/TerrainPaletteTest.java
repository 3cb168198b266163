package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 4: the terrain palette, read back through Pencil strokes. Slot i of a page sits at (8 + 21 * (i % 5), 182 + 21 * (i / 5)). */
class TerrainPaletteTest extends GameHarness {

    /** A Pencil stroke at x z, which must have painted only this block. */
    private static void assertStroke(String block, int x, int z) {
        paint(x, z, 0);
        for (int dx = -4; dx <= 4; dx++) assertEquals("minecraft:" + block, topBlock(x + dx, z));
    }

    @Test
    void paletteSelectsDeselectsSolosPagesAndAddsPickedBlock() {
        openEditor();
        clickButton("Terrain");
        selectTool(1);
        press(59, 191); // + sand
        press(17, 191); // - grass
        assertStroke("sand", 0, 0);
        press(59, 191); // the last selected block stays
        assertStroke("sand", -30, 0);

        press(20, 173); // Solo
        press(38, 191); // dirt replaces sand
        assertStroke("dirt", 0, 30);

        cmd("drag 60 250", "wheel -120");
        assertTrue(frame().contains("2/2"));
        // Page 2 holds 17 blocks, so "+" is slot 17; the picker (234 x 223, centred) shows Clay first for "clay".
        press(59, 254);
        assertTrue(frame().contains("Add Block to Terrain Palette"));
        cmd("type clay");
        press(224, 119);
        cmd("drag 59 254");
        assertTrue(frame().contains("Clay"));
        press(59, 254);
        assertStroke("clay", 30, 30);
    }

    @Test
    void pageButtonsTurnPalettePages() {
        openEditor();
        clickButton("Terrain");
        cmd("drag 60 250", "wheel 120");
        clickButton(">");
        boolean turned = frame().contains("2/2");
        clickButton("<");
        assertTrue(turned && frame().contains("1/2"));
    }
}

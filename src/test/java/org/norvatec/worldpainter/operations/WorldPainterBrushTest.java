package org.norvatec.worldpainter.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.norvatec.worldpainter.operations.WorldPainterBrush.getCustomStrength;
import static org.norvatec.worldpainter.operations.WorldPainterBrush.getStrength;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.norvatec.worldpainter.brushes.CustomBrush;

class WorldPainterBrushTest {

    /** A one-pixel-wide brush image, white on the rows given as 1. */
    private static CustomBrush image(int... rows) {
        BufferedImage img = new BufferedImage(1, rows.length, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rows.length; y++) img.setRGB(0, y, rows[y] == 1 ? 0xFFFFFF : 0);
        return new CustomBrush("test", img);
    }

    @Test
    void shapesFallOffFromTheCentreToZeroAtTheRadius() {
        // Strength at distance 0, 5 and 7.5 of a radius 10 brush, by shape id; noise is fixed only at its centre.
        float[][] expected = {{1, 0.5f, 0.1464f}, {1, 0.8660f, 0.6614f}, {1, 0.5f, 0.25f}, {1, 1, 0.5f},
            {1, 0.25f, 0.0625f}, {0.75f}, {1, 0.9375f, 0.6836f}, {0, 0.25f, 0.9330f}};
        float[] distance = {0, 5, 7.5f};
        for (int shape = 0; shape < expected.length; shape++) {
            for (int i = 0; i < expected[shape].length; i++) {
                assertEquals(expected[shape][i], getStrength(shape, distance[i], 0, 10, 0), 1e-4f, "shape " + shape);
            }
            assertEquals(0, getStrength(shape, 0, 10.5f, 10, 0), "shape " + shape);
            assertEquals(0, getStrength(shape, 0, 0, 0, 0));
        }
        // The square reaches into the corners the circle leaves out; unknown ids act as the circle.
        assertEquals(0, getStrength(WorldPainterBrush.SHAPE_SMOOTH_CIRCLE, 7.5f, 7.5f, 10, 0));
        assertEquals(0.1855f, getStrength(WorldPainterBrush.SHAPE_SQUARE, 9.5f, 9.5f, 10, 0), 1e-4f);
        assertEquals(getStrength(0, 5, 0, 10, 0), getStrength(99, 5, 0, 10, 0));

        assertEquals(0, getCustomStrength(null, 0, 0, 10, 0));
        assertEquals(0, getCustomStrength(image(1), 0, 0, 0, 0));
        assertEquals(0, getCustomStrength(image(1), 0, 10.5f, 10, 0));
    }

    @Test
    void customBrushTurnsTheWayTheOutlineIsDrawn() {
        // The outline turns its top (north, -z) clockwise on the map: at 90 degrees it points east (+x).
        CustomBrush northHalf = image(1, 0);
        assertEquals(1, getCustomStrength(northHalf, 0, -5, 10, 0));
        assertEquals(0, getCustomStrength(northHalf, 0, 5, 10, 0));
        assertEquals(1, getCustomStrength(northHalf, 5, 0, 10, 90));
        assertEquals(0, getCustomStrength(northHalf, -5, 0, 10, 90));
    }

    @Test
    void builtInShapesTurnTheWayTheOutlineIsDrawn() {
        // At 30 degrees the outline's square covers (9, -5) but not (9, 5), as a square image does.
        CustomBrush full = image(1);
        assertTrue(getCustomStrength(full, 9, -5, 10, 30) > 0 && getCustomStrength(full, 9, 5, 10, 30) == 0);
        assertTrue(getStrength(WorldPainterBrush.SHAPE_SQUARE, 9, -5, 10, 30) > 0);
        assertEquals(0, getStrength(WorldPainterBrush.SHAPE_SQUARE, 9, 5, 10, 30));
    }
}

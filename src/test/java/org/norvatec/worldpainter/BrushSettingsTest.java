package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 18: brush shapes, the sliders, wheel resize and rotate, read back through Pencil (sand) and Height strokes. */
class BrushSettingsTest extends GameHarness {

    @Test
    void shapeSizeRotationAndIntensityShapeTheStroke() {
        openEditor();
        clickButton("Terrain");
        press(59, 191);
        press(17, 191);
        selectTool(1);
        assertTrue(frame().contains("Intensity: 100% (Solid)"));

        press(525, 162); // size slider's left end
        assertTrue(frame().contains("Size: 1"));
        paint(-20, -20, 0);
        assertEquals("minecraft:sand", topBlock(-20, -20));
        assertEquals("minecraft:grass", topBlock(-19, -20));

        for (int i = 0; i < 3; i++) cmd("wheel 120");
        assertTrue(frame().contains("Size: 4"));
        press(587, 112); // Square
        paint(0, 0, 0);
        assertEquals("minecraft:sand", topBlock(3, 3));
        assertEquals("minecraft:grass", topBlock(4, 0));

        // Shift+wheel turns the brush 15 degrees a notch: at 45 the square's corner moves onto the
        // axis, out to 4 x 1.41 = 5.7 blocks, past the radius.
        cmd("drag 318 191", "hold LSHIFT", "wheel 120", "wheel 120", "wheel 120", "free LSHIFT");
        assertTrue(frame().contains("Rotation: 45°"));
        paint(20, 0, 0);
        assertEquals("minecraft:grass", topBlock(23, 3));
        assertEquals("minecraft:sand", topBlock(25, 0));
        assertEquals("minecraft:sand", topBlock(20, -5));
        assertEquals("minecraft:grass", topBlock(26, 0));
        cmd("hold LMENU", "wheel -120", "wheel -120", "wheel -120", "wheel -120", "free LMENU");
        assertTrue(frame().contains("Rotation: 345°"));
        press(578, 192); // rotation slider's middle
        assertTrue(frame().contains("Rotation: 180°"));

        // Height at full intensity raises the brush centre by exactly 3.
        selectTool(4);
        assertTrue(frame().contains("Intensity: 50%"));
        press(631, 177);
        assertTrue(frame().contains("Intensity: 100%"));
        paint(-20, 20, 0);
        assertEquals(66, topY(-20, 20));
    }
}

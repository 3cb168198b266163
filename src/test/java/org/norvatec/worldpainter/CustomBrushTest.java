/*
 * Tests the custom image brushes: the two seeded brush files, picking a written image, painting
 * with it, and paging once more images are added.
 */
package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Job 19: custom image brushes. Custom slot i sits at (524 + 27 * (i % 4), 82 + 21 * (i / 4)). */
class CustomBrushTest extends GameHarness {

    @Test
    void seededBrushesPagesReloadAndPickedImageShapesTheStroke() throws Exception {
        openEditor();
        clickButton("Custom");
        File dir = new File(gameDir, "worldpainter/brushes");
        assertTrue(new File(dir, "brush_cracked_earth.png").isFile() && new File(dir, "brush_noise.png").isFile());
        assertTrue(frame().contains("1/1"));

        // Left half white, right half black: only the west half of the brush paints.
        BufferedImage half = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        // Only pixel (0, 0) is set, and (1, 0) stays black, so the image is west white and east
        // black.
        half.setRGB(0, 0, 0xFFFFFF);
        ImageIO.write(half, "png", new File(dir, "half.png"));
        clickButton("Rel");
        int x = 506;
        // Hovers slots in the row at y 91, from x 533 in steps of 27 (524 + 9 plus whole slots),
        // until the frame names "half". It stops at 614, the fourth slot.
        do cmd("drag " + (x += 27) + " 91"); while (!frame().contains("half") && x < 614);
        press(x, 91);

        clickButton("Terrain");
        press(59, 191);
        press(17, 191);
        selectTool(1);
        paint(0, 0, 0);
        assertEquals("minecraft:sand", topBlock(-3, 0));
        assertEquals("minecraft:grass", topBlock(3, 0));

        for (int i = 0; i < 6; i++) ImageIO.write(half, "png", new File(dir, "copy" + i + ".png"));
        clickButton("Layers"); // the Terrain tab has "<" and ">" buttons too
        clickButton("Rel");
        assertTrue(frame().contains("1/2"));
        clickButton(">");
        assertTrue(frame().contains("2/2"));
        // Nine images (two seeded, half and six copies) leave one on page 2, so only one button id
        // lies between 7500 and 7599.
        assertEquals(1, buttons().stream().filter(b -> b.field_146127_k / 100 == 75).count());
    }
}

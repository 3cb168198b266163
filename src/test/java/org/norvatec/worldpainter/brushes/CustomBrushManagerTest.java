/*
 * Checks how the brush manager seeds its two default images and what a reload picks up, using the
 * real brushes folder under the game directory. dir() recreates the folder on each call and
 * clear() empties it, so each step starts from a known folder. The manager is one shared instance,
 * so its list reflects the last reload.
 */
package org.norvatec.worldpainter.brushes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.norvatec.worldpainter.GameHarness;

/** CustomBrushManager, first used after the harness started the game, so bound to its folder. */
class CustomBrushManagerTest extends GameHarness {
    private static File dir() {
        File dir = new File(gameDir, "worldpainter/brushes");
        dir.mkdirs();
        return dir;
    }

    private static void clear() {
        // dir() creates the folder first, so there is a directory to list. A failed delete fails
        // the test, so later steps never see leftover files.
        for (File f : dir().listFiles()) assertTrue(f.delete());
    }

    private static Set<String> names() {
        Set<String> names = new HashSet<>();
        for (CustomBrush b : CustomBrushManager.getInstance().getBrushes()) names.add(b.getName());
        return names;
    }

    @Test
    void defaultsAreSeededOnlyIntoAFolderWithoutImages() throws Exception {
        CustomBrushManager brushes = CustomBrushManager.getInstance();
        clear();
        brushes.initDirectory();
        brushes.reloadBrushes();
        assertEquals(new HashSet<>(Arrays.asList("brush_cracked_earth", "brush_noise")), names());

        // Seeding depends on whether the folder holds any images, not on each default. Deleting
        // one of the two defaults therefore does not bring it back.
        assertTrue(new File(dir(), "brush_noise.png").delete());
        brushes.initDirectory();
        assertFalse(new File(dir(), "brush_noise.png").exists());

        clear();
        // A file that is not an image still leaves the folder without images, so both defaults are
        // written.
        Files.write(new File(dir(), "notes.txt").toPath(), new byte[] {1});
        brushes.initDirectory();
        assertTrue(new File(dir(), "brush_noise.png").isFile() && new File(dir(), "brush_cracked_earth.png").isFile());
    }

    @Test
    void reloadReadsImagesSkipsUnreadableFilesAndIndexesSafely() throws Exception {
        CustomBrushManager brushes = CustomBrushManager.getInstance();
        clear();
        // The brush name is the file name without its extension, and the upper-case extension is
        // still read. The three-byte broken.png and the text file are skipped.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(dir(), "Rock.PNG"));
        Files.write(new File(dir(), "broken.png").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(dir(), "notes.txt").toPath(), new byte[] {1});
        brushes.reloadBrushes();
        assertEquals(new HashSet<>(Arrays.asList("Rock")), names());
        assertNull(brushes.getBrush(-1));
        assertNull(brushes.getBrush(1));

        clear();
        brushes.reloadBrushes();
        assertTrue(brushes.getBrushes().isEmpty());
        assertNull(brushes.getBrush(0));
        // Deleting the folder itself checks that a reload with no folder gives an empty list.
        assertTrue(dir().delete());
        brushes.reloadBrushes();
        assertTrue(brushes.getBrushes().isEmpty());
    }
}

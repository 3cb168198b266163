/*
 * Tests heightmap import and export, both through the editor's Open and Export dialogs and through
 * HeightmapManager called directly. Import maps each image sample onto a chosen Min Y..Max Y range
 * and can stretch each pixel over more columns. Export writes a 16-bit gray PNG into the exports
 * directory and names it by size. One test sets known heights, exports them, flattens the area and
 * imports the file back, expecting the same heights. The last test checks that missing or broken
 * inputs return false or null and leave the world and the exports directory as they were.
 */
package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;
import org.norvatec.worldpainter.heightmap.HeightmapManager;
import org.norvatec.worldpainter.operations.FastChunkModifier;
import org.norvatec.worldpainter.operations.WorldOperations;

/** Jobs 24 and 25 (Open and Export), the import-export round trip and the error paths. */
class HeightmapTest extends GameHarness {
    /**
     * These states are the fill and surface blocks given to the direct createNewTerrain and
     * importHeightmap calls.
     */
    private static final IBlockState STONE = Blocks.field_150348_b.func_176223_P();
    private static final IBlockState GRASS = Blocks.field_150349_c.func_176223_P();

    @Test
    void openImportsTheSampleVolcanoWithMinMaxScaleAndWater() throws Exception {
        openEditor();
        clickButton("Open"); // dialog 260 x 210 at 190, 75
        List<String> f = frame();
        // The file's row number is its position in the printed frame after the dialog's title
        // line. Rows are 13 px apart from y 108, which is where the press below lands.
        int row = f.indexOf("sample_volcano_island.png") - f.indexOf("Import Heightmap (PNG 16-bit)") - 1;
        assertTrue(row >= 0);
        press(250, 108 + 13 * row);
        press(286, 195); // Min Y 40 -> 45
        press(376, 195); // Max Y 140 -> 135
        press(272, 213); // 2x: the 256 px image spans -256..255
        press(240, 268); // Import
        assertTrue(frame().contains("Heightmap imported successfully!"));

        BufferedImage sample = ImageIO.read(new File(gameDir, "worldpainter/heightmaps/sample_volcano_island.png"));
        assertEquals(16, sample.getColorModel().getComponentSize(0));
        Raster img = sample.getRaster();
        // Pixels over the loaded chunks: each covers 2 x 2 columns at -256 + 2 * px.
        for (int px = 64; px < 200; px += 9) {
            // Each px is checked on three lines through the image: the diagonal, the middle row
            // 128 and the anti-diagonal 263 - px.
            for (int pz : new int[] {px, 128, 263 - px}) {
                // The span is 135 - 45 = 90. A sample of 32768 gives 0.5 × 90 = 45 after rounding,
                // so y is 90.
                int y = 45 + Math.round(img.getSample(px, pz, 0) / 65535.0f * 90);
                // At scale 2, pixel px covers columns -256 + 2px and the one after it. The +1 and
                // the x - 1, z + 1 check test both columns of the pair.
                int x = -256 + 2 * px + 1, z = -256 + 2 * pz;
                String at = "pixel " + px + " " + pz;
                assertEquals(y, NewTerrainTest.ground(x, z), at);
                assertEquals(y, NewTerrainTest.ground(x - 1, z + 1), at);
                // Ground below 62 must be sand, with water filling the column up to 62.
                if (y < 62) {
                    assertEquals(Blocks.field_150354_m, NewTerrainTest.block(x, y, z), at);
                    assertEquals("minecraft:water 62 biome 1", look(x, z), at);
                } else {
                    assertEquals("minecraft:grass " + y + " biome 1", look(x, z), at);
                }
            }
        }
    }

    @Test
    void exportWritesA16BitPngOfTheHeightsAroundTheCamera() throws Exception {
        openEditor();
        int before = topY(10, 10);
        selectTool(4); // Height
        // Four full stamps, so the rise is large enough for the check below.
        for (int i = 0; i < 4; i++) paint(10, 10, 0);
        assertTrue(topY(10, 10) > before);

        clickButton("Export"); // dialog 240 x 150 at 200, 105
        press(235, 160); // 128px: radius 64
        press(240, 238); // Export
        // Exactly one file may end in _128x128. A second 128 px export in this JVM would make the
        // length check fail.
        File[] out = new File(gameDir, "worldpainter/exports").listFiles((d, n) -> n.endsWith("_128x128.png"));
        assertEquals(1, out.length);
        assertTrue(frame().contains("Exported: " + out[0].getName()));
        BufferedImage img = ImageIO.read(out[0]);
        assertEquals(128, img.getWidth());
        assertEquals(128, img.getHeight());
        assertEquals(16, img.getColorModel().getComponentSize(0));
        // Pixel (px, pz) holds the top of column (px - 64, pz - 64) over 0..255.
        for (int px = 0; px < 128; px += 6) {
            for (int pz = 0; pz < 128; pz += 6) {
                int v = img.getRaster().getSample(px, pz, 0);
                // Scaling by 255 / 65535 turns a sample back into a height. For example, 16448 ×
                // 255 / 65535 is 64.0, which rounds to 64.
                assertEquals(topY(px - 64, pz - 64), Math.round(v * 255 / 65535.0f), px + " " + pz);
            }
        }
    }

    @Test
    void anExportedHeightmapImportsBackToTheSameHeights() throws Exception {
        HeightmapManager hm = HeightmapManager.getInstance();
        FastChunkModifier m = new FastChunkModifier();
        World w = serverWorld();
        for (int x = 64; x < 96; x++) {
            // Every column gets a known top between 20 and 219. At x 64, z 64 this is 20 + 1280 %
            // 200 = 100.
            for (int z = 64; z < 96; z++) m.setColumnHeight(w, x, z, m.getTopSolidY(w, x, z), 20 + (7 * x + 13 * z) % 200);
        }
        File out = hm.exportHeightmap(w, m, 80, 80, 16);
        Files.copy(out.toPath(), new File(hm.getHeightmapsDir(), "round.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The area is flattened so that its top is 50, which the next line checks. Only the import
        // can then bring back the varied heights.
        WorldOperations.createNewTerrain(w, m, 80, 80, 40, 50, STONE, GRASS, -1);
        assertEquals(50, m.getTopSolidY(w, 90, 70));

        // A range of 0..255 at scale 1 means each sample must land exactly on the height it was
        // exported from.
        assertTrue(hm.importHeightmap("round.png", w, m, 80, 80, 0, 255, 1, STONE, GRASS, -1));
        for (int x = 64; x < 96; x++) {
            for (int z = 64; z < 96; z++) assertEquals(20 + (7 * x + 13 * z) % 200, m.getTopSolidY(w, x, z), x + " " + z);
        }

        // An 8-bit gray image maps its own samples the same way: 128 of 255 over 60..100 is 80.
        BufferedImage gray = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        // Sample i sits at (i % 16, i / 16), so the 16 × 16 image holds each gray level 0..255
        // once.
        for (int i = 0; i < 256; i++) gray.getRaster().setSample(i % 16, i / 16, 0, i);
        ImageIO.write(gray, "png", new File(hm.getHeightmapsDir(), "gray.png"));
        assertTrue(hm.importHeightmap("gray.png", w, m, 80, 80, 60, 100, 1, STONE, GRASS, -1));
        // Centred at 80, the 16 px image spans columns 72..87. Sample 255 lands at 60 + 40 = 100.
        for (int i = 0; i < 256; i++) assertEquals(60 + Math.round(i / 255.0f * 40), m.getTopSolidY(w, 72 + i % 16, 72 + i / 16), "gray " + i);
    }

    @Test
    void failuresReturnFalseOrNullAndChangeNothing() throws Exception {
        HeightmapManager hm = HeightmapManager.getInstance();
        FastChunkModifier m = new FastChunkModifier();
        World w = serverWorld();
        // The column is recorded before the failed imports, so the check after them shows nothing
        // changed.
        String before = look(-100, -100);
        assertFalse(hm.importHeightmap("missing.png", w, m, -100, -100, 0, 255, 1, STONE, GRASS, 62));
        Files.write(new File(hm.getHeightmapsDir(), "broken.png").toPath(), "not an image".getBytes());
        assertFalse(hm.importHeightmap("broken.png", w, m, -100, -100, 0, 255, 1, STONE, GRASS, 62));
        assertEquals(before, look(-100, -100));

        // The file count taken before, compared after, shows that a null world and a zero size
        // both return null and write no file.
        int exports = hm.getExportsDir().list().length;
        assertNull(hm.exportHeightmap(null, m, 0, 0, 16));
        assertNull(hm.exportHeightmap(w, m, 0, 0, 0));
        assertEquals(exports, hm.getExportsDir().list().length);

        // Saving with no world reports false.
        assertFalse(WorldOperations.saveWorld(null, m));
    }
}

/*
 * Tests custom layers from the editor's side and from CustomLayerManager directly, checking each
 * result against worldpainter/custom_layers.json in the game directory. The first test writes
 * schematic files, picks one in the "+ Object" dialog, then paints it, erases it and deletes its
 * row. The second test builds a cover layer, then reloads the manager as a restart would and
 * paints with the reloaded layer. The third test drives the manager alone to check the file rules
 * for a missing file, a name given twice and an unreadable file. The manager is a shared
 * singleton, so every change shows up in the file that layerJson reads.
 */
package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.init.Blocks;

import org.junit.jupiter.api.Test;
import org.norvatec.worldpainter.layers.CustomLayerManager;
import org.norvatec.worldpainter.layers.CustomLayerManager.CustomLayerDef;

/** Jobs 16 and 17: custom object and ground-cover layers, and the file that keeps them. */
class CustomLayerTest extends GameHarness {

    static File layerFile() {
        // gameDir is the temporary directory made once per JVM by GameHarness, so the file starts
        // out absent.
        return new File(gameDir, "worldpainter/custom_layers.json");
    }

    static String layerJson() throws IOException {
        // A missing file reads as an empty string, so a contains check on it comes out false
        // instead of throwing.
        return layerFile().exists() ? new String(Files.readAllBytes(layerFile().toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Clicks the "x" at the right end of a custom layer's row. */
    static void delete(String label) {
        // The press lands 4 px left of the button's right end and 5 px below its top, the same
        // fields clickButton uses to find a centre.
        GuiButton b = button(label);
        press(b.field_146128_h + b.field_146120_f - 4, b.field_146129_i + 5);
        assertNull(button(label));
    }

    static int obsidianAbove(int x, int z, int y0) {
        // Counts matching blocks in the five layers y0 to y0 + 4 of every column in the radius-8
        // disc, so y0 64 covers 64..68.
        return LayerPaintTest.blocks(x, z, 8, y0, y0 + 4, LayerPaintTest.is(Blocks.field_150343_Z));
    }

    @Test
    void objectLayerListsSchematicFilesPlacesThemAndIsDeleted() throws IOException {
        File dir = new File(gameDir, "worldpainter/schematics");
        dir.mkdirs();
        // A 1 x 2 x 1 schematic whose palette maps "minecraft:obsidian" to 1, with both BlockData
        // cells set to 1, so it holds two obsidian blocks stacked.
        BinaryTagIO.writer().write(CompoundBinaryTag.builder().putShort("Width", (short) 1).putShort("Height", (short) 2)
                .putShort("Length", (short) 1).put("Palette", CompoundBinaryTag.builder().putInt("minecraft:obsidian", 1).build())
                .putByteArray("BlockData", new byte[] {1, 1}).build(), new File(dir, "pillar.schem").toPath(), BinaryTagIO.Compression.GZIP);
        // This file uses the Blocks and Data arrays instead of a palette. It only has to be listed
        // and is never placed.
        BinaryTagIO.writer().write(CompoundBinaryTag.builder().putShort("Width", (short) 1).putShort("Height", (short) 1)
                .putShort("Length", (short) 1).putByteArray("Blocks", new byte[] {4}).putByteArray("Data", new byte[] {0})
                .build(), new File(dir, "hut.schematic").toPath(), BinaryTagIO.Compression.GZIP);
        // One file that is not NBT and one with another extension. Neither may appear in the list.
        Files.write(new File(dir, "broken.schem").toPath(), "not nbt".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "notes.txt").toPath(), "text".getBytes(StandardCharsets.UTF_8));

        TerrainToolsTest.reopen();
        clickButton("+ Object");
        List<String> shown = frame();
        // Rows show the file name without its extension. The press below relies on hut being the
        // first row and pillar the second.
        assertTrue(shown.contains("[ ] hut") && shown.contains("[ ] pillar"), shown.toString());
        assertFalse(shown.toString().contains("broken") || shown.toString().contains("notes"), "unreadable and other files are skipped");
        press(300, 139); // the second row: pillar
        press(250, 265); // Add
        // Add saves at once, and the row label is the one delete looks for later.
        assertTrue(layerJson().contains("Obj: pillar"));

        TerrainToolsTest.fullIntensity();
        clickButton("feather");
        // A start height of 64 counts only blocks at 64 and above, so only obsidian that was
        // placed is counted.
        LayerPaintTest.paintUntil(-40, 0, () -> obsidianAbove(-40, 0, 64) > 0);
        // Button 1 erases, and this must remove every obsidian block the stamps placed.
        paint(-40, 0, 1);
        assertEquals(0, obsidianAbove(-40, 0, 64));

        delete("Obj: pillar");
        assertFalse(layerJson().contains("Obj: pillar"));
    }

    @Test
    void coverLayerPaintsErasesAndComesBackFromItsFile() throws IOException {
        TerrainToolsTest.reopen();
        clickButton("+ Cover");
        cmd("type obsidian");
        press(224, 119); // the first block found
        // Counting from 63 finds the cover. Counting from 65 finds nothing, so the cover lies
        // within 63..64.
        LayerPaintTest.paintUntil(40, 0, () -> obsidianAbove(40, 0, 63) > 0);
        assertEquals(0, obsidianAbove(40, 0, 65), "one block thick");
        paint(40, 0, 1);
        assertEquals(0, obsidianAbove(40, 0, 63));

        // As on the next start of the game, the manager reads the file again.
        cmd("key ESCAPE");
        // load replaces the manager's list with what the file holds, so the "Cover: Obsidian"
        // button below can only come from the saved file.
        CustomLayerManager.getInstance().load();
        openEditor();
        clickButton("Cover: Obsidian");
        // A fresh spot at z 30, so cover left from the earlier stamps cannot satisfy the check.
        LayerPaintTest.paintUntil(40, 30, () -> obsidianAbove(40, 30, 63) > 0);
        delete("Cover: Obsidian");
        assertFalse(layerJson().contains("Obsidian"));
    }

    @Test
    void layerFileRulesMissingReplacedByNameAndUnreadable() throws IOException {
        CustomLayerManager manager = CustomLayerManager.getInstance();
        // With no file, load yields an empty list rather than failing.
        layerFile().delete();
        manager.load();
        assertTrue(manager.getLayers().isEmpty());

        // Each addLayer saves, so the load below reads back what these three calls wrote.
        manager.addLayer(new CustomLayerDef("Rocks", Collections.singletonList("a")));
        manager.addLayer(new CustomLayerDef("Red sand", Blocks.field_150354_m.func_176203_a(1), 2));
        manager.addLayer(new CustomLayerDef("ROCKS", Collections.singletonList("b")));
        // "ROCKS" replaces "Rocks" even though the case differs. That leaves two layers, with the
        // replacement after "Red sand".
        manager.load();
        List<CustomLayerDef> layers = manager.getLayers();
        assertEquals(2, layers.size());
        // assertSame needs the reloaded cover to resolve to the same state instance it was built
        // with, not just an equal copy.
        assertSame(Blocks.field_150354_m.func_176203_a(1), layers.get(0).getCoverState());
        assertEquals(2, layers.get(0).coverThickness);
        assertEquals("ROCKS", layers.get(1).name);
        assertEquals(Collections.singletonList("b"), layers.get(1).schematicNames);

        // Truncated JSON. load must come back with an empty list rather than throw.
        Files.write(layerFile().toPath(), "[{\"name\": ".getBytes(StandardCharsets.UTF_8));
        manager.load();
        assertTrue(manager.getLayers().isEmpty());
        // The unreadable file is kept aside, not overwritten by the next save.
        manager.addLayer(new CustomLayerDef("Rocks", Collections.singletonList("a")));
        // The comparison is byte for byte, so the unreadable text must move to the .bak file
        // unchanged before the new save writes the main file.
        assertEquals("[{\"name\": ", new String(Files.readAllBytes(new File(gameDir, "worldpainter/custom_layers.json.bak").toPath()), StandardCharsets.UTF_8));
        assertTrue(layerJson().contains("Rocks"));
    }
}

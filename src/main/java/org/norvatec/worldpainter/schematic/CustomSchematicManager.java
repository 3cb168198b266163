package org.norvatec.worldpainter.schematic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;

/**
 * Manages loading and caching of custom schematic files from disk.
 * Files are stored in: .minecraft/worldpainter/schematics/
 */
public class CustomSchematicManager {

    /**
     * Created lazily on the first getInstance call; later calls return this same object.
     */
    private static CustomSchematicManager instance;

    private final File schematicsDir;
    private final Map<String, Schematic> loadedSchematics = new HashMap<>();
    /** The in-memory sample made on first run, or null; each reload puts it back. */
    private Schematic sampleSchematic;

    private CustomSchematicManager() {
        // .minecraft directory
        File mcDir = Minecraft.func_71410_x().field_71412_D;
        this.schematicsDir = new File(mcDir, "worldpainter/schematics");

        if (!schematicsDir.exists()) {
            schematicsDir.mkdirs();
            // Register an in-memory sample schematic
            createSampleSchematic();
        }

        reloadSchematics();
    }

    public static CustomSchematicManager getInstance() {
        if (instance == null) {
            instance = new CustomSchematicManager();
        }
        return instance;
    }

    public File getSchematicsDir() {
        return schematicsDir;
    }

    /**
     * Scan directory and reload all schematic files
     */
    public void reloadSchematics() {
        // Anything put in the map without a backing file is dropped here, including entries from
        // addSchematic, but the in-memory sample is put back.
        loadedSchematics.clear();
        if (sampleSchematic != null) loadedSchematics.put(sampleSchematic.getName(), sampleSchematic);

        if (!schematicsDir.exists()) return;

        // Only .schematic and .schem files are read. listFiles returns null if the directory
        // cannot be listed, hence the check below.
        File[] files = schematicsDir.listFiles((dir, name) ->
                name.endsWith(".schematic") || name.endsWith(".schem"));

        if (files != null) {
            for (File f : files) {
                try {
                    Schematic s = Schematic.load(f);
                    // Keyed by file name minus extension, so rock.schem and rock.schematic collide
                    // and whichever is listed later wins.
                    loadedSchematics.put(s.getName(), s);

                } catch (Exception e) {
                    // A failing file is logged and skipped; the remaining files still load.
                    System.err.println("[WorldPainter] Failed to load schematic: " + f.getName() + " - " + e.getMessage());
                }
            }
        }
    }

    public List<String> getAvailableSchematicNames() {
        // Rescans the disk on every call, so the list matches the directory but costs one parse
        // per file.
        reloadSchematics();
        List<String> names = new ArrayList<>(loadedSchematics.keySet());
        Collections.sort(names);
        return names;
    }

    public Schematic getSchematic(String name) {
        // Does not rescan; returns null for a name not in the current map.
        return loadedSchematics.get(name);
    }

    public void addSchematic(Schematic s) {
        if (s != null) {
            // Replaces any schematic already stored under the same name; null is ignored.
            loadedSchematics.put(s.getName(), s);
        }
    }

    /**
     * Creates a programmatic sample: a small rock boulder within a 3x3x3 box
     */
    private void createSampleSchematic() {
        // Simple boulder using Cobblestone + Mossy Cobblestone
        Schematic boulder = new Schematic("sample_rock_boulder");

        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -1; z <= 1; z++) {
                    // Only the four top corners (|x|=1, y=2, |z|=1, sum 4) fail this test.
                    // Offsetting x and z by one keeps stored coordinates in 0..2.
                    if (Math.abs(x) + Math.abs(y) + Math.abs(z) <= 3) { // rough sphere
                        boulder.addBlock(new BlockPos(x + 1, y, z + 1), Blocks.field_150347_e.func_176223_P());
                    }
                }
            }
        }

        // Add a mossy block
        boulder.addBlock(new BlockPos(1, 1, 1), Blocks.field_150341_Y.func_176223_P());

        sampleSchematic = boulder;

    }
}

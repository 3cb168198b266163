/*
 * Keeps a list of custom layer definitions and stores them as pretty-printed JSON in
 * custom_layers.json, inside a worldpainter folder under the game directory. The single instance
 * is created on first request and reads the file right away. Adding or removing a layer changes
 * the list in memory and then rewrites the whole file. Each definition is either a schematic layer
 * (type 1) or a block cover layer (type 2), whose block is stored as a registry id plus metadata
 * and turned back into a block state when asked.
 */
package org.norvatec.worldpainter.layers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;

public class CustomLayerManager {
    private static CustomLayerManager instance;
    private final File file;
    private final List<CustomLayerDef> layers = new ArrayList<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static class CustomLayerDef {
        public String name;
        /**
         * Set to 1 by the schematic constructor and to 2 by the block constructor; the no-arg
         * constructor, which Gson uses when reading, leaves it at 0 until the JSON fills it.
         */
        public int type;
        public List<String> schematicNames = new ArrayList<>();
        public String blockId;
        public int blockMeta;
        public int coverThickness = 1;

        public CustomLayerDef() {}

        public CustomLayerDef(String name, List<String> schematics) {
            this.name = name;
            this.type = 1;
            this.schematicNames = new ArrayList<>(schematics);
        }

        public CustomLayerDef(String name, IBlockState state, int thickness) {
            this.name = name;
            this.type = 2;
            // Block registry lookup
            ResourceLocation rl = Block.field_149771_c.func_177774_c(state.func_177230_c());
            // When the registry has no name for the block, the stored id falls back to
            // "minecraft:grass".
            this.blockId = rl != null ? rl.toString() : "minecraft:grass";
            this.blockMeta = state.func_177230_c().func_176201_c(state);
            this.coverThickness = thickness;
        }

        /**
         * An id that is null or not found gives the fallback block's default state; a metadata
         * value that makes the lookup throw gives the resolved block's default state.
         */
        public IBlockState getCoverState() {
            if (blockId == null) return Blocks.field_150349_c.func_176223_P();
            Block b = Block.func_149684_b(blockId);
            if (b == null) return Blocks.field_150349_c.func_176223_P();
            try {
                return b.func_176203_a(blockMeta);
            } catch (Exception e) {
                return b.func_176223_P();
            }
        }
    }

    private CustomLayerManager() {
        File dir = new File(Minecraft.func_71410_x().field_71412_D, "worldpainter");
        if (!dir.exists()) dir.mkdirs();
        file = new File(dir, "custom_layers.json");
        load();
    }

    public static CustomLayerManager getInstance() {
        if (instance == null) instance = new CustomLayerManager();
        return instance;
    }

    /**
     * Returns the live list, so changes made through it are not written until save is called.
     */
    public List<CustomLayerDef> getLayers() {
        return layers;
    }

    public void addLayer(CustomLayerDef def) {
        // Names are compared ignoring case, so adding "Rocks" replaces "rocks", and the new
        // definition goes to the end of the list.
        layers.removeIf(l -> l.name.equalsIgnoreCase(def.name));
        layers.add(def);
        save();
    }

    public void removeLayer(String name) {
        layers.removeIf(l -> l.name.equalsIgnoreCase(name));
        save();
    }

    public void load() {
        // Clearing first means that a missing file, or one that fails to load, leaves the list
        // empty.
        layers.clear();
        if (!file.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            Type type = new TypeToken<List<CustomLayerDef>>(){}.getType();
            List<CustomLayerDef> list = GSON.fromJson(reader, type);
            if (list != null) layers.addAll(list);
        } catch (Exception ex) {
            // Failures are only logged, and callers are not told. The file is moved aside to
            // custom_layers.json.bak, so the next save does not overwrite the layers it holds.
            System.err.println("[WorldPainter] Failed to load custom layers: " + ex.getMessage());
            file.renameTo(new File(file.getPath() + ".bak"));
        }
    }

    public void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // Writes the full list in place of the file's old contents; a failure is only logged.
            GSON.toJson(layers, writer);
        } catch (Exception ex) {
            System.err.println("[WorldPainter] Failed to save custom layers: " + ex.getMessage());
        }
    }
}

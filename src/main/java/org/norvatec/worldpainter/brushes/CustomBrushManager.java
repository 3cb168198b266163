/*
 * Keeps one shared list of image brushes loaded from a worldpainter/brushes folder under the game
 * directory. Building the singleton creates the folder, copies two bundled images into it when it
 * holds no png, jpg or bmp file, and then loads every readable image as a CustomBrush named after
 * its file. reloadBrushes destroys and replaces that list, and getBrushes hands out the same list
 * object, so callers see each reload.
 */
package org.norvatec.worldpainter.brushes;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

public class CustomBrushManager {
    /**
     * Built eagerly, so the constructor's order matters: the folder is created and seeded before
     * the first load reads it.
     */
    private static final CustomBrushManager INSTANCE = new CustomBrushManager();
    public static CustomBrushManager getInstance() { return INSTANCE; }

    private final List<CustomBrush> brushes = new ArrayList<>();
    private File brushDir;

    private CustomBrushManager() {
        initDirectory();
        reloadBrushes();
    }

    public void initDirectory() {
        Minecraft mc = Minecraft.func_71410_x();
        // Uses the working directory "." when either the client or its field_71412_D is null.
        File gameDir = (mc != null && mc.field_71412_D != null) ? mc.field_71412_D : new File(".");
        brushDir = new File(gameDir, "worldpainter/brushes");
        
        if (!brushDir.exists()) {
            brushDir.mkdirs();
        }

        // This is the same case-insensitive extension filter as reloadBrushes, so "Rock.PNG"
        // counts as an existing brush.
        File[] existing = brushDir.listFiles((dir, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".bmp");
        });
        
        // Seeds only when the folder has no matching image or cannot be listed (null). A folder
        // that holds only other files still gets the defaults.
        if (existing == null || existing.length == 0) {
            copyDefaultResource("brush_cracked_earth.png");
            copyDefaultResource("brush_noise.png");
        }
    }

    private void copyDefaultResource(String filename) {
        try (InputStream in = getClass().getResourceAsStream("/assets/worldpainter/brushes/" + filename)) {
            // A bundled image that is not found is skipped without notice, and copy errors are
            // ignored as well.
            if (in != null) {
                File target = new File(brushDir, filename);
                Files.copy(in, target.toPath());
            }
        } catch (Exception e) {
        }
    }

    public void reloadBrushes() {
        // Old brushes are destroyed before the list is emptied, so a reload does not keep their
        // resources.
        for (CustomBrush brush : brushes) {
            brush.destroy();
        }
        brushes.clear();
        
        if (brushDir == null || !brushDir.isDirectory()) return;

        File[] files = brushDir.listFiles((dir, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".bmp");
        });

        if (files == null) return;

        for (File file : files) {
            try {
                BufferedImage img = ImageIO.read(file);
                // A file that ImageIO cannot decode gives null and is skipped without a log line.
                // Only exceptions are printed.
                if (img != null) {
                    String baseName = file.getName();
                    int dot = baseName.lastIndexOf('.');
                    // dot > 0 keeps names that start with a dot whole. For example "rock.v2.png"
                    // becomes "rock.v2", but ".png" stays ".png".
                    if (dot > 0) {
                        baseName = baseName.substring(0, dot);
                    }
                    brushes.add(new CustomBrush(baseName, img));
                }
            } catch (Exception e) {
                System.err.println("Failed to load custom brush " + file.getName() + ": " + e.getMessage());
            }
        }
    }

    public List<CustomBrush> getBrushes() {
        // Returns the live list, which reloadBrushes clears and refills in place.
        return brushes;
    }

    public CustomBrush getBrush(int index) {
        // An out-of-range index, including any index when no brush loaded, gives null.
        if (index >= 0 && index < brushes.size()) {
            return brushes.get(index);
        }
        return null;
    }

    public void openFolder() {
        try {
            // Does nothing when brushDir is unset or AWT desktop support is missing. Open failures
            // are only logged.
            if (brushDir != null && Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(brushDir);
            }
        } catch (Exception e) {
            System.err.println("Could not open brush directory: " + e.getMessage());
        }
    }
}

/*
 * Keeps two folders under the game directory: a heightmaps folder, seeded with a generated sample
 * image when first created, and an exports folder. It lists the images in the first folder, turns
 * a chosen image into terrain columns, and writes the surrounding terrain back out as a 16-bit
 * grayscale PNG. getInstance builds one shared instance on first use, and the constructor reads
 * the game directory from the running Minecraft client. Import and export both use a
 * FastChunkModifier for top-solid lookups and block writes, and report failure by returning false
 * or null after printing to standard error.
 */
package org.norvatec.worldpainter.heightmap;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferUShort;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.norvatec.worldpainter.operations.FastChunkModifier;

public class HeightmapManager {
    /**
     * Shared instance, created lazily by the first getInstance call and reused afterwards.
     */
    private static HeightmapManager instance;

    private final File heightmapsDir;
    private final File exportsDir;

    private HeightmapManager() {
        File minecraftDir = Minecraft.func_71410_x().field_71412_D;
        File worldPainterDir = new File(minecraftDir, "worldpainter");
        this.heightmapsDir = new File(worldPainterDir, "heightmaps");
        this.exportsDir = new File(worldPainterDir, "exports");

        // The sample is written only when the heightmaps folder did not exist yet, so a deleted
        // sample is not recreated while the folder remains.
        if (!heightmapsDir.exists()) {
            heightmapsDir.mkdirs();
            createSampleHeightmap();
        }
        if (!exportsDir.exists()) {
            exportsDir.mkdirs();
        }
    }

    public static HeightmapManager getInstance() {
        if (instance == null) {
            instance = new HeightmapManager();
        }
        return instance;
    }

    public File getHeightmapsDir() {
        return heightmapsDir;
    }

    public File getExportsDir() {
        return exportsDir;
    }

    public List<String> getAvailableHeightmaps() {
        List<String> list = new ArrayList<>();
        if (heightmapsDir.exists()) {
            // Names are lowercased before the extension test, so files such as MAP.PNG are listed
            // too.
            File[] files = heightmapsDir.listFiles((dir, name) -> {
                String n = name.toLowerCase();
                return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg");
            });
            // listFiles returns null when the folder cannot be read, which leaves the list empty.
            if (files != null) {
                for (File f : files) {
                    list.add(f.getName());
                }
            }
        }
        return list;
    }

    // Generate a sample 16-bit volcano island heightmap file
    private void createSampleHeightmap() {
        try {
            // The image is 256 by 256 with the peak at pixel 128,128 and an island radius of 115.2
            // pixels; pixels beyond that radius stay at 0.
            int size = 256;
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_USHORT_GRAY);
            short[] data = ((DataBufferUShort) img.getRaster().getDataBuffer()).getData();
            float centerX = size / 2.0f;
            float centerZ = size / 2.0f;
            float maxRadius = size * 0.45f;

            for (int z = 0; z < size; z++) {
                for (int x = 0; x < size; x++) {
                    float dx = x - centerX;
                    float dz = z - centerZ;
                    float dist = (float) Math.sqrt(dx * dx + dz * dz);
                    float val = 0f;

                    if (dist < maxRadius) {
                        // Base cone falloff
                        float normDist = dist / maxRadius;
                        // The cone falls from 1 at the center to 0 at the rim; halfway out, (1 -
                        // 0.5)^1.6 is about 0.33.
                        float baseCone = (float) Math.pow(1.0f - normDist, 1.6);

                        // Add radial ridges
                        float angle = (float) Math.atan2(dz, dx);
                        // Six ridges run around the circle, with a height of up to 0.15 that is
                        // zero at both the center and the rim, because sin(0) and sin(pi) are both
                        // 0.
                        float ridges = (float) (Math.sin(angle * 6.0) * 0.15 * Math.sin(normDist * Math.PI));

                        // Crater dip in center
                        float craterDip = 0f;
                        // Inside 18% of the radius, a cosine dip is subtracted; it is 0.35 at the
                        // center and 0 at the crater edge, so the center height is 1 - 0.35 =
                        // 0.65.
                        if (normDist < 0.18f) {
                            float craterNorm = normDist / 0.18f;
                            craterDip = (float) Math.cos(craterNorm * Math.PI * 0.5) * 0.35f;
                        }

                        val = baseCone + ridges - craterDip;
                        val = Math.max(0.0f, Math.min(1.0f, val));
                    }

                    // Convert normalized value to 16-bit integer [0, 65535]
                    int val16 = (int) (val * 65535.0f);
                    // Casting to short stores values above 32767 as negatives (65535 becomes -1);
                    // readers mask with 0xFFFF to get the unsigned value back.
                    data[z * size + x] = (short) Math.max(0, Math.min(65535, val16));
                }
            }

            File sampleFile = new File(heightmapsDir, "sample_volcano_island.png");
            ImageIO.write(img, "png", sampleFile);
        } catch (Exception e) {
            System.err.println("[WorldPainter] Failed to create sample heightmap: " + e.getMessage());
        }
    }

    // Import a heightmap to generate actual 3D terrain blocks in Minecraft
    public boolean importHeightmap(String fileName, World world, FastChunkModifier modifier, int centerX, int centerZ, int minY, int maxY, int scale, IBlockState fillState, IBlockState topState, int waterLevel) {
        // A missing world, name or file gives false, and nothing is written.
        if (world == null || fileName == null) return false;
        File file = new File(heightmapsDir, fileName);
        if (!file.exists()) return false;

        try {
            BufferedImage img = ImageIO.read(file);
            if (img == null) return false;

            int imgW = img.getWidth();
            int imgH = img.getHeight();
            int totalBlocksW = imgW * scale;
            int totalBlocksH = imgH * scale;

            // The image is centered on the given point; a 256-pixel image at scale 2 covers 512
            // blocks, so with centerX 0 it starts at X -256.
            int startX = centerX - totalBlocksW / 2;
            int startZ = centerZ - totalBlocksH / 2;

            // The direct 16-bit path is taken only for images of exactly this type. Other gray
            // images give their own sample over its largest value, since getRGB would turn their
            // linear gray into sRGB; colour images go through getRGB, 8 bits per channel.
            boolean isUShort = img.getType() == BufferedImage.TYPE_USHORT_GRAY;
            short[] uShortData = isUShort ? ((DataBufferUShort) img.getRaster().getDataBuffer()).getData() : null;
            boolean isGray = img.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY;
            // The largest sample comes from the first component's bit size; an 8-bit gray image
            // gives 255.
            float grayMax = (1 << img.getColorModel().getComponentSize(0)) - 1;

            for (int pz = 0; pz < imgH; pz++) {
                for (int px = 0; px < imgW; px++) {
                    float brightness;

                    if (isUShort && uShortData != null) {
                        // Use 16-bit unsigned data directly!
                        int raw = uShortData[pz * imgW + px] & 0xFFFF;
                        brightness = raw / 65535.0f;
                    } else if (isGray) {
                        brightness = img.getRaster().getSample(px, pz, 0) / grayMax;
                    } else {
                        // Fallback to standard 8-bit / RGB calculation
                        int rgb = img.getRGB(px, pz);
                        int r = (rgb >> 16) & 0xFF;
                        int g = (rgb >> 8) & 0xFF;
                        int b = rgb & 0xFF;
                        // Weighted luma of the RGB channels, scaled to 0 to 1.
                        brightness = (0.299f * r + 0.587f * g + 0.114f * b) / 255.0f;
                    }

                    // Brightness is mapped linearly onto minY to maxY; 0.5 with minY 60 and maxY
                    // 120 gives 90. The clamp keeps the surface between 1 and 254.
                    int targetY = minY + Math.round(brightness * (maxY - minY));
                    targetY = Math.max(1, Math.min(254, targetY)); // Protect bedrock and top limits

                    // Draw blocks in a scale x scale block
                    for (int sz = 0; sz < scale; sz++) {
                        for (int sx = 0; sx < scale; sx++) {
                            int worldX = startX + px * scale + sx;
                            int worldZ = startZ + pz * scale + sz;

                            // Remember the current top so old terrain above the new level can be cleared
                            int currentTopY = modifier.getTopSolidY(world, worldX, worldZ);

                            // Fill from y=1 to targetY - 1 with fillState (deep subsurface block)
                            for (int y = 1; y < targetY; y++) {
                                modifier.setBlockFast(world, worldX, y, worldZ, fillState);
                            }

                            // Place top surface block (sand when underwater)
                            boolean isUnderwater = waterLevel > 0 && targetY < waterLevel;
                            IBlockState actualTop = isUnderwater ? Blocks.field_150354_m.func_176223_P() : topState;
                            modifier.setBlockFast(world, worldX, targetY, worldZ, actualTop);

                            // Fill water surface
                            if (isUnderwater) {
                                for (int wy = targetY + 1; wy <= waterLevel; wy++) {
                                    modifier.setBlockFast(world, worldX, wy, worldZ, Blocks.field_150355_j.func_176223_P());
                                }
                            }

                            // Clear non-air blocks above the new surface, up to the old top + 5 (capped at 255)
                            int clearFrom = Math.max(targetY, isUnderwater ? waterLevel : targetY) + 1;
                            // The range reaches at least five blocks above the old top, so taller
                            // old terrain is removed; a surface at 70 under an old top of 90
                            // clears Y 71 to 95.
                            int clearTo = Math.max(clearFrom + 5, currentTopY + 5); // clear slightly above just in case
                            for (int cy = clearFrom; cy <= Math.min(255, clearTo); cy++) {
                                // The block is read straight from the world, so only blocks that
                                // are not air are rewritten.
                                IBlockState current = world.func_180495_p(new BlockPos(worldX, cy, worldZ));
                                if (current.func_177230_c() != Blocks.field_150350_a) {
                                    modifier.setBlockFast(world, worldX, cy, worldZ, Blocks.field_150350_a.func_176223_P());
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            System.err.println("[WorldPainter] Failed to import heightmap: " + e.getMessage());
            return false;
        }
    }

    // Export current surrounding area to a 1:1 16-bit heightmap image
    public File exportHeightmap(World world, FastChunkModifier modifier, int centerX, int centerZ, int radius) {
        // Returns null when there is no world or when the radius is not positive.
        if (world == null || radius <= 0) return null;

        try {
            // The square spans from center - radius up to center + radius - 1 on each axis, one
            // pixel per block.
            int size = radius * 2;
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_USHORT_GRAY);
            short[] data = ((DataBufferUShort) img.getRaster().getDataBuffer()).getData();

            int minX = centerX - radius;
            int minZ = centerZ - radius;

            for (int pz = 0; pz < size; pz++) {
                for (int px = 0; px < size; px++) {
                    int worldX = minX + px;
                    int worldZ = minZ + pz;
                    int topY = modifier.getTopSolidY(world, worldX, worldZ);

                    // Store the top Y normalized over the 0-255 build height
                    float norm = Math.max(0.0f, Math.min(1.0f, topY / 255.0f));
                    int val16 = (int) (norm * 65535.0f);
                    data[pz * size + px] = (short) Math.max(0, Math.min(65535, val16));
                }
            }

            // The name carries the time to the second and the size, so two exports of the same
            // size within one second write to the same file.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File outFile = new File(exportsDir, "heightmap_" + timestamp + "_" + size + "x" + size + ".png");
            ImageIO.write(img, "png", outFile);
            return outFile;
        } catch (Exception e) {
            System.err.println("[WorldPainter] Failed to export heightmap: " + e.getMessage());
            return null;
        }
    }
}

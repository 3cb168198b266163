package org.norvatec.worldpainter.generator;

import java.util.Random;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.norvatec.worldpainter.operations.FastChunkModifier;

/**
 * Shapes a size x size area from seeded gradient noise, then lays strata over it: sand near sea
 * level, bare stone on steep slopes, snow on high ground, grass over dirt elsewhere, stone below,
 * and still water up to sea level over anything lower.
 */
public class ProceduralTerrainGenerator {
    public enum Preset {
        ISLAND("Island"), HILLS("Hills"), ALPINE("Alpine");

        public final String displayName;

        Preset(String displayName) {
            this.displayName = displayName;
        }
    }

    private static final int SEA_LEVEL = 62;
    /** The Island's rim falls to this height. */
    private static final int SEA_FLOOR = 46;
    private static final int SNOW_LINE = 125;
    /** A column rising or falling this much to a neighbour counts as a cliff. */
    private static final int STEEP = 3;

    private static final IBlockState AIR = Blocks.field_150350_a.func_176223_P();
    private static final IBlockState STONE = Blocks.field_150348_b.func_176223_P();
    private static final IBlockState DIRT = Blocks.field_150346_d.func_176223_P();
    private static final IBlockState GRASS = Blocks.field_150349_c.func_176223_P();
    private static final IBlockState SAND = Blocks.field_150354_m.func_176223_P();
    private static final IBlockState SNOW = Blocks.field_150433_aE.func_176223_P();
    private static final IBlockState WATER = Blocks.field_150355_j.func_176223_P();

    /**
     * Like createNewTerrain the area is the odd span -half..half around the centre. It is walked
     * chunk by chunk: a chunk that is not loaded is skipped before any noise is computed, so only
     * loaded columns cost work. Heights for a chunk and a one-column border (for the slope test)
     * come straight from the height function, so no area-sized array is held.
     */
    public static void generate(World world, FastChunkModifier modifier, int centerX, int centerZ, int size, Preset preset, int baseHeight, long seed) {
        if (world == null || modifier == null || size <= 0 || preset == null) return;
        int half = size / 2;
        Shape shape = new Shape(new Noise(seed), preset, centerX, centerZ, half, baseHeight);
        int minX = centerX - half, maxX = centerX + half;
        int minZ = centerZ - half, maxZ = centerZ + half;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int[] heights = new int[18 * 18];

        for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
                int x0 = Math.max(minX, cx << 4), x1 = Math.min(maxX, (cx << 4) + 15);
                int z0 = Math.max(minZ, cz << 4), z1 = Math.min(maxZ, (cz << 4) + 15);
                // Loading is per chunk, so one position answers for every column in it.
                if (!world.func_175667_e(pos.func_181079_c(x0, 64, z0))) continue;

                int w = x1 - x0 + 3;
                for (int j = 0; j < z1 - z0 + 3; j++) {
                    for (int i = 0; i < w; i++) {
                        heights[j * w + i] = shape.height(x0 - 1 + i, z0 - 1 + j);
                    }
                }
                for (int z = z0; z <= z1; z++) {
                    for (int x = x0; x <= x1; x++) {
                        int k = (z - z0 + 1) * w + (x - x0 + 1);
                        int h = heights[k];
                        int slope = Math.max(Math.max(Math.abs(h - heights[k - 1]), Math.abs(h - heights[k + 1])),
                                Math.max(Math.abs(h - heights[k - w]), Math.abs(h - heights[k + w])));
                        writeColumn(world, modifier, pos, x, z, h, slope >= STEEP);
                    }
                }
            }
        }
    }

    private static void writeColumn(World world, FastChunkModifier modifier, BlockPos.MutableBlockPos pos, int x, int z, int h, boolean steep) {
        // Sampled before any writes, so the clearing below can reach above the old surface.
        int oldTop = modifier.getTopSolidY(world, x, z);

        IBlockState top, sub;
        if (h <= SEA_LEVEL + 2) {
            top = SAND; sub = SAND;
        } else if (steep) {
            top = STONE; sub = STONE;
        } else if (h >= SNOW_LINE) {
            top = SNOW; sub = STONE;
        } else {
            top = GRASS; sub = DIRT;
        }

        // Filling starts at y 1, leaving y 0 as it was; the three blocks under the top are sub.
        for (int y = 1; y < h; y++) {
            modifier.setBlockFast(world, x, y, z, y >= h - 3 ? sub : STONE);
        }
        modifier.setBlockFast(world, x, h, z, top);
        for (int y = h + 1; y <= SEA_LEVEL; y++) {
            modifier.setBlockFast(world, x, y, z, WATER);
        }

        // As createNewTerrain: at least five blocks above the new surface (or water), or up to five
        // above the old top, and only where something stands.
        int clearFrom = Math.max(h, SEA_LEVEL) + 1;
        int clearTo = Math.min(255, Math.max(clearFrom + 5, oldTop + 5));
        for (int y = clearFrom; y <= clearTo; y++) {
            if (world.func_180495_p(pos.func_181079_c(x, y, z)).func_177230_c() != Blocks.field_150350_a) {
                modifier.setBlockFast(world, x, y, z, AIR);
            }
        }
    }

    /** The height function of one preset; the same seed and inputs always give the same heights. */
    private static final class Shape {
        private final Noise noise;
        private final Preset preset;
        private final int centerX, centerZ, half, base;

        Shape(Noise noise, Preset preset, int centerX, int centerZ, int half, int base) {
            this.noise = noise;
            this.preset = preset;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.half = Math.max(1, half);
            this.base = base;
        }

        int height(int x, int z) {
            double h;
            switch (preset) {
                case ISLAND: {
                    double dx = x - centerX, dz = z - centerZ;
                    // The coastline is the distance from the centre, warped by coarse noise
                    // scaled to the island so every size gets bays and capes.
                    double coast = 3.0 / half;
                    double d = Math.sqrt(dx * dx + dz * dz) / half + 0.2 * noise.fbm(x * coast, z * coast, 3);
                    double land = base + 4 + 20 * Math.max(0, 1 - d) + 14 * noise.fbm(x / 96.0, z / 96.0, 5);
                    double t = clamp((0.9 - d) / 0.4);
                    t = t * t * (3 - 2 * t);
                    h = SEA_FLOOR + (land - SEA_FLOOR) * t;
                    break;
                }
                case HILLS:
                    h = base + 8 + 36 * noise.fbm(x / 160.0, z / 160.0, 5);
                    break;
                case ALPINE:
                default: {
                    double r = noise.ridged(x / 320.0, z / 320.0, 5);
                    h = base - 12 + 170 * r * r * r + 6 * noise.fbm(x / 48.0, z / 48.0, 3);
                    break;
                }
            }
            return Math.max(1, Math.min(254, (int) Math.round(h)));
        }

        private static double clamp(double v) {
            return v < 0 ? 0 : (v > 1 ? 1 : v);
        }
    }

    /** 2D gradient noise over a permutation table shuffled from the seed. */
    private static final class Noise {
        private final int[] perm = new int[512];

        Noise(long seed) {
            Random random = new Random(seed);
            int[] p = new int[256];
            for (int i = 0; i < 256; i++) p[i] = i;
            for (int i = 255; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int t = p[i]; p[i] = p[j]; p[j] = t;
            }
            for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
        }

        /** About -1..1. */
        double noise(double x, double y) {
            int xi = (int) Math.floor(x), yi = (int) Math.floor(y);
            double xf = x - xi, yf = y - yi;
            int X = xi & 255, Y = yi & 255;
            double u = fade(xf), v = fade(yf);
            int a = perm[X] + Y, b = perm[X + 1] + Y;
            double n0 = lerp(u, grad(perm[a], xf, yf), grad(perm[b], xf - 1, yf));
            double n1 = lerp(u, grad(perm[a + 1], xf, yf - 1), grad(perm[b + 1], xf - 1, yf - 1));
            return lerp(v, n0, n1);
        }

        /** Octaves halving in weight and doubling in frequency, normalised back to about -1..1. */
        double fbm(double x, double y, int octaves) {
            double sum = 0, amp = 1, norm = 0, f = 1;
            for (int i = 0; i < octaves; i++) {
                // Each octave is shifted so octaves do not share lattice points.
                sum += amp * noise(x * f + i * 17.31, y * f + i * 43.79);
                norm += amp;
                amp *= 0.5;
                f *= 2;
            }
            return sum / norm;
        }

        /** Ridged octaves, 0..1: sharp crests where the noise crosses zero. */
        double ridged(double x, double y, int octaves) {
            double sum = 0, amp = 1, norm = 0, f = 1;
            for (int i = 0; i < octaves; i++) {
                double r = 1 - Math.abs(noise(x * f + i * 17.31, y * f + i * 43.79));
                sum += amp * r * r;
                norm += amp;
                amp *= 0.5;
                f *= 2;
            }
            return sum / norm;
        }

        private static double fade(double t) {
            return t * t * t * (t * (t * 6 - 15) + 10);
        }

        private static double lerp(double t, double a, double b) {
            return a + t * (b - a);
        }

        private static double grad(int hash, double x, double y) {
            switch (hash & 7) {
                case 0: return x + y;
                case 1: return -x + y;
                case 2: return x - y;
                case 3: return -x - y;
                case 4: return x;
                case 5: return -x;
                case 6: return y;
                default: return -y;
            }
        }
    }
}

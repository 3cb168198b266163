package org.norvatec.worldpainter.operations;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.norvatec.worldpainter.brushes.CustomBrush;
import org.norvatec.worldpainter.schematic.CustomSchematicManager;
import org.norvatec.worldpainter.schematic.Schematic;

/**
 * The editor's tools and layers. Every operation that takes a radius works on the columns the
 * shared brush rules let through (see strength), and every block and biome write goes through
 * the FastChunkModifier, so undo records it and the map redraws it.
 */
public class TerrainOperations {

    /**
     * The dock's filter options, filled by the editor for each stamp. A fresh instance lets
     * every column through, feathered, the same as passing null.
     */
    public static class FilterOptions {
        public boolean insideSel, outsideSel;
        public boolean hasSelection;
        public int selMinX, selMinZ, selMaxX, selMaxZ;
        public boolean atAbove, atBelow;
        public int aboveLevel, belowLevel;
        public boolean feather = true;
        public boolean onlyOn, exceptOn;
        public Block onlyOnBlock, exceptOnBlock;
        public boolean slopeAbove, slopeBelow;
        public int slopeDegrees;
    }

    private static final Random RAND = new Random();
    /** Reads share this position; the editor runs every operation on the client thread. */
    private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();

    private static final IBlockState AIR = Blocks.field_150350_a.func_176223_P();
    private static final IBlockState STONE = Blocks.field_150348_b.func_176223_P();
    private static final IBlockState GRASS = Blocks.field_150349_c.func_176223_P();
    private static final IBlockState WATER = Blocks.field_150355_j.func_176223_P();
    private static final IBlockState LAVA = Blocks.field_150353_l.func_176223_P();
    private static final int PLAINS = 1;

    /** The most a Height stamp moves a column at full strength and intensity 10. */
    private static final float MAX_RAISE = 3.0f;
    /** The deepest pool Water and Lava paint make in one stamp. */
    private static final int MAX_POOL_DEPTH = 4;
    /**
     * Flood fills stop after this many columns or this far from the click, whichever comes
     * first, so a click on a large flat world or an open ocean ends quickly.
     */
    private static final int FLOOD_MAX_COLUMNS = 16384;
    private static final int FLOOD_RANGE = 64;

    /** Chance per column, before strength and intensity, that a feature starts there. */
    private static final float[] CAVE_DENSITY = {0.01f, 0.003f, 0.004f};
    private static final float ORE_DENSITY = 0.25f;
    private static final float TREE_DENSITY = 0.03f;
    private static final float OBJECT_DENSITY = 0.02f;

    /**
     * Ores in the order of their deepest limit, with the highest y each may sit at and a weight
     * that keeps coal and iron common and diamond rare.
     */
    private static final Block[] ORES = {Blocks.field_150365_q, Blocks.field_150366_p, Blocks.field_150352_o, Blocks.field_150450_ax, Blocks.field_150482_ag};
    private static final int[] ORE_MAX_Y = {128, 64, 32, 16, 16};
    private static final int[] ORE_WEIGHT = {20, 20, 2, 8, 1};

    /** A column the brush lets through: its surface before the stamp and its effective strength. */
    private static final class Column {
        final int x, z, y;
        final float s;

        Column(int x, int z, int y, float s) {
            this.x = x;
            this.z = z;
            this.y = y;
            this.s = s;
        }
    }

    /**
     * One stamp: the surface heights read before any write, over the brush square plus a margin
     * of two, and the columns that pass. The margin covers the slope filter, Smooth's
     * neighbourhood and the neighbours Erode moves material to.
     */
    private static final class Stamp {
        final int minX, minZ, size;
        final int[] heights;
        final List<Column> columns = new ArrayList<>();

        Stamp(int minX, int minZ, int size) {
            this.minX = minX;
            this.minZ = minZ;
            this.size = size;
            this.heights = new int[size * size];
        }

        int index(int x, int z) {
            // Positions past the grid take its edge, so callers need no bounds checks.
            int ix = Math.max(0, Math.min(size - 1, x - minX));
            int iz = Math.max(0, Math.min(size - 1, z - minZ));
            return iz * size + ix;
        }

        int height(int x, int z) {
            return heights[index(x, z)];
        }
    }

    private interface ColumnTest {
        boolean test(int x, int z);
    }

    // ---------------------------------------------------------------
    // Shared brush rules
    // ---------------------------------------------------------------

    /**
     * Reads the surface over the brush square, then keeps every column whose strength is above
     * 0. All filter decisions are made on the terrain as it was before this stamp, so columns
     * written early in the loop do not change the outcome for later ones.
     */
    private static Stamp stamp(World world, FastChunkModifier m, int wx, int wz, int radius, int shape, CustomBrush customBrush, float rot, FilterOptions filter) {
        // A turned square or image reaches past the radius, up to its half-diagonal.
        int reach = rot == 0 ? radius : (int) Math.ceil(radius * Math.sqrt(2));
        int margin = reach + 2;
        Stamp st = new Stamp(wx - margin, wz - margin, 2 * margin + 1);
        for (int iz = 0; iz < st.size; iz++) {
            for (int ix = 0; ix < st.size; ix++) {
                st.heights[iz * st.size + ix] = m.getTopSolidY(world, st.minX + ix, st.minZ + iz);
            }
        }
        for (int dz = -reach; dz <= reach; dz++) {
            for (int dx = -reach; dx <= reach; dx++) {
                float s = strength(world, st, wx + dx, wz + dz, dx, dz, radius, shape, customBrush, rot, filter);
                if (s > 0) st.columns.add(new Column(wx + dx, wz + dz, st.height(wx + dx, wz + dz), s));
            }
        }
        return st;
    }

    /**
     * The effective strength of one column: the brush falloff when it passes every enabled
     * filter, 1 instead when feathering is off, and 0 when it does not pass. A null filter lets
     * everything through, feathered, which is what the global operations rely on.
     */
    private static float strength(World world, Stamp st, int x, int z, int dx, int dz, int radius, int shape, CustomBrush customBrush, float rot, FilterOptions f) {
        float s = customBrush != null
                ? WorldPainterBrush.getCustomStrength(customBrush, dx, dz, radius, rot)
                : WorldPainterBrush.getStrength(shape, dx, dz, radius, rot);
        if (s <= 0) return 0;
        if (f == null) return s;

        int y = st.height(x, z);
        // The selection options only count while a selection exists. With both ticked every
        // column passes, since each is either inside or outside.
        if (f.hasSelection && (f.insideSel || f.outsideSel)) {
            boolean inside = x >= f.selMinX && x <= f.selMaxX && z >= f.selMinZ && z <= f.selMaxZ;
            if (inside ? !f.insideSel : !f.outsideSel) return 0;
        }
        if (f.atAbove && y < f.aboveLevel) return 0;
        if (f.atBelow && y > f.belowLevel) return 0;
        if (f.onlyOn || f.exceptOn) {
            Block top = state(world, x, y, z).func_177230_c();
            if (f.onlyOn && top != f.onlyOnBlock) return 0;
            if (f.exceptOn && top == f.exceptOnBlock) return 0;
        }
        if (f.slopeAbove || f.slopeBelow) {
            // The slope is the steepest one-block step to the four neighbours: a step of 1 is
            // 45 degrees, 2 about 63.
            int step = Math.max(Math.max(Math.abs(y - st.height(x + 1, z)), Math.abs(y - st.height(x - 1, z))),
                    Math.max(Math.abs(y - st.height(x, z + 1)), Math.abs(y - st.height(x, z - 1))));
            double degrees = Math.toDegrees(Math.atan(step));
            if (f.slopeAbove && degrees <= f.slopeDegrees) return 0;
            if (f.slopeBelow && degrees >= f.slopeDegrees) return 0;
        }
        return f.feather ? s : 1.0f;
    }

    /** The share of the full effect at this column: strength times the slider's 10-100%. */
    private static float share(Column c, float intensity) {
        return Math.min(1.0f, c.s * intensity / 10.0f);
    }

    /** Layers place a feature with this chance; density keeps sparse layers such as trees apart. */
    private static boolean chance(Column c, float intensity, float density) {
        return RAND.nextFloat() < c.s * intensity / 10.0f * density;
    }

    /**
     * Whole blocks from a fractional amount. The fraction becomes a chance of one more block,
     * so a weak edge still moves over a held stroke instead of rounding to nothing every time.
     */
    private static int blocks(float amount) {
        int n = (int) Math.floor(amount);
        return n + (RAND.nextFloat() < amount - n ? 1 : 0);
    }

    // ---------------------------------------------------------------
    // Block helpers
    // ---------------------------------------------------------------

    private static IBlockState state(World world, int x, int y, int z) {
        return world.func_180495_p(POS.func_181079_c(x, y, z));
    }

    /**
     * Writes only where the state changes, so undo and the redraw box hold real changes alone.
     * y 0 is the bedrock floor and is never written.
     */
    private static void put(World world, FastChunkModifier m, int x, int y, int z, IBlockState s) {
        if (y < 1 || y > 255) return;
        if (state(world, x, y, z) == s) return;
        m.setBlockFast(world, x, y, z, s);
    }

    /** Like put, but only into air and the small things a placed object pushes aside. */
    private static void place(World world, FastChunkModifier m, int x, int y, int z, IBlockState s) {
        if (y < 1 || y > 255) return;
        if (isFree(state(world, x, y, z).func_177230_c())) m.setBlockFast(world, x, y, z, s);
    }

    /** Moves a column's surface, keeping it within 1..254 so bedrock and the build limit stay. */
    private static void setHeight(World world, FastChunkModifier m, int x, int z, int oldY, int newY) {
        m.setColumnHeight(world, x, z, oldY, Math.max(1, Math.min(254, newY)));
    }

    private static boolean isFree(Block b) {
        return b == Blocks.field_150350_a || b == Blocks.field_150329_H || b == Blocks.field_150327_N || b == Blocks.field_150328_O
                || b == Blocks.field_150398_cm || b == Blocks.field_150431_aC || b == Blocks.field_150395_bd;
    }

    private static boolean isWater(Block b) {
        return b == Blocks.field_150355_j || b == Blocks.field_150358_i;
    }

    private static boolean isFluid(Block b) {
        return isWater(b) || b == Blocks.field_150353_l || b == Blocks.field_150356_k;
    }

    private static boolean isTreePart(Block b) {
        return b == Blocks.field_150364_r || b == Blocks.field_150362_t || b == Blocks.field_150361_u || b == Blocks.field_150395_bd;
    }

    /**
     * Removes, from the top of a column down, the blocks a layer put above the ground. It stops
     * at the first block that is neither air nor the layer's, which is the ground it stood on.
     */
    private static void clearAbove(World world, FastChunkModifier m, int x, int z, Predicate<IBlockState> belongs) {
        for (int y = m.getTopSolidY(world, x, z); y >= 1; y--) {
            IBlockState s = state(world, x, y, z);
            if (belongs.test(s)) {
                m.setBlockFast(world, x, y, z, AIR);
            } else if (s != AIR) {
                return;
            }
        }
    }

    /**
     * Collects the columns 4-connected to the click that pass the test, breadth first. The
     * clicked column is always included. Only loaded columns within FLOOD_RANGE of the click are
     * visited, and the search ends after FLOOD_MAX_COLUMNS. Nothing is written until it returns,
     * so the tests see the terrain as it was before the click.
     */
    private static List<int[]> flood(World world, int wx, int wz, ColumnTest test) {
        List<int[]> found = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{wx, wz});
        seen.add(FastChunkModifier.chunkKey(wx, wz));
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty() && found.size() < FLOOD_MAX_COLUMNS) {
            int[] p = queue.poll();
            found.add(p);
            for (int[] d : dirs) {
                int nx = p[0] + d[0], nz = p[1] + d[1];
                long dxl = nx - wx, dzl = nz - wz;
                if (dxl * dxl + dzl * dzl > (long) FLOOD_RANGE * FLOOD_RANGE) continue;
                // chunkKey packs any two ints into one long, so it serves as a column key too.
                if (!seen.add(FastChunkModifier.chunkKey(nx, nz))) continue;
                if (!world.func_175667_e(POS.func_181079_c(nx, 64, nz)) || !test.test(nx, nz)) continue;
                queue.add(new int[]{nx, nz});
            }
        }
        return found;
    }

    // ---------------------------------------------------------------
    // Terrain paint and the single-click tools
    // ---------------------------------------------------------------

    public static void applySprayPaint(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, List<IBlockState> states, FilterOptions filter, boolean isErase) {
        // Each column is painted with chance strength x intensity, so a held stroke fills in
        // gradually and a soft edge stays speckled.
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            if (!chance(c, intensity, 1.0f)) continue;
            put(world, m, c.x, c.y, c.z, isErase ? GRASS : states.get(RAND.nextInt(states.size())));
        }
    }

    public static void applyPencil(World world, FastChunkModifier m, int wx, int wz, int radius, int shape, CustomBrush customBrush, float rot, List<IBlockState> states, FilterOptions filter, boolean isErase) {
        // Unlike the spray, every column the brush reaches is painted.
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            put(world, m, c.x, c.y, c.z, isErase ? GRASS : states.get(RAND.nextInt(states.size())));
        }
    }

    public static void applySurfaceFill(World world, FastChunkModifier m, int wx, int wz, IBlockState fillState) {
        IBlockState target = fillState == null ? GRASS : fillState;
        IBlockState clicked = state(world, wx, m.getTopSolidY(world, wx, wz), wz);
        // Filling a surface with its own state would change nothing, so the search is skipped.
        if (clicked == target) return;
        List<int[]> area = flood(world, wx, wz, (x, z) -> state(world, x, m.getTopSolidY(world, x, z), z) == clicked);
        for (int[] p : area) {
            put(world, m, p[0], m.getTopSolidY(world, p[0], p[1]), p[1], target);
        }
    }

    public static void applySetSpawn(World world, int wx, int wz) {
        // No modifier is passed here; a fresh one only reads the surface and writes nothing.
        int y = new FastChunkModifier().getTopSolidY(world, wx, wz);
        world.func_175652_B(new BlockPos(wx, y + 1, wz));
    }

    public static void applyBiome(World world, FastChunkModifier m, int wx, int wz, int radius, int shape, CustomBrush customBrush, float rot, int biomeId, boolean isErase) {
        // Biome paint has no filter and no intensity: every column the brush reaches changes.
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, null).columns) {
            m.setBiome(world, c.x, c.z, isErase ? PLAINS : biomeId);
        }
    }

    // ---------------------------------------------------------------
    // Height tools
    // ---------------------------------------------------------------

    public static void applyHeight(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, boolean raise, FilterOptions filter) {
        // A few blocks at most per stamp, so a held stroke builds the shape up. Mountain passes
        // up to 15 and may move a column one or two blocks more.
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            int d = blocks(c.s * intensity / 10.0f * MAX_RAISE);
            if (d > 0) setHeight(world, m, c.x, c.z, c.y, raise ? c.y + d : c.y - d);
        }
    }

    public static void applyFlatten(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, int targetHeight, int mode, FilterOptions filter) {
        int target = Math.max(1, Math.min(254, targetHeight));
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            // Mode 1 only raises and mode 2 only lowers; columns on the other side are left.
            if ((mode == 1 && target <= c.y) || (mode == 2 && target >= c.y)) continue;
            // The share is at most 1, so a column never overshoots the target.
            setHeight(world, m, c.x, c.z, c.y, c.y + blocks((target - c.y) * share(c, intensity)));
        }
    }

    public static void applySmooth(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, FilterOptions filter) {
        Stamp st = stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter);
        for (Column c : st.columns) {
            // The mean of the 5 x 5 neighbourhood comes from the heights read before this stamp,
            // so the result does not depend on the order the columns are written in.
            int sum = 0;
            for (int dz = -2; dz <= 2; dz++) {
                for (int dx = -2; dx <= 2; dx++) {
                    sum += st.height(c.x + dx, c.z + dz);
                }
            }
            float mean = sum / 25.0f;
            setHeight(world, m, c.x, c.z, c.y, c.y + blocks((mean - c.y) * share(c, intensity)));
        }
    }

    public static void applyErode(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, FilterOptions filter) {
        Stamp st = stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter);
        // Transfers are summed per column first and written once at the end, since a column
        // may lose material to one neighbour and receive some from another.
        int[] delta = new int[st.heights.length];
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (Column c : st.columns) {
            int lowX = c.x, lowZ = c.z, lowY = c.y;
            for (int[] d : dirs) {
                int h = st.height(c.x + d[0], c.z + d[1]);
                if (h < lowY) {
                    lowX = c.x + d[0];
                    lowZ = c.z + d[1];
                    lowY = h;
                }
            }
            // A one-block step is the slope loose ground rests at; only steeper drops slide.
            // Moving half the drop levels the pair, so that is the most one stamp moves.
            int drop = c.y - lowY;
            if (drop < 2) continue;
            int move = Math.min(drop / 2, blocks(drop / 2.0f * share(c, intensity)));
            delta[st.index(c.x, c.z)] -= move;
            delta[st.index(lowX, lowZ)] += move;
        }
        for (int i = 0; i < delta.length; i++) {
            if (delta[i] == 0) continue;
            int x = st.minX + i % st.size, z = st.minZ + i / st.size;
            setHeight(world, m, x, z, st.heights[i], st.heights[i] + delta[i]);
        }
    }

    // ---------------------------------------------------------------
    // Fluids
    // ---------------------------------------------------------------

    public static void applyWaterLava(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, boolean lava) {
        IBlockState fluid = lava ? LAVA : WATER;
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, null).columns) {
            // The surface block itself becomes fluid, and the pool deepens toward the strong
            // middle of the brush. A second stamp finds the fluid as the surface and only
            // deepens columns whose new depth is larger.
            int depth = 1 + Math.round(share(c, intensity) * (MAX_POOL_DEPTH - 1));
            for (int y = c.y; y > c.y - depth; y--) {
                put(world, m, c.x, y, c.z, fluid);
            }
        }
    }

    public static void applySponge(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot) {
        // The sponge clears every column the brush reaches, whatever the intensity: fluid left
        // behind at a soft edge would only flow back in.
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, null).columns) {
            for (int y = c.y; y >= 1 && isFluid(state(world, c.x, y, c.z).func_177230_c()); y--) {
                m.setBlockFast(world, c.x, y, c.z, AIR);
            }
        }
    }

    public static void applyFloodFill(World world, FastChunkModifier m, int wx, int wz, boolean isErase) {
        if (isErase) {
            // Removes the water connected to the click, including the clicked column's own.
            List<int[]> area = flood(world, wx, wz, (x, z) -> isWater(state(world, x, m.getTopSolidY(world, x, z), z).func_177230_c()));
            for (int[] p : area) {
                for (int y = m.getTopSolidY(world, p[0], p[1]); y >= 1 && isWater(state(world, p[0], y, p[1]).func_177230_c()); y--) {
                    m.setBlockFast(world, p[0], y, p[1], AIR);
                }
            }
            return;
        }
        // The clicked column sets the water level and is not itself lower, so a click on the
        // rim fills the basin below it. A click on flat ground finds nothing lower and adds
        // nothing.
        int level = m.getTopSolidY(world, wx, wz);
        List<int[]> basin = flood(world, wx, wz, (x, z) -> m.getTopSolidY(world, x, z) < level);
        for (int[] p : basin) {
            for (int y = m.getTopSolidY(world, p[0], p[1]) + 1; y <= level; y++) {
                put(world, m, p[0], y, p[1], WATER);
            }
        }
    }

    // ---------------------------------------------------------------
    // Layers
    // ---------------------------------------------------------------
    //
    // Adding places with a chance per column; erasing acts on every column the brush reaches,
    // so a Clear with overlapping feathered stamps leaves nothing of the layer behind.

    public static void applyFrost(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, FilterOptions filter, boolean isErase) {
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            Block top = state(world, c.x, c.y, c.z).func_177230_c();
            if (isErase) {
                // The surface reading counts snow layers and ice, so either is the column's top.
                if (top == Blocks.field_150431_aC) put(world, m, c.x, c.y, c.z, AIR);
                else if (top == Blocks.field_150432_aD) put(world, m, c.x, c.y, c.z, WATER);
            } else if (chance(c, intensity, 1.0f)) {
                if (isWater(top)) {
                    put(world, m, c.x, c.y, c.z, Blocks.field_150432_aD.func_176223_P());
                } else if (top != Blocks.field_150431_aC && top != Blocks.field_150432_aD && !isFluid(top)) {
                    // Snow goes on top of the surface, replacing any grass or flower there.
                    put(world, m, c.x, c.y + 1, c.z, Blocks.field_150431_aC.func_176223_P());
                }
            }
        }
    }

    public static void applyCaves(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, FilterOptions filter, int type, boolean isErase) {
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            if (isErase) {
                // Fills every air block under the surface. A chasm is open to the sky, so its
                // floor is the surface now and it stays; undo is the way back for those.
                for (int y = 1; y < c.y; y++) {
                    if (state(world, c.x, y, c.z) == AIR) m.setBlockFast(world, c.x, y, c.z, STONE);
                }
            } else if (chance(c, intensity, CAVE_DENSITY[type])) {
                carveFeature(world, m, c.x, c.y, c.z, type);
            }
        }
    }

    /**
     * Walks from the column and carves ellipsoids of air along the way. Caves are winding
     * tunnels that narrow at both ends, caverns a few wide, low chambers, and chasms tall narrow
     * cuts that reach up through the surface.
     */
    private static void carveFeature(World world, FastChunkModifier m, int x, int top, int z, int type) {
        double px = x + 0.5, pz = z + 0.5, py;
        double yaw = RAND.nextDouble() * Math.PI * 2, pitch = 0;
        double step, rh, rv;
        int steps;
        if (type == 0) {
            steps = 30 + RAND.nextInt(30);
            step = 1.0;
            rh = 1.2 + RAND.nextDouble() * 1.3;
            rv = rh * 0.8;
            py = 8 + RAND.nextInt(Math.max(1, top - 16));
        } else if (type == 1) {
            steps = 4 + RAND.nextInt(4);
            step = 3.0;
            rh = 5.0 + RAND.nextDouble() * 4.0;
            rv = 2.5 + RAND.nextDouble();
            py = 10 + RAND.nextInt(Math.max(1, Math.min(30, top - 20)));
        } else {
            steps = 16 + RAND.nextInt(16);
            step = 1.0;
            rh = 1.0 + RAND.nextDouble();
            rv = 10.0 + RAND.nextDouble() * 8.0;
            // The centre sits below the surface so the top of the cut clears it.
            py = top - rv * 0.6;
        }
        for (int i = 0; i < steps; i++) {
            double swell = type == 0 ? 0.6 + 0.4 * Math.sin(Math.PI * i / steps) : 1.0;
            carve(world, m, px, py, pz, rh * swell, rv * swell, type == 2);
            px += Math.cos(yaw) * step;
            pz += Math.sin(yaw) * step;
            if (type == 0) {
                py += Math.sin(pitch) * step;
                pitch = pitch * 0.7 + (RAND.nextDouble() - 0.5) * 0.5;
                yaw += (RAND.nextDouble() - 0.5) * 0.8;
                // A tunnel follows the ground it runs under, staying clear of both the surface
                // and the bedrock floor.
                int surface = m.getTopSolidY(world, (int) Math.floor(px), (int) Math.floor(pz));
                py = Math.max(4 + rv, Math.min(py, surface - 4 - rv));
            } else {
                yaw += (RAND.nextDouble() - 0.5) * 0.3;
            }
        }
    }

    /**
     * Carves one ellipsoid. Closed shapes leave the top two blocks of every column, so they
     * stay under the surface; open ones (chasms) do not. Air, bedrock and fluids are left as
     * they are, so a cave neither breaks the floor nor drains a lake.
     */
    private static void carve(World world, FastChunkModifier m, double cx, double cy, double cz, double rh, double rv, boolean open) {
        for (int x = (int) Math.floor(cx - rh); x <= (int) Math.floor(cx + rh); x++) {
            for (int z = (int) Math.floor(cz - rh); z <= (int) Math.floor(cz + rh); z++) {
                double fx = (x + 0.5 - cx) / rh, fz = (z + 0.5 - cz) / rh;
                double flat = fx * fx + fz * fz;
                if (flat > 1) continue;
                int maxY = open ? 255 : m.getTopSolidY(world, x, z) - 2;
                for (int y = Math.max(1, (int) Math.floor(cy - rv)); y <= Math.min(maxY, (int) Math.floor(cy + rv)); y++) {
                    double fy = (y + 0.5 - cy) / rv;
                    if (flat + fy * fy > 1) continue;
                    Block b = state(world, x, y, z).func_177230_c();
                    if (b != Blocks.field_150350_a && b != Blocks.field_150357_h && !isFluid(b)) {
                        m.setBlockFast(world, x, y, z, AIR);
                    }
                }
            }
        }
    }

    public static void applyResources(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, FilterOptions filter, boolean isErase) {
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            if (isErase) {
                for (int y = 1; y < c.y; y++) {
                    if (isOre(state(world, c.x, y, c.z).func_177230_c())) m.setBlockFast(world, c.x, y, c.z, STONE);
                }
            } else if (c.y > 4 && chance(c, intensity, ORE_DENSITY)) {
                // The vein starts at least four blocks under the surface and below the highest
                // ore limit, so at least coal may sit there.
                int y = 1 + RAND.nextInt(Math.min(c.y - 4, ORE_MAX_Y[0] - 1));
                placeVein(world, m, c.x, y, c.z, pickOre(y));
            }
        }
    }

    /** A weighted pick among the ores allowed at this depth; the array is ordered by limit. */
    private static Block pickOre(int y) {
        int n = 0, total = 0;
        while (n < ORES.length && y <= ORE_MAX_Y[n]) total += ORE_WEIGHT[n++];
        int r = RAND.nextInt(total);
        for (int i = 0; i < n; i++) {
            r -= ORE_WEIGHT[i];
            if (r < 0) return ORES[i];
        }
        return ORES[0];
    }

    /** A short random walk that turns stone into ore; other blocks and the surface are kept. */
    private static void placeVein(World world, FastChunkModifier m, int x, int y, int z, Block ore) {
        IBlockState oreState = ore.func_176223_P();
        int size = 3 + RAND.nextInt(6);
        for (int i = 0; i < size; i++) {
            if (y >= 1 && y < m.getTopSolidY(world, x, z) && state(world, x, y, z).func_177230_c() == Blocks.field_150348_b) {
                m.setBlockFast(world, x, y, z, oreState);
            }
            x += RAND.nextInt(3) - 1;
            y += RAND.nextInt(3) - 1;
            z += RAND.nextInt(3) - 1;
        }
    }

    private static boolean isOre(Block b) {
        for (Block ore : ORES) {
            if (b == ore) return true;
        }
        return false;
    }

    public static void applyTrees(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, FilterOptions filter, int type, boolean isErase) {
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            if (isErase) {
                clearAbove(world, m, c.x, c.z, s -> isTreePart(s.func_177230_c()));
            } else if (chance(c, intensity, TREE_DENSITY)) {
                // Trees grow only on grass or dirt. A column under an existing crown reads
                // leaves as its surface, which keeps new trunks out of old trees.
                Block ground = state(world, c.x, c.y, c.z).func_177230_c();
                if (ground == Blocks.field_150349_c || ground == Blocks.field_150346_d) growTree(world, m, c.x, c.y + 1, c.z, type);
            }
        }
    }

    /**
     * Type 0 is oak, 1 spruce, 2 swamp oak with vines and 3 jungle. The trunk goes first and the
     * leaves only into free space, so a crown never cuts a neighbouring trunk.
     */
    private static void growTree(World world, FastChunkModifier m, int x, int y, int z, int type) {
        int variant = type == 1 ? 1 : type == 3 ? 3 : 0;
        IBlockState log = Blocks.field_150364_r.func_176203_a(variant);
        IBlockState leaf = Blocks.field_150362_t.func_176203_a(variant);
        int height = type == 1 ? 6 + RAND.nextInt(4) : type == 3 ? 8 + RAND.nextInt(5) : 4 + RAND.nextInt(3);
        int top = y + height - 1;
        for (int ly = y; ly <= top; ly++) place(world, m, x, ly, z, log);

        if (type == 1) {
            // A cone: a single leaf above the trunk, widening to a radius of two further down.
            for (int i = 0; top + 1 - i >= y + 2; i++) {
                leafDisc(world, m, x, top + 1 - i, z, Math.min(2, (i + 1) / 2), leaf);
            }
            return;
        }
        int r = type == 0 ? 2 : 3;
        for (int ly = top - 2; ly <= top + 1; ly++) {
            leafDisc(world, m, x, ly, z, ly >= top ? r - 1 : r, leaf);
        }
        if (type == 2) {
            // Vines hang from the sides of the lower crown. The meta names the face they cling
            // to: 2 west, 8 east, 4 north, 1 south.
            for (int i = -(r - 1); i <= r - 1; i++) {
                hangVine(world, m, x + r + 1, top - 2, z + i, 2);
                hangVine(world, m, x - r - 1, top - 2, z + i, 8);
                hangVine(world, m, x + i, top - 2, z + r + 1, 4);
                hangVine(world, m, x + i, top - 2, z - r - 1, 1);
            }
        }
    }

    /** A square of leaves with its corners cut, which reads as round at these sizes. */
    private static void leafDisc(World world, FastChunkModifier m, int x, int y, int z, int r, IBlockState leaf) {
        for (int dz = -r; dz <= r; dz++) {
            for (int dx = -r; dx <= r; dx++) {
                if (r > 0 && Math.abs(dx) == r && Math.abs(dz) == r) continue;
                place(world, m, x + dx, y, z + dz, leaf);
            }
        }
    }

    private static void hangVine(World world, FastChunkModifier m, int x, int y, int z, int meta) {
        if (RAND.nextInt(3) != 0) return;
        IBlockState vine = Blocks.field_150395_bd.func_176203_a(meta);
        int length = 1 + RAND.nextInt(3);
        for (int i = 0; i < length && state(world, x, y - i, z) == AIR; i++) {
            place(world, m, x, y - i, z, vine);
        }
    }

    public static void applyCustomObjects(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, FilterOptions filter, List<String> schematicNames, boolean isErase) {
        CustomSchematicManager manager = CustomSchematicManager.getInstance();
        if (isErase) {
            // Every rotation of every state the schematics hold counts as theirs, since a placed
            // object may have been turned.
            Set<IBlockState> states = new HashSet<>();
            for (String name : schematicNames) {
                Schematic s = manager.getSchematic(name);
                if (s == null) continue;
                for (IBlockState st : s.getBlocks().values()) {
                    for (int deg = 0; deg < 360; deg += 90) states.add(Schematic.rotateState(st, deg));
                }
            }
            for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
                clearAbove(world, m, c.x, c.z, states::contains);
            }
            return;
        }
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            if (!chance(c, intensity, OBJECT_DENSITY)) continue;
            if (isFluid(state(world, c.x, c.y, c.z).func_177230_c())) continue;
            // A name the manager no longer knows (its file was removed) places nothing.
            Schematic s = manager.getSchematic(schematicNames.get(RAND.nextInt(schematicNames.size())));
            if (s != null) pasteSchematic(world, m, s, c.x, c.y + 1, c.z, RAND.nextInt(4) * 90);
        }
    }

    /**
     * Places a schematic centred on the column with its lowest layer at y. Positions turn with
     * the states: each quarter turn clockwise seen from above maps (x, z) to (-z, x), east to
     * south. Only free space is filled, so the ground under a slope stays.
     */
    private static void pasteSchematic(World world, FastChunkModifier m, Schematic s, int x, int y, int z, int degrees) {
        int ox = s.getWidth() / 2, oz = s.getLength() / 2;
        for (Map.Entry<BlockPos, IBlockState> e : s.getBlocks().entrySet()) {
            BlockPos p = e.getKey();
            int rx = p.func_177958_n() - ox, rz = p.func_177952_p() - oz;
            for (int turn = 0; turn < degrees / 90; turn++) {
                int t = rx;
                rx = -rz;
                rz = t;
            }
            place(world, m, x + rx, y + p.func_177956_o(), z + rz, Schematic.rotateState(e.getValue(), degrees));
        }
    }

    public static void applyGroundCover(World world, FastChunkModifier m, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, FilterOptions filter, IBlockState coverState, int coverThickness, boolean isErase) {
        for (Column c : stamp(world, m, wx, wz, radius, shape, customBrush, rot, filter).columns) {
            if (isErase) {
                // A solid cover is the top coverThickness blocks of the column; one the surface
                // reading skips, such as flowers, sits just above it. Both ranges are searched,
                // and nothing deeper, so ground of the same block below is kept.
                for (int y = c.y + coverThickness; y > c.y - coverThickness; y--) {
                    if (state(world, c.x, y, c.z) == coverState) put(world, m, c.x, y, c.z, AIR);
                }
            } else if (chance(c, intensity, 1.0f) && state(world, c.x, c.y, c.z) != coverState) {
                // A column already topped with the cover is skipped, so a held stroke does not
                // pile it up.
                for (int y = c.y + 1; y <= c.y + coverThickness; y++) place(world, m, c.x, y, c.z, coverState);
            }
        }
    }
}

/*
 * Tests each built-in layer by painting a stamp and then erasing it, checking the server world's
 * blocks directly. layer reopens the editor on the chosen layer. paintUntil repeats stamps,
 * because placement is random. area and blocks count matches over a disc of columns and a range of
 * heights, and the other tests use them. CustomLayerTest reuses paintUntil, blocks and is.
 */
package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;

/**
 * Job 15: the built-in layers, painted with Spray on the Layers tab with feathering off at full
 * intensity, so every column of the radius-8 disc gets the layer's full chance.
 */
class LayerPaintTest extends GameHarness {

    /**
     * The feather button is pressed once after fullIntensity. The class comment relies on this
     * leaving feathering off.
     */
    static void layer(String name) {
        TerrainToolsTest.reopen();
        TerrainToolsTest.fullIntensity();
        clickButton("feather");
        clickButton(name);
    }

    /** Layers place features by chance, so a few stamps may be needed. */
    static void paintUntil(int x, int z, BooleanSupplier done) {
        // Stops at the first stamp that satisfies done and allows up to 30. If done never becomes
        // true, the assertion fails the test.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) paint(x, z, 0);
        assertTrue(done.getAsBoolean());
    }

    /** The sum of f over the columns closer than r to (x, z). */
    static int area(int x, int z, int r, IntBinaryOperator f) {
        int n = 0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The test is strict, so a radius of 8 covers 193 columns, and a radius of 1
                // covers only the centre column.
                if (dx * dx + dz * dz < r * r) n += f.applyAsInt(x + dx, z + dz);
            }
        }
        return n;
    }

    static int blocks(int x, int z, int r, int y0, int y1, Predicate<IBlockState> p) {
        return area(x, z, r, (cx, cz) -> {
            int n = 0;
            // Reads the server world, counting every y from y0 to y1 inclusive.
            for (int y = y0; y <= y1; y++) if (p.test(serverWorld().func_180495_p(new BlockPos(cx, y, cz)))) n++;
            return n;
        });
    }

    static Predicate<IBlockState> is(Block b) {
        return s -> s.func_177230_c() == b;
    }

    /** Air blocks under the surface of the disc's columns. */
    static int hollows(int x, int z) {
        // Because the radius is 1, each disc column is checked only on its own, from y 1 up to one
        // block under its top.
        return area(x, z, 8, (cx, cz) -> blocks(cx, cz, 1, 1, topY(cx, cz) - 1, is(Blocks.field_150350_a)));
    }

    @Test
    void frostSnowsOnGroundFreezesWaterAndEraseTakesBoth() {
        layer("Frost");
        selectTool(8);
        // The stamp with tool 8 must leave water at y 63 inside the later disc, which the final
        // look checks, so that frost meets both ground and water.
        paint(-60, -70, 0);
        selectTool(0);
        paint(-54, -70, 0);
        int snow = blocks(-54, -70, 8, 64, 64, is(Blocks.field_150431_aC));
        int ice = blocks(-54, -70, 8, 63, 63, is(Blocks.field_150432_aD));
        // Frost must cover every one of the 193 disc columns, with snow at 64 on ground or ice at
        // 63 on water.
        assertTrue(snow > 0 && ice > 0 && snow + ice == 193, snow + " + " + ice);
        paint(-54, -70, 1);
        assertEquals(0, blocks(-54, -70, 8, 63, 64, s -> s.func_177230_c() == Blocks.field_150431_aC || s.func_177230_c() == Blocks.field_150432_aD));
        assertTrue(look(-58, -70).startsWith("minecraft:water 63"));
    }

    @Test
    void cavesCavernsAndChasmsCarveAndEraseFillsUnderTheSurface() {
        String[] names = {"Caves", "Caverns", "Chasms"};
        for (int i = 0; i < 3; i++) {
            int x = -60 + 60 * i, z = 20;
            layer(names[i]);
            paint(x, z, 1); // fills whatever a carve from elsewhere left here
            if (i < 2) {
                paintUntil(x, z, () -> hollows(x, z) > 0);
                // The carving must stay under the surface, so every counted column still reads
                // grass at 63.
                assertEquals(19 * 19, TerrainToolsTest.count(x, z, 9, "minecraft:grass 63"), "closed below the surface");
            } else {
                // Chasms break the surface, so success here is any disc column whose top falls
                // below 63.
                paintUntil(x, z, () -> area(x, z, 8, (cx, cz) -> topY(cx, cz) < 63 ? 1 : 0) > 0);
            }
            paint(x, z, 1);
            assertEquals(0, hollows(x, z), names[i]);
        }
    }

    @Test
    void treeLayersGrowTheirKindAndEraseClearsTheTrunks() {
        String[] names = {"Deciduous", "Pine", "Swamp", "Jungle"};
        int[] variant = {0, 1, 0, 3};
        for (int i = 0; i < 4; i++) {
            int x = -75 + 50 * i, z = -30;
            // States are compared by identity, so a tree of another kind does not count as this
            // layer's log.
            IBlockState log = Blocks.field_150364_r.func_176203_a(variant[i]);
            layer(names[i]);
            paintUntil(x, z, () -> blocks(x, z, 8, 64, 64, s -> s == log) > 0);
            // Only the swamp trees hang vines, at most 12 blocks out.
            assertEquals(i == 2, blocks(x, z, 13, 60, 80, is(Blocks.field_150395_bd)) > 0, names[i]);
            paint(x, z, 1);
            // Erasing must remove every log block from 64 to 80 across the disc, whatever its
            // kind.
            assertEquals(0, blocks(x, z, 8, 64, 80, is(Blocks.field_150364_r)), names[i]);
        }
    }

    @Test
    void resourcesPutOreUnderTheSurfaceAndEraseTurnsItToStone() {
        // Any one of these five blocks counts as ore.
        Predicate<IBlockState> ore = s -> s.func_177230_c() == Blocks.field_150365_q || s.func_177230_c() == Blocks.field_150366_p
                || s.func_177230_c() == Blocks.field_150352_o || s.func_177230_c() == Blocks.field_150450_ax
                || s.func_177230_c() == Blocks.field_150482_ag;
        layer("Resources");
        paintUntil(-60, 60, () -> blocks(-60, 60, 8, 1, 62, ore) > 0);
        // The ore must stay buried, so the surface is still grass at 63 everywhere it is counted.
        assertEquals(19 * 19, TerrainToolsTest.count(-60, 60, 9, "minecraft:grass 63"));
        paint(-60, 60, 1);
        assertEquals(0, blocks(-60, 60, 8, 1, 62, ore));
    }
}

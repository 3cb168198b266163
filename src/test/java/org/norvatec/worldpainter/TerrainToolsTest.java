package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.norvatec.worldpainter.operations.FastChunkModifier;

/**
 * Jobs 5 to 14 (terrain tools, biome painting) and the column rule the height tools rest on. Each
 * test has its own part of the map; the default brush (circle, radius 8) reaches the 193 columns
 * closer than 8 blocks.
 */
class TerrainToolsTest extends GameHarness {
    private static final int DISC = 193;

    @BeforeAll
    static void soloPalette() {
        // With Solo on, a palette click makes that block the only one selected.
        openEditor();
        clickButton("Terrain");
        clickButton("Solo:");
    }

    /** A fresh editor screen, so tool, tab, intensity and filters start at their defaults. */
    static void reopen() {
        if (screen() != null) cmd("key ESCAPE");
        openEditor();
    }

    /** A click at the right end of the intensity slider sets 100%. */
    static void fullIntensity() {
        press(630, 177);
    }

    /** Selects only the palette block in this slot of the Terrain tab. */
    static void terrain(int slot) {
        clickButton("Terrain");
        press(17 + slot % 5 * 21, 191 + slot / 5 * 21);
    }

    /**
     * One Height stamp. With feathering off and full intensity it moves every column of the disc
     * by exactly 3: a mesa at 66 (button 0) or a pit at 60 (button 1).
     */
    static void mesa(int x, int z, int button) {
        selectTool(4);
        paint(x, z, button);
    }

    /** Columns of the square of half-side r around (x, z) whose look line starts with this. */
    static int count(int x, int z, int r, String what) {
        int n = 0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (look(x + dx, z + dz).startsWith(what)) n++;
            }
        }
        return n;
    }

    static int biome(int x, int z) {
        String[] p = look(x, z).split(" ");
        return Integer.parseInt(p[p.length - 1]);
    }

    @Test
    void sprayAndPencilPaintTheSelectedBlockAndEraseBackToGrass() {
        reopen();
        terrain(2); // sand
        selectTool(0);
        paint(-80, -60, 0);
        int sprayed = count(-80, -60, 9, "minecraft:sand 63");
        assertTrue(sprayed > 0 && sprayed < DISC, "spray paints only part of the disc: " + sprayed);
        paint(-80, -60, 1);
        assertTrue(count(-80, -60, 9, "minecraft:sand") < sprayed);

        selectTool(1);
        paint(-80, -35, 0);
        assertEquals(DISC, count(-80, -35, 9, "minecraft:sand 63"));
        paint(-80, -35, 1);
        assertEquals(0, count(-80, -35, 9, "minecraft:sand"));
    }

    @Test
    void fillReplacesTheConnectedSurfaceAndEraseFillsGrass() {
        reopen();
        terrain(2);
        selectTool(1);
        paint(-80, -10, 0);
        terrain(14); // cobblestone
        selectTool(2);
        paint(-80, -10, 0);
        assertEquals(DISC, count(-80, -10, 9, "minecraft:cobblestone 63"));
        paint(-80, -10, 1);
        assertEquals(19 * 19, count(-80, -10, 9, "minecraft:grass 63"));
    }

    @Test
    void spawnPointGoesAboveTheClickedColumn() {
        reopen();
        selectTool(3);
        paint(-80, 15, 0);
        assertEquals(new BlockPos(-80, 64, 15), serverWorld().func_175694_M());
    }

    @Test
    void heightRaisesAndLowersMountainIsStrongerPyramidIsSquare() {
        reopen();
        selectTool(4);
        fullIntensity();
        paint(-55, -60, 0);
        assertTrue(look(-55, -60).startsWith("minecraft:grass 66"), look(-55, -60));
        assertEquals(63, topY(-47, -60));
        paint(-55, -35, 1);
        assertTrue(look(-55, -35).startsWith("minecraft:grass 60"), look(-55, -35));

        selectTool(7);
        paint(-55, -10, 0);
        int peak = topY(-55, -10);
        assertTrue(peak == 67 || peak == 68, "mountain centre " + peak);

        selectTool(13);
        paint(-55, 15, 0);
        assertEquals(66, topY(-55, 15));
        assertTrue(topY(-48, 22) > 63, "the square reaches the corner a circle misses");
        assertEquals(63, topY(-47, 15));
    }

    @Test
    void flattenModesMoveColumnsToTheClickedLevel() {
        reopen();
        selectTool(4);
        fullIntensity();
        clickButton("feather");
        int[] rows = {-60, -38, -16};
        for (int mode = 0; mode < 3; mode++) {
            int z = rows[mode];
            mesa(-25, z, 0);
            mesa(-5, z, 1);
            selectTool(5);
            // The first click selects Flatten; each further click moves to the next mode.
            if (mode > 0) selectTool(5);
            paint(-15, z, 0); // on flat ground between them: target 63
        }
        assertEquals(63, topY(-20, -60));
        assertEquals(63, topY(-10, -60));
        assertEquals(66, topY(-20, -38), "raise only keeps the mesa");
        assertEquals(63, topY(-10, -38));
        assertEquals(63, topY(-20, -16));
        assertEquals(60, topY(-10, -16), "lower only keeps the pit");
    }

    @Test
    void smoothEvensOutAStep() {
        reopen();
        selectTool(4);
        fullIntensity();
        clickButton("feather");
        mesa(20, -60, 0);
        selectTool(6);
        paint(28, -60, 0);
        // The 5 x 5 means are 64.8 at the mesa's rim and 64.2 just outside it.
        int rim = topY(27, -60), foot = topY(28, -60);
        assertTrue(rim == 64 || rim == 65, "rim " + rim);
        assertTrue(foot == 64 || foot == 65, "foot " + foot);
        assertEquals(66, topY(20, -60));
    }

    @Test
    void erodeSlidesOneBlockDownASteepStep() {
        reopen();
        selectTool(4);
        fullIntensity();
        clickButton("feather");
        mesa(20, -30, 0);
        selectTool(14);
        paint(28, -30, 0);
        assertEquals(65, topY(27, -30));
        assertEquals(64, topY(28, -30));
        assertEquals(63, topY(33, -30));
    }

    @Test
    void waterAndLavaMakePoolsAndSpongeDrainsThem() {
        reopen();
        selectTool(8);
        paint(50, -60, 0);
        assertEquals(DISC, count(50, -60, 9, "minecraft:water 63"));
        selectTool(9);
        paint(50, -35, 0);
        assertEquals(DISC, count(50, -35, 9, "minecraft:lava 63"));

        selectTool(10);
        paint(50, -60, 0);
        paint(50, -35, 0);
        assertEquals(0, count(50, -60, 9, "minecraft:water") + count(50, -35, 9, "minecraft:lava"));
        // The centre pool was three deep (intensity 50%).
        assertTrue(look(50, -60).startsWith("minecraft:dirt 60"), look(50, -60));
    }

    @Test
    void floodBasinFillsThePitBelowTheRimAndEraseDrainsIt() {
        reopen();
        selectTool(4);
        fullIntensity();
        clickButton("feather");
        mesa(75, -60, 1);
        selectTool(11);
        paint(83, -60, 0); // the rim
        assertEquals(DISC, count(75, -60, 9, "minecraft:water 63"));
        assertEquals(19 * 19 - DISC, count(75, -60, 9, "minecraft:grass 63"));
        paint(75, -60, 1);
        assertEquals(0, count(75, -60, 9, "minecraft:water"));
        assertTrue(look(75, -60).startsWith("minecraft:grass 60"), look(75, -60));
    }

    @Test
    void biomePainterSprayAndPencilOnTheBiomesTabPaintTheChosenBiome() {
        reopen();
        clickButton("Biomes");
        clickButton("Desert");
        selectTool(12);
        paint(-80, 45, 0);
        assertEquals(2, biome(-80, 45));
        assertEquals(2, biome(-73, 45));
        assertEquals(1, biome(-72, 45));
        paint(-80, 45, 1);
        assertEquals(1, biome(-80, 45));

        selectTool(0);
        paint(-55, 45, 0);
        selectTool(1);
        paint(-30, 45, 0);
        assertEquals(2, biome(-55, 45));
        assertEquals(2, biome(-30, 45));
        assertEquals(63, topY(-55, 45), "biome painting leaves the blocks");
    }

    @Test
    void setColumnHeightBuildsFromTheOldColumnsMaterials() {
        World w = serverWorld();
        FastChunkModifier m = new FastChunkModifier();
        m.setColumnHeight(w, 90, 60, 63, 70);
        // The old top goes on the new top, three sub-surface blocks under it, deep stone below.
        assertSame(Blocks.field_150349_c, block(w, 90, 70, 60));
        for (int y = 67; y <= 69; y++) assertSame(Blocks.field_150346_d, block(w, 90, y, 60));
        for (int y = 63; y <= 66; y++) assertSame(Blocks.field_150348_b, block(w, 90, y, 60));
        assertSame(Blocks.field_150350_a, block(w, 90, 71, 60));
        assertEquals(70, topY(90, 60), "the client world gets the same column");

        m.setColumnHeight(w, 92, 60, 63, 58);
        assertSame(Blocks.field_150349_c, block(w, 92, 58, 60));
        for (int y = 59; y <= 63; y++) assertSame(Blocks.field_150350_a, block(w, 92, y, 60));
        assertEquals(58, topY(92, 60));
    }

    private static net.minecraft.block.Block block(World w, int x, int y, int z) {
        return w.func_180495_p(new BlockPos(x, y, z)).func_177230_c();
    }
}

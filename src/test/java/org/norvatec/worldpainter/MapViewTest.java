package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;
import org.norvatec.worldpainter.gui.WorldMapRenderer;

/** Job 2: the map view. */
class MapViewTest extends GameHarness {

    private static Object get(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The map tile's pixel for block x z. */
    private static int pixel(int x, int z) throws ReflectiveOperationException {
        Map<?, ?> tiles = (Map<?, ?>) get(get(screen(), "mapRenderer"), "tileCache");
        Object tile = tiles.get(WorldMapRenderer.chunkKey(x >> 4, z >> 4));
        return ((DynamicTexture) get(tile, "texture")).func_110565_c()[(z & 15) * 16 + (x & 15)];
    }

    private static List<String> hover(int x, int y) {
        cmd("drag " + x + " " + y);
        return frame();
    }

    @Test
    void mapShowsWorldAndPlaceholderTilesReadsOutHoverPansZoomsAndToggles() throws Exception {
        // A stone surface at (5, 5) and a two-block step at (3, 3), in both worlds.
        for (World w : new World[] {serverWorld(), mc.field_71441_e}) {
            w.func_72964_e(0, 0).func_177436_a(new BlockPos(5, 63, 5), Blocks.field_150348_b.func_176223_P());
            w.func_72964_e(0, 0).func_177436_a(new BlockPos(3, 64, 3), Blocks.field_150349_c.func_176223_P());
            w.func_72964_e(0, 0).func_177436_a(new BlockPos(3, 65, 3), Blocks.field_150349_c.func_176223_P());
        }
        openEditor();
        List<String> f = hover(318 + 10, 191 + 10);
        assertTrue(f.containsAll(Arrays.asList("Location: 5, 5", "Height: 63", "Surface: Stone")), f.toString());
        assertNotEquals(pixel(6, 5), pixel(5, 5));
        // The contour darkens the column east of the step; its east neighbour is plain.
        assertNotEquals(pixel(5, 3), pixel(4, 3));
        List<Integer> placeholder = Arrays.asList(0xFF588F38, 0xFF8A8A8A);
        assertFalse(placeholder.contains(pixel(6, 5)));

        // Pan 150 blocks east with the middle button: chunk 9 is not loaded.
        cmd("click 500 200 2", "drag 200 200", "release 200 200 2");
        f = hover(318, 191);
        assertTrue(f.containsAll(Arrays.asList("Location: 150, 0", "Height: 64")), f.toString());
        assertTrue(placeholder.contains(pixel(150, 0)));
        // Once the server loads chunk 9, as for a player near it, its real blocks replace the placeholder.
        serverWorld().func_72964_e(9, 0);
        frame();
        assertFalse(placeholder.contains(pixel(150, 0)));

        clickButton("Zoom+");
        assertTrue(frame().contains("Zoom: 125%"));
        cmd("hold LCONTROL", "drag 318 191", "wheel 120", "free LCONTROL");
        f = frame();
        // The 40 px scale bar spans 40 / 3.125 = 12.8 blocks at 156%.
        assertTrue(f.contains("Zoom: 156%") && f.contains("13 blocks"), f.toString());
        clickButton("1:1");
        assertTrue(hover(318, 191).containsAll(Arrays.asList("Zoom: 100%", "Location: 0, 0")));
        clickButton("Zoom-");
        assertTrue(frame().contains("Zoom: 80%"));
        clickButton("1:1");

        assertFalse(frame().contains("r.0.0"));
        clickButton("Grid");
        f = frame();
        assertTrue(f.contains("Chunk Grid: ON") && f.contains("r.0.0"), f.toString());
        assertTrue(f.contains("20 blocks"));
        clickButton("Compass");
        f = frame();
        assertTrue(f.contains("Compass: OFF") && !f.contains("20 blocks"), f.toString());
        clickButton("Contour");
        assertTrue(frame().contains("Contours: OFF"));
        // Tiles are redrawn a few per frame.
        for (int i = 0; i < 100 && pixel(5, 3) != pixel(4, 3); i++) frame();
        assertEquals(pixel(5, 3), pixel(4, 3));
    }

    @Test
    void tilesEvictedFromTheCacheLeaveTheTextureManager() throws Exception {
        Map<?, ?> textures = (Map<?, ?>) get(mc.func_110434_K(), "textures");
        int others = textures.size();
        WorldMapRenderer map = new WorldMapRenderer();
        map.zoom = 0.35f;
        // 128 new tiles a frame over 80 frames, while the cache keeps 4096.
        for (int i = 0; i < 80; i++) {
            map.camX = i * 1000;
            map.render(0, 0, 640, 360, -1, -1);
        }
        Map<?, ?> tiles = (Map<?, ?>) get(map, "tileCache");
        assertEquals(4096, tiles.size());
        assertEquals(others + tiles.size(), textures.size());
    }
}

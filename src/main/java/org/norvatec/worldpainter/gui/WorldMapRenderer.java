/*
 * Draws a pannable, zoomable top-down map of the active world into a screen rectangle, one 16×16
 * texture per chunk with one pixel per block column. render() converts the camera centre and zoom
 * into a world rectangle, then culls and draws chunk tiles clipped to the view. It lays grid,
 * selection, ruler, player, brush and compass overlays on top. Tiles live in a cache bounded by an
 * LRU list. Loaded chunks are coloured from their top blocks, and unavailable ones get a sine-wave
 * placeholder that is replaced once the chunk loads. Mouse handlers and public fields hold the
 * camera, selection, ruler and brush state that render() reads on every frame.
 */
package org.norvatec.worldpainter.gui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

import org.lwjgl.opengl.GL11;
import org.norvatec.worldpainter.operations.WorldPainterBrush;

public class WorldMapRenderer {

    /**
     * World X/Z block coordinates shown at the centre of the view; render derives the visible
     * world rectangle from these and zoom.
     */
    public double camX = 0, camZ = 0; 
    /**
     * Screen pixels per block, kept within 0.35 to 8 by zoom(boolean).
     */
    public float zoom = 2.0f;         

    // ── Interactive Overlays & Toggles ──
    public boolean showGrid = false;
    public boolean showContours = true;     // contour line darkening
    public boolean showCompass = true;      // North direction arrow & scale

    // Ruler / Coordinate Readout Measurement Tools
    public boolean isRulerActive = false;
    /**
     * Set by startRuler and cleared by clearRuler; the ruler line is drawn only when this and
     * isRulerActive are both true.
     */
    public boolean hasRulerStart = false;
    /**
     * Block coordinates of the ruler's fixed start point; the end point below follows updateRuler.
     */
    public int rulerStartX, rulerStartZ, rulerStartY;
    public int rulerEndX, rulerEndZ, rulerEndY;

    /**
     * Sets both ends to the same block, so the first frame shows a zero-length ruler with distance
     * 0 and slope 0 until updateRuler moves the end.
     */
    public void startRuler(int wx, int wy, int wz) {
        this.rulerStartX = wx;
        this.rulerStartY = wy;
        this.rulerStartZ = wz;
        this.rulerEndX = wx;
        this.rulerEndY = wy;
        this.rulerEndZ = wz;
        this.hasRulerStart = true;
    }

    /**
     * Moves only the end point; the start stays where startRuler put it.
     */
    public void updateRuler(int wx, int wy, int wz) {
        this.rulerEndX = wx;
        this.rulerEndY = wy;
        this.rulerEndZ = wz;
    }

    /**
     * Only hides the ruler; the stored coordinates are kept and overwritten by the next
     * startRuler.
     */
    public void clearRuler() {
        this.hasRulerStart = false;
    }

    /** Queues every cached tile for regeneration on the upcoming frames. */
    public void invalidateAllTiles() {
        // Only keys present in the cache right now are queued, and processDirtyTiles regenerates
        // at most 8 per frame, so a full cache of 4096 available chunks needs at least 512 frames
        // to refresh.
        dirtyTileKeys.addAll(tileCache.keySet());
    }
    
    // Selection Bounds (World Coordinates)
    public boolean hasSelection = false;
    /**
     * Inclusive block bounds; after setSelection, min is never greater than max on either axis.
     */
    public int selMinX, selMinZ, selMaxX, selMaxZ;

    /**
     * Accepts the two corners in any order and sorts them, so a drag from (10, 5) to (2, 8) stores
     * X 2..10 and Z 5..8.
     */
    public void setSelection(int x1, int z1, int x2, int z2) {
        this.selMinX = Math.min(x1, x2);
        this.selMinZ = Math.min(z1, z2);
        this.selMaxX = Math.max(x1, x2);
        this.selMaxZ = Math.max(z1, z2);
        this.hasSelection = true;
    }

    public void clearSelection() {
        this.hasSelection = false;
    }

    /**
     * Pan-drag state: lastMouseX/Y hold the cursor position at the previous move, so each move
     * pans by the difference.
     */
    private boolean isDragging = false;
    private int lastMouseX = 0, lastMouseY = 0;

    /**
     * One cached chunk picture: a 16×16 dynamic texture indexed by local x and z, registered with
     * the texture manager under a unique name.
     */
    static class ChunkTile {
        final DynamicTexture texture;
        final ResourceLocation rl;
        /**
         * False until a generate method has filled the pixels, and render only draws tiles that
         * are ready.
         */
        boolean ready = false;
        // Set while the tile holds the procedural placeholder, so a chunk that loads later is redrawn.
        boolean placeholder = false;

        ChunkTile(String id) {
            this.texture = new DynamicTexture(16, 16);
            // The name is "wpchunk_" followed by the "cx_cz" id from render, so every chunk
            // coordinate gets its own resource location.
            this.rl = Minecraft.func_71410_x().func_110434_K()
                               .func_110578_a("wpchunk_" + id, texture);
        }

        void destroy() {
            // Releases the texture's GPU resource and its texture manager entry. A tile must not be
            // drawn after this call.
            if (texture != null) Minecraft.func_71410_x().func_110434_K().func_147645_c(rl);
        }
    }

    /**
     * tileCache maps chunkKey to tile, and tileLRU holds the same keys ordered by last draw, most
     * recent first. createTile adds to both, and eviction removes from both, so their sizes stay
     * equal.
     */
    private final Map<Long, ChunkTile> tileCache = new HashMap<>();
    private final LinkedList<Long> tileLRU = new LinkedList<>();
    /**
     * Upper bound on cached tiles; when it is reached, the least recently drawn tile is destroyed
     * before a new one is created.
     */
    private static final int MAX_TILES = 4096;
    /**
     * Caps new tile generations (real or placeholder) in a single render call; tiles over the
     * limit show the dark fill or an older tile until a later frame.
     */
    private static final int MAX_GEN_PER_FRAME = 128; 
    /**
     * One shared position reused by isChunkAvailable, generateChunkTile and the biome lookups;
     * each use sets its coordinates first, so no value carries over between calls.
     */
    private final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

    /**
     * Block and surface under the cursor, refreshed by render whenever the cursor is inside the
     * view.
     */
    public int hoverWorldX = 0, hoverWorldZ = 0, hoverWorldY = 64;
    public String hoverSurface = "Grass";
    public boolean isHoveringMap = false;

    /**
     * Starts with the camera on the player if one exists; otherwise camX/camZ stay at 0.
     */
    public WorldMapRenderer() {
        centerOnPlayer();
    }

    /**
     * Leaves the camera unchanged when there is no player, for example before a world is joined.
     */
    public void centerOnPlayer() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g != null) {
            camX = mc.field_71439_g.field_70165_t;
            camZ = mc.field_71439_g.field_70161_v;
        }
    }

    /**
     * Packs cx into the low 32 bits and cz into the high 32 bits; masking each stops sign
     * extension from overwriting the other half. For cx = -1, cz = 2 the key is
     * 0x00000002FFFFFFFF, which processDirtyTiles decodes back to -1 and 2.
     */
    public static long chunkKey(int cx, int cz) {
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }

    /**
     * Frees every tile's texture and empties both the cache and the LRU list. Queued dirty keys
     * are not cleared, but processDirtyTiles skips keys with no cached tile.
     */
    public void cleanup() {
        for (ChunkTile tile : tileCache.values()) tile.destroy();
        tileCache.clear();
        tileLRU.clear();
    }

    /**
     * Prefers the server-side world of the player's dimension when the integrated-server checks
     * pass, otherwise returns the client world field, which may be null. Callers treat null as
     * "nothing available".
     */
    private World getActiveWorld() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.func_71387_A() && mc.func_71401_C() != null && mc.field_71439_g != null) {
            WorldServer serverWorld = mc.func_71401_C().func_71218_a(mc.field_71439_g.field_71093_bK);
            if (serverWorld != null) return serverWorld;
        }
        return mc.field_71441_e;
    }

    /**
     * Draws one frame into the given screen rectangle. Order matters: dirty tiles are rebuilt
     * before the tile loop so refreshed pixels show in the same frame. Overlays follow the tiles
     * so they sit on top, and the scissor is turned off before the compass and scale bar.
     */
    public void render(int viewX, int viewY, int viewW, int viewH, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.func_71410_x();
        World world = getActiveWorld();
        
        Gui.func_73734_a(viewX, viewY, viewX + viewW, viewY + viewH, WorldPainterTheme.CANVAS_BG); // Dark grid canvas base
        
        // Draw subtle line grid pattern on the canvas base bed
        drawCanvasGrid(viewX, viewY, viewW, viewH);

        // Nothing more to draw for an empty view
        if (viewW <= 0 || viewH <= 0) return;

        // Half the view size divided by zoom gives the half-extent in blocks: with camX 100, viewW
        // 400 and zoom 2, worldLeft is 0 and worldRight is 200.
        double worldLeft   = camX - (viewW / 2.0) / zoom;
        double worldTop    = camZ - (viewH / 2.0) / zoom;
        double worldRight  = camX + (viewW / 2.0) / zoom;
        double worldBottom = camZ + (viewH / 2.0) / zoom;

        // ── Deferred dirty-tile rebuild (max 8/frame) ──────────────────
        processDirtyTiles(world);

        // Mouse Hover Readouts
        isHoveringMap = (mouseX >= viewX && mouseX < viewX + viewW && mouseY >= viewY && mouseY < viewY + viewH);
        // Hover coordinates come from the pixel offset inside the view divided by zoom; floor
        // keeps negative coordinates on the correct block, so a position of -0.5 maps to block -1
        // rather than 0.
        if (isHoveringMap) {
            hoverWorldX = (int) Math.floor(worldLeft + ((mouseX - viewX) / zoom));
            hoverWorldZ = (int) Math.floor(worldTop + ((mouseY - viewY) / zoom));
            updateHoverBlock(world, hoverWorldX, hoverWorldZ);
        }

        // The arithmetic shift on the floored coordinate rounds toward negative infinity, so block
        // -1 lies in chunk -1 and block 200 in chunk 12.
        int minChunkX = (int) Math.floor(worldLeft) >> 4;
        int minChunkZ = (int) Math.floor(worldTop) >> 4;
        int maxChunkX = (int) Math.floor(worldRight) >> 4;
        int maxChunkZ = (int) Math.floor(worldBottom) >> 4;

        // ── Dynamic Scissoring to prevent drawing outside of canvas bounds ──
        ScaledResolution sr = new ScaledResolution(mc);
        // glScissor works in real framebuffer pixels measured from the bottom, so GUI coordinates
        // are multiplied by the GUI scale and the Y origin is flipped. Example: scaled height 240,
        // viewY 20, viewH 200, scale 2 gives a box starting at y = (240 - 220) * 2 = 40.
        int scale = sr.func_78325_e();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(
                viewX * scale, 
                (sr.func_78328_b() - (viewY + viewH)) * scale, 
                viewW * scale, 
                viewH * scale
        );

        GlStateManager.func_179098_w();
        // Resets the draw colour to opaque white so tile textures are drawn with their own
        // colours.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179147_l();

        // Shared by both branches below, so real and placeholder tiles together stay within
        // MAX_GEN_PER_FRAME.
        int generatedThisFrame = 0;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                // Screen position and size of chunk (cx, cz): its first block cx*16, offset from
                // worldLeft and scaled by zoom. Each chunk is 16*zoom pixels wide.
                double  sx = viewX + (cx * 16 - worldLeft) * zoom;
                double  sy = viewY + (cz * 16 - worldTop)  * zoom;
                double  sw = 16.0f * zoom;
                double  sh = 16.0f * zoom;

                // Skips chunks whose square lies wholly outside the view; the chunk range above
                // can include a partly visible edge chunk on each side.
                if (sx + sw < viewX || sx >= viewX + viewW) continue;
                if (sy + sh < viewY || sy >= viewY + viewH) continue;

                long key   = chunkKey(cx, cz);
                ChunkTile tile = tileCache.get(key);
                // Availability is checked every frame, so a chunk that loads later switches to the
                // branch that replaces its placeholder.
                boolean isLoaded = isChunkAvailable(world, cx, cz);

                if (isLoaded) {
                    // Loaded chunk: real block colours
                    if ((tile == null || tile.placeholder) && generatedThisFrame < MAX_GEN_PER_FRAME) {
                        // Placeholder tiles are reused in place, and only missing tiles are
                        // created, which can evict the least recently drawn tile.
                        if (tile == null) tile = createTile(key, cx + "_" + cz);
                        generateChunkTile(world, cx, cz, tile);
                        generatedThisFrame++;
                    }

                    // Size is rounded outward (floor for position, ceil for size) so neighbouring
                    // tiles at fractional zoom overlap by a pixel rather than leaving gaps.
                    if (tile != null && tile.ready) {
                        mc.func_110434_K().func_110577_a(tile.rl);
                        Gui.func_152125_a(
                                (int) Math.floor(sx), (int) Math.floor(sy),
                                0f, 0f, 16, 16,
                                (int) Math.ceil(sw), (int) Math.ceil(sh),
                                16f, 16f);
                        // Moving the key to the front marks the tile as recently drawn, so
                        // createTile's eviction removes tiles that have been off screen longest.
                        tileLRU.remove(key);
                        tileLRU.addFirst(key);
                    }
                } else {
                    // Chunk not available: procedural placeholder terrain
                    if (tile == null && generatedThisFrame < MAX_GEN_PER_FRAME) {
                        // Only missing tiles get a placeholder; an existing tile, including a real
                        // tile for a chunk that has since unloaded, is kept and drawn as it is.
                        tile = createTile(key, cx + "_" + cz);
                        generateProceduralChunkTile(cx, cz, tile);
                        generatedThisFrame++;
                    }
                    
                    if (tile != null && tile.ready) {
                        mc.func_110434_K().func_110577_a(tile.rl);
                        Gui.func_152125_a(
                                (int) Math.floor(sx), (int) Math.floor(sy),
                                0f, 0f, 16, 16,
                                (int) Math.ceil(sw), (int) Math.ceil(sh),
                                16f, 16f);
                        tileLRU.remove(key);
                        tileLRU.addFirst(key);
                    } else {
                        // Drawn when the generation budget is spent and no tile exists yet; the
                        // chunk gets its tile on a later frame.
                        Gui.func_73734_a((int) sx, (int) sy, (int) (sx + sw), (int) (sy + sh), 0xFF1D1D22);
                    }
                }
            }
        }

        // ── Draw Chunk Grid Borders if active ──────────────────
        if (showGrid) {
            // Overlays are drawn after the tiles and inside the scissor box, so they are clipped
            // to the view.
            renderChunkGrid(viewX, viewY, viewW, viewH, worldLeft, worldTop, worldRight, worldBottom);
        }

        // ── Draw Interactive Selection Rectangle Overlay ────────────────
        if (hasSelection) {
            renderSelectionBox(viewX, viewY, worldLeft, worldTop);
        }

        // ── Draw Interactive Coordinate Ruler Line overlays ──────────────
        if (isRulerActive && hasRulerStart) {
            renderRulerLine(viewX, viewY, worldLeft, worldTop, mouseX, mouseY);
        }

        GlStateManager.func_179084_k();

        // ── Overlay Player Viewport Marker ──────────────────────────────
        if (mc.field_71439_g != null) {
            // World position to screen uses the same mapping as the tiles, so the marker lines up
            // with the player's block on the map.
            double px = viewX + (mc.field_71439_g.field_70165_t - worldLeft) * zoom;
            double pz = viewY + (mc.field_71439_g.field_70161_v - worldTop) * zoom;
            drawPlayerMarker((int) px, (int) pz, mc.field_71439_g.field_70177_z);
        }

        // ── Paint Brush Pointer Footprint Overlay ─────────────────────
        renderBrushOutline(mouseX, mouseY);

        // Restore standard engine clip bounds immediately
        GL11.glDisable(GL11.GL_SCISSOR_TEST);

        // Draw fixed screen hints outside the canvas scissor box so they are never clipped
        if (showCompass) {
            // Both are placed relative to the view's bottom-left corner, so they stay fixed while
            // the map pans.
            drawCompass(viewX + 15, viewY + viewH - 30);
            drawScaleBar(viewX + 40, viewY + viewH - 18);
        }
    }

    /**
     * Draws thin lines on chunk edges and stronger lines with "r.X.Z" labels on 512-block region
     * edges. Bounds are widened with floor and ceil so lines just outside the view are included,
     * and the scissor box clips them.
     */
    private void renderChunkGrid(int viewX, int viewY, int viewW, int viewH, double worldLeft, double worldTop, double worldRight, double worldBottom) {
        int minChunkX = (int) Math.floor(worldLeft / 16.0);
        int maxChunkX = (int) Math.ceil(worldRight / 16.0);
        int minChunkZ = (int) Math.floor(worldTop / 16.0);
        int maxChunkZ = (int) Math.ceil(worldBottom / 16.0);

        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();

        // 1. Draw regular chunk lines (only if zoom >= 0.75f to avoid clutter)
        if (zoom >= 0.75f) {
            // Vertical lines
            for (int cx = minChunkX; cx <= maxChunkX; cx++) {
                // Java's % keeps the sign, but -32 % 32 is still 0, so region edges on negative
                // coordinates are skipped here as well and drawn only once, below.
                if (cx % 32 == 0) continue; // Region boundaries are drawn separately below
                double sx = viewX + (cx * 16 - worldLeft) * zoom;
                Gui.func_73734_a((int) sx, viewY, (int) sx + 1, viewY + viewH, 0x28FFFFFF); // Transparent white grid
            }
            // Horizontal lines
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                if (cz % 32 == 0) continue; // Region boundaries are drawn separately below
                double sy = viewY + (cz * 16 - worldTop) * zoom;
                Gui.func_73734_a(viewX, (int) sy, viewX + viewW, (int) sy + 1, 0x28FFFFFF);
            }
        }

        // 2. Draw region boundary lines (every 32 chunks, 512 blocks, drawn regardless of zoom)
        int minRegX = (int) Math.floor(worldLeft / 512.0);
        // One region is 32 chunks or 512 blocks, so world X -600 falls in region -2 after the
        // floor.
        int maxRegX = (int) Math.ceil(worldRight / 512.0);
        int minRegZ = (int) Math.floor(worldTop / 512.0);
        int maxRegZ = (int) Math.ceil(worldBottom / 512.0);

        for (int rx = minRegX; rx <= maxRegX; rx++) {
            double sx = viewX + (rx * 512 - worldLeft) * zoom;
            // Translucent cyan lines for region borders
            Gui.func_73734_a((int) sx, viewY, (int) sx + 1, viewY + viewH, 0x6600FFFF);
        }
        for (int rz = minRegZ; rz <= maxRegZ; rz++) {
            double sy = viewY + (rz * 512 - worldTop) * zoom;
            Gui.func_73734_a(viewX, (int) sy, viewX + viewW, (int) sy + 1, 0x6600FFFF);
        }

        GlStateManager.func_179098_w();

        // 3. Label region coordinates (e.g. r.0.0, r.1.-1)
        for (int rx = minRegX; rx <= maxRegX; rx++) {
            for (int rz = minRegZ; rz <= maxRegZ; rz++) {
                double sx = viewX + (rx * 512 - worldLeft) * zoom + 3.0;
                double sy = viewY + (rz * 512 - worldTop) * zoom + 3.0;
                // A label is shown only when its top-left corner leaves about 40 px of width and
                // 12 px of height inside the view, so labels near the right or bottom edge are
                // skipped rather than cut off.
                if (sx >= viewX && sx <= viewX + viewW - 40 && sy >= viewY && sy <= viewY + viewH - 12) {
                    String label = "r." + rx + "." + rz;
                    Minecraft.func_71410_x().field_71466_p.func_78276_b(label, (int) sx, (int) sy, 0x8800FFFF);
                }
            }
        }
    }

    /**
     * Fills and outlines the selected blocks, with a "W x H" size label in the top-left corner.
     */
    private void renderSelectionBox(int viewX, int viewY, double worldLeft, double worldTop) {
        double sLeft   = viewX + (selMinX - worldLeft) * zoom;
        double sTop    = viewY + (selMinZ - worldTop) * zoom;
        // Adding 1 to the max bounds covers the far edge of the last block: a selection of X 0..15
        // at zoom 2 spans 32 px and is labelled 16 blocks wide.
        double sRight  = viewX + (selMaxX + 1 - worldLeft) * zoom;
        double sBottom = viewY + (selMaxZ + 1 - worldTop) * zoom;

        int sx1 = (int) Math.floor(sLeft);
        int sy1 = (int) Math.floor(sTop);
        int sx2 = (int) Math.ceil(sRight);
        int sy2 = (int) Math.ceil(sBottom);

        // Fill semi-transparent amber
        Gui.func_73734_a(sx1, sy1, sx2, sy2, 0x33FFCC00);

        // Borders
        Gui.func_73734_a(sx1, sy1, sx2, sy1 + 1, 0xFFFFAA00);
        Gui.func_73734_a(sx1, sy2 - 1, sx2, sy2, 0xFFFFAA00);
        Gui.func_73734_a(sx1, sy1, sx1 + 1, sy2, 0xFFFFAA00);
        Gui.func_73734_a(sx2 - 1, sy1, sx2, sy2, 0xFFFFAA00);

        // Selection dimensions text label
        int wBlocks = selMaxX - selMinX + 1;
        int hBlocks = selMaxZ - selMinZ + 1;
        String label = wBlocks + " x " + hBlocks;
        Minecraft.func_71410_x().field_71466_p.func_175063_a(label, sx1 + 4, sy1 + 4, 0xFFFFAA00);
    }

    /**
     * Draws the ruler line between block centres, a box at each end and an info card beside the
     * end point with horizontal distance, per-axis deltas, height change and slope.
     */
    private void renderRulerLine(int viewX, int viewY, double worldLeft, double worldTop, int mouseX, int mouseY) {
        if (!hasRulerStart) return;
        // Adding 0.5 moves each endpoint to the centre of its block rather than its corner.
        double sStartX = viewX + (rulerStartX + 0.5 - worldLeft) * zoom;
        double sStartZ = viewY + (rulerStartZ + 0.5 - worldTop) * zoom;
        double sEndX   = viewX + (rulerEndX + 0.5 - worldLeft) * zoom;
        double sEndZ   = viewY + (rulerEndZ + 0.5 - worldTop) * zoom;

        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );

        // The line colour comes from the current draw colour because texturing is disabled;
        // texturing is re-enabled before the text is drawn.
        GL11.glLineWidth(2.5f);
        // Bright neon green ruler line
        GlStateManager.func_179131_c(0.2f, 1.0f, 0.4f, 0.95f);

        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex2d(sStartX, sStartZ);
        GL11.glVertex2d(sEndX, sEndZ);
        GL11.glEnd();

        // Draw anchor point boxes
        int pr = 3;
        Gui.func_73734_a((int) sStartX - pr, (int) sStartZ - pr, (int) sStartX + pr + 1, (int) sStartZ + pr + 1, 0xFF00FF66);
        Gui.func_73734_a((int) sEndX - pr, (int) sEndZ - pr, (int) sEndX + pr + 1, (int) sEndZ + pr + 1, 0xFFFFCC00);

        GlStateManager.func_179098_w();

        // Calculate distance and slope
        int dX = Math.abs(rulerEndX - rulerStartX);
        int dZ = Math.abs(rulerEndZ - rulerStartZ);
        int dY = rulerEndY - rulerStartY;
        // Distance ignores height: dX 3 and dZ 4 give 5.0 blocks.
        double horizDist = Math.sqrt(dX * dX + dZ * dZ);
        // Slope is the angle of |dY| over the horizontal distance. With distance 5 and dY 5,
        // atan(1) gives 45°. When both ends share a column the distance is 0, so the slope is 90°
        // if the height differs and 0° otherwise, which avoids dividing by zero.
        double slopeDeg = (horizDist > 0.001) ? Math.toDegrees(Math.atan(Math.abs(dY) / horizDist)) : (dY != 0 ? 90.0 : 0.0);

        // Under 15° is Gentle, 15° up to 35° is Moderate, and anything steeper, such as the 45°
        // example, is Steep.
        String slopeText = slopeDeg < 15.0 ? "Gentle" : (slopeDeg < 35.0 ? "Moderate" : "Steep");

        // The card is placed to the right of the end point and lifted 15 px, and is not clamped to
        // the view, so near the edges the scissor box can cut it off.
        int cardX = (int) sEndX + 12;
        int cardY = (int) sEndZ - 15;
        int cardW = 125;
        int cardH = 43;

        // Card outline bounds
        Gui.func_73734_a(cardX - 1, cardY - 1, cardX + cardW + 1, cardY + cardH + 1, 0xFF000000);
        Gui.func_73734_a(cardX, cardY, cardX + cardW, cardY + cardH, 0xEE1E1E24); // Translucent dark panel

        FontRenderer fr = Minecraft.func_71410_x().field_71466_p;
        fr.func_175063_a(String.format("Dist: %.1f blk (2D)", horizDist), cardX + 4, cardY + 3, 0xFF55FF55);
        fr.func_175063_a(String.format("dX: %d  dZ: %d", dX, dZ), cardX + 4, cardY + 13, 0xFFAAAAAA);
        fr.func_175063_a(String.format("dY: %+d (Y %d -> %d)", dY, rulerStartY, rulerEndY), cardX + 4, cardY + 23, 0xFFFFAA00);
        fr.func_175063_a(String.format("Slope: %.1f\u00b0 (%s)", slopeDeg, slopeText), cardX + 4, cardY + 33, 0xFF00FFFF);
    }

    /**
     * Brush preview state pushed in by setBrushPreview and read by renderBrushOutline: radius in
     * blocks, shape id and rotation in degrees.
     */
    public int activeBrushRadius = 8;
    public int activeBrushShape = 0;
    public float activeBrushRotation = 0.0f;

    public void setBrushPreview(int radius, int shape, float rotation) {
        this.activeBrushRadius = radius;
        this.activeBrushShape = shape;
        this.activeBrushRotation = rotation;
    }

    /**
     * Draws the brush footprint around the cursor. It shows a dashed square rotated by the brush
     * rotation, a solid triangle marking the rotated "up" direction, and a faint circle for every
     * shape except square. Everything is drawn only while the cursor is over the map.
     */
    private void renderBrushOutline(int mouseX, int mouseY) {
        if (!isHoveringMap || activeBrushRadius <= 0) return;

        // The radius in blocks times zoom gives screen pixels: radius 8 at zoom 2 is 16 px.
        float screenR = activeBrushRadius * zoom;
        if (screenR < 2) return; // Skip footprints smaller than 2 pixels

        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_187428_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO
        );

        GL11.glLineWidth(1.5f);
        // Each corner is rotated about the cursor with the standard 2D rotation (x·cos − y·sin,
        // x·sin + y·cos); at 90° the corner (r, -r) moves to (r, r).
        double rad = Math.toRadians(activeBrushRotation);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);

        // 1. Draw dashed rotated bounds square box
        float[][] boxCorners = new float[][]{{-screenR, -screenR}, {screenR, -screenR}, {screenR, screenR}, {-screenR, screenR}};
        GL11.glEnable(GL11.GL_LINE_STIPPLE);
        GL11.glLineStipple(2, (short) 0xCCCC); // Dashed stipple pattern

        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 0.9f);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        for (float[] pt : boxCorners) {
            float rx = pt[0] * cos - pt[1] * sin;
            float ry = pt[0] * sin + pt[1] * cos;
            GL11.glVertex2f(mouseX + rx, mouseY + ry);
        }
        GL11.glEnd();

        // 2. Draw solid white direction triangle outline
        float apexX = 0f, apexY = -screenR;
        // Before rotation the triangle's apex sits on the top edge of the square (screen Y grows
        // downward), and its base is 35% of the radius to each side, so it points in the brush's
        // forward direction.
        float baseLeftX = -screenR * 0.35f, baseLeftY = -screenR * 0.55f;
        float baseRightX = screenR * 0.35f, baseRightY = -screenR * 0.55f;

        GL11.glDisable(GL11.GL_LINE_STIPPLE);
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 0.95f);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        float rxA = apexX * cos - apexY * sin;
        float ryA = apexX * sin + apexY * cos;
        GL11.glVertex2f(mouseX + rxA, mouseY + ryA);
        float rxBR = baseRightX * cos - baseRightY * sin;
        float ryBR = baseRightX * sin + baseRightY * cos;
        GL11.glVertex2f(mouseX + rxBR, mouseY + ryBR);
        float rxBL = baseLeftX * cos - baseLeftY * sin;
        float ryBL = baseLeftX * sin + baseLeftY * cos;
        GL11.glVertex2f(mouseX + rxBL, mouseY + ryBL);
        GL11.glEnd();

        // 3. Faint circle outline at the brush radius (skipped for the square shape)
        if (activeBrushShape != WorldPainterBrush.SHAPE_SQUARE) {
            GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 0.25f);
            // The segment count grows with on-screen size but stays within 16..64: 16 px gives 24
            // segments and 100 px gives 64.
            int segments = Math.min(64, Math.max(16, (int) (screenR * 1.5f)));
            GL11.glBegin(GL11.GL_LINE_LOOP);
            for (int i = 0; i < segments; i++) {
                double theta = 2.0 * Math.PI * i / segments;
                float vx = (float) (mouseX + screenR * Math.cos(theta));
                float vy = (float) (mouseY + screenR * Math.sin(theta));
                GL11.glVertex2f(vx, vy);
            }
            GL11.glEnd();
        }

        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
    }

    // ── Deferred chunk rebuild ──────────────────────────────────────────

    /** Set of tile keys that need to be regenerated (filled via
     *  invalidateChunks / invalidateAllTiles, consumed in processDirtyTiles). */
    private final Set<Long> dirtyTileKeys = new HashSet<>();
    /**
     * Counts only tiles actually regenerated; keys whose tile is missing or whose chunk is
     * unavailable are dropped without using the budget.
     */
    private static final int MAX_DIRTY_PER_FRAME = 8;

    /** Queues the given chunk keys for rebuild on the upcoming render frames
     *  (max 8 regenerated per frame). */
    public void invalidateChunks(Set<Long> keys) {
        // The keys are in chunkKey format; duplicates collapse in the set, so invalidating a chunk
        // twice before it is processed costs one rebuild.
        dirtyTileKeys.addAll(keys);
    }

    /** Consume up to MAX_DIRTY_PER_FRAME dirty tiles and regenerate them.
     *  Only tiles already in the cache are touched — new tiles are created
     *  by the normal miss path in render(). */
    private void processDirtyTiles(World world) {
        if (dirtyTileKeys.isEmpty()) return;
        Iterator<Long> it = dirtyTileKeys.iterator();
        int count = 0;
        while (it.hasNext() && count < MAX_DIRTY_PER_FRAME) {
            // Each key is removed before its checks, so a key whose chunk is not available right
            // now is discarded, not retried on a later frame.
            long key = it.next();
            it.remove();
            ChunkTile tile = tileCache.get(key);
            if (tile == null) continue;
            // Reverses chunkKey: the low half casts back to cx and the high half to cz, restoring
            // negative values through the int cast.
            int cx = (int) (key & 0xFFFFFFFFL);
            int cz = (int) ((key >> 32) & 0xFFFFFFFFL);
            if (isChunkAvailable(world, cx, cz)) {
                generateChunkTile(world, cx, cz, tile);
                count++;
            }
        }
    }

    /**
     * Returns true when either of two world queries reports the chunk at (cx, cz) as present; the
     * first one probes block (cx*16, 64, cz*16). A null world is always unavailable, so render
     * falls back to placeholders.
     */
    private boolean isChunkAvailable(World world, int cx, int cz) {
        if (world == null) return false;
        if (world.func_175667_e(mutablePos.func_181079_c(cx * 16, 64, cz * 16))) return true;
        if (world.func_72863_F().func_191062_e(cx, cz)) return true;
        return false;
    }

    /**
     * Evicts the tail of tileLRU, the least recently drawn key, once MAX_TILES is reached, and
     * destroys its texture before the new tile is created. The new key goes to the front, so it is
     * not the next one evicted.
     */
    private ChunkTile createTile(long key, String id) {
        if (tileLRU.size() >= MAX_TILES) {
            long oldest = tileLRU.removeLast();
            ChunkTile  old    = tileCache.remove(oldest);
            if (old != null) old.destroy();
        }
        ChunkTile tile = new ChunkTile(id);
        tileCache.put(key, tile);
        tileLRU.addFirst(key);
        return tile;
    }

    /**
     * Colours a tile from the real chunk in two passes. The first finds each column's top non-air,
     * non-small-plant block and its height. The second picks a base colour, shades it against the
     * north-west neighbour's height, then darkens contour crossings. The second pass needs every
     * height from the first.
     */
    private void generateChunkTile(World world, int cx, int cz, ChunkTile tile) {
        int[] data = tile.texture.func_110565_c();

        Chunk chunk = world.func_72964_e(cx, cz);

        int[][] heights = new int[16][16];
        IBlockState[][] states = new IBlockState[16][16];
        Block[][] blocks = new Block[16][16];

        // Find the topmost visible block of every column by reading the block storages directly
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                // The scan starts at the height the chunk reports for this column and walks down
                // to 0.
                int topY = chunk.func_76611_b(lx, lz);
                for (int y = topY; y >= 0; y--) {
                    ExtendedBlockStorage[] storages = chunk.func_76587_i();
                    int si = y >> 4;
                    // Sections that are absent or equal to the chunk's empty-section marker are
                    // skipped whole, so empty air sections add no reads.
                    if (si >= 0 && si < storages.length && storages[si] != Chunk.field_186036_a) {
                        IBlockState s = storages[si].func_177485_a(lx, y & 15, lz);
                        Block b = s.func_177230_c();
                        // Skip air and small plants
                        if (b != Blocks.field_150350_a && b != Blocks.field_150329_H &&
                            b != Blocks.field_150327_N && b != Blocks.field_150328_O &&
                            b != Blocks.field_150398_cm) {
                            // The first qualifying block from the top wins. A column with none
                            // keeps height 0 and null state and block, which the colour pass below
                            // handles.
                            states[lz][lx] = s;
                            blocks[lz][lx] = b;
                            heights[lz][lx] = y;
                            break;
                        }
                    }
                }
            }
        }

        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                // Columns with no block found read height 0 and null state and block here.
                int y = heights[lz][lx];
                IBlockState s = states[lz][lx];
                Block b = blocks[lz][lx];

                mutablePos.func_181079_c(cx * 16 + lx, y, cz * 16 + lz);
                Biome biome = world.func_180494_b(mutablePos);

                int color;
                boolean isWater = false;

                if (b == Blocks.field_150355_j || b == Blocks.field_150358_i) {
                    isWater = true;
                    // Biome water tint
                    int waterCol = biome.getWaterColorMultiplier();
                    // A water multiplier of exactly 0xFFFFFF or 0 is replaced by a fixed blue; any
                    // other value is used as the tint with full alpha added.
                    color = (waterCol == 0xFFFFFF || waterCol == 0) ? 0xFF2A60D0 : (0xFF000000 | waterCol);
                } else if (b == Blocks.field_150349_c) {
                    // Biome grass tint
                    color = 0xFF000000 | biome.func_180627_b(mutablePos);
                } else if (b == Blocks.field_150362_t || b == Blocks.field_150361_u) {
                    // Biome foliage tint
                    color = 0xFF000000 | biome.func_180625_c(mutablePos);
                } else if (s != null) {
                    // Standard map colors
                    MapColor mcCol = s.func_185909_g(world, mutablePos);
                    // A map colour value of 0 counts as no colour and falls back to grey.
                    color = (mcCol != null && mcCol.field_76291_p != 0)
                            ? mcCol.field_76291_p
                            : 0xFF707070; // grey fallback
                            
                } else {
                    // A column with no block found is painted with the grass tint at height 0 so
                    // it is not left empty.
                    color = 0xFF000000 | biome.func_180627_b(mutablePos);
                }

                // Height shading against the north-west neighbour
                int nwY = (lx > 0 && lz > 0) ? heights[lz - 1][lx - 1] : y;
                int diff = y - nwY;
                // Each block of rise brightens by 6%: diff 2 gives 0.88 + 0.12 = 1.0, and diff -5
                // gives 0.58, which is clamped to 0.6. The result stays within 0.6..1.3.
                float shade = 0.88f + diff * 0.06f;
                shade = Math.max(0.6f, Math.min(1.3f, shade));

                // Only the RGB channels are taken, so any alpha in the base colour is ignored; the
                // pixel is written fully opaque below.
                int r = (int) (((color >> 16) & 0xFF) * shade);
                int g = (int) (((color >>  8) & 0xFF) * shade);
                int b2= (int) ((color & 0xFF) * shade);

                // Contours skip water and height-0 columns, and compare only with the west and
                // north neighbours that have a height above 0.
                if (showContours && !isWater && y > 0) {
                    int level5 = y / 5;
                    int level10 = y / 10;
                    boolean thin = false, thick = false;
                    if (lx > 0 && heights[lz][lx - 1] > 0) {
                        int ny = heights[lz][lx - 1];
                        if (ny / 10 != level10) thick = true;
                        if (ny / 5 != level5) thin = true;
                    }
                    if (lz > 0 && heights[lz - 1][lx] > 0) {
                        int ny = heights[lz - 1][lx];
                        if (ny / 10 != level10) thick = true;
                        if (ny / 5 != level5) thin = true;
                    }
                    // A neighbour in a different 10-block band gives a thick line (×0.4), which
                    // takes priority over a different 5-block band (×0.7). Height 70 next to 69 is
                    // thick; 66 next to 64 is only thin, since both lie in the same 10-block band.
                    if (thick) {
                        r = (int)(r * 0.4f); g = (int)(g * 0.4f); b2 = (int)(b2 * 0.4f);
                    } else if (thin) {
                        r = (int)(r * 0.7f); g = (int)(g * 0.7f); b2 = (int)(b2 * 0.7f);
                    }
                }

                // Shading up to 1.3 can push a channel past 255 (230 × 1.3 = 299), so each channel
                // is clamped before being packed.
                r = Math.max(0, Math.min(255, r));
                g = Math.max(0, Math.min(255, g));
                b2 = Math.max(0, Math.min(255, b2));

                // Row-major with z as the row, so the texture shows north at the top and matches
                // the screen mapping in render.
                data[lz * 16 + lx] = 0xFF000000 | (r << 16) | (g << 8) | b2;
            }
        }
        // The pixel array is uploaded only here, after every pixel is written; ready and
        // placeholder are set only after the upload.
        tile.texture.func_110564_a();
        tile.ready = true;
        tile.placeholder = false;
    }

    /**
     * Fills a tile with deterministic fake terrain from two products of sines and cosines of world
     * coordinates, so the same chunk always gets the same picture and neighbouring placeholders
     * join smoothly.
     */
    private void generateProceduralChunkTile(int cx, int cz, ChunkTile tile) {
        int[] data = tile.texture.func_110565_c();
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int wx = cx * 16 + lx;
                int wz = cz * 16 + lz;
                // Sine-wave pseudo terrain for chunks that are not available
                double nx1 = Math.sin(wx * 0.035) * Math.cos(wz * 0.035) * 14.0;
                double nx2 = Math.sin(wx * 0.015 + 1.2) * Math.cos(wz * 0.018 + 0.8) * 22.0;
                // The height stays within 64 ± 36. At world (0, 0), nx1 is 0 and nx2 ≈
                // sin(1.2)·cos(0.8)·22 ≈ 14.3, giving y = 78.
                int y = 64 + (int)(nx1 + nx2);
                
                // Placeholder columns above 85 are grey and all others green.
                int color = (y > 85) ? 0xFF8A8A8A : 0xFF588F38;
                data[lz * 16 + lx] = color;
            }
        }
        tile.texture.func_110564_a();
        tile.ready = true;
        // Marks the tile so render regenerates it with real colours once its chunk becomes
        // available.
        tile.placeholder = true;
    }

    // ── Helpers ─────────────────────────────────────────────────────────

    private void updateHoverBlock(World world, int wx, int wz) {
        // When the chunk is not available, fixed defaults of height 64 and "Grass Block" are
        // reported rather than real data.
        if (world == null || !isChunkAvailable(world, wx >> 4, wz >> 4)) {
            hoverWorldY = 64;
            hoverSurface = "Grass Block";
            return;
        }
        Chunk chunk = world.func_72964_e(wx >> 4, wz >> 4);
        // The shift and mask also work for negative coordinates: world X -1 gives chunk -1 and
        // local x 15.
        int lx = wx & 15;
        int lz = wz & 15;
        int topY = chunk.func_76611_b(lx, lz);
        
        for (int y = topY; y >= 0; y--) {
            ExtendedBlockStorage[] storages = chunk.func_76587_i();
            int si = y >> 4;
            if (si >= 0 && si < storages.length && storages[si] != Chunk.field_186036_a) {
                IBlockState state = storages[si].func_177485_a(lx, y & 15, lz);
                Block b = state.func_177230_c();
                if (b != Blocks.field_150350_a && b != Blocks.field_150329_H &&
                    b != Blocks.field_150327_N && b != Blocks.field_150328_O &&
                    b != Blocks.field_150398_cm) {
                    hoverWorldY = y;
                    hoverSurface = b.func_149732_F();
                    return;
                }
            }
        }
        // Reached when no section below the top height holds a qualifying block; the column is
        // reported as air at the starting height.
        hoverWorldY = topY;
        hoverSurface = "Air";
    }

    /**
     * Draws a 9×9 red cross with a white centre pixel at the given screen point.
     */
    private void drawPlayerMarker(int px, int pz, float yaw) {
        int arm = 4;
        // Red crosshair with a white centre pixel
        Gui.func_73734_a(px - arm, pz, px + arm + 1, pz + 1, 0xFFFF2222);
        Gui.func_73734_a(px, pz - arm, px + 1, pz + arm + 1, 0xFFFF2222);
        Gui.func_73734_a(px, pz, px + 1, pz + 1, 0xFFFFFFFF);
    }

    /**
     * Lines are spaced 32 px from the view's top-left corner; with zero or negative width or
     * height the loops draw nothing.
     */
    private void drawCanvasGrid(int x, int y, int w, int h) {
        int gridSize = 32;
        for (int gx = x; gx < x + w; gx += gridSize) {
            Gui.func_73734_a(gx, y, gx + 1, y + h, WorldPainterTheme.CANVAS_GRID);
        }
        for (int gy = y; gy < y + h; gy += gridSize) {
            Gui.func_73734_a(x, gy, x + w, gy + 1, WorldPainterTheme.CANVAS_GRID);
        }
    }

    /**
     * The needle always points up, because map north (negative Z) is always at the top of the
     * screen.
     */
    private void drawCompass(int x, int y) {
        Minecraft mc = Minecraft.func_71410_x();
        // White north half and dark south half of the compass needle
        Gui.func_73734_a(x + 3, y + 2, x + 5, y + 8, 0xFFFFFFFF); 
        Gui.func_73734_a(x + 2, y + 4, x + 6, y + 8, 0xFFFFFFFF); 
        Gui.func_73734_a(x + 3, y + 8, x + 5, y + 14, 0xFF111111); 
        Gui.func_73734_a(x + 2, y + 8, x + 6, y + 12, 0xFF111111); 
        mc.field_71466_p.func_175063_a("N", x + 7, y + 1, WorldPainterTheme.TEXT_WHITE);
    }

    /**
     * Draws five 8 px segments alternating white and black, making a 40 px bar with a one-pixel
     * black frame. The label is the bar length in blocks, 40 / zoom rounded: zoom 0.35 gives 114
     * and zoom 8 gives 5.
     */
    private void drawScaleBar(int x, int y) {
        Minecraft mc = Minecraft.func_71410_x();
        int segW = 8;
        int barH = 4;
        for (int i = 0; i < 5; i++) {
            int segCol = (i % 2 == 0) ? 0xFFFFFFFF : 0xFF000000;
            Gui.func_73734_a(x + i * segW, y, x + (i + 1) * segW, y + barH, segCol);
        }
        // Full black boundary line frames
        Gui.func_73734_a(x, y - 1, x + 40, y, 0xFF000000);
        Gui.func_73734_a(x, y + barH, x + 40, y + barH + 1, 0xFF000000);
        Gui.func_73734_a(x - 1, y - 1, x, y + barH + 1, 0xFF000000);
        Gui.func_73734_a(x + 40, y - 1, x + 41, y + barH + 1, 0xFF000000);

        // zoom is pixels per block, so the 40 px bar spans 40 / zoom blocks: 20 at 100%.
        mc.field_71466_p.func_175063_a(Math.round(40 / zoom) + " blocks", x + 45, y - 2, 0xFFDDDDDD);
    }

    /**
     * Each step multiplies or divides by 1.25 and clamps to 0.35..8: from 2.0, two steps in give
     * 2.5 and then 3.125.
     */
    public void zoom(boolean in) {
        if (in) zoom = Math.min(8.0f, zoom * 1.25f);
        else    zoom = Math.max(0.35f, zoom / 1.25f);
    }

    /**
     * Any of the first three mouse buttons starts a pan, but only over the map as recorded by the
     * last render call.
     */
    public void mouseClicked(int mouseX, int mouseY, int button) {
        if (isHoveringMap && (button == 0 || button == 1 || button == 2)) {
            isDragging = true;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
        }
    }

    /**
     * Releasing any button ends panning.
     */
    public void mouseReleased(int mouseX, int mouseY, int state) {
        isDragging = false;
    }

    /**
     * Screen movement is divided by zoom and subtracted, so the map follows the cursor. Dragging
     * 10 px right at zoom 2 moves camX 5 blocks west. The last position is updated only after a
     * real move.
     */
    public void mouseClickMove(int mouseX, int mouseY) {
        if (isDragging) {
            int dx = mouseX - lastMouseX;
            int dy = mouseY - lastMouseY;
            if (dx != 0 || dy != 0) {
                camX -= dx / zoom;
                camZ -= dy / zoom;
                lastMouseX = mouseX;
                lastMouseY = mouseY;
            }
        }
    }

}

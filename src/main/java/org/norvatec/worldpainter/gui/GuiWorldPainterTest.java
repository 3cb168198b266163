/*
 * Builds a full-screen world editor: a toolbar, a left dock with sixteen tools and a
 * Terrain/Biomes/Layers panel, a right dock with brush shapes, sliders and filter checkboxes, and
 * a WorldMapRenderer canvas between them. Tool, brush and option state lives in fields, some of
 * them static so they outlast the screen, and func_73866_w_ rebuilds every widget from that state
 * whenever a tab, page or list changes. A press on the canvas opens an UndoManager transaction.
 * Each stroke step runs executeTool, flushes chunkModifier and redraws only the changed chunks,
 * and release commits the transaction. At most one IModalDialog is open; it sees input first and
 * draws last.
 */
package org.norvatec.worldpainter.gui;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.norvatec.worldpainter.brushes.CustomBrush;
import org.norvatec.worldpainter.brushes.CustomBrushManager;
import org.norvatec.worldpainter.generator.ProceduralTerrainGenerator;
import org.norvatec.worldpainter.heightmap.HeightmapManager;
import org.norvatec.worldpainter.history.UndoManager;
import org.norvatec.worldpainter.layers.CustomLayerManager;
import org.norvatec.worldpainter.operations.FastChunkModifier;
import org.norvatec.worldpainter.operations.TerrainOperations;
import org.norvatec.worldpainter.operations.WorldOperations;
import org.norvatec.worldpainter.operations.WorldPainterBrush;
import org.norvatec.worldpainter.schematic.CustomSchematicManager;

/**
 * Extends GuiScreen and overrides its func_ hooks for sizing, widget setup, drawing, keys, wheel,
 * presses, drags, releases and closing; each override below says where it sits in that flow. The
 * widgets are nested classes that hold callbacks into this screen rather than state of their own.
 */
public class GuiWorldPainterTest extends GuiScreen {

    /**
     * GUI scale option value captured on the first func_146280_a call; -1 means nothing has been
     * captured yet. func_146281_b writes it back when the screen closes, so the forced scale of 2
     * lasts only while this screen is open.
     */
    private int originalGuiScale = -1;

    /**
     * Created once by the first func_73866_w_ call and kept across later rebuilds, so map tiles,
     * camera and toggles survive tab and page changes; every use below checks it for null first.
     */
    private WorldMapRenderer mapRenderer;

    // Persist camera state when closing/opening GUI
    private static double savedCamX = Double.NaN;
    /**
     * Static with savedCamX, so the view outlives this screen instance and the next one opens
     * where the last one stopped; NaN in either coordinate means no view was saved and the
     * renderer keeps its own start position.
     */
    private static double savedCamZ = Double.NaN;
    /**
     * Restored together with the camera; 2.0 is the same value the 1:1 toolbar action sets, which
     * the status bar shows as 100% because it prints zoom × 50.
     */
    private static float savedZoom = 2.0F;

    // Selected tool (index into TOOL_NAMES)
    private int selectedTool = 0;
    /**
     * Cycled by clicking the already selected Flatten tool and handed to applyFlatten; the tool
     * label and tooltip both show the current mode.
     */
    private int flattenMode = 0; // 0 = Both, 1 = Raise only, 2 = Lower only
    /**
     * Indexed by selectedTool and by tool button id minus 2000 in drawTooltips; the order must
     * match the case numbers in executeTool (0 Spray Paint to 14 Erode) and the check for 15 in
     * func_73864_a that makes Select draw a rectangle instead of painting.
     */
    private static final String[] TOOL_NAMES = {
        "Spray Paint", "Pencil", "Fill (Bucket)", "Spawn Point", "Height (Raise/Lower)",
        "Flatten", "Smooth", "Mountain", "Water", "Lava",
        "Sponge", "Flood Basin", "Biome Painter", "Pyramid", "Erode", "Select"
    };
    /**
     * Labels for the sixteen tool buttons in TOOL_NAMES order; entry 5 is replaced by a
     * flatten-mode label when the buttons are built and when the mode cycles.
     */
    private static final String[] TOOL_ICONS = {
        "S", "P", "F", "*", "^", "_", "~", "M", "W", "L", "C", "B", "Bi", "Py", "Er", "[]"
    };

    // Active Brush Size (Radius)
    private float toolRadius = 8.0F;
    // Active Brush Intensity/Strength
    private float toolIntensity = 5.0F;
    // Active Brush Rotation (Degrees)
    private float brushRotation = 0.0F;

    /**
     * Kept in fields so the wheel handler can write their value directly and tool clicks can
     * enable or disable the intensity slider; all three are recreated on every rebuild from
     * toolRadius, toolIntensity and brushRotation, so those fields, not the sliders, hold the real
     * settings.
     */
    private GuiVanillaSlider sizeSlider;
    private GuiVanillaSlider intensitySlider;
    private GuiVanillaSlider rotationSlider;

    // Brush selection mode & Custom Brushes state
    private int brushTab = 0; // 0 = Built-in, 1 = Custom
    /**
     * Page of the custom brush shelf; func_73866_w_ clamps it into the available pages, so a
     * shrinking brush list cannot leave it past the end.
     */
    private int customBrushPage = 0;
    /**
     * When not null, BrushSlotButton shows no built-in slot as active, and executeTool passes this
     * brush along with selectedBrush to every brush-based operation; clicking any built-in slot
     * sets it back to null.
     */
    private CustomBrush selectedCustomBrush = null;

    // Layers data
    private String selectedLayerName = "Frost";

    // Paint executor state
    private final FastChunkModifier chunkModifier = new FastChunkModifier();
    /**
     * Shared instance from UndoManager.getInstance(). Strokes, heightmap imports, terrain
     * generation and global operations each wrap their writes through chunkModifier between
     * beginTransaction and commitTransaction, so each becomes one undo step.
     */
    private final UndoManager undoManager = UndoManager.getInstance();
    /**
     * True from a left or right press on the canvas until the button is seen released, either by
     * func_146286_b or by the held-button poll in func_73863_a; whichever runs first commits the
     * transaction and clears this flag, so the commit happens only once per stroke.
     */
    private boolean isPainting = false;
    /**
     * Polled with Mouse.isButtonDown each frame and reused for every drag step, so a stroke keeps
     * its add or erase meaning even if the other button is pressed midway.
     */
    private int paintMouseButton = 0; // 0 = Left Click (Add/Fill), 1 = Right Click (Erase/Clear)
    /**
     * Captured from the hover height at the press, so every step of one Flatten stroke levels
     * towards the height under the first click, not under the moving cursor.
     */
    private int flattenTargetHeight = 64; // Stored level for flatten
    /**
     * Shown centered in the status bar for 4000 ms after statusMessageTime; a newer message simply
     * replaces the older one, and the zoom readout returns when it expires.
     */
    private String statusMessage = null;
    private long statusMessageTime = 0;

    // Selection tracking state
    private boolean isSelecting = false;
    /**
     * Anchor corner of a Select-tool drag: set on the left press, then passed with the current
     * hover point to setSelection on every drag event until release.
     */
    private int selStartX = 0;
    private int selStartZ = 0;

    // ---------------------------------------------------------------
    // MODAL SUBSYSTEM
    // ---------------------------------------------------------------
    public interface IModalDialog {
        /**
         * Contract for the single open dialog: init gets the scaled screen size to center itself;
         * mouseClicked and keyTyped return true to consume an event or false to let the screen
         * handle it; handleMouseWheel receives every non-zero wheel step while open; draw runs
         * after all screen drawing so the dialog sits on top.
         */
        void init(int screenW, int screenH);
        boolean mouseClicked(int mouseX, int mouseY, int mouseButton);
        boolean keyTyped(char typedChar, int keyCode);
        void handleMouseWheel(int dWheel);
        void draw(int mouseX, int mouseY);
    }

    /**
     * Null when no dialog is open. Each open call replaces it outright, and dialogs set it back to
     * null through closeModal from inside their own handlers.
     */
    private IModalDialog activeModal = null;

    /**
     * Opens a block picker that hands the clicked block to onSelect; used by the terrain '+' slot,
     * the '+ Cover' button and both BlockSelectorButtons. init runs before the assignment, so the
     * dialog already has its position and search box when it is first drawn.
     */
    public void openBlockPickerModal(String title, Consumer<Block> onSelect) {
        ModalBlockPicker modal = new ModalBlockPicker(title, onSelect);
        ScaledResolution sr = new ScaledResolution(this.field_146297_k);
        modal.init(sr.func_78326_a(), sr.func_78328_b());
        this.activeModal = modal;
    }

    /**
     * Same pattern for the schematic picker; onSelect receives the chosen names in click order.
     */
    public void openSchematicPickerModal(Consumer<List<String>> onSelect) {
        ModalSchematicPicker modal = new ModalSchematicPicker(onSelect);
        ScaledResolution sr = new ScaledResolution(this.field_146297_k);
        modal.init(sr.func_78326_a(), sr.func_78328_b());
        this.activeModal = modal;
    }

    /**
     * Called by dialogs from their own click and key handlers; from then on input goes to the
     * screen again and the next frame draws no overlay.
     */
    public void closeModal() {
        this.activeModal = null;
    }

    /**
     * Set from the Biomes tab; read by biome painting in executeTool, by the Set Biome global
     * operation and by that operation's label.
     */
    private int selectedBiomeId = 1; // Biome id used by biome painting
    private Block selectedTerrainBlock = Blocks.field_150349_c;

    // Terrain Palette Data (35 entries per page = 7 rows x 5 columns)
    public static class TerrainBlockEntry {
        /**
         * state is what gets painted and compared against selectedTerrainStates; itemStack is used
         * only for the slot icon and the hover tooltip.
         */
        public final IBlockState state;
        public final ItemStack itemStack;

        public TerrainBlockEntry(IBlockState state, ItemStack itemStack) {
            this.state = state;
            this.itemStack = itemStack;
        }
    }

    /**
     * Static and growing: the static block adds 52 entries and each '+' pick appends one more,
     * shared by every instance of this screen. Pages are 35-entry slices, so the page count is
     * ceil(size / 35); 52 entries give 2 pages, the second holding 17.
     */
    public static final List<TerrainBlockEntry> TERRAIN_PALETTE = new ArrayList<>();
    /**
     * Insertion-ordered states used by Spray Paint and Pencil; Fill takes only the first. The
     * palette click handler never removes the last element, and executeTool falls back to a
     * default state if the set is ever empty.
     */
    private static final Set<IBlockState> selectedTerrainStates = new LinkedHashSet<>();
    /**
     * When true, a plain palette click replaces the whole selection with the clicked state;
     * holding Shift or Ctrl still toggles single entries.
     */
    private static boolean soloTerrainMode = false;

    /**
     * Builds an entry whose icon stack is the block, a count of 1 and the number func_176201_c
     * returns for the state, so entries that share a block but differ in state can show different
     * icons.
     */
    private static void addTerrain(IBlockState state) {
        Block b = state.func_177230_c();
        int meta = b.func_176201_c(state);
        ItemStack stack = new ItemStack(b, 1, meta);
        TERRAIN_PALETTE.add(new TerrainBlockEntry(state, stack));
    }

    /**
     * Static, so the palette page survives closing the screen; clamped against the page count
     * every time the Terrain tab is rebuilt.
     */
    private static int terrainPalettePage = 0;

    static {
        // Runs once when the class loads; the order of these calls is the order of slots on the
        // palette pages.
        addTerrain(Blocks.field_150349_c.func_176223_P());
        addTerrain(Blocks.field_150346_d.func_176223_P());
        addTerrain(Blocks.field_150354_m.func_176223_P());
        addTerrain(Blocks.field_150346_d.func_176203_a(2)); // Podzol
        addTerrain(Blocks.field_150391_bh.func_176223_P());
        addTerrain(Blocks.field_150362_t.func_176223_P());
        addTerrain(Blocks.field_150341_Y.func_176223_P());

        // Stone variants
        addTerrain(Blocks.field_150348_b.func_176203_a(0));
        addTerrain(Blocks.field_150348_b.func_176203_a(1));
        addTerrain(Blocks.field_150348_b.func_176203_a(2));
        addTerrain(Blocks.field_150348_b.func_176203_a(3));
        addTerrain(Blocks.field_150348_b.func_176203_a(4));
        addTerrain(Blocks.field_150348_b.func_176203_a(5));
        addTerrain(Blocks.field_150348_b.func_176203_a(6));

        addTerrain(Blocks.field_150347_e.func_176223_P());
        addTerrain(Blocks.field_150351_n.func_176223_P());
        addTerrain(Blocks.field_150357_h.func_176223_P());
        addTerrain(Blocks.field_150365_q.func_176223_P());
        addTerrain(Blocks.field_150366_p.func_176223_P());
        addTerrain(Blocks.field_150352_o.func_176223_P());
        addTerrain(Blocks.field_150450_ax.func_176223_P());
        addTerrain(Blocks.field_150482_ag.func_176223_P());
        addTerrain(Blocks.field_150343_Z.func_176223_P());
        addTerrain(Blocks.field_189877_df.func_176223_P());
        addTerrain(Blocks.field_150353_l.func_176223_P());
        addTerrain(Blocks.field_150355_j.func_176223_P());
        addTerrain(Blocks.field_150322_A.func_176223_P());
        addTerrain(Blocks.field_150354_m.func_176203_a(1)); // Red Sand
        addTerrain(Blocks.field_180395_cM.func_176223_P());
        addTerrain(Blocks.field_150405_ch.func_176223_P());
        // Adds the sixteen states func_176203_a returns for 0 to 15 of one block, one slot each.
        for (int i = 0; i < 16; i++) {
            addTerrain(Blocks.field_150406_ce.func_176203_a(i));
        }

        addTerrain(Blocks.field_150433_aE.func_176223_P());
        addTerrain(Blocks.field_150432_aD.func_176223_P());
        addTerrain(Blocks.field_150403_cj.func_176223_P());
        addTerrain(Blocks.field_150424_aL.func_176223_P());
        addTerrain(Blocks.field_150425_aM.func_176223_P());
        addTerrain(Blocks.field_150377_bs.func_176223_P());

        // Seeds the selection with the first palette state, so Spray Paint and Pencil have a block
        // to place before any palette click.
        selectedTerrainStates.add(Blocks.field_150349_c.func_176223_P());
    }

    // Filter options panel state
    private int selectedBrush = 0; // 0=Circle, 1=Dome, 2=Cone, 3=Plateau, 4=Mountain, 5=Noise, 6=Square, 7=Ring
    /**
     * Tooltip text by brush index, looked up with button id minus 7000. selectedBrush itself is
     * passed to the operations as the shape value, so these names are labels only.
     */
    private static final String[] BRUSH_NAMES = {"Circle", "Dome", "Cone", "Plateau", "Mountain", "Noise", "Square", "Ring"};

    // Options checkboxes (inside filter panel)
    private boolean optInsideSel = false;
    /**
     * These option fields are copied into a fresh FilterOptions by buildFilter on every paint
     * step, so toggling one mid-stroke affects the very next step.
     */
    private boolean optOutsideSel = false;
    private boolean optAtAbove = false;
    /**
     * Edited by a spinner limited to 0..255 with the same bounds as optAtBelowLevel.
     */
    private int optAtAboveLevel = 0;
    private boolean optAtBelow = false;
    private int optAtBelowLevel = 255;
    private boolean optFeather = true;
    private boolean optOnlyOn = false;
    private Block optOnlyOnBlock = Blocks.field_150349_c;
    private boolean optExceptOn = false;
    private Block optExceptOnBlock = Blocks.field_150348_b;
    private boolean optSlopeAbove = false;
    private boolean optSlopeBelow = false;
    /**
     * Edited by a spinner limited to 1..89 and shared by both the above and below slope
     * checkboxes.
     */
    private int optSlopeDegrees = 45;

    // Panel tab state (Terrain / Biomes / Layers)
    private int layerTab = 2; // 0 = Terrain, 1 = Biomes, 2 = Layers

    /**
     * One row of the Biomes or Layers list. enabled only flips the drawn checkbox; which row acts
     * is decided by selectedBiomeId or selectedLayerName, which the row click sets.
     */
    private static class LayerItem {
        String name;
        boolean enabled;
        int id; // biome id
        Block block;

        /**
         * Rows with a nonzero type draw an 'x' and can be deleted from both this list and
         * CustomLayerManager.
         */
        int type = 0; // 0 = Default Vanilla, 1 = Custom Objects (.schematic), 2 = Custom Ground Cover
        List<String> schematicNames = new ArrayList<>();
        IBlockState coverState = null;
        int coverThickness = 1;
        /**
         * Plain row with id 0 and no block; used for built-in layer names and as the base of both
         * factory methods.
         */
        LayerItem(String name, boolean enabled) {
            this(name, enabled, 0, null);
        }
        LayerItem(String name, boolean enabled, int id, Block block) {
            this.name = name;
            this.enabled = enabled;
            this.id = id;
            this.block = block;
        }

        /**
         * A null list leaves schematicNames empty, and applyLayerTool then treats the row as not
         * custom and tries the fixed layer names instead.
         */
        static LayerItem createCustomObject(String name, List<String> schems) {
            LayerItem item = new LayerItem(name, false);
            item.type = 1;
            if (schems != null) item.schematicNames.addAll(schems);
            return item;
        }

        /**
         * A null state makes applyLayerTool skip the cover branch in the same way; thickness is
         * stored as given.
         */
        static LayerItem createGroundCover(String name, IBlockState state, int thickness) {
            LayerItem item = new LayerItem(name, false);
            item.type = 2;
            item.coverState = state;
            item.coverThickness = thickness;
            return item;
        }
    }

    /**
     * Built-in names first, then custom rows in manager order; lookups go by case-insensitive name
     * and take the first match.
     */
    private final List<LayerItem> layers = new ArrayList<>();
    private final List<LayerItem> biomes = new ArrayList<>();
    private final List<LayerItem> terrains = new ArrayList<>();


    /**
     * Fills the biome and layer lists for this instance, then appends custom layers from
     * CustomLayerManager; unlike the static palette, these lists are rebuilt each time a screen is
     * constructed.
     */
    public GuiWorldPainterTest() {
        // Terrain entries
        terrains.add(new LayerItem("Grass Block", true, 0, Blocks.field_150349_c));
        terrains.add(new LayerItem("Dirt", false, 0, Blocks.field_150346_d));
        terrains.add(new LayerItem("Sand", false, 0, Blocks.field_150354_m));
        terrains.add(new LayerItem("Gravel", false, 0, Blocks.field_150351_n));
        terrains.add(new LayerItem("Stone", false, 0, Blocks.field_150348_b));
        terrains.add(new LayerItem("Sandstone", false, 0, Blocks.field_150322_A));
        terrains.add(new LayerItem("Clay", false, 0, Blocks.field_150435_aG));
        terrains.add(new LayerItem("Water", false, 0, Blocks.field_150355_j));
        terrains.add(new LayerItem("Lava", false, 0, Blocks.field_150353_l));
        terrains.add(new LayerItem("Cobblestone", false, 0, Blocks.field_150347_e));

        // Biomes
        biomes.add(new LayerItem("Plains", true, 1, null));
        // The third argument is the biome id selectedBiomeId takes when the row is clicked; Ocean
        // uses 0, which the click handler lets through by name.
        biomes.add(new LayerItem("Desert", false, 2, null));
        biomes.add(new LayerItem("Forest", false, 4, null));
        biomes.add(new LayerItem("Taiga", false, 5, null));
        biomes.add(new LayerItem("Swampland", false, 6, null));
        biomes.add(new LayerItem("Ocean", false, 0, null));
        biomes.add(new LayerItem("Hills", false, 17, null));
        biomes.add(new LayerItem("River", false, 7, null));
        biomes.add(new LayerItem("Jungle", false, 21, null));

        // Standard layers list
        layers.add(new LayerItem("Frost", false));
        layers.add(new LayerItem("Caves", false));
        layers.add(new LayerItem("Caverns", false));
        layers.add(new LayerItem("Chasms", false));
        layers.add(new LayerItem("Deciduous", false));
        layers.add(new LayerItem("Pine", false));
        layers.add(new LayerItem("Swamp", false));
        layers.add(new LayerItem("Jungle", false));
        layers.add(new LayerItem("Resources", true));
        layers.add(new LayerItem("Populate", false));

        // Load custom dynamic layers from manager
        for (CustomLayerManager.CustomLayerDef def : CustomLayerManager.getInstance().getLayers()) {
            // Only definition types 1 and 2 become rows; any other type value is skipped.
            if (def.type == 1) {
                layers.add(LayerItem.createCustomObject(def.name, def.schematicNames));
            } else if (def.type == 2) {
                layers.add(LayerItem.createGroundCover(def.name, def.getCoverState(), def.coverThickness));
            }
        }
    }

    /**
     * Runs before the base class stores the size. It forces the GUI scale option to 2 and
     * recomputes width and height from a fresh ScaledResolution, so the base class and
     * func_73866_w_ see the size at that scale; the fixed dock sizes below are laid out in units
     * of it.
     */
    @Override
    public void func_146280_a(Minecraft mc, int width, int height) {
        // Captured only once, so a later call made after the scale was forced does not record 2 as
        // the original.
        if (originalGuiScale == -1) {
            originalGuiScale = mc.field_71474_y.field_74335_Z;
        }
        if (mc.field_71474_y.field_74335_Z != 2) {
            mc.field_71474_y.field_74335_Z = 2;
            ScaledResolution sr = new ScaledResolution(mc);
            width = sr.func_78326_a();
            height = sr.func_78328_b();
        }
        super.func_146280_a(mc, width, height);
    }

    /**
     * Rebuilds every widget from the screen's fields. The base class calls it, and so do many
     * click handlers after a tab, page or list change; clearing field_146292_n first means each
     * call yields exactly one set of buttons, and nothing selected is lost because it lives in
     * fields.
     */
    @Override
    public void func_73866_w_() {
        this.field_146292_n.clear();
        chunkModifier.setUndoManager(undoManager); // Bind live undo manager to the chunk modifier

        // Only the first rebuild creates the renderer, so camera and tiles persist; a view saved
        // by an earlier instance is applied only when both coordinates were saved.
        if (mapRenderer == null) {
            mapRenderer = new WorldMapRenderer();
            if (!Double.isNaN(savedCamX) && !Double.isNaN(savedCamZ)) {
                mapRenderer.camX = savedCamX;
                mapRenderer.camZ = savedCamZ;
                mapRenderer.zoom = savedZoom;
            }
        }

        // --- DOCK PANELS GEOMETRY ---
        ScaledResolution sr = new ScaledResolution(field_146297_k);
        int w = sr.func_78326_a();
        int h = sr.func_78328_b();

        // Fixed layout in scaled pixels: 14-px menu, 22-px toolbar, 14-px status bar, 120- and
        // 124-px docks, canvas in between. Example: a 480x270 scaled screen gives a 236x220 canvas
        // at (120, 36). func_73863_a recomputes the same numbers, so both must change together.
        int menuH = 14;
        int toolbarH = 22;
        int statusH = 14;

        int leftDockW = 120;
        int rightDockW = 124;

        int canvasX = leftDockW;
        int canvasY = menuH + toolbarH;
        int canvasW = w - leftDockW - rightDockW;
        int canvasH = h - (menuH + toolbarH + statusH);

        // --- TOP TOOLBAR ACTION BUTTONS ---
        int tBtnH = 16;
        int tBtnY = menuH + 3;
        int curTx = 4;

        // '|' entries become 6-px gaps instead of buttons; button ids are 1000 plus the array
        // index, so they skip the separator positions. Each label doubles as the key
        // handleToolbarAction matches on, so renaming one needs the matching branch renamed.
        String[] toolActions = {
            "New", "Open", "Save", "Export", "|", "Global", "|", "Undo", "Redo", "|", "Zoom-", "1:1", "Zoom+", "|", "Grid", "Contour", "Compass", "|", "Ruler"
        };

        for (int i = 0; i < toolActions.length; i++) {
            String act = toolActions[i];
            if (act.equals("|")) {
                curTx += 6;
                continue;
            }
            // Width is text width plus 8 and the next button starts 2 px later: a label 24 px wide
            // gives a 32-px button and advances curTx by 34.
            int btnWidth = field_146289_q.func_78256_a(act) + 8;
            this.field_146292_n.add(new SimpleActionButton(1000 + i, curTx, tBtnY, btnWidth, tBtnH, act) {
                @Override
                public void onClick() {
                    handleToolbarAction(act);
                }
            });
            curTx += btnWidth + 2;
        }

        // --- LEFT DOCK: 16 TOOLS GRID (4 COLUMNS x 4 ROWS) ---
        int toolDockY = canvasY + 2;
        int toolSlotSize = 18;
        int gridStartX = 9;
        int gridStartY = toolDockY + 16;

        // Tool i sits at x = 9 + (i % 4) × 26 and y = gridStartY + (i / 4) × 19; tool 6 is column
        // 2, row 1, at x 61. Button ids are 2000 + i, which drawTooltips relies on.
        for (int i = 0; i < 16; i++) {
            int col = i % 4;
            int row = i / 4;
            int tx = gridStartX + col * (toolSlotSize + 8);
            int ty = gridStartY + row * (toolSlotSize + 1);

            final int tIdx = i;
            // The Flatten slot's label is chosen from flattenMode at build time; the other slots
            // use TOOL_ICONS.
            this.field_146292_n.add(new ToolGridButton(2000 + i, tx, ty, toolSlotSize, i == 5 ? (flattenMode == 0 ? "_" : flattenMode == 1 ? "_^" : "_v") : TOOL_ICONS[i]) {
                @Override
                public boolean isActive() { return selectedTool == tIdx; }
                @Override
                public void onClick() {
                    // A second click on the already selected Flatten tool cycles 0 → 1 → 2 → 0 and
                    // relabels this button in place; the first click only selects it, keeping the
                    // mode.
                    if (tIdx == 5 && selectedTool == 5) {
                        // Cycle flatten mode
                        flattenMode = (flattenMode + 1) % 3;
                        this.field_146126_j = (flattenMode == 0 ? "_" : flattenMode == 1 ? "_^" : "_v");
                    } else {
                        selectedTool = tIdx;
                    }

                    // Intensity is fixed for Pencil, Fill, Spawn Point, Flood Basin and Biome Painter
                    if (intensitySlider != null) {
                        // Recomputed on every tool click because the slider is not rebuilt here;
                        // the same five-tool test is applied when the slider is built.
                        intensitySlider.field_146124_l = (selectedTool != 1 && selectedTool != 2 && selectedTool != 3 && selectedTool != 11 && selectedTool != 12);
                    }
                }
            });
        }

        // --- LEFT DOCK: TERRAIN / LAYERS PANEL CHECKBOXES ---
        int layersY = toolDockY + 98 + 4;
        int tabH = 11;
        int tabCount = 3; // Terrain, Biomes, Layers
        // Three tabs share the panel width minus margins and two 2-px gaps: (120 - 16 - 4) / 3 =
        // 33 px each, placed at x 8, 43 and 78.
        int tabW = (leftDockW - 16 - (tabCount - 1) * 2) / tabCount;

        // Each tab button sets layerTab and rebuilds, which swaps the widgets below between
        // palette grid and checkbox list.
        this.field_146292_n.add(new SimpleActionButton(4000, 8, layersY + 16, tabW, tabH, "Terrain") {
            @Override
            public void onClick() {
                layerTab = 0;
                func_73866_w_();
            }
        });
        this.field_146292_n.add(new SimpleActionButton(4001, 8 + tabW + 2, layersY + 16, tabW, tabH, "Biomes") {
            @Override
            public void onClick() {
                layerTab = 1;
                func_73866_w_();
            }
        });
        this.field_146292_n.add(new SimpleActionButton(4002, 8 + (tabW + 2) * 2, layersY + 16, tabW, tabH, "Layers") {
            @Override
            public void onClick() {
                layerTab = 2;
                func_73866_w_();
            }
        });

        int btnH = 11;
        if (layerTab == 0) {
            // TERRAIN GRID PALETTE (7 rows x 5 columns = 35 blocks per page)
            int totalPages = Math.max(1, (int) Math.ceil(TERRAIN_PALETTE.size() / 35.0));
            if (terrainPalettePage >= totalPages) terrainPalettePage = totalPages - 1;
            if (terrainPalettePage < 0) terrainPalettePage = 0;

            // Solo Toggle
            this.field_146292_n.add(new FilterCheckboxButton(4500, 8, layersY + 29, 50, "Solo:",
                () -> soloTerrainMode, v -> soloTerrainMode = v));

            // Compact Page Buttons
            this.field_146292_n.add(new SimpleActionButton(4501, 60, layersY + 29, 11, 11, "<") {
                @Override
                public void onClick() {
                    // Paging rebuilds the widgets so the grid shows the new slice; clicks at
                    // either end do nothing.
                    if (terrainPalettePage > 0) { terrainPalettePage--; func_73866_w_(); }
                }
            });
            this.field_146292_n.add(new SimpleActionButton(4502, 99, layersY + 29, 11, 11, ">") {
                @Override
                public void onClick() {
                    // Uses the count captured when this button was built; any '+' addition also
                    // rebuilds, so the captured count stays current.
                    if (terrainPalettePage < totalPages - 1) { terrainPalettePage++; func_73866_w_(); }
                }
            });

            // Block Grid
            int slotSize = 18;
            int tGridStartX = 8;
            int tGridStartY = layersY + 42;

            // Palette indexes for the page: on the second page of the initial 52 entries, startIdx
            // is 35 and count is min(35, 17) = 17.
            int startIdx = terrainPalettePage * 35;
            int count = Math.min(35, TERRAIN_PALETTE.size() - startIdx);

            for (int i = 0; i < count; i++) {
                int col = i % 5;
                int row = i / 5;
                // Slots are 18 px with a 21-px pitch, slot i at column i % 5 and row i / 5, which
                // fills 5 × 7 = 35 per page; ids are 5000 + i within the page.
                int bx = tGridStartX + col * (slotSize + 3);
                int by = tGridStartY + row * (slotSize + 3);

                final TerrainBlockEntry tEntry = TERRAIN_PALETTE.get(startIdx + i);
                this.field_146292_n.add(new TerrainBlockSlotButton(5000 + i, bx, by, slotSize, tEntry,
                    () -> {
                        // Modifier keys are read when the click happens, so the same slot can
                        // replace or toggle depending on what is held.
                        boolean isShift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
                        boolean isCtrl = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL);

                        if (soloTerrainMode && !isShift && !isCtrl) {
                            selectedTerrainStates.clear();
                            selectedTerrainStates.add(tEntry.state);
                        } else {
                            if (selectedTerrainStates.contains(tEntry.state)) {
                                // Refuses to remove the last selected state, so the selection
                                // never empties through the palette.
                                if (selectedTerrainStates.size() > 1) {
                                    selectedTerrainStates.remove(tEntry.state);
                                }
                            } else {
                                selectedTerrainStates.add(tEntry.state);
                            }
                        }
                    },
                    () -> selectedTerrainStates.contains(tEntry.state)
                ));
            }

            // Show "+" Add button if on the last page and there is space in the 35 slots
            if (terrainPalettePage == totalPages - 1 && count < 35) {
                // The '+' slot takes the next free grid position: with 17 entries on the last page
                // it goes to column 2, row 3. It only appears when that page has room, so a full
                // last page hides it.
                int col = count % 5;
                int row = count / 5;
                int bx = tGridStartX + col * (slotSize + 3);
                int by = tGridStartY + row * (slotSize + 3);

                this.field_146292_n.add(new SimpleActionButton(4510, bx, by, slotSize, slotSize, "+") {
                    @Override
                    public void onClick() {
                        openBlockPickerModal("Add Block to Terrain Palette", pickedBlock -> {
                            // The picked block's default state is appended to the static palette
                            // and selected at once, then the rebuild shows it; picking the same
                            // block again adds another slot, while the set keeps one copy of the
                            // state.
                            addTerrain(pickedBlock.func_176223_P());
                            selectedTerrainStates.add(pickedBlock.func_176223_P());
                            func_73866_w_();
                        });
                    }
                });
            }
        } else {
            // Only tabs 1 and 2 reach this branch: Biomes for 1, Layers for 2.
            List<LayerItem> activeList = (layerTab == 1 ? biomes : layers);
            int checkStartY = layersY + 33;
            // Height left between the list start and the canvas bottom, keeping 54 px under the
            // Layers list for its add buttons or 36 px otherwise. Example: a 220-px canvas on the
            // Layers tab leaves 220 - 104 - 54 = 62 px, so 62 / 11 = 5 rows; at least one row is
            // built, and entries past maxVisible get no button.
            int maxAvailableH = canvasH - (layersY - canvasY) - (layerTab == 2 ? 54 : 36);
            int maxVisible = Math.max(1, Math.min(activeList.size(), maxAvailableH / btnH));

            for (int i = 0; i < maxVisible; i++) {
                final LayerItem item = activeList.get(i);
                int cy = checkStartY + i * btnH;

                this.field_146292_n.add(new LayerCheckboxButton(5500 + i, 8, cy, leftDockW - 16, btnH - 1, item,
                    () -> {
                        if (layerTab == 1) {
                            // Rows whose id is 0 select only when named Ocean; every other row
                            // passes its id to selectedBiomeId.
                            if (item.id != 0 || "Ocean".equals(item.name)) {
                                selectedBiomeId = item.id;
                            }
                        } else if (layerTab == 2) {
                            selectedLayerName = item.name;
                        }
                    },
                    () -> {
                        // Delete handler for custom layers ("x" icon)
                        if (item.type != 0) {
                            // Removes the definition from the manager and the row from this list,
                            // then moves the selection back to Frost if the deleted row was
                            // selected, so selectedLayerName never names a deleted layer; the
                            // rebuild drops the row's button.
                            CustomLayerManager.getInstance().removeLayer(item.name);
                            layers.remove(item);
                            if (selectedLayerName.equalsIgnoreCase(item.name)) {
                                selectedLayerName = "Frost";
                            }
                            func_73866_w_();
                        }
                    }
                ) {
                    // Replaces the button's own drawing to add a highlight behind the row that is
                    // currently selected (by layer name on the Layers tab, by biome id on Biomes)
                    // and to draw that row's box checked even when enabled is false.
                    @Override
                    public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
                        if (!this.field_146125_m) return;
                        this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
                        // Layer names compare ignoring case, the same way applyLayerTool finds
                        // them.
                        boolean isCurrent = (layerTab == 2 && item.name.equalsIgnoreCase(selectedLayerName)) || (layerTab == 1 && item.id == selectedBiomeId);
                        if (isCurrent) {
                            // Selection highlight background
                            Gui.func_73734_a(this.field_146128_h - 2, this.field_146129_i - 1, this.field_146128_h + this.field_146120_f + 2, this.field_146129_i + this.field_146121_g + 1, 0x334488FF);
                        }
                        WorldPainterTheme.drawVanillaCheckbox(this.field_146128_h, this.field_146129_i, item.enabled || isCurrent, item.name, this.field_146123_n);
                        // Draw delete icon for custom layers
                        if (item.type != 0) {
                            // The 'x' turns highlighted when the cursor is within the row's last
                            // 10 px.
                            boolean hoverDel = mouseX >= this.field_146128_h + this.field_146120_f - 10 && mouseX <= this.field_146128_h + this.field_146120_f && mouseY >= this.field_146129_i && mouseY <= this.field_146129_i + this.field_146121_g;
                            mc.field_71466_p.func_78276_b("x", this.field_146128_h + this.field_146120_f - 8, this.field_146129_i + 1, hoverDel ? 0xFFFF4444 : 0xFF888888);
                        }
                    }
                });
            }

            if (layerTab == 2) {
                // Add buttons sit 4 px below the last visible row, so their position moves with
                // maxVisible.
                int btnY = checkStartY + maxVisible * btnH + 4;
                int btnW = (leftDockW - 20) / 2;

                // Two 50-px buttons, (120 - 20) / 2, side by side with a 4-px gap.
                this.field_146292_n.add(new SimpleActionButton(5600, 8, btnY, btnW, 12, "+ Object") {
                    @Override
                    public void onClick() {
                        openSchematicPickerModal(schemList -> {
                            if (schemList == null || schemList.isEmpty()) return;
                            String layerName;
                            // The label names the first schematic and counts the rest: three picks
                            // starting with "hut" give "Obj: hut +2". The picker passes names in
                            // click order, so the first clicked is the one named.
                            if (schemList.size() == 1) {
                                layerName = "Obj: " + schemList.get(0);
                            } else {
                                layerName = "Obj: " + schemList.get(0) + " +" + (schemList.size() - 1);
                            }
                            LayerItem objLayer = LayerItem.createCustomObject(layerName, schemList);
                            layers.add(objLayer);
                            // Registered with CustomLayerManager so a later screen instance
                            // reloads it in its constructor; the new row becomes the selected
                            // layer before the rebuild shows it.
                            CustomLayerManager.getInstance().addLayer(new CustomLayerManager.CustomLayerDef(layerName, schemList));
                            selectedLayerName = layerName;
                            func_73866_w_();
                        });
                    }
                });

                this.field_146292_n.add(new SimpleActionButton(5601, 8 + btnW + 4, btnY, btnW, 12, "+ Cover") {
                    @Override
                    public void onClick() {
                        openBlockPickerModal("Select Ground Cover Block", pickedBlock -> {
                            // The name uses the string func_149732_F returns for the block, and
                            // the cover thickness is fixed at 1 both in the row and in the stored
                            // definition.
                            String layerName = "Cover: " + pickedBlock.func_149732_F();
                            LayerItem coverLayer = LayerItem.createGroundCover(layerName, pickedBlock.func_176223_P(), 1);
                            layers.add(coverLayer);
                            CustomLayerManager.getInstance().addLayer(new CustomLayerManager.CustomLayerDef(layerName, pickedBlock.func_176223_P(), 1));
                            selectedLayerName = layerName;
                            func_73866_w_();
                        });
                    }
                });
            }
        }

        // --- RIGHT DOCK: 8 BRUSHES GRID (4 COLUMNS x 2 ROWS) ---
        int rightDockX = w - rightDockW;
        int brushDockY = canvasY + 2;
        int brushSlotSize = 18;
        // Built-in and custom brush slots share these positions: slot i at rightDockX + 8 + (i %
        // 4) × 27, with rows 21 px apart, two rows of four.
        int brushGridStartX = rightDockX + 8;
        int brushGridStartY = brushDockY + 44; // 2-row compact layout

        // Toggle Tabs (Built-in / Custom)
        int bTabW = (rightDockW - 20) / 2;
        this.field_146292_n.add(new SimpleActionButton(6000, rightDockX + 8, brushDockY + 16, bTabW, 11, "Brushes") {
            @Override
            public void onClick() { brushTab = 0; func_73866_w_(); }
        });
        this.field_146292_n.add(new SimpleActionButton(6001, rightDockX + 8 + bTabW + 4, brushDockY + 16, bTabW, 11, "Custom") {
            @Override
            public void onClick() { brushTab = 1; func_73866_w_(); }
        });

        if (brushTab == 0) {
            for (int i = 0; i < 8; i++) {
                int col = i % 4;
                int row = i / 4;
                int bx = brushGridStartX + col * (brushSlotSize + 9);
                int by = brushGridStartY + row * (brushSlotSize + 3);

                final int bIdx = i;
                this.field_146292_n.add(new BrushSlotButton(7000 + i, bx, by, brushSlotSize, bIdx) {
                    @Override
                    public boolean isActive() { return selectedCustomBrush == null && selectedBrush == bIdx; }
                    @Override
                    public void onClick() {
                        // Choosing a built-in shape clears the custom brush so executeTool uses
                        // the shape alone.
                        selectedBrush = bIdx;
                        selectedCustomBrush = null;
                    }
                });
            }
        } else {
            // Custom Brush Controls
            this.field_146292_n.add(new SimpleActionButton(6500, rightDockX + 8, brushDockY + 29, 34, 11, "Folder") {
                @Override
                public void onClick() {
                    CustomBrushManager.getInstance().openFolder();
                }
            });

            List<CustomBrush> cBrushes = CustomBrushManager.getInstance().getBrushes();
            // Eight custom brushes per page; the page is clamped the same way as the terrain
            // palette.
            int totalPages = Math.max(1, (int) Math.ceil(cBrushes.size() / 8.0));
            if (customBrushPage >= totalPages) customBrushPage = totalPages - 1;
            if (customBrushPage < 0) customBrushPage = 0;

            // Compact paging controls
            this.field_146292_n.add(new SimpleActionButton(6502, rightDockX + 44, brushDockY + 29, 12, 11, "<") {
                @Override
                public void onClick() {
                    if (customBrushPage > 0) { customBrushPage--; func_73866_w_(); }
                }
            });
            this.field_146292_n.add(new SimpleActionButton(6503, rightDockX + 75, brushDockY + 29, 12, 11, ">") {
                @Override
                public void onClick() {
                    if (customBrushPage < totalPages - 1) { customBrushPage++; func_73866_w_(); }
                }
            });

            this.field_146292_n.add(new SimpleActionButton(6501, rightDockX + 89, brushDockY + 29, 27, 11, "Rel") {
                @Override
                public void onClick() {
                    // Reload then rebuild so the grid reflects the manager's current list.
                    CustomBrushManager.getInstance().reloadBrushes();
                    func_73866_w_();
                }
            });

            int startIdx = customBrushPage * 8;
            // An empty brush list gives page 0 and a count of 0, so no slots are built; ids are
            // 7500 + i within the page.
            int count = Math.min(8, cBrushes.size() - startIdx);
            for (int i = 0; i < count; i++) {
                int col = i % 4;
                int row = i / 4;
                int bx = brushGridStartX + col * (brushSlotSize + 9);
                int by = brushGridStartY + row * (brushSlotSize + 3);

                final CustomBrush cb = cBrushes.get(startIdx + i);
                // The active check compares references, so only the object stored in
                // selectedCustomBrush shows the border.
                this.field_146292_n.add(new CustomBrushSlotButton(7500 + i, bx, by, brushSlotSize, cb,
                    () -> selectedCustomBrush = cb,
                    () -> selectedCustomBrush == cb
                ));
            }
        }

        // --- RIGHT DOCK: BRUSH SETTINGS SLIDERS ---
        int bSettingsY = brushDockY + 98 + 4; // Matches drawRightDock panel boundaries

        // Range 1 to 128 matches the wheel clamp in func_146274_d. The label rounds to whole
        // blocks while toolRadius keeps the fraction; executeTool truncates it with an int cast.
        sizeSlider = new GuiVanillaSlider(8000, rightDockX + 8, bSettingsY + 16, rightDockW - 16, 13, 1.0f, 128.0f, toolRadius) {
            @Override
            public void onUpdate(float val) {
                toolRadius = val;
            }
            @Override
            public String getDisplayText() {
                return String.format("Size: %.0f", this.value);
            }
        };
        this.field_146292_n.add(sizeSlider);

        // Range 1 to 10, shown as a percentage of ten: a value of 5 reads "Intensity: 50%".
        intensitySlider = new GuiVanillaSlider(8001, rightDockX + 8, bSettingsY + 31, rightDockW - 16, 13, 1.0f, 10.0f, toolIntensity) {
            @Override
            public void onUpdate(float val) {
                // While the slider is disabled, toolIntensity keeps its last value, which applies
                // again once a tool that uses intensity is chosen.
                if (this.field_146124_l) {
                    toolIntensity = val;
                }
            }
            @Override
            public String getDisplayText() {
                if (!this.field_146124_l) {
                    return "Intensity: 100% (Solid)";
                }
                return String.format("Intensity: %.0f%%", this.value * 10.0f);
            }
        };
        // Disable intensity for pencil, fill, spawn point, flood basin and biome painter
        intensitySlider.field_146124_l = (selectedTool != 1 && selectedTool != 2 && selectedTool != 3 && selectedTool != 11 && selectedTool != 12);
        this.field_146292_n.add(intensitySlider);

        // Degrees from 0 to 360; the wheel rotation in func_146274_d keeps brushRotation within 0
        // to 345 in 15° steps and writes the slider value directly.
        rotationSlider = new GuiVanillaSlider(8002, rightDockX + 8, bSettingsY + 46, rightDockW - 16, 13, 0.0f, 360.0f, brushRotation) {
            @Override
            public void onUpdate(float val) {
                brushRotation = val;
            }
            @Override
            public String getDisplayText() {
                return String.format("Rotation: %.0f°", this.value);
            }
        };
        this.field_146292_n.add(rotationSlider);

        // --- RIGHT DOCK: OPTIONS CHECKBOXES LIST ---
        int filterY = bSettingsY + 76;
        int optW = rightDockW - 16;

        this.field_146292_n.add(new FilterCheckboxButton(9000, rightDockX + 8, filterY, "inside selection", () -> optInsideSel, v -> optInsideSel = v));
        this.field_146292_n.add(new FilterCheckboxButton(9001, rightDockX + 8, filterY + 11, "outside selection", () -> optOutsideSel, v -> optOutsideSel = v));

        this.field_146292_n.add(new FilterCheckboxButton(9002, rightDockX + 8, filterY + 22, "at or above", () -> optAtAbove, v -> optAtAbove = v));
        // Spinners start from the stored option values and write back through the lambda, so a
        // rebuild shows the current values.
        this.field_146292_n.add(new NumberSpinnerButton(9012, rightDockX + 16, filterY + 33, 56, 11, 0, 255, optAtAboveLevel, "", v -> optAtAboveLevel = v));

        this.field_146292_n.add(new FilterCheckboxButton(9003, rightDockX + 8, filterY + 47, "at or below", () -> optAtBelow, v -> optAtBelow = v));
        this.field_146292_n.add(new NumberSpinnerButton(9013, rightDockX + 16, filterY + 58, 56, 11, 0, 255, optAtBelowLevel, "", v -> optAtBelowLevel = v));

        this.field_146292_n.add(new FilterCheckboxButton(9004, rightDockX + 8, filterY + 72, "feather", () -> optFeather, v -> optFeather = v));

        this.field_146292_n.add(new FilterCheckboxButton(9005, rightDockX + 8, filterY + 83, "only on", () -> optOnlyOn, v -> optOnlyOn = v));
        // Pressing it opens the block picker; the setter lambda is the picker's callback, so the
        // chosen block lands straight in optOnlyOnBlock.
        this.field_146292_n.add(new BlockSelectorButton(9015, rightDockX + 16, filterY + 94, optW - 12, 12, "Select 'Only On' Block", () -> optOnlyOnBlock, v -> optOnlyOnBlock = v, this));

        this.field_146292_n.add(new FilterCheckboxButton(9006, rightDockX + 8, filterY + 109, "except on", () -> optExceptOn, v -> optExceptOn = v));
        this.field_146292_n.add(new BlockSelectorButton(9016, rightDockX + 16, filterY + 120, optW - 12, 12, "Select 'Except On' Block", () -> optExceptOnBlock, v -> optExceptOnBlock = v, this));

        int slopeY = filterY + 135;
        // Narrowed to 44 px so the "below" box can share the row at x + 54; both use the one
        // degrees spinner underneath.
        this.field_146292_n.add(new FilterCheckboxButton(9007, rightDockX + 8, slopeY, 44, "above", () -> optSlopeAbove, v -> optSlopeAbove = v));
        this.field_146292_n.add(new FilterCheckboxButton(9008, rightDockX + 54, slopeY, "below", () -> optSlopeBelow, v -> optSlopeBelow = v));
        this.field_146292_n.add(new NumberSpinnerButton(9018, rightDockX + 16, slopeY + 11, 72, 11, 1, 89, optSlopeDegrees, "° degrees", v -> optSlopeDegrees = v));
    }

    /**
     * Dispatches on the toolbar label. Dialog actions create a new dialog and init it with the
     * current scaled size; view toggles flip a renderer flag and report it in the status bar; Save
     * reports the boolean from WorldOperations.saveWorld. A label with no branch does nothing.
     */
    private void handleToolbarAction(String action) {
        if ("New".equals(action)) {
            activeModal = new ModalNewTerrain();
            ScaledResolution sr = new ScaledResolution(this.field_146297_k);
            activeModal.init(sr.func_78326_a(), sr.func_78328_b());
        } else if ("Open".equals(action)) {
            activeModal = new ModalImportHeightmap();
            ScaledResolution sr = new ScaledResolution(this.field_146297_k);
            activeModal.init(sr.func_78326_a(), sr.func_78328_b());
        } else if ("Save".equals(action)) {
            boolean ok = WorldOperations.saveWorld(getActiveWorld(), chunkModifier);
            statusMessage = ok ? "World chunks saved successfully!" : "Failed to save world.";
            statusMessageTime = System.currentTimeMillis();
        } else if ("Export".equals(action)) {
            activeModal = new ModalExportHeightmap();
            ScaledResolution sr = new ScaledResolution(this.field_146297_k);
            activeModal.init(sr.func_78326_a(), sr.func_78328_b());
        } else if ("Global".equals(action)) {
            activeModal = new ModalGlobalOperations();
            ScaledResolution sr = new ScaledResolution(this.field_146297_k);
            activeModal.init(sr.func_78326_a(), sr.func_78328_b());
        } else if ("Zoom+".equals(action)) {
            if (mapRenderer != null) mapRenderer.zoom(true);
        } else if ("Zoom-".equals(action)) {
            if (mapRenderer != null) mapRenderer.zoom(false);
        } else if ("1:1".equals(action)) {
            if (mapRenderer != null) {
                // Resets to zoom 2.0, which the status bar shows as 100%, and recenters on the
                // player.
                mapRenderer.zoom = 2.0f;
                mapRenderer.centerOnPlayer();
            }
        } else if ("Grid".equals(action)) {
            if (mapRenderer != null) {
                mapRenderer.showGrid = !mapRenderer.showGrid;
                statusMessage = mapRenderer.showGrid ? "Chunk Grid: ON" : "Chunk Grid: OFF";
                statusMessageTime = System.currentTimeMillis();
            }
        } else if ("Contour".equals(action)) {
            if (mapRenderer != null) {
                mapRenderer.showContours = !mapRenderer.showContours;
                // Contours change what the tiles contain, so every tile is invalidated; grid and
                // compass toggles skip this.
                mapRenderer.invalidateAllTiles();
                statusMessage = mapRenderer.showContours ? "Contours: ON" : "Contours: OFF";
                statusMessageTime = System.currentTimeMillis();
            }
        } else if ("Compass".equals(action)) {
            if (mapRenderer != null) {
                mapRenderer.showCompass = !mapRenderer.showCompass;
                statusMessage = mapRenderer.showCompass ? "Compass: ON" : "Compass: OFF";
                statusMessageTime = System.currentTimeMillis();
            }
        } else if ("Ruler".equals(action)) {
            if (mapRenderer != null) {
                mapRenderer.isRulerActive = !mapRenderer.isRulerActive;
                // Turning the ruler off also drops its points, so turning it back on starts with
                // no start point.
                if (!mapRenderer.isRulerActive) mapRenderer.clearRuler();
                statusMessage = mapRenderer.isRulerActive ? "Ruler: ON (Click & Drag A -> B)" : "Ruler: OFF";
                statusMessageTime = System.currentTimeMillis();
            }
        } else if ("Undo".equals(action)) {
            performUndo();
        } else if ("Redo".equals(action)) {
            performRedo();
        }
    }

    /**
     * Runs when the screen closes: copies the camera to the static fields so the next instance
     * opens at the same view, lets the renderer clean up, and restores the GUI scale captured by
     * func_146280_a.
     */
    @Override
    public void func_146281_b() {
        if (mapRenderer != null) {
            savedCamX = mapRenderer.camX;
            savedCamZ = mapRenderer.camZ;
            savedZoom = mapRenderer.zoom;
            mapRenderer.cleanup();
        }
        // Restores only when a scale was captured and the option now differs from it.
        if (originalGuiScale != -1 && field_146297_k.field_71474_y.field_74335_Z != originalGuiScale) {
            field_146297_k.field_71474_y.field_74335_Z = originalGuiScale;
        }
    }

    /**
     * Draws one frame in a fixed order: map canvas, dock chrome over it, a timed paint step while
     * a stroke is held, the base-class buttons, tooltips, and last the open dialog so it covers
     * everything. Layout numbers are recomputed here and must match func_73866_w_.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        ScaledResolution sr = new ScaledResolution(field_146297_k);
        int w = sr.func_78326_a();
        int h = sr.func_78328_b();

        int menuH = 14;
        int toolbarH = 22;
        int statusH = 14;

        int leftDockW = 120;
        int rightDockW = 124;

        int canvasX = leftDockW;
        int canvasY = menuH + toolbarH;
        int canvasW = w - leftDockW - rightDockW;
        int canvasH = h - (menuH + toolbarH + statusH);

        // 1. Draw map canvas
        if (mapRenderer != null) {
            // Update ruler target hover coordinates if active
            if (mapRenderer.isRulerActive && mapRenderer.hasRulerStart && mapRenderer.isHoveringMap) {
                // While the ruler has a start point, its end follows the cursor every frame; a
                // left click in func_73864_a sets it explicitly.
                mapRenderer.updateRuler(mapRenderer.hoverWorldX, mapRenderer.hoverWorldY, mapRenderer.hoverWorldZ);
            }
            // Update brush preview with current size, shape and rotation
            mapRenderer.setBrushPreview((int)toolRadius, selectedBrush, brushRotation);
            mapRenderer.render(canvasX, canvasY, canvasW, canvasH, mouseX, mouseY);
        }

        // 2. Draw panel layers over the canvas
        drawTopMenuBar(w, menuH);
        WorldPainterTheme.drawVanillaContainer(0, menuH, w, toolbarH);
        drawLeftDock(leftDockW, canvasY, canvasH);
        drawRightDock(w - rightDockW, rightDockW, canvasY, canvasH);
        drawBottomStatusBar(w, h, statusH);

        // 3. Mouse paint operation active
        if (isPainting && mapRenderer != null && mapRenderer.isHoveringMap) {
            // Polls the physical button instead of waiting for events, so holding still over one
            // spot keeps painting there; lastPaintTime is shared with the drag handler, so a
            // recent drag step also delays this timed step.
            boolean btnDown = Mouse.isButtonDown(paintMouseButton);
            if (btnDown) {
                long now = System.currentTimeMillis();
                if (now - lastPaintTime >= 50) { // throttle paint bursts to at most 20 per second
                    lastPaintTime = now;
                    applyPaintOperation(mapRenderer.hoverWorldX, mapRenderer.hoverWorldZ, paintMouseButton);
                }
            } else {
                // Button found released: the stroke ends here and the transaction is committed,
                // and func_146286_b then finds isPainting false and does not commit again.
                isPainting = false;
                undoManager.commitTransaction(getActiveWorld());
            }
        }

        // Buttons are drawn after the canvas and dock panels, so they appear on top of both.
        super.func_73863_a(mouseX, mouseY, partialTicks);

        // Draw button tooltips (tools, brushes, terrain palette)
        drawTooltips(mouseX, mouseY);

        // Draw active modal overlay
        if (activeModal != null) {
            activeModal.draw(mouseX, mouseY);
        }
    }

    /**
     * Menu names are drawn as text 12 px apart; the right end shows a title ending in text read
     * through field_71441_e, or "Surface" when that field is null.
     */
    private void drawTopMenuBar(int w, int h) {
        Gui.func_73734_a(0, 0, w, h, WorldPainterTheme.VANILLA_BG);
        Gui.func_73734_a(0, h - 1, w, h, WorldPainterTheme.VANILLA_SHADOW);

        // Menus overlay text
        String[] menus = {"File", "Edit", "View", "Tools", "Help"};
        int curX = 8;
        for (String m : menus) {
            field_146289_q.func_78276_b(m, curX, 3, WorldPainterTheme.TEXT_PRIMARY);
            curX += field_146289_q.func_78256_a(m) + 12;
        }

        String title = "WorldPainter 1.12.2 - " + (field_146297_k.field_71441_e != null ? field_146297_k.field_71441_e.func_72912_H().func_76065_j() : "Surface");
        field_146289_q.func_78276_b(TextFormatting.DARK_GRAY + title, w - field_146289_q.func_78256_a(title) - 8, 3, WorldPainterTheme.TEXT_SECONDARY);
    }

    /**
     * Draws the left dock backing: a 94-px Tools panel and a panel filling the rest whose title
     * names the tab, with the selected layer added on the Layers tab. On the Terrain tab the page
     * text is centered at x 82, between the '<' at 60 and the '>' at 99.
     */
    private void drawLeftDock(int dockW, int startY, int dockH) {
        WorldPainterTheme.drawVanillaContainer(0, startY, dockW, dockH);

        // Left dock panel 1: Tool Palette Grid (16 tools)
        int toolH = 94;
        WorldPainterTheme.drawDockPanel(2, startY + 2, dockW - 4, toolH, "Tools");

        // Left dock panel 2: Terrain / Biome / Custom Layers
        int layersY = startY + toolH + 4;
        int layersH = dockH - (layersY - startY) - 2;
        String title = (layerTab == 0 ? "Terrain" : (layerTab == 1 ? "Biomes" : "Layers (" + selectedLayerName + ")"));
        WorldPainterTheme.drawDockPanel(2, layersY, dockW - 4, layersH, title);

        if (layerTab == 0) {
            int totalPages = Math.max(1, (int) Math.ceil(TERRAIN_PALETTE.size() / 35.0));
            String pStr = (terrainPalettePage + 1) + "/" + totalPages;
            int psw = field_146289_q.func_78256_a(pStr);
            field_146289_q.func_78276_b(pStr, 82 - psw / 2, layersY + 31, WorldPainterTheme.TEXT_PRIMARY);
        }
    }

    /**
     * Draws the right dock backing: a 98-px Brushes panel and a Brush Settings panel below it. On
     * the Custom tab the page text is centered near dockX + 66, between the '<' at +44 and the '>'
     * at +75; the Options label and separator sit just above the filter checkboxes.
     */
    private void drawRightDock(int dockX, int dockW, int startY, int dockH) {
        WorldPainterTheme.drawVanillaContainer(dockX, startY, dockW, dockH);

        // Right dock panel 1: Brushes Grid (8 brushes)
        int brushH = 98;
        WorldPainterTheme.drawDockPanel(dockX + 2, startY + 2, dockW - 4, brushH, "Brushes");

        // Draw page indicator text for custom brushes
        if (brushTab == 1) {
            List<CustomBrush> cBrushes = CustomBrushManager.getInstance().getBrushes();
            int totalPages = Math.max(1, (int) Math.ceil(cBrushes.size() / 8.0));
            String pageStr = (customBrushPage + 1) + "/" + totalPages;
            int psw = field_146289_q.func_78256_a(pageStr);
            field_146289_q.func_78276_b(pageStr, dockX + 66 - psw / 2, startY + 31, WorldPainterTheme.TEXT_PRIMARY);
        }

        // Right dock panel 2: Brush Settings & Options
        int bSetY = startY + brushH + 4; // 98 + 4 = 102
        int bSetH = dockH - (bSetY - startY) - 2;
        WorldPainterTheme.drawDockPanel(dockX + 2, bSetY, dockW - 4, bSetH, "Brush Settings");

        // Options header label above the filter checkboxes
        field_146289_q.func_78276_b("Options", dockX + 8, bSetY + 63, WorldPainterTheme.TEXT_TITLE);
        WorldPainterTheme.drawSeparator(dockX + 6, bSetY + 72, dockW - 12);
    }

    /**
     * Status bar: cursor location, height and surface from the renderer's hover fields, or an idle
     * placeholder; a status message for 4 s, otherwise the zoom; and the close hint at the right
     * edge.
     */
    private void drawBottomStatusBar(int w, int h, int barH) {
        int barY = h - barH;
        WorldPainterTheme.drawVanillaContainer(0, barY, w, barH);

        int curX = 6;
        if (mapRenderer != null && mapRenderer.isHoveringMap) {
            // Location: X, Z
            String locText = String.format("Location: %d, %d", mapRenderer.hoverWorldX, mapRenderer.hoverWorldZ);
            field_146289_q.func_78276_b(locText, curX, barY + 3, WorldPainterTheme.TEXT_PRIMARY);
            curX += field_146289_q.func_78256_a(locText) + 12;

            // Height
            String hText = String.format("Height: %d", mapRenderer.hoverWorldY);
            field_146289_q.func_78276_b(hText, curX, barY + 3, WorldPainterTheme.TEXT_PRIMARY);
            curX += field_146289_q.func_78256_a(hText) + 12;

            // Surface name
            String surfText = "Surface: " + mapRenderer.hoverSurface;
            field_146289_q.func_78276_b(surfText, curX, barY + 3, WorldPainterTheme.TEXT_PRIMARY);
        } else {
            String idle = "Location: ---, ---";
            field_146289_q.func_78276_b(idle, curX, barY + 3, WorldPainterTheme.TEXT_DISABLED);
        }

        // Center : Show either status message or zoom percent
        if (statusMessage != null && System.currentTimeMillis() - statusMessageTime < 4000) {
            String sm = TextFormatting.GREEN + statusMessage;
            int sx = (w / 2) - field_146289_q.func_78256_a(sm) / 2;
            field_146289_q.func_78276_b(sm, sx, barY + 3, 0xFF55FF55);
        } else {
            // zoom × 50 truncated: zoom 2.0 shows 100%, 3.0 shows 150%; without a renderer it
            // shows 100.
            int zoomPercent = mapRenderer != null ? (int)(mapRenderer.zoom * 50) : 100;
            String zoomText = "Zoom: " + zoomPercent + "%";
            int zx = (w / 2) - field_146289_q.func_78256_a(zoomText) / 2;
            field_146289_q.func_78276_b(zoomText, zx, barY + 3, WorldPainterTheme.TEXT_PRIMARY);
        }

        String hint = TextFormatting.GRAY + "RSHIFT / ESC to close";
        field_146289_q.func_78276_b(hint, w - field_146289_q.func_78256_a(hint) - 6, barY + 3, WorldPainterTheme.TEXT_SECONDARY);
    }

    /**
     * Scans buttons in list order and shows the tooltip of the first hovered one it recognises,
     * then returns, so at most one tooltip per frame. Indexes come from button id minus the base
     * ids 2000 and 7000 set in func_73866_w_.
     */
    private void drawTooltips(int mouseX, int mouseY) {
        for (GuiButton btn : this.field_146292_n) {
            // Tools
            if (btn instanceof ToolGridButton && btn.func_146115_a()) {
                int idx = btn.field_146127_k - 2000;
                if (idx >= 0 && idx < TOOL_NAMES.length) {
                    // Flatten and Erode get two-line tooltips; the Flatten text follows
                    // flattenMode so it always describes the next stroke.
                    if (idx == 5) {
                        String modeStr = flattenMode == 0 ? "Flatten (Normal)" : flattenMode == 1 ? "Flatten (Raise Only)" : "Flatten (Lower Only)";
                        this.func_146283_a(Arrays.asList(modeStr, TextFormatting.GRAY + "Click tool again to switch mode"), mouseX, mouseY);
                    } else if (idx == 14) {
                        this.func_146283_a(Arrays.asList("Erode", TextFormatting.GRAY + "Hydraulic & thermal gradient erosion"), mouseX, mouseY);
                    } else {
                        this.func_146283_a(Collections.singletonList(TOOL_NAMES[idx]), mouseX, mouseY);
                    }
                    return;
                }
            }
            // Brushes
            if (btn instanceof BrushSlotButton && btn.func_146115_a()) {
                int idx = btn.field_146127_k - 7000;
                if (idx >= 0 && idx < BRUSH_NAMES.length) {
                    this.func_146283_a(Collections.singletonList(BRUSH_NAMES[idx]), mouseX, mouseY);
                    return;
                }
            }
            // Custom Brushes
            if (btn instanceof CustomBrushSlotButton && btn.func_146115_a()) {
                CustomBrushSlotButton cbBtn = (CustomBrushSlotButton) btn;
                if (cbBtn.brush != null) {
                    this.func_146283_a(Collections.singletonList(cbBtn.brush.getName()), mouseX, mouseY);
                    return;
                }
            }
            // Terrain Palette Hover Tooltips
            if (btn instanceof TerrainBlockSlotButton && btn.func_146115_a()) {
                TerrainBlockSlotButton tb = (TerrainBlockSlotButton) btn;
                if (tb.entry != null && tb.entry.itemStack != null && !tb.entry.itemStack.func_190926_b()) {
                    this.func_146283_a(Collections.singletonList(tb.entry.itemStack.func_82833_r()), mouseX, mouseY);
                    return;
                }
            }
        }
    }

    /**
     * Key routing: an open dialog sees the key first and may consume it; then Ctrl shortcuts, M
     * for the ruler, Escape or right Shift to close, and anything left goes to the base class.
     */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (activeModal != null) {
            if (activeModal.keyTyped(typedChar, keyCode)) {
                return;
            }
        }

        boolean isCtrl = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL);
        if (isCtrl) {
            // Ctrl+Z undoes, Ctrl+Shift+Z and Ctrl+Y redo, Ctrl+D clears the selection; Ctrl with
            // any other key falls through to the checks below.
            if (keyCode == Keyboard.KEY_Z) {
                if (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) {
                    performRedo();
                } else {
                    performUndo();
                }
                return;
            } else if (keyCode == Keyboard.KEY_Y) {
                performRedo();
                return;
            } else if (keyCode == Keyboard.KEY_D) {
                // Clear selection
                if (mapRenderer != null) {
                    mapRenderer.clearSelection();
                    statusMessage = "Selection cleared";
                    statusMessageTime = System.currentTimeMillis();
                }
                return;
            }
        }

        // Toggle Ruler via M
        if (keyCode == Keyboard.KEY_M) {
            if (mapRenderer != null) {
                mapRenderer.isRulerActive = !mapRenderer.isRulerActive;
                if (!mapRenderer.isRulerActive) mapRenderer.clearRuler();
                statusMessage = mapRenderer.isRulerActive ? "Ruler: ON (Click & Drag A -> B)" : "Ruler: OFF";
                statusMessageTime = System.currentTimeMillis();
            }
            return;
        }

        // Both keys close the screen by passing null to func_147108_a; returning keeps the base
        // handler from also seeing them.
        if (keyCode == Keyboard.KEY_ESCAPE || keyCode == Keyboard.KEY_RSHIFT) {
            field_146297_k.func_147108_a(null);
            return;
        }
        super.func_73869_a(typedChar, keyCode);
    }

    /**
     * Wheel handling after the base class has processed the mouse event. Priority: open dialog,
     * hovered number spinner, terrain palette area, custom brush shelf, then canvas gestures; each
     * consumer returns, so one wheel step has one effect.
     */
    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();

        int dWheel = Mouse.getEventDWheel();
        // A zero delta means this event carried no wheel movement, so nothing below applies.
        if (dWheel == 0) return;

        // Modal Wheel scrolling
        if (activeModal != null) {
            activeModal.handleMouseWheel(dWheel);
            return;
        }

        ScaledResolution sr = new ScaledResolution(field_146297_k);
        // Converts raw event coordinates to scaled GUI coordinates, flipping y because the raw
        // origin is at the bottom. Example: with field_71443_c 1920, field_71440_d 1080 and a
        // 960x540 scaled size, raw (960, 1079) gives x 480 and y = 540 - 539 - 1 = 0, the top row.
        int mouseX = Mouse.getEventX() * sr.func_78326_a() / this.field_146297_k.field_71443_c;
        int mouseY = sr.func_78328_b() - Mouse.getEventY() * sr.func_78328_b() / this.field_146297_k.field_71440_d - 1;

        // Check if hover is over a NumberSpinnerButton
        for (GuiButton btn : this.field_146292_n) {
            if (btn instanceof NumberSpinnerButton && btn.func_146115_a()) {
                ((NumberSpinnerButton) btn).onMouseWheel(dWheel);
                return;
            }
        }

        // Check if hover is over Terrain Tab List
        if (layerTab == 0 && mouseX >= 0 && mouseX < 120 && mouseY >= 103 + 7) {
            // Covers the left 120 px from y 110 down. Wheel down goes to the next palette page and
            // up to the previous; at either end nothing returns, so the step falls through to the
            // checks below.
            int totalPages = Math.max(1, (int) Math.ceil(TERRAIN_PALETTE.size() / 35.0));
            if (dWheel < 0 && terrainPalettePage < totalPages - 1) {
                terrainPalettePage++;
                func_73866_w_();
                return;
            } else if (dWheel > 0 && terrainPalettePage > 0) {
                terrainPalettePage--;
                func_73866_w_();
                return;
            }
        }

        // Check if hover is over Custom Brush Shelf
        int rightDockX = sr.func_78326_a() - 124;
        // Custom brush shelf: the right dock from y 36 to 140 while the Custom tab is open, paged
        // the same way as the palette.
        if (brushTab == 1 && mouseX >= rightDockX && mouseY >= 36 && mouseY <= 140) {
            List<CustomBrush> cBrushes = CustomBrushManager.getInstance().getBrushes();
            int totalPages = Math.max(1, (int) Math.ceil(cBrushes.size() / 8.0));
            if (dWheel < 0 && customBrushPage < totalPages - 1) {
                customBrushPage++;
                func_73866_w_();
                return;
            } else if (dWheel > 0 && customBrushPage > 0) {
                customBrushPage--;
                func_73866_w_();
                return;
            }
        }

        // Alt/Shift/Ctrl modifier combos over the map canvas
        if (mapRenderer != null && mapRenderer.isHoveringMap) {
            boolean isAlt = Keyboard.isKeyDown(Keyboard.KEY_LMENU) || Keyboard.isKeyDown(Keyboard.KEY_RMENU);
            boolean isShift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
            boolean isCtrl = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL);

            // Canvas gestures: Ctrl zooms toward the wheel direction, Alt or Shift rotates the
            // brush, and a plain wheel resizes it.
            if (isCtrl) {
                mapRenderer.zoom(dWheel > 0);
            } else if (isAlt || isShift) {
                // Rotate brush by 15 degrees
                brushRotation = (brushRotation + (dWheel > 0 ? 15.0f : -15.0f) + 360.0f) % 360.0f;
                // Adding 360 before the modulo keeps the angle positive: 0 minus 15 gives 345.
                // Writing the slider value directly updates its label without calling onUpdate.
                if (rotationSlider != null) rotationSlider.value = brushRotation;
            } else {
                // Scale brush size in growing steps
                if (dWheel > 0) {
                    // Steps grow with size, and the up test uses < while the down test uses <=, so
                    // a step up then down returns to the start at each boundary: 10 → 12 → 10, 25
                    // → 30 → 25, 60 → 70 → 60. The radius stays within the slider's 1..128.
                    float step = toolRadius < 10 ? 1.0f : (toolRadius < 25 ? 2.0f : (toolRadius < 60 ? 5.0f : 10.0f));
                    toolRadius = Math.min(128.0f, toolRadius + step);
                } else {
                    float step = toolRadius <= 10 ? 1.0f : (toolRadius <= 25 ? 2.0f : (toolRadius <= 60 ? 5.0f : 10.0f));
                    toolRadius = Math.max(1.0f, toolRadius - step);
                }
                if (sizeSlider != null) sizeSlider.value = toolRadius;
            }
        }
    }

    /**
     * Click routing: a dialog that returns true swallows the click; otherwise buttons get it
     * through the base class, and a click over the canvas goes to the ruler, the Select tool,
     * panning (Space held or middle button) or painting, in that order. Each earlier mode returns,
     * so with the ruler on nothing is painted.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Modal intercepts clicks
        if (activeModal != null) {
            if (activeModal.mouseClicked(mouseX, mouseY, mouseButton)) {
                return;
            }
        }

        super.func_73864_a(mouseX, mouseY, mouseButton);

        if (mapRenderer != null && mapRenderer.isHoveringMap) {
            if (mapRenderer.isRulerActive) {
                // The first left click sets the ruler start, later left clicks move its end, and a
                // right click clears it.
                if (mouseButton == 0) {
                    if (!mapRenderer.hasRulerStart) {
                        mapRenderer.startRuler(mapRenderer.hoverWorldX, mapRenderer.hoverWorldY, mapRenderer.hoverWorldZ);
                    } else {
                        mapRenderer.updateRuler(mapRenderer.hoverWorldX, mapRenderer.hoverWorldY, mapRenderer.hoverWorldZ);
                    }
                } else if (mouseButton == 1) {
                    mapRenderer.clearRuler();
                }
                return;
            }

            // Select tool: a left press starts a one-block rectangle at the cursor that drags
            // extend; a right press clears the selection.
            if (selectedTool == 15) {
                if (mouseButton == 0) {
                    isSelecting = true;
                    selStartX = mapRenderer.hoverWorldX;
                    selStartZ = mapRenderer.hoverWorldZ;
                    mapRenderer.setSelection(selStartX, selStartZ, selStartX, selStartZ);
                } else if (mouseButton == 1) {
                    mapRenderer.clearSelection();
                    statusMessage = "Selection cleared";
                    statusMessageTime = System.currentTimeMillis();
                }
                return;
            }

            // Panning and other renderer gestures go to the renderer; the drag events that follow
            // are forwarded by func_146273_a.
            if (Keyboard.isKeyDown(Keyboard.KEY_SPACE) || mouseButton == 2) {
                mapRenderer.mouseClicked(mouseX, mouseY, mouseButton);
            } else if (mouseButton == 0 || mouseButton == 1) {
                // Starts a stroke: remembers the button for later steps, captures the flatten
                // target height, opens an undo transaction and paints once at once, so a single
                // click without movement still changes the world.
                isPainting = true;
                paintMouseButton = mouseButton;
                flattenTargetHeight = mapRenderer.hoverWorldY;
                undoManager.beginTransaction();
                applyPaintOperation(mapRenderer.hoverWorldX, mapRenderer.hoverWorldZ, mouseButton);
            }
        }
    }

    /**
     * Release: ends a Select drag with the rectangle as last set, commits an open stroke, and
     * forwards the release to the renderer.
     */
    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        super.func_146286_b(mouseX, mouseY, state);
        if (isSelecting) {
            isSelecting = false;
        }
        if (isPainting) {
            undoManager.commitTransaction(getActiveWorld());
            isPainting = false;
        }
        if (mapRenderer != null) {
            mapRenderer.mouseReleased(mouseX, mouseY, state);
        }
    }

    /**
     * Shared clock for both paint paths: the 50-ms poll in func_73863_a and the 25-ms drag test
     * here each update it.
     */
    private long lastPaintTime = 0;
    /**
     * Position of the last drag-painted step, compared with the cursor to decide whether movement
     * alone earns a new step.
     */
    private int lastPaintedX = Integer.MIN_VALUE;
    private int lastPaintedZ = Integer.MIN_VALUE;

    /**
     * Drag with a button held: extends a Select rectangle, paints a stroke step, or pans the map;
     * afterwards any slider in dragging state follows the cursor x, for the left button only.
     */
    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
        if (isSelecting && mapRenderer != null && mapRenderer.isHoveringMap) {
            mapRenderer.setSelection(selStartX, selStartZ, mapRenderer.hoverWorldX, mapRenderer.hoverWorldZ);
            return;
        }
        if (isPainting && mapRenderer != null && mapRenderer.isHoveringMap) {
            long now = System.currentTimeMillis();
            int wx = mapRenderer.hoverWorldX;
            int wz = mapRenderer.hoverWorldZ;
            
            // Paint when 25ms have passed or the cursor moved at least 2 blocks
            if (now - lastPaintTime >= 25 || Math.abs(wx - lastPaintedX) >= 2 || Math.abs(wz - lastPaintedZ) >= 2) {
                // Example: last step at x 100, cursor now at x 102 within 10 ms, and the 2-block
                // move alone triggers a step. The position is stored only when a step happens, so
                // movement is measured from the last painted point.
                lastPaintTime = now;
                lastPaintedX = wx;
                lastPaintedZ = wz;
                applyPaintOperation(wx, wz, paintMouseButton);
            }
        } else if (mapRenderer != null) {
            // Without a stroke the drag goes to the renderer, and the camera is copied to the
            // statics at once, so they hold the current view before func_146281_b runs.
            mapRenderer.mouseClickMove(mouseX, mouseY);
            savedCamX = mapRenderer.camX;
            savedCamZ = mapRenderer.camZ;
        }

        if (clickedMouseButton == 0) {
            for (GuiButton btn : this.field_146292_n) {
                // Sliders mark themselves as dragging when pressed; here they keep tracking the
                // cursor until their release hook clears the flag.
                if (btn instanceof GuiVanillaSlider) {
                    GuiVanillaSlider gvs = (GuiVanillaSlider) btn;
                    if (gvs.dragging) {
                        gvs.updateSlider(mouseX);
                    }
                }
            }
        }
    }

    /**
     * Returns the server world for the dimension in field_71093_bK when func_71387_A() is true and
     * both func_71401_C() and the player exist; otherwise the client world field_71441_e, which
     * may be null. Painting, undo, saving and dialogs all target this world.
     */
    private World getActiveWorld() {
        if (field_146297_k.func_71387_A() && field_146297_k.func_71401_C() != null && field_146297_k.field_71439_g != null) {
            WorldServer serverWorld = field_146297_k.func_71401_C().func_71218_a(field_146297_k.field_71439_g.field_71093_bK);
            if (serverWorld != null) return serverWorld;
        }
        return field_146297_k.field_71441_e;
    }

    /**
     * Undoes the last transaction in the active world and receives packed chunk keys. If that
     * world is not the client world, each chunk's 16x256x16 block box is passed to
     * field_71438_f.func_147585_a so the client shows the change; the map then redraws only those
     * chunks.
     */
    private void performUndo() {
        World world = getActiveWorld();
        Set<Long> affected = undoManager.undo(world);
        if (field_146297_k.field_71441_e != null && world != field_146297_k.field_71441_e) {
            for (long key : affected) {
                // Low 32 bits hold chunk x and high 32 bits chunk z; the int casts restore
                // negative values. Example: key (3L << 32) | 5 is chunk (5, 3), block box x
                // 80..95, z 48..63.
                int cx = (int)(key & 0xFFFFFFFFL);
                int cz = (int)((key >> 32) & 0xFFFFFFFFL);
                field_146297_k.field_71438_f.func_147585_a(cx * 16, 0, cz * 16, (cx * 16) + 15, 255, (cz * 16) + 15);
            }
        }
        if (mapRenderer != null && !affected.isEmpty()) mapRenderer.invalidateChunks(affected);
    }

    /**
     * Mirror of performUndo using redo; both must decode keys the same way.
     */
    private void performRedo() {
        World world = getActiveWorld();
        Set<Long> affected = undoManager.redo(world);
        if (field_146297_k.field_71441_e != null && world != field_146297_k.field_71441_e) {
            for (long key : affected) {
                int cx = (int)(key & 0xFFFFFFFFL);
                int cz = (int)((key >> 32) & 0xFFFFFFFFL);
                field_146297_k.field_71438_f.func_147585_a(cx * 16, 0, cz * 16, (cx * 16) + 15, 255, (cz * 16) + 15);
            }
        }
        if (mapRenderer != null && !affected.isEmpty()) mapRenderer.invalidateChunks(affected);
    }

    // ---------------------------------------------------------------
    // TERRAIN MODIFIER LOGIC
    // ---------------------------------------------------------------

    private TerrainOperations.FilterOptions buildFilter() {
        // Snapshot of the dock options for one paint step. Selection bounds are copied only when
        // the renderer has a selection; otherwise those fields stay as a new FilterOptions has
        // them.
        TerrainOperations.FilterOptions f = new TerrainOperations.FilterOptions();
        f.insideSel = optInsideSel;
        f.outsideSel = optOutsideSel;
        if (mapRenderer != null && mapRenderer.hasSelection) {
            f.hasSelection = true;
            f.selMinX = mapRenderer.selMinX;
            f.selMinZ = mapRenderer.selMinZ;
            f.selMaxX = mapRenderer.selMaxX;
            f.selMaxZ = mapRenderer.selMaxZ;
        }
        f.atAbove = optAtAbove;
        f.aboveLevel = optAtAboveLevel;
        f.atBelow = optAtBelow;
        f.belowLevel = optAtBelowLevel;
        f.feather = optFeather;
        f.onlyOn = optOnlyOn;
        f.onlyOnBlock = optOnlyOnBlock;
        f.exceptOn = optExceptOn;
        f.exceptOnBlock = optExceptOnBlock;
        f.slopeAbove = optSlopeAbove;
        f.slopeBelow = optSlopeBelow;
        f.slopeDegrees = optSlopeDegrees;
        return f;
    }

    /**
     * One stroke step: run the tool, flush chunkModifier to the world, then take and clear its set
     * of modified chunks so the next step starts empty and only these chunks are redrawn.
     */
    private void applyPaintOperation(int wx, int wz, int mouseBtn) {
        World world = getActiveWorld();
        executeTool(world, wx, wz, mouseBtn);

        // Flush modifications to the world
        chunkModifier.flush(world);

        // Invalidate only the modified chunks on the map
        Set<Long> changed = chunkModifier.getModifiedChunksAndClear();
        if (mapRenderer != null && !changed.isEmpty()) {
            mapRenderer.invalidateChunks(changed);
        }
    }

    /**
     * Routes a layer stroke by name. Custom rows are found by case-insensitive name and sent to
     * applyCustomObjects or applyGroundCover; a matching built-in row, or a custom row lacking
     * schematics or a cover state, ends the search and falls to the fixed names. Caves, Caverns
     * and Chasms share applyCaves with variants 0, 1, 2; the tree names share applyTrees with 0 to
     * 3; any other name, such as Populate, changes nothing.
     */
    private void applyLayerTool(World world, String layerName, int wx, int wz, int radius, float intensity, int shape, CustomBrush customBrush, float rot, TerrainOperations.FilterOptions filter, boolean isErase) {
        // Find layer definition for custom schematics and ground covers
        for (LayerItem item : layers) {
            if (item.name.equalsIgnoreCase(layerName)) {
                if (item.type == 1 && item.schematicNames != null && !item.schematicNames.isEmpty()) {
                    TerrainOperations.applyCustomObjects(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, item.schematicNames, isErase);
                    return;
                } else if (item.type == 2 && item.coverState != null) {
                    TerrainOperations.applyGroundCover(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, item.coverState, item.coverThickness, isErase);
                    return;
                }
                // Only the first row with the name is considered, even if a later row has the same
                // name.
                break;
            }
        }

        // Fallback / Default layers list
        if ("Frost".equalsIgnoreCase(layerName)) {
            TerrainOperations.applyFrost(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, isErase);
        } else if ("Caves".equalsIgnoreCase(layerName)) {
            TerrainOperations.applyCaves(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, 0, isErase);
        } else if ("Caverns".equalsIgnoreCase(layerName)) {
            TerrainOperations.applyCaves(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, 1, isErase);
        } else if ("Chasms".equalsIgnoreCase(layerName)) {
            TerrainOperations.applyCaves(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, 2, isErase);
        } else if ("Resources".equalsIgnoreCase(layerName)) {
            TerrainOperations.applyResources(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, isErase);
        } else if ("Deciduous".equalsIgnoreCase(layerName)) {
            TerrainOperations.applyTrees(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, 0, isErase);
        } else if ("Pine".equalsIgnoreCase(layerName)) {
            TerrainOperations.applyTrees(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, 1, isErase);
        } else if ("Swamp".equalsIgnoreCase(layerName)) {
            TerrainOperations.applyTrees(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, 2, isErase);
        } else if ("Jungle".equalsIgnoreCase(layerName)) {
            TerrainOperations.applyTrees(world, chunkModifier, wx, wz, radius, intensity, shape, customBrush, rot, filter, 3, isErase);
        }
    }

    /**
     * Maps selectedTool to a TerrainOperations call with the current brush settings. The right
     * button means erase, and for Height, Mountain and Pyramid it turns raising into lowering.
     * Spray Paint and Pencil follow the left panel tab: biome on Biomes, layer on Layers, blocks
     * on Terrain. Select (15) reaches default and does nothing.
     */
    private void executeTool(World world, int wx, int wz, int mouseBtn) {
        // The radius is truncated: a slider value of 70.98 paints with radius 70.
        int radius = (int)toolRadius;
        int shape = selectedBrush;
        float intensity = toolIntensity;
        float rot = brushRotation;
        TerrainOperations.FilterOptions filter = buildFilter();

        // A list copy of the set in selection order, so operations get indexable states; the
        // fallback covers an empty set.
        List<IBlockState> currentTerrainStates = new ArrayList<>(selectedTerrainStates);
        if (currentTerrainStates.isEmpty()) {
            currentTerrainStates.add(Blocks.field_150349_c.func_176223_P());
        }

        boolean isErase = (mouseBtn == 1);

        switch (selectedTool) {
            case 0: // Spray Paint
                if (layerTab == 1) {
                    TerrainOperations.applyBiome(world, chunkModifier, wx, wz, radius, shape, selectedCustomBrush, rot, selectedBiomeId, isErase);
                } else if (layerTab == 2) {
                    applyLayerTool(world, selectedLayerName, wx, wz, radius, intensity, shape, selectedCustomBrush, rot, filter, isErase);
                } else {
                    TerrainOperations.applySprayPaint(world, chunkModifier, wx, wz, radius, intensity, shape, selectedCustomBrush, rot, currentTerrainStates, filter, isErase);
                }
                break;
            case 1: // Pencil
                if (layerTab == 1) {
                    TerrainOperations.applyBiome(world, chunkModifier, wx, wz, radius, shape, selectedCustomBrush, rot, selectedBiomeId, isErase);
                } else if (layerTab == 2) {
                    // Pencil on the Layers tab always uses intensity 10, matching its disabled
                    // intensity slider.
                    applyLayerTool(world, selectedLayerName, wx, wz, radius, 10.0f, shape, selectedCustomBrush, rot, filter, isErase);
                } else {
                    TerrainOperations.applyPencil(world, chunkModifier, wx, wz, radius, shape, selectedCustomBrush, rot, currentTerrainStates, filter, isErase);
                }
                break;
            case 2: // Surface Bucket Fill
                // Fill places only the first state in selection order; the right button passes
                // null.
                TerrainOperations.applySurfaceFill(world, chunkModifier, wx, wz, isErase ? null : currentTerrainStates.get(0));
                break;
            case 3: // Spawn Point
                // Spawn Point uses only the clicked position, with no brush or filter.
                TerrainOperations.applySetSpawn(world, wx, wz);
                break;
            case 4: // Height tool
                TerrainOperations.applyHeight(world, chunkModifier, wx, wz, radius, intensity, shape, selectedCustomBrush, rot, !isErase, filter);
                break;
            case 5: // Flatten level
                // Uses the height captured at the press, and flattenMode chooses whether it only
                // raises, only lowers, or both.
                TerrainOperations.applyFlatten(world, chunkModifier, wx, wz, radius, intensity, shape, selectedCustomBrush, rot, flattenTargetHeight, flattenMode, filter);
                break;
            case 6: // Smooth terrain
                TerrainOperations.applySmooth(world, chunkModifier, wx, wz, radius, intensity, shape, selectedCustomBrush, rot, filter);
                break;
            case 7: // Mountain (accelerated cone)
                // Mountain forces the cone shape and 1.5 times the intensity. The selected custom
                // brush is still passed.
                TerrainOperations.applyHeight(world, chunkModifier, wx, wz, radius, intensity * 1.5f, WorldPainterBrush.SHAPE_CONE, selectedCustomBrush, rot, !isErase, filter);
                break;
            case 8: // Water paint
                // Water and lava take no filter and no erase flag, so the right button paints the
                // same as the left.
                TerrainOperations.applyWaterLava(world, chunkModifier, wx, wz, radius, intensity, shape, selectedCustomBrush, rot, false);
                break;
            case 9: // Lava paint
                TerrainOperations.applyWaterLava(world, chunkModifier, wx, wz, radius, intensity, shape, selectedCustomBrush, rot, true);
                break;
            case 10: // Sponge cleanup
                TerrainOperations.applySponge(world, chunkModifier, wx, wz, radius, intensity, shape, selectedCustomBrush, rot);
                break;
            case 11: // Flood fill basin
                // Flood Basin uses only the clicked point and the erase flag; no brush shape,
                // radius or filter.
                TerrainOperations.applyFloodFill(world, chunkModifier, wx, wz, isErase);
                break;
            case 12: // Biome paint
                // The biome painter ignores intensity and the option filter.
                TerrainOperations.applyBiome(world, chunkModifier, wx, wz, radius, shape, selectedCustomBrush, rot, selectedBiomeId, isErase);
                break;
            case 13: // Pyramid (square shape)
                // Pyramid forces the square shape regardless of the selected brush.
                TerrainOperations.applyHeight(world, chunkModifier, wx, wz, radius, intensity, WorldPainterBrush.SHAPE_SQUARE, selectedCustomBrush, rot, !isErase, filter);
                break;
            case 14: // Erode
                TerrainOperations.applyErode(world, chunkModifier, wx, wz, radius, intensity, shape, selectedCustomBrush, rot, filter);
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------
    // MINI WIDGET BUTTON WRAPPERS
    // ---------------------------------------------------------------

    public static class ToolGridButton extends GuiButton {
        /**
         * Square tool slot. The screen overrides isActive and onClick in anonymous subclasses;
         * onClick runs inside func_146116_c only when the base check accepts the press.
         */
        public ToolGridButton(int buttonId, int x, int y, int size, String iconText) {
            super(buttonId, x, y, size, size, iconText);
        }

        public boolean isActive() { return false; }
        public void onClick() {}

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                onClick();
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            // Hover is recomputed on each draw from the cursor and the button's bounds.
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            WorldPainterTheme.drawToolButton(this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146126_j, this.isActive(), this.field_146123_n);
        }
    }

    public static class BrushSlotButton extends GuiButton {
        private final int brushIdx;
        /**
         * Built-in brush slot whose icon is chosen by comparing brushIdx with the
         * WorldPainterBrush shape constants; an index matching none of them draws the ring icon.
         */
        public BrushSlotButton(int buttonId, int x, int y, int size, int brushIdx) {
            super(buttonId, x, y, size, size, "");
            this.brushIdx = brushIdx;
        }

        public boolean isActive() { return false; }
        public void onClick() {}

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                onClick();
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;

            // Draw vanilla slot background
            WorldPainterTheme.drawVanillaSlot(this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g);

            // Draw a mini-icon representing each brush type inside the slot
            int cx = this.field_146128_h + this.field_146120_f / 2;
            int cy = this.field_146129_i + this.field_146121_g / 2;
            // White when active, lighter grey when hovered, plain grey otherwise.
            int col = this.isActive() ? 0xFFFFFFFF : (this.field_146123_n ? 0xFFE0E0E0 : 0xFFCCCCCC);

            // Each icon is built from a few filled rectangles around the slot center; two
            // overlapping rectangles stand in for a circle.
            if (brushIdx == WorldPainterBrush.SHAPE_SMOOTH_CIRCLE) {
                // Circle
                Gui.func_73734_a(cx - 4, cy - 3, cx + 4, cy + 3, col);
                Gui.func_73734_a(cx - 3, cy - 4, cx + 3, cy + 4, col);
            } else if (brushIdx == WorldPainterBrush.SHAPE_DOME) {
                // Dome
                Gui.func_73734_a(cx - 4, cy - 2, cx + 4, cy + 4, col);
                Gui.func_73734_a(cx - 2, cy - 4, cx + 2, cy + 4, col);
            } else if (brushIdx == WorldPainterBrush.SHAPE_CONE) {
                // Cone
                Gui.func_73734_a(cx - 1, cy - 4, cx + 1, cy - 2, col);
                Gui.func_73734_a(cx - 3, cy - 2, cx + 3, cy + 1, col);
                Gui.func_73734_a(cx - 5, cy + 1, cx + 5, cy + 4, col);
            } else if (brushIdx == WorldPainterBrush.SHAPE_PLATEAU) {
                // Plateau
                Gui.func_73734_a(cx - 4, cy - 4, cx + 4, cy - 1, col);
                Gui.func_73734_a(cx - 5, cy - 1, cx + 5, cy + 4, col);
            } else if (brushIdx == WorldPainterBrush.SHAPE_SPIKE) {
                // Mountain
                Gui.func_73734_a(cx - 1, cy - 5, cx + 1, cy - 3, col);
                Gui.func_73734_a(cx - 3, cy - 3, cx + 3, cy + 1, col);
                Gui.func_73734_a(cx - 5, cy + 1, cx + 5, cy + 4, col);
            } else if (brushIdx == WorldPainterBrush.SHAPE_NOISE) {
                // Noise Pattern
                Gui.func_73734_a(cx - 4, cy - 4, cx - 2, cy - 2, col);
                Gui.func_73734_a(cx + 2, cy - 3, cx + 4, cy - 1, col);
                Gui.func_73734_a(cx - 1, cy - 1, cx + 1, cy + 1, col);
                Gui.func_73734_a(cx - 4, cy + 2, cx - 2, cy + 4, col);
                Gui.func_73734_a(cx + 1, cy + 2, cx + 3, cy + 4, col);
            } else if (brushIdx == WorldPainterBrush.SHAPE_SQUARE) {
                // Square
                Gui.func_73734_a(cx - 4, cy - 4, cx + 4, cy + 4, col);
            } else {
                // Ring
                Gui.func_73734_a(cx - 4, cy - 4, cx + 4, cy + 4, col);
                // The inner square is painted in the slot background colour to hollow out the
                // ring.
                Gui.func_73734_a(cx - 2, cy - 2, cx + 2, cy + 2, WorldPainterTheme.VANILLA_SLOT_BG);
            }

            // Draw highlight borders if active
            if (this.isActive()) {
                // Four 1-px rectangles trace the top, bottom, left and right edges of the slot.
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + 1, 0xFFFFFFFF);
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i + this.field_146121_g - 1, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xFFFFFFFF);
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + 1, this.field_146129_i + this.field_146121_g, 0xFFFFFFFF);
                Gui.func_73734_a(this.field_146128_h + this.field_146120_f - 1, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xFFFFFFFF);
            }
        }
    }

    public static class CustomBrushSlotButton extends GuiButton {
        public final CustomBrush brush;
        private final Runnable onSelect;
        private final BooleanSupplier isActive;

        /**
         * Callbacks come from the screen: onSelect stores the brush and isActive compares by
         * reference; either may be null, which turns off selection or the border.
         */
        public CustomBrushSlotButton(int id, int x, int y, int size, CustomBrush brush, Runnable onSelect, BooleanSupplier isActive) {
            super(id, x, y, size, size, "");
            this.brush = brush;
            this.onSelect = onSelect;
            this.isActive = isActive;
        }

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                if (onSelect != null) onSelect.run();
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            WorldPainterTheme.drawVanillaSlot(this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g);

            if (brush != null) {
                int texId = brush.getTextureId();
                // A texture id of -1 leaves the slot empty apart from its background and border.
                if (texId != -1) {
                    GlStateManager.func_179098_w();
                    GlStateManager.func_179144_i(texId);
                    // Colour is reset to opaque white so the texture draws unaltered; the image
                    // fills the slot minus 2 px per side, 14x14 in an 18-px slot.
                    GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
                    // Draw the whole brush texture slightly inset
                    Gui.func_152125_a(this.field_146128_h + 2, this.field_146129_i + 2, 0.0f, 0.0f, 1, 1, this.field_146120_f - 4, this.field_146121_g - 4, 1.0f, 1.0f);
                }
            }

            // Active selection highlight border
            if (isActive != null && isActive.getAsBoolean()) {
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + 1, 0xFFFFFFFF);
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i + this.field_146121_g - 1, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xFFFFFFFF);
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + 1, this.field_146129_i + this.field_146121_g, 0xFFFFFFFF);
                Gui.func_73734_a(this.field_146128_h + this.field_146120_f - 1, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xFFFFFFFF);
            }
        }
    }

    /** Action button that triggers a callback on click */
    public static class SimpleActionButton extends GuiButton {
        public SimpleActionButton(int buttonId, int x, int y, int widthIn, int heightIn, String buttonText) {
            super(buttonId, x, y, widthIn, heightIn, buttonText);
        }

        /**
         * Overridden by anonymous subclasses; it runs during the press check, before func_146116_c
         * reports true.
         */
        public void onClick() {}

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                onClick();
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            WorldPainterTheme.drawVanillaButton(this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g, this.field_146126_j, this.field_146123_n, this.field_146124_l);
        }
    }

    /** Layer/biome checkbox button */
    public static class LayerCheckboxButton extends GuiButton {
        private final LayerItem item;
        private final Runnable onSelect;
        private final Runnable onDelete;

        /**
         * item supplies both the label and the state; onDelete may be null, which turns the delete
         * zone into a normal toggle.
         */
        public LayerCheckboxButton(int buttonId, int x, int y, int widthIn, int heightIn, LayerItem item, Runnable onSelect, Runnable onDelete) {
            super(buttonId, x, y, widthIn, heightIn, item.name);
            this.item = item;
            this.onSelect = onSelect;
            this.onDelete = onDelete;
        }

        public LayerCheckboxButton(int buttonId, int x, int y, int widthIn, int heightIn, LayerItem item, Runnable onSelect) {
            this(buttonId, x, y, widthIn, heightIn, item, onSelect, null);
        }

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                // Check if clicked on the delete "x" icon for custom layers
                if (onDelete != null && item.type != 0) {
                    // A press in the last 12 px of a custom row deletes it instead of toggling.
                    if (mouseX >= this.field_146128_h + this.field_146120_f - 12) {
                        onDelete.run();
                        return true;
                    }
                }
                // Toggle checkbox status
                item.enabled = !item.enabled;
                if (onSelect != null) onSelect.run();
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            WorldPainterTheme.drawVanillaCheckbox(this.field_146128_h, this.field_146129_i, item.enabled, item.name, this.field_146123_n);

            // Draw delete indicator for custom layers
            if (item.type != 0) {
                boolean hoverDel = mouseX >= this.field_146128_h + this.field_146120_f - 10 && mouseX <= this.field_146128_h + this.field_146120_f && mouseY >= this.field_146129_i && mouseY <= this.field_146129_i + this.field_146121_g;
                mc.field_71466_p.func_78276_b("x", this.field_146128_h + this.field_146120_f - 8, this.field_146129_i + 1, hoverDel ? 0xFFFF4444 : 0xFF888888);
            }
        }
    }

    /**
     * Checkbox bound to a field through getter and setter lambdas, so it reads live state on every
     * draw and holds none itself; a press writes the negation of the current value.
     */
    public static class FilterCheckboxButton extends GuiButton {
        public interface BooleanGetter { boolean get(); }
        public interface BooleanSetter { void set(boolean value); }

        private final BooleanGetter getter;
        private final BooleanSetter setter;

        public FilterCheckboxButton(int buttonId, int x, int y, String label, BooleanGetter getter, BooleanSetter setter) {
            // Default width 108 is the right dock content width, 124 minus 16; height is fixed at
            // 10.
            this(buttonId, x, y, 108, label, getter, setter);
        }

        /** A narrower box, for a checkbox that shares its row with another control. */
        public FilterCheckboxButton(int buttonId, int x, int y, int width, String label, BooleanGetter getter, BooleanSetter setter) {
            super(buttonId, x, y, width, 10, label);
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                setter.set(!getter.get());
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            WorldPainterTheme.drawVanillaCheckbox(this.field_146128_h, this.field_146129_i, getter.get(), this.field_146126_j, this.field_146123_n);
        }
    }

    /** Custom slider with internal dragging state */
    public static class GuiVanillaSlider extends GuiButton {
        /**
         * value is public so the screen can set it from wheel gestures; min and max must differ
         * because draw divides by max - min.
         */
        public float min;
        public float max;
        public float value;
        public boolean dragging = false;

        public GuiVanillaSlider(int buttonId, int x, int y, int widthIn, int heightIn, float min, float max, float initial) {
            super(buttonId, x, y, widthIn, heightIn, "");
            this.min = min;
            this.max = max;
            this.value = initial;
        }

        /**
         * Hook for subclasses; it receives every value set by a press or drag, never values set
         * directly.
         */
        public void onUpdate(float val) {}

        public String getDisplayText() {
            return String.format("%.1f", this.value);
        }

        /**
         * Maps the cursor to a value with 5-px insets at each end, clamped to 0..1. Example: a
         * 108-wide size slider at x 500 with the cursor at 559 gives (559 - 505) / 98 ≈ 0.551, so
         * value 1 + 0.551 × 127 ≈ 70.98, shown as "Size: 71".
         */
        public void updateSlider(int mouseX) {
            float progress = (float)(mouseX - (this.field_146128_h + 5)) / (this.field_146120_f - 10);
            progress = WorldPainterTheme.clamp01(progress);
            this.value = min + progress * (max - min);
            onUpdate(this.value);
        }

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                // A press starts dragging and jumps the value to the click point at once.
                dragging = true;
                updateSlider(mouseX);
                return true;
            }
            return false;
        }

        @Override
        public void func_146118_a(int mouseX, int mouseY) {
            // Clearing dragging stops the drag handler in the screen from moving this slider.
            dragging = false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;

            // Inverse of updateSlider: a value of 64.5 on 1..128 draws the knob at progress 0.5.
            float progress = (value - min) / (max - min);
            WorldPainterTheme.drawVanillaSlider(this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g, progress, getDisplayText(), this.field_146123_n || dragging);
        }
    }

    // ---------------------------------------------------------------
    // MODAL SUBSYSTEMS IMPLEMENTATIONS
    // ---------------------------------------------------------------

    public class ModalBlockPicker implements IModalDialog {
        public final String title;
        public final Consumer<Block> onSelect;
        public GuiTextField searchField;
        /**
         * Current matches in getAllEntries order; pages are 70-entry slices of it.
         */
        public final List<GuiBlockPicker.PickerEntry> filtered = new ArrayList<>();
        public int dialogX, dialogY, dialogW, dialogH;
        public int page = 0;
        /**
         * Ten columns of 18-px slots at a 21-px pitch span 12 + 9 × 21 + 18 = 219 px of the 234-px
         * dialog width.
         */
        public static final int COLS = 10;
        public static final int ROWS = 7;
        public static final int PAGE_SIZE = COLS * ROWS;

        /**
         * The filter is built before init, so the grid has entries even before the search box
         * exists.
         */
        public ModalBlockPicker(String title, Consumer<Block> onSelect) {
            this.title = title;
            this.onSelect = onSelect;
            initFilter("");
        }

        @Override
        public void init(int screenW, int screenH) {
            // Centers a 234x223 dialog. The search box exists only after this call, which is why
            // the handlers check it for null.
            dialogW = 234;
            dialogH = 223;
            dialogX = (screenW - dialogW) / 2;
            dialogY = (screenH - dialogH) / 2;

            // Search box
            searchField = new GuiTextField(999, field_146289_q, dialogX + 54, dialogY + 22, dialogW - 64, 14);
            searchField.func_146203_f(32);
            searchField.func_146195_b(true);
        }

        /**
         * Keeps entries whose lowercased name, or the lowercased text of the key
         * Block.field_149771_c gives for the block, contains the trimmed lowercased query; an
         * empty or null query keeps everything. Resets to page 0 since the old page may no longer
         * exist.
         */
        public void initFilter(String q) {
            filtered.clear();
            String query = q == null ? "" : q.trim().toLowerCase();
            for (GuiBlockPicker.PickerEntry e : GuiBlockPicker.getAllEntries()) {
                if (query.isEmpty() ||
                    e.name.toLowerCase().contains(query) ||
                    String.valueOf(Block.field_149771_c.func_177774_c(e.block)).toLowerCase().contains(query)) {
                    filtered.add(e);
                }
            }
            page = 0;
        }

        @Override
        public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
            // The search box sees every click first so it can react to presses on itself.
            if (searchField != null) searchField.func_146192_a(mouseX, mouseY, mouseButton);

            // Hit tests run in order: page buttons, Cancel, grid slots, then inside or outside the
            // dialog.
            int totalPages = Math.max(1, (int) Math.ceil(filtered.size() / (double) PAGE_SIZE));

            // Paging buttons
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 30 && mouseY >= dialogY + dialogH - 24 && mouseY <= dialogY + dialogH - 10) {
                if (page > 0) page--;
                return true;
            }
            if (mouseX >= dialogX + 60 && mouseX <= dialogX + 80 && mouseY >= dialogY + dialogH - 24 && mouseY <= dialogY + dialogH - 10) {
                if (page < totalPages - 1) page++;
                return true;
            }
            // Cancel
            if (mouseX >= dialogX + dialogW - 60 && mouseX <= dialogX + dialogW - 10 && mouseY >= dialogY + dialogH - 24 && mouseY <= dialogY + dialogH - 10) {
                closeModal();
                return true;
            }

            // Grid clicks
            int startIdx = page * PAGE_SIZE;
            int count = Math.min(PAGE_SIZE, filtered.size() - startIdx);
            int gridStartX = dialogX + 12;
            int gridStartY = dialogY + 42;

            // Slot i maps to filtered index page × 70 + i: on page 1, column 3 of row 2 is 70 + 23
            // = 93.
            for (int i = 0; i < count; i++) {
                int col = i % COLS;
                int row = i / COLS;
                int bx = gridStartX + col * 21;
                int by = gridStartY + row * 21;
                if (mouseX >= bx && mouseX < bx + 18 && mouseY >= by && mouseY < by + 18) {
                    Block b = filtered.get(startIdx + i).block;
                    // The callback runs before the dialog closes, so it can rebuild the screen
                    // while this dialog is still active.
                    if (onSelect != null) onSelect.accept(b);
                    closeModal();
                    return true;
                }
            }

            // Clicks inside the dialog are consumed; clicks outside close it and are also
            // consumed, so they never reach the screen underneath.
            if (mouseX >= dialogX && mouseX <= dialogX + dialogW && mouseY >= dialogY && mouseY <= dialogY + dialogH) return true;
            closeModal();
            return true;
        }

        @Override
        public boolean keyTyped(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_ESCAPE) {
                closeModal();
                return true;
            }
            // Keys the search box accepts refilter and return to page 0. Every key is reported as
            // consumed, so screen shortcuts such as Ctrl+Z or M do nothing while this picker is
            // open.
            if (searchField != null && searchField.func_146201_a(typedChar, keyCode)) {
                initFilter(searchField.func_146179_b());
                return true;
            }
            return true;
        }

        @Override
        public void handleMouseWheel(int dWheel) {
            // Wheel down moves to the next page and up to the previous, stopping at either end.
            int totalPages = Math.max(1, (int) Math.ceil(filtered.size() / (double) PAGE_SIZE));
            if (dWheel < 0 && page < totalPages - 1) page++;
            else if (dWheel > 0 && page > 0) page--;
        }

        @Override
        public void draw(int mouseX, int mouseY) {
            ScaledResolution sr = new ScaledResolution(field_146297_k);
            // Dims the whole screen behind the dialog.
            Gui.func_73734_a(0, 0, sr.func_78326_a(), sr.func_78328_b(), 0x88000000); // dim background

            WorldPainterTheme.drawVanillaContainer(dialogX, dialogY, dialogW, dialogH);
            field_146289_q.func_78276_b(title, dialogX + 8, dialogY + 6, WorldPainterTheme.TEXT_TITLE);
            WorldPainterTheme.drawSeparator(dialogX + 6, dialogY + 16, dialogW - 12);

            field_146289_q.func_78276_b("Search:", dialogX + 12, dialogY + 25, WorldPainterTheme.TEXT_SECONDARY);
            if (searchField != null) searchField.func_146194_f();

            // paging controls bottom
            boolean hPrev = mouseX >= dialogX + 10 && mouseX <= dialogX + 30 && mouseY >= dialogY + dialogH - 24 && mouseY <= dialogY + dialogH - 10;
            boolean hNext = mouseX >= dialogX + 60 && mouseX <= dialogX + 80 && mouseY >= dialogY + dialogH - 24 && mouseY <= dialogY + dialogH - 10;
            boolean hCancel = mouseX >= dialogX + dialogW - 60 && mouseX <= dialogX + dialogW - 10 && mouseY >= dialogY + dialogH - 24 && mouseY <= dialogY + dialogH - 10;

            int totalPages = Math.max(1, (int) Math.ceil(filtered.size() / (double) PAGE_SIZE));
            WorldPainterTheme.drawVanillaButton(dialogX + 10, dialogY + dialogH - 24, 20, 14, "<", hPrev, page > 0);
            WorldPainterTheme.drawVanillaButton(dialogX + 60, dialogY + dialogH - 24, 20, 14, ">", hNext, page < totalPages - 1);
            WorldPainterTheme.drawVanillaButton(dialogX + dialogW - 60, dialogY + dialogH - 24, 50, 14, "Cancel", hCancel, true);

            // Page text with the match count, e.g. "1 / 3 (150)".
            String pageStr = (page+1) + " / " + totalPages + " (" + filtered.size() + ")";
            field_146289_q.func_78276_b(pageStr, dialogX + 84, dialogY + dialogH - 21, WorldPainterTheme.TEXT_PRIMARY);

            // Grid
            int startIdx = page * PAGE_SIZE;
            int count = Math.min(PAGE_SIZE, filtered.size() - startIdx);
            int gridStartX = dialogX + 12;
            int gridStartY = dialogY + 42;

            GuiBlockPicker.PickerEntry hoveredEntry = null;
            for (int i = 0; i < count; i++) {
                int col = i % COLS;
                int row = i / COLS;
                int bx = gridStartX + col * 21;
                int by = gridStartY + row * 21;

                GuiBlockPicker.PickerEntry entry = filtered.get(startIdx + i);
                WorldPainterTheme.drawVanillaSlot(bx, by, 18, 18);
                if (entry.stack != null && !entry.stack.func_190926_b()) {
                    // Each item icon is drawn between a matrix push and pop with item lighting
                    // switched on and off around it, so GL state does not leak into the next slot.
                    GlStateManager.func_179094_E();
                    RenderHelper.func_74520_c();
                    field_146297_k.func_175599_af().func_180450_b(entry.stack, bx + 1, by + 1);
                    RenderHelper.func_74518_a();
                    GlStateManager.func_179121_F();
                }
                if (mouseX >= bx && mouseX < bx + 18 && mouseY >= by && mouseY < by + 18) {
                    Gui.func_73734_a(bx, by, bx + 18, by + 18, 0x40FFFFFF);
                    hoveredEntry = entry;
                }
            }

            if (hoveredEntry != null) {
                func_146283_a(Collections.singletonList(hoveredEntry.name), mouseX, mouseY);
            }
        }
    }

    public class ModalSchematicPicker implements IModalDialog {
        private final Consumer<List<String>> onSelect;
        private final List<String> schematics = new ArrayList<>();
        /**
         * Click order is kept, so the first name handed on is the first one clicked; the selection
         * survives paging and refresh.
         */
        private final Set<String> selectedSchems = new LinkedHashSet<>();
        private int dialogX, dialogY, dialogW, dialogH;
        private int page = 0;
        private static final int PAGE_SIZE = 8;

        public ModalSchematicPicker(Consumer<List<String>> onSelect) {
            this.onSelect = onSelect;
            refresh();
        }

        /**
         * Reloads names from CustomSchematicManager and returns to page 0; selectedSchems is not
         * cleared, so earlier picks remain chosen.
         */
        public void refresh() {
            schematics.clear();
            schematics.addAll(CustomSchematicManager.getInstance().getAvailableSchematicNames());
            page = 0;
        }

        @Override
        public void init(int screenW, int screenH) {
            dialogW = 240;
            dialogH = 200;
            dialogX = (screenW - dialogW) / 2;
            dialogY = (screenH - dialogH) / 2;
        }

        @Override
        public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
            // Bottom row buttons are tested before the page arrows and the list.
            int totalPages = Math.max(1, (int) Math.ceil(schematics.size() / (double) PAGE_SIZE));

            // bottom buttons
            int by = dialogY + dialogH - 22;
            // Cancel button
            if (mouseX >= dialogX + dialogW - 32 && mouseX <= dialogX + dialogW - 8 && mouseY >= by && mouseY <= by + 14) {
                closeModal();
                return true;
            }
            // Add selected button
            if (!selectedSchems.isEmpty() && mouseX >= dialogX + 8 && mouseX <= dialogX + 105 && mouseY >= by && mouseY <= by + 14) {
                if (onSelect != null) onSelect.accept(new ArrayList<>(selectedSchems));
                closeModal();
                return true;
            }
            // Open folder
            if (mouseX >= dialogX + 110 && mouseX <= dialogX + 155 && mouseY >= by && mouseY <= by + 14) {
                // Opens the schematic folder with the desktop handler; any failure is ignored and
                // the click still counts as consumed.
                try {
                    Desktop.getDesktop().open(CustomSchematicManager.getInstance().getSchematicsDir());
                } catch (Exception ignored) {}
                return true;
            }
            // Refresh button
            if (mouseX >= dialogX + 160 && mouseX <= dialogX + 200 && mouseY >= by && mouseY <= by + 14) {
                refresh();
                return true;
            }

            // Paging controls
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 26 && mouseY >= dialogY + 24 && mouseY <= dialogY + 36) {
                if (page > 0) page--;
                return true;
            }
            if (mouseX >= dialogX + 80 && mouseX <= dialogX + 96 && mouseY >= dialogY + 24 && mouseY <= dialogY + 36) {
                if (page < totalPages - 1) page++;
                return true;
            }

            // List hits
            int startIdx = page * PAGE_SIZE;
            int count = Math.min(PAGE_SIZE, schematics.size() - startIdx);
            int itemY = dialogY + 40;
            for (int i = 0; i < count; i++) {
                int iy = itemY + i * 13;
                if (mouseX >= dialogX + 8 && mouseX <= dialogX + dialogW - 8 && mouseY >= iy && mouseY < iy + 12) {
                    String chosen = schematics.get(startIdx + i);
                    // Clicking a row toggles it in the selection.
                    if (selectedSchems.contains(chosen)) {
                        selectedSchems.remove(chosen);
                    } else {
                        selectedSchems.add(chosen);
                    }
                    return true;
                }
            }

            // Clicks outside the dialog return false, so they reach the screen's buttons and
            // canvas while the dialog stays open.
            return (mouseX >= dialogX && mouseX <= dialogX + dialogW && mouseY >= dialogY && mouseY <= dialogY + dialogH);
        }

        @Override
        public boolean keyTyped(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_ESCAPE) {
                closeModal();
                return true;
            }
            // Enter accepts the selection the same way as the Add button.
            if ((keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) && !selectedSchems.isEmpty() && onSelect != null) {
                onSelect.accept(new ArrayList<>(selectedSchems));
                closeModal();
                return true;
            }
            // Other keys return false, so the screen's shortcuts still work while this dialog is
            // open.
            return false;
        }

        @Override
        public void handleMouseWheel(int dWheel) {
            int totalPages = Math.max(1, (int) Math.ceil(schematics.size() / (double) PAGE_SIZE));
            if (dWheel < 0 && page < totalPages - 1) page++;
            else if (dWheel > 0 && page > 0) page--;
        }

        @Override
        public void draw(int mouseX, int mouseY) {
            ScaledResolution sr = new ScaledResolution(field_146297_k);
            Gui.func_73734_a(0, 0, sr.func_78326_a(), sr.func_78328_b(), 0x88000000);

            WorldPainterTheme.drawVanillaContainer(dialogX, dialogY, dialogW, dialogH);
            field_146289_q.func_78276_b("Select .schematic Objects", dialogX + 8, dialogY + 6, WorldPainterTheme.TEXT_TITLE);
            WorldPainterTheme.drawSeparator(dialogX + 6, dialogY + 16, dialogW - 12);

            int totalPages = Math.max(1, (int) Math.ceil(schematics.size() / (double) PAGE_SIZE));
            // paging arrows
            field_146289_q.func_78276_b("<", dialogX + 14, dialogY + 25, page > 0 ? WorldPainterTheme.TEXT_WHITE : WorldPainterTheme.TEXT_DISABLED);
            String pStr = (page+1) + "/" + totalPages;
            field_146289_q.func_78276_b(pStr, dialogX + 48 - field_146289_q.func_78256_a(pStr) / 2, dialogY + 25, WorldPainterTheme.TEXT_PRIMARY);
            field_146289_q.func_78276_b(">", dialogX + 82, dialogY + 25, page < totalPages - 1 ? WorldPainterTheme.TEXT_WHITE : WorldPainterTheme.TEXT_DISABLED);

            String selStr = "Selected: " + selectedSchems.size();
            field_146289_q.func_78276_b(selStr, dialogX + dialogW - field_146289_q.func_78256_a(selStr) - 10, dialogY + 25, 0xFF55FF55);

            int startIdx = page * PAGE_SIZE;
            int count = Math.min(PAGE_SIZE, schematics.size() - startIdx);
            int itemY = dialogY + 40;

            if (schematics.isEmpty()) {
                field_146289_q.func_78276_b("No schematics found in folder.", dialogX + 14, itemY + 20, 0xFFAAAAAA);
                field_146289_q.func_78276_b("Drop .schematic into folder!", dialogX + 14, itemY + 34, 0xFFAAAAAA);
            } else {
                for (int i = 0; i < count; i++) {
                    int iy = itemY + i * 13;
                    String name = schematics.get(startIdx + i);
                    boolean isSel = selectedSchems.contains(name);
                    boolean hover = mouseX >= dialogX + 8 && mouseX <= dialogX + dialogW - 8 && mouseY >= iy && mouseY < iy + 12;
                    if (isSel) {
                        Gui.func_73734_a(dialogX + 8, iy - 1, dialogX + dialogW - 8, iy + 12, 0x552255AA);
                    } else if (hover) {
                        Gui.func_73734_a(dialogX + 8, iy - 1, dialogX + dialogW - 8, iy + 12, 0x334488FF);
                    }
                    String checkmark = isSel ? "[x] " : "[ ] ";
                    // Names are trimmed to the dialog width minus 44 px so the "[x] " prefix and
                    // margins fit.
                    field_146289_q.func_78276_b(checkmark + field_146289_q.func_78269_a(name, dialogW - 44), dialogX + 10, iy + 2, isSel ? WorldPainterTheme.TEXT_WHITE : (hover ? 0xFFEEEEEE : WorldPainterTheme.TEXT_PRIMARY));
                }
            }

            int by = dialogY + dialogH - 22;
            // Add button
            boolean canAdd = !selectedSchems.isEmpty();
            boolean hAdd = canAdd && mouseX >= dialogX + 8 && mouseX <= dialogX + 105 && mouseY >= by && mouseY <= by + 14;
            String addText = canAdd ? "Add (" + selectedSchems.size() + ")" : "Select Items";
            WorldPainterTheme.drawVanillaButton(dialogX + 8, by, 97, 14, addText, hAdd, canAdd);

            // Folder button
            boolean hFolder = mouseX >= dialogX + 110 && mouseX <= dialogX + 155 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + 110, by, 45, 14, "Folder", hFolder, true);

            // Refresh button
            boolean hRefresh = mouseX >= dialogX + 160 && mouseX <= dialogX + 200 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + 160, by, 40, 14, "Refr", hRefresh, true);

            // Cancel button
            boolean hCancel = mouseX >= dialogX + dialogW - 32 && mouseX <= dialogX + dialogW - 8 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + dialogW - 32, by, 24, 14, "X", hCancel, true);
        }
    }

    public class ModalImportHeightmap implements IModalDialog {
        private final List<String> files = new ArrayList<>();
        /**
         * -1 when the folder has no heightmaps, which keeps Import disabled.
         */
        private int selectedIdx = 0;
        private int dialogX, dialogY, dialogW, dialogH;
        /**
         * Kept at least 5 apart and within 1..255 by the +/- buttons.
         */
        private int minY = 40;
        private int maxY = 140;
        private int scale = 1;
        private boolean enableWater = true;
        /**
         * Passed to the import only while enableWater is on; otherwise -1 is passed.
         */
        private int waterLevel = 62;
        private int page = 0;
        private static final int PAGE_SIZE = 5;

        public ModalImportHeightmap() {
            refresh();
        }

        public void refresh() {
            files.clear();
            files.addAll(HeightmapManager.getInstance().getAvailableHeightmaps());
            page = 0;
            // Selects the first file when any exist, so Import is ready right after a refresh.
            selectedIdx = files.isEmpty() ? -1 : 0;
        }

        @Override
        public void init(int screenW, int screenH) {
            dialogW = 260;
            dialogH = 210;
            dialogX = (screenW - dialogW) / 2;
            dialogY = (screenH - dialogH) / 2;
        }

        @Override
        public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
            int totalPages = Math.max(1, (int) Math.ceil(files.size() / (double) PAGE_SIZE));
            int by = dialogY + dialogH - 22;

            // Cancel button
            if (mouseX >= dialogX + dialogW - 55 && mouseX <= dialogX + dialogW - 10 && mouseY >= by && mouseY <= by + 14) {
                closeModal();
                return true;
            }
            // Import button
            if (selectedIdx >= 0 && selectedIdx < files.size() && mouseX >= dialogX + 10 && mouseX <= dialogX + 90 && mouseY >= by && mouseY <= by + 14) {
                String file = files.get(selectedIdx);
                int cx = mapRenderer != null ? (int) mapRenderer.camX : 0;
                int cz = mapRenderer != null ? (int) mapRenderer.camZ : 0;
                undoManager.beginTransaction();
                boolean ok = HeightmapManager.getInstance().importHeightmap(file, getActiveWorld(), chunkModifier, cx, cz, minY, maxY, scale, Blocks.field_150348_b.func_176223_P(), Blocks.field_150349_c.func_176223_P(), enableWater ? waterLevel : -1);
                chunkModifier.flush(getActiveWorld());
                undoManager.commitTransaction(getActiveWorld());
                if (mapRenderer != null) mapRenderer.invalidateChunks(chunkModifier.getModifiedChunksAndClear());
                statusMessage = ok ? "Heightmap imported successfully!" : "Failed to import heightmap.";
                statusMessageTime = System.currentTimeMillis();
                closeModal();
                return true;
            }
            // Folder button
            if (mouseX >= dialogX + 95 && mouseX <= dialogX + 155 && mouseY >= by && mouseY <= by + 14) {
                try {
                    Desktop.getDesktop().open(HeightmapManager.getInstance().getHeightmapsDir());
                } catch (Exception ignored) {}
                return true;
            }
            // Refresh button
            if (mouseX >= dialogX + 160 && mouseX <= dialogX + 200 && mouseY >= by && mouseY <= by + 14) {
                refresh();
                return true;
            }

            // File list hits
            int startIdx = page * PAGE_SIZE;
            int count = Math.min(PAGE_SIZE, files.size() - startIdx);
            int listY = dialogY + 28;
            for (int i = 0; i < count; i++) {
                int iy = listY + i * 13;
                if (mouseX >= dialogX + 10 && mouseX <= dialogX + dialogW - 10 && mouseY >= iy && mouseY < iy + 12) {
                    // Rows select by absolute index, so the selection survives paging.
                    selectedIdx = startIdx + i;
                    return true;
                }
            }

            // File list pager
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 26 && mouseY >= dialogY + 98 && mouseY <= dialogY + 110) {
                if (page > 0) page--;
                return true;
            }
            if (mouseX >= dialogX + 80 && mouseX <= dialogX + 96 && mouseY >= dialogY + 98 && mouseY <= dialogY + 110) {
                if (page < totalPages - 1) page++;
                return true;
            }

            // Min Y adjusters
            int optY = dialogY + 116;
            if (mouseX >= dialogX + 48 && mouseX <= dialogX + 60 && mouseY >= optY && mouseY <= optY + 12) {
                // Lowering minY stops at 1; raising it stops 5 below maxY. Example: minY 40 with
                // maxY 45, '+' gives min(40, 45) = 40 and nothing changes; maxY '-' gives max(45,
                // 40) = 45.
                minY = Math.max(1, minY - 5);
                return true;
            }
            if (mouseX >= dialogX + 90 && mouseX <= dialogX + 102 && mouseY >= optY && mouseY <= optY + 12) {
                minY = Math.min(maxY - 5, minY + 5);
                return true;
            }

            // Max Y adjusters
            if (mouseX >= dialogX + 180 && mouseX <= dialogX + 192 && mouseY >= optY && mouseY <= optY + 12) {
                // maxY moves between minY + 5 and 255 in steps of 5.
                maxY = Math.max(minY + 5, maxY - 5);
                return true;
            }
            if (mouseX >= dialogX + 222 && mouseX <= dialogX + 234 && mouseY >= optY && mouseY <= optY + 12) {
                maxY = Math.min(255, maxY + 5);
                return true;
            }

            // Scale Selectors
            int scY = dialogY + 134;
            if (mouseX >= dialogX + 48 && mouseX <= dialogX + 68 && mouseY >= scY && mouseY <= scY + 12) {
                // Scale choices are 1, 2 and 4; the draw method underlines the chosen one.
                scale = 1; return true;
            }
            if (mouseX >= dialogX + 72 && mouseX <= dialogX + 92 && mouseY >= scY && mouseY <= scY + 12) {
                scale = 2; return true;
            }
            if (mouseX >= dialogX + 96 && mouseX <= dialogX + 116 && mouseY >= scY && mouseY <= scY + 12) {
                scale = 4; return true;
            }

            // Water filling toggle
            int wtY = dialogY + 152;
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 150 && mouseY >= wtY && mouseY <= wtY + 12) {
                enableWater = !enableWater;
                return true;
            }

            // Clicks outside the dialog return false and reach the screen.
            return (mouseX >= dialogX && mouseX <= dialogX + dialogW && mouseY >= dialogY && mouseY <= dialogY + dialogH);
        }

        @Override
        public boolean keyTyped(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_ESCAPE) {
                closeModal();
                return true;
            }
            return false;
        }

        @Override
        public void handleMouseWheel(int dWheel) {
            int totalPages = Math.max(1, (int) Math.ceil(files.size() / (double) PAGE_SIZE));
            if (dWheel < 0 && page < totalPages - 1) page++;
            else if (dWheel > 0 && page > 0) page--;
        }

        @Override
        public void draw(int mouseX, int mouseY) {
            ScaledResolution sr = new ScaledResolution(field_146297_k);
            Gui.func_73734_a(0, 0, sr.func_78326_a(), sr.func_78328_b(), 0x88000000);

            WorldPainterTheme.drawVanillaContainer(dialogX, dialogY, dialogW, dialogH);
            field_146289_q.func_78276_b("Import Heightmap (PNG 16-bit)", dialogX + 8, dialogY + 6, WorldPainterTheme.TEXT_TITLE);
            WorldPainterTheme.drawSeparator(dialogX + 6, dialogY + 16, dialogW - 12);

            // File list
            int listY = dialogY + 24;
            int totalPages = Math.max(1, (int) Math.ceil(files.size() / (double) PAGE_SIZE));
            if (files.isEmpty()) {
                field_146289_q.func_78276_b("No heightmap images found.", dialogX + 14, listY + 14, 0xFFAAAAAA);
                field_146289_q.func_78276_b("Drop PNG into heightmaps folder!", dialogX + 14, listY + 28, 0xFFAAAAAA);
            } else {
                int startIdx = page * PAGE_SIZE;
                int count = Math.min(PAGE_SIZE, files.size() - startIdx);
                for (int i = 0; i < count; i++) {
                    int idx = startIdx + i;
                    // Rows start at dialogY + 28, the same offset the click test uses, with a
                    // 13-px pitch.
                    int iy = listY + 4 + i * 13;
                    boolean isSel = (idx == selectedIdx);
                    boolean hover = mouseX >= dialogX + 10 && mouseX <= dialogX + dialogW - 10 && mouseY >= iy && mouseY < iy + 12;
                    if (isSel) {
                        Gui.func_73734_a(dialogX + 10, iy - 1, dialogX + dialogW - 10, iy + 12, 0x553366BB);
                    } else if (hover) {
                        Gui.func_73734_a(dialogX + 10, iy - 1, dialogX + dialogW - 10, iy + 12, 0x334488FF);
                    }
                    String fn = files.get(idx);
                    field_146289_q.func_78276_b(field_146289_q.func_78269_a(fn, dialogW - 30), dialogX + 14, iy + 2, isSel ? WorldPainterTheme.TEXT_WHITE : WorldPainterTheme.TEXT_PRIMARY);
                }
            }

            // list paging
            field_146289_q.func_78276_b("<", dialogX + 14, dialogY + 98, page > 0 ? WorldPainterTheme.TEXT_WHITE : WorldPainterTheme.TEXT_DISABLED);
            String pStr = (page+1) + "/" + totalPages;
            field_146289_q.func_78276_b(pStr, dialogX + 48 - field_146289_q.func_78256_a(pStr) / 2, dialogY + 98, WorldPainterTheme.TEXT_PRIMARY);
            field_146289_q.func_78276_b(">", dialogX + 82, dialogY + 98, page < totalPages - 1 ? WorldPainterTheme.TEXT_WHITE : WorldPainterTheme.TEXT_DISABLED);

            // Y boundaries
            int optY = dialogY + 116;
            field_146289_q.func_78276_b("Min Y:", dialogX + 10, optY + 2, WorldPainterTheme.TEXT_PRIMARY);
            WorldPainterTheme.drawVanillaButton(dialogX + 48, optY, 12, 12, "-", false, true);
            field_146289_q.func_78276_b(String.valueOf(minY), dialogX + 66, optY + 2, 0xFF55FF55);
            WorldPainterTheme.drawVanillaButton(dialogX + 90, optY, 12, 12, "+", false, true);

            field_146289_q.func_78276_b("Max Y:", dialogX + 142, optY + 2, WorldPainterTheme.TEXT_PRIMARY);
            WorldPainterTheme.drawVanillaButton(dialogX + 180, optY, 12, 12, "-", false, true);
            field_146289_q.func_78276_b(String.valueOf(maxY), dialogX + 198, optY + 2, 0xFF55FF55);
            WorldPainterTheme.drawVanillaButton(dialogX + 222, optY, 12, 12, "+", false, true);

            // scale mode
            int scY = dialogY + 134;
            field_146289_q.func_78276_b("Scale:", dialogX + 10, scY + 2, WorldPainterTheme.TEXT_PRIMARY);
            WorldPainterTheme.drawVanillaButton(dialogX + 48, scY, 20, 12, "1x", false, true);
            WorldPainterTheme.drawVanillaButton(dialogX + 72, scY, 20, 12, "2x", false, true);
            WorldPainterTheme.drawVanillaButton(dialogX + 96, scY, 20, 12, "4x", false, true);
            // highlight scale
            int hlX = scale == 1 ? dialogX + 48 : (scale == 2 ? dialogX + 72 : dialogX + 96);
            Gui.func_73734_a(hlX, scY + 11, hlX + 20, scY + 12, 0xFF55FF55);

            // water filling toggle
            int wtY = dialogY + 152;
            // The label shows the fixed 62 default of waterLevel; only the checkbox is adjustable
            // here.
            WorldPainterTheme.drawVanillaCheckbox(dialogX + 10, wtY, enableWater, "Fill Water at Y=62", false);

            // Import, Folder, Refr, Cancel buttons
            int by = dialogY + dialogH - 22;
            boolean canImport = selectedIdx >= 0 && selectedIdx < files.size();
            boolean hImp = canImport && mouseX >= dialogX + 10 && mouseX <= dialogX + 90 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + 10, by, 80, 14, "Import", hImp, canImport);

            boolean hFolder = mouseX >= dialogX + 95 && mouseX <= dialogX + 155 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + 95, by, 60, 14, "Folder", hFolder, true);

            boolean hRef = mouseX >= dialogX + 160 && mouseX <= dialogX + 200 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + 160, by, 40, 14, "Refr", hRef, true);

            boolean hCancel = mouseX >= dialogX + dialogW - 55 && mouseX <= dialogX + dialogW - 10 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + dialogW - 55, by, 45, 14, "Cancel", hCancel, true);
        }
    }

    public class ModalExportHeightmap implements IModalDialog {
        private int dialogX, dialogY, dialogW, dialogH;
        /**
         * Half the exported size in blocks: the buttons labelled 128px to 1024px set 64 to 512.
         */
        private int radius = 128;

        @Override
        public void init(int screenW, int screenH) {
            dialogW = 240;
            dialogH = 150;
            dialogX = (screenW - dialogW) / 2;
            dialogY = (screenH - dialogH) / 2;
        }

        @Override
        public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
            int by = dialogY + dialogH - 22;

            // Cancel
            if (mouseX >= dialogX + dialogW - 55 && mouseX <= dialogX + dialogW - 10 && mouseY >= by && mouseY <= by + 14) {
                closeModal();
                return true;
            }
            // Export & Open folder
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 85 && mouseY >= by && mouseY <= by + 14) {
                // Export centers on the camera. On success the status names the file and the
                // folder containing it is opened; a null result reports failure.
                int cx = mapRenderer != null ? (int) mapRenderer.camX : 0;
                int cz = mapRenderer != null ? (int) mapRenderer.camZ : 0;
                File out = HeightmapManager.getInstance().exportHeightmap(getActiveWorld(), chunkModifier, cx, cz, radius);
                if (out != null) {
                    statusMessage = "Exported: " + out.getName();
                    statusMessageTime = System.currentTimeMillis();
                    try {
                        Desktop.getDesktop().open(out.getParentFile());
                    } catch (Exception ignored) {}
                } else {
                    statusMessage = "Export failed.";
                    statusMessageTime = System.currentTimeMillis();
                }
                closeModal();
                return true;
            }
            // Folder
            if (mouseX >= dialogX + 90 && mouseX <= dialogX + 175 && mouseY >= by && mouseY <= by + 14) {
                try {
                    Desktop.getDesktop().open(HeightmapManager.getInstance().getExportsDir());
                } catch (Exception ignored) {}
                return true;
            }

            // resolution tabs
            int rY = dialogY + 50;
            // Buttons at 55-px spacing across the row; each sets one radius.
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 60 && mouseY >= rY && mouseY <= rY + 14) {
                radius = 64; return true;
            }
            if (mouseX >= dialogX + 65 && mouseX <= dialogX + 115 && mouseY >= rY && mouseY <= rY + 14) {
                radius = 128; return true;
            }
            if (mouseX >= dialogX + 120 && mouseX <= dialogX + 170 && mouseY >= rY && mouseY <= rY + 14) {
                radius = 256; return true;
            }
            if (mouseX >= dialogX + 175 && mouseX <= dialogX + 225 && mouseY >= rY && mouseY <= rY + 14) {
                radius = 512; return true;
            }

            return (mouseX >= dialogX && mouseX <= dialogX + dialogW && mouseY >= dialogY && mouseY <= dialogY + dialogH);
        }

        @Override
        public boolean keyTyped(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_ESCAPE) {
                closeModal();
                return true;
            }
            return false;
        }

        @Override
        public void handleMouseWheel(int dWheel) {}

        @Override
        public void draw(int mouseX, int mouseY) {
            ScaledResolution sr = new ScaledResolution(field_146297_k);
            Gui.func_73734_a(0, 0, sr.func_78326_a(), sr.func_78328_b(), 0x88000000);

            WorldPainterTheme.drawVanillaContainer(dialogX, dialogY, dialogW, dialogH);
            field_146289_q.func_78276_b("Export Heightmap (16-bit PNG)", dialogX + 8, dialogY + 6, WorldPainterTheme.TEXT_TITLE);
            WorldPainterTheme.drawSeparator(dialogX + 6, dialogY + 16, dialogW - 12);

            int cx = mapRenderer != null ? (int) mapRenderer.camX : 0;
            int cz = mapRenderer != null ? (int) mapRenderer.camZ : 0;
            field_146289_q.func_78276_b("Area: Center (" + cx + ", " + cz + ")", dialogX + 12, dialogY + 24, WorldPainterTheme.TEXT_PRIMARY);
            field_146289_q.func_78276_b("Select Resolution:", dialogX + 12, dialogY + 38, WorldPainterTheme.TEXT_SECONDARY);

            // Resolution toggles
            int rY = dialogY + 50;
            WorldPainterTheme.drawVanillaButton(dialogX + 10, rY, 50, 14, "128px", false, true);
            WorldPainterTheme.drawVanillaButton(dialogX + 65, rY, 50, 14, "256px", false, true);
            WorldPainterTheme.drawVanillaButton(dialogX + 120, rY, 50, 14, "512px", false, true);
            WorldPainterTheme.drawVanillaButton(dialogX + 175, rY, 50, 14, "1024px", false, true);

            int hlX = radius == 64 ? dialogX + 10 : (radius == 128 ? dialogX + 65 : (radius == 256 ? dialogX + 120 : dialogX + 175));
            Gui.func_73734_a(hlX, rY + 13, hlX + 50, rY + 14, 0xFF55FF55);

            field_146289_q.func_78276_b("Output: .minecraft/worldpainter/exports/", dialogX + 12, dialogY + 76, 0xFFAAAAAA);
            field_146289_q.func_78276_b("Compatible with WorldPainter, Photoshop, Gaea", dialogX + 12, dialogY + 90, 0xFF888888);

            int by = dialogY + dialogH - 22;
            boolean hExp = mouseX >= dialogX + 10 && mouseX <= dialogX + 85 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + 10, by, 75, 14, "Export", hExp, true);

            boolean hFolder = mouseX >= dialogX + 90 && mouseX <= dialogX + 175 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + 90, by, 85, 14, "Open Folder", hFolder, true);

            boolean hCancel = mouseX >= dialogX + dialogW - 55 && mouseX <= dialogX + dialogW - 10 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + dialogW - 55, by, 45, 14, "Cancel", hCancel, true);
        }
    }

    public class ModalNewTerrain implements IModalDialog {
        private int dialogX, dialogY, dialogW, dialogH;
        /**
         * Edge length in blocks of the generated area, picked from the seven size buttons.
         */
        private int size = 256;
        private int baseHeight = 62;
        private boolean water = true;
        private boolean procedural = true;
        private ProceduralTerrainGenerator.Preset preset = ProceduralTerrainGenerator.Preset.ISLAND;

        @Override
        public void init(int screenW, int screenH) {
            dialogW = 315;
            dialogH = 215;
            dialogX = (screenW - dialogW) / 2;
            dialogY = (screenH - dialogH) / 2;
        }

        @Override
        public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
            int by = dialogY + dialogH - 22;
            if (mouseX >= dialogX + dialogW - 55 && mouseX <= dialogX + dialogW - 10 && mouseY >= by && mouseY <= by + 14) {
                closeModal();
                return true;
            }
      
            // Create Terrain
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 115 && mouseY >= by && mouseY <= by + 14) {
                // Runs in one undo transaction. Procedural mode seeds the generator with the
                // current time, so each run differs; flat mode uses fixed base and top blocks and
                // passes 62 for water, or -1 when water is off.
                int cx = mapRenderer != null ? (int) mapRenderer.camX : 0;
                int cz = mapRenderer != null ? (int) mapRenderer.camZ : 0;
                undoManager.beginTransaction();
                if (procedural) {
                    ProceduralTerrainGenerator.generate(getActiveWorld(), chunkModifier, cx, cz, size, preset, baseHeight, System.currentTimeMillis());
                } else {
                    WorldOperations.createNewTerrain(getActiveWorld(), chunkModifier, cx, cz, size, baseHeight, Blocks.field_150348_b.func_176223_P(), Blocks.field_150349_c.func_176223_P(), water ? 62 : -1);
                }
                chunkModifier.flush(getActiveWorld());
                undoManager.commitTransaction(getActiveWorld());
                if (mapRenderer != null) mapRenderer.invalidateChunks(chunkModifier.getModifiedChunksAndClear());
                statusMessage = (procedural ? preset.displayName : "Flat Canvas") + " generated (" + size + "x" + size + ")!";
                statusMessageTime = System.currentTimeMillis();
                closeModal();
                return true;
            }
      
            // generator type selectors
            int mY = dialogY + 24;
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 110 && mouseY >= mY && mouseY <= mY + 14) {
                // The mode buttons change which controls exist below and move the size and height
                // rows up in flat mode.
                procedural = true; return true;
            }
            if (mouseX >= dialogX + 115 && mouseX <= dialogX + 195 && mouseY >= mY && mouseY <= mY + 14) {
                procedural = false; return true;
            }
      
            if (procedural) {
                int prY = dialogY + 44;
                if (mouseX >= dialogX + 10 && mouseX <= dialogX + 75 && mouseY >= prY && mouseY <= prY + 14) {
                    preset = ProceduralTerrainGenerator.Preset.ISLAND; return true;
                }
                if (mouseX >= dialogX + 80 && mouseX <= dialogX + 145 && mouseY >= prY && mouseY <= prY + 14) {
                    preset = ProceduralTerrainGenerator.Preset.HILLS; return true;
                }
                if (mouseX >= dialogX + 150 && mouseX <= dialogX + 225 && mouseY >= prY && mouseY <= prY + 14) {
                    preset = ProceduralTerrainGenerator.Preset.ALPINE; return true;
                }
            }
      
            // size selectors (7 options, 4 per row)
            int sY = dialogY + (procedural ? 66 : 48);
            // Seven sizes in rows of four at a 68-px pitch; 2048 is index 4, column 0, row 1, at y
            // sY + 16.
            int[] sizes = {128, 256, 512, 1024, 2048, 4096, 8192};
            int sW = 66;
            int sGap = 2;
            int sPerRow = 4;
            for (int si = 0; si < sizes.length; si++) {
                int col = si % sPerRow;
                int row = si / sPerRow;
                int bx = dialogX + 10 + col * (sW + sGap);
                int by2 = sY + row * 16;
                if (mouseX >= bx && mouseX <= bx + sW && mouseY >= by2 && mouseY <= by2 + 14) {
                    size = sizes[si]; return true;
                }
            }
      
            // height controls
            int hY = dialogY + (procedural ? 104 : 88);
            // Base height moves in steps of 4 within 10..200: from 62, thirteen '-' clicks reach
            // exactly 10.
            if (mouseX >= dialogX + 80 && mouseX <= dialogX + 96 && mouseY >= hY && mouseY <= hY + 12) {
                baseHeight = Math.max(10, baseHeight - 4); return true;
            }
            if (mouseX >= dialogX + 130 && mouseX <= dialogX + 146 && mouseY >= hY && mouseY <= hY + 12) {
                baseHeight = Math.min(200, baseHeight + 4); return true;
            }
      
            // flat water check
            if (!procedural) {
                // The water toggle exists only in flat mode; procedural mode ignores the water
                // field.
                int wY = dialogY + 112;
                if (mouseX >= dialogX + 10 && mouseX <= dialogX + 160 && mouseY >= wY && mouseY <= wY + 12) {
                    water = !water; return true;
                }
            }
      
            return (mouseX >= dialogX && mouseX <= dialogX + dialogW && mouseY >= dialogY && mouseY <= dialogY + dialogH);
        }

        @Override
        public boolean keyTyped(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_ESCAPE) {
                closeModal();
                return true;
            }
            return false;
        }

        @Override
        public void handleMouseWheel(int dWheel) {}

        @Override
        public void draw(int mouseX, int mouseY) {
            ScaledResolution sr = new ScaledResolution(field_146297_k);
            Gui.func_73734_a(0, 0, sr.func_78326_a(), sr.func_78328_b(), 0x88000000);

            WorldPainterTheme.drawVanillaContainer(dialogX, dialogY, dialogW, dialogH);
            field_146289_q.func_78276_b("New World / Canvas", dialogX + 8, dialogY + 6, WorldPainterTheme.TEXT_TITLE);
            WorldPainterTheme.drawSeparator(dialogX + 6, dialogY + 16, dialogW - 12);
      
            // generator type toggles
            int mY = dialogY + 24;
            WorldPainterTheme.drawVanillaButton(dialogX + 10, mY, 100, 14, "Procedural", false, true);
            WorldPainterTheme.drawVanillaButton(dialogX + 115, mY, 80, 14, "Flat Canvas", false, true);
            int mHlX = procedural ? dialogX + 10 : dialogX + 115;
            int mHlW = procedural ? 100 : 80;
            Gui.func_73734_a(mHlX, mY + 13, mHlX + mHlW, mY + 14, 0xFF55FF55);
      
            if (procedural) {
                int prY = dialogY + 44;
                WorldPainterTheme.drawVanillaButton(dialogX + 10, prY, 65, 14, "Island", false, true);
                WorldPainterTheme.drawVanillaButton(dialogX + 80, prY, 65, 14, "Hills", false, true);
                WorldPainterTheme.drawVanillaButton(dialogX + 150, prY, 75, 14, "Alpine", false, true);
                // Underline under the chosen preset; the Alpine button is wider, so the width
                // follows the preset.
                int pHlX = preset == ProceduralTerrainGenerator.Preset.ISLAND ? dialogX + 10 : (preset == ProceduralTerrainGenerator.Preset.HILLS ? dialogX + 80 : dialogX + 150);
                int pHlW = preset == ProceduralTerrainGenerator.Preset.ALPINE ? 75 : 65;
                Gui.func_73734_a(pHlX, prY + 13, pHlX + pHlW, prY + 14, 0xFF00FFFF);
            }
      
            // size selectors (4 columns, 2 rows)
            int sY = dialogY + (procedural ? 66 : 48);
            field_146289_q.func_78276_b("Size:", dialogX + 12, sY + 3, WorldPainterTheme.TEXT_PRIMARY);
            int[] sizes = {128, 256, 512, 1024, 2048, 4096, 8192};
            String[] sizeLabels = {"128", "256", "512", "1024", "2048", "4096", "8192"};
            int sW = 66;
            int sGap = 2;
            int sPerRow = 4;
            for (int si = 0; si < sizes.length; si++) {
                int col = si % sPerRow;
                int row = si / sPerRow;
                int bx = dialogX + 10 + col * (sW + sGap);
                int by2 = sY + row * 16;
                WorldPainterTheme.drawVanillaButton(bx, by2, sW, 14, sizeLabels[si], false, true);
                if (size == sizes[si]) {
                    Gui.func_73734_a(bx, by2 + 13, bx + sW, by2 + 14, 0xFF55FF55);
                }
                // Warning for large maps
                if (sizes[si] >= 2048 && size == sizes[si]) {
                    // Drawn 15 px below the row of the selected size, only when that size is 2048
                    // or more.
                    field_146289_q.func_78276_b("! Large map - may take time", dialogX + 10, by2 + 15, 0xFFFFAA00);
                }
            }
      
            // height controls
            int hY = dialogY + (procedural ? 104 : 88);
            field_146289_q.func_78276_b("Base Height:", dialogX + 12, hY + 2, WorldPainterTheme.TEXT_PRIMARY);
            WorldPainterTheme.drawVanillaButton(dialogX + 80, hY, 16, 12, "-", false, true);
            String bhStr = String.valueOf(baseHeight);
            field_146289_q.func_78276_b(bhStr, dialogX + 113 - field_146289_q.func_78256_a(bhStr) / 2, hY + 2, 0xFF55FF55);
            WorldPainterTheme.drawVanillaButton(dialogX + 130, hY, 16, 12, "+", false, true);
      
            // flat water check
            if (!procedural) {
                int wY = dialogY + 112;
                WorldPainterTheme.drawVanillaCheckbox(dialogX + 12, wY, water, "Fill Oceans/Lakes (Y=62)", false);
            } else {
                int tipY = dialogY + 130;
                field_146289_q.func_78276_b("Auto-strata: Beaches, Cliffs, Snow", dialogX + 12, tipY, 0xFFAAAAAA);
                field_146289_q.func_78276_b("Perlin & Simplex noise geomorphology", dialogX + 12, tipY + 12, 0xFF888888);
            }
      
            // buttons bottom
            int by = dialogY + dialogH - 22;
            boolean hCreate = mouseX >= dialogX + 10 && mouseX <= dialogX + 115 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + 10, by, 105, 14, procedural ? "Generate World" : "Create Canvas", hCreate, true);
      
            boolean hCancel = mouseX >= dialogX + dialogW - 55 && mouseX <= dialogX + dialogW - 10 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + dialogW - 55, by, 45, 14, "Cancel", hCancel, true);
        }
    }

    public class ModalGlobalOperations implements IModalDialog {
        private int dialogX, dialogY, dialogW, dialogH;
        private int opType = 0; // 0 = Shift Height, 1 = Fill Layer, 2 = Clear Layer, 3 = Set Biome, 4 = Smooth
        /**
         * Adjusted in steps of 1 within -64..64.
         */
        private int heightShift = 5;
        private boolean useSelection = false;

        @Override
        public void init(int screenW, int screenH) {
            dialogW = 250;
            dialogH = 200;
            dialogX = (screenW - dialogW) / 2;
            dialogY = (screenH - dialogH) / 2;
            // Defaults to the selection whenever one exists when the dialog opens.
            useSelection = mapRenderer != null && mapRenderer.hasSelection;
        }

        @Override
        public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
            int by = dialogY + dialogH - 22;
            if (mouseX >= dialogX + dialogW - 55 && mouseX <= dialogX + dialogW - 10 && mouseY >= by && mouseY <= by + 14) {
                closeModal();
                return true;
            }
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 90 && mouseY >= by && mouseY <= by + 14) {
                applyGlobalOperation();
                closeModal();
                return true;
            }

            // selection tab selectors
            int scY = dialogY + 24;
            if (mouseX >= dialogX + 10 && mouseX <= dialogX + 100 && mouseY >= scY && mouseY <= scY + 14) {
                useSelection = false; return true;
            }
            // The selection area can only be chosen while the renderer has a selection.
            if (mapRenderer != null && mapRenderer.hasSelection && mouseX >= dialogX + 105 && mouseX <= dialogX + 220 && mouseY >= scY && mouseY <= scY + 14) {
                useSelection = true; return true;
            }

            // Operation type selectors list
            int opY = dialogY + 44;
            // Five operation rows 16 px apart; clicking one makes it current.
            for (int i = 0; i < 5; i++) {
                int oy = opY + i * 16;
                if (mouseX >= dialogX + 10 && mouseX <= dialogX + dialogW - 10 && mouseY >= oy && mouseY <= oy + 14) {
                    opType = i; return true;
                }
            }

            // height shift values
            if (opType == 0) {
                int shY = dialogY + 130;
                if (mouseX >= dialogX + 80 && mouseX <= dialogX + 96 && mouseY >= shY && mouseY <= shY + 12) {
                    heightShift = Math.max(-64, heightShift - 1); return true;
                }
                if (mouseX >= dialogX + 130 && mouseX <= dialogX + 146 && mouseY >= shY && mouseY <= shY + 12) {
                    heightShift = Math.min(64, heightShift + 1); return true;
                }
            }

            return (mouseX >= dialogX && mouseX <= dialogX + dialogW && mouseY >= dialogY && mouseY <= dialogY + dialogH);
        }

        /**
         * Applies the chosen operation to the selection or to a square around the camera, in one
         * undo transaction, then flushes, commits and redraws only the changed chunks. Returns
         * early with no world.
         */
        private void applyGlobalOperation() {
            World world = getActiveWorld();
            if (world == null) return;

            int minX, minZ, maxX, maxZ;
            if (useSelection && mapRenderer != null && mapRenderer.hasSelection) {
                minX = mapRenderer.selMinX;
                minZ = mapRenderer.selMinZ;
                maxX = mapRenderer.selMaxX;
                maxZ = mapRenderer.selMaxZ;
            } else {
                int cx = mapRenderer != null ? (int) mapRenderer.camX : 0;
                int cz = mapRenderer != null ? (int) mapRenderer.camZ : 0;
                // Without a selection the area is 513 × 513 blocks, cx - 256 to cx + 256
                // inclusive, around the camera.
                int rad = 256;
                minX = cx - rad;
                minZ = cz - rad;
                maxX = cx + rad;
                maxZ = cz + rad;
            }

            undoManager.beginTransaction();
            if (opType == 0) {
                // Shift entire terrain height
                for (int z = minZ; z <= maxZ; z++) {
                    for (int x = minX; x <= maxX; x++) {
                        // Each column is shifted on its own from its top solid height, so slopes
                        // keep their shape.
                        int curY = chunkModifier.getTopSolidY(world, x, z);
                        // The target is clamped to 1..254 so the moved top stays inside the
                        // world's height range.
                        int targetY = Math.max(1, Math.min(254, curY + heightShift));
                        if (targetY != curY) {
                            // Raising example: top at 64 with a shift of +5 fills 64..68 with
                            // field_150348_b's default state and places the old top state at 69.
                            if (heightShift > 0) {
                                IBlockState top = world.func_180495_p(new BlockPos(x, curY, z));
                                for (int y = curY; y < targetY; y++) {
                                    chunkModifier.setBlockFast(world, x, y, z, Blocks.field_150348_b.func_176223_P());
                                }
                                chunkModifier.setBlockFast(world, x, targetY, z, top);
                            } else {
                                // Lowering example: top at 64 with a shift of -5 places the old
                                // top state at 59 and sets 60..64 to field_150350_a's default
                                // state.
                                IBlockState top = world.func_180495_p(new BlockPos(x, curY, z));
                                chunkModifier.setBlockFast(world, x, targetY, z, top);
                                for (int y = targetY + 1; y <= curY; y++) {
                                    chunkModifier.setBlockFast(world, x, y, z, Blocks.field_150350_a.func_176223_P());
                                }
                            }
                        }
                    }
                }
            } else if (opType == 1) {
                // Fill layer
                int step = 8;
                // Stamps every 8 blocks with radius step + 2 = 10; no point of an 8 × 8 cell is
                // more than about 5.7 blocks from a stamp center, so the stamps overlap and cover
                // the area. The null filter means the dock options are not applied.
                for (int z = minZ; z <= maxZ; z += step) {
                    for (int x = minX; x <= maxX; x += step) {
                        // The circle shape, no custom brush, rotation 0 and a null filter are
                        // passed, so the dock's option checkboxes are not applied to global fills.
                        applyLayerTool(world, selectedLayerName, x, z, step + 2, 8.0f, WorldPainterBrush.SHAPE_SMOOTH_CIRCLE, null, 0.0f, null, false);
                    }
                }
            } else if (opType == 2) {
                // Clear layer
                int step = 8;
                for (int z = minZ; z <= maxZ; z += step) {
                    for (int x = minX; x <= maxX; x += step) {
                        // Clear uses the same grid at intensity 10 with the erase flag set.
                        applyLayerTool(world, selectedLayerName, x, z, step + 2, 10.0f, WorldPainterBrush.SHAPE_SMOOTH_CIRCLE, null, 0.0f, null, true);
                    }
                }
            } else if (opType == 3) {
                // Set biome
                for (int z = minZ; z <= maxZ; z += 16) {
                    // Biome stamps every 16 blocks with radius 16, so neighbouring circles
                    // overlap.
                    for (int x = minX; x <= maxX; x += 16) {
                        TerrainOperations.applyBiome(world, chunkModifier, x, z, 16, WorldPainterBrush.SHAPE_SMOOTH_CIRCLE, null, 0.0f, selectedBiomeId, false);
                    }
                }
            } else if (opType == 4) {
                // Smooth
                for (int z = minZ; z <= maxZ; z += 16) {
                    // Smoothing uses the same 16-block grid with intensity 5 and no filter.
                    for (int x = minX; x <= maxX; x += 16) {
                        TerrainOperations.applySmooth(world, chunkModifier, x, z, 16, 5.0f, WorldPainterBrush.SHAPE_SMOOTH_CIRCLE, null, 0.0f, null);
                    }
                }
            }

            // Flush before commit, so the transaction covers the writes; then the changed chunks
            // are read and cleared for the redraw.
            chunkModifier.flush(world);
            undoManager.commitTransaction(world);
            if (mapRenderer != null) mapRenderer.invalidateChunks(chunkModifier.getModifiedChunksAndClear());
            statusMessage = "Global operation applied!";
            statusMessageTime = System.currentTimeMillis();
        }

        @Override
        public boolean keyTyped(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_ESCAPE) {
                closeModal();
                return true;
            }
            return false;
        }

        @Override
        public void handleMouseWheel(int dWheel) {}

        @Override
        public void draw(int mouseX, int mouseY) {
            ScaledResolution sr = new ScaledResolution(field_146297_k);
            Gui.func_73734_a(0, 0, sr.func_78326_a(), sr.func_78328_b(), 0x88000000);

            WorldPainterTheme.drawVanillaContainer(dialogX, dialogY, dialogW, dialogH);
            field_146289_q.func_78276_b("Global Operations", dialogX + 8, dialogY + 6, WorldPainterTheme.TEXT_TITLE);
            WorldPainterTheme.drawSeparator(dialogX + 6, dialogY + 16, dialogW - 12);

            // Area selector
            int scY = dialogY + 24;
            boolean hasSel = mapRenderer != null && mapRenderer.hasSelection;
            WorldPainterTheme.drawVanillaButton(dialogX + 10, scY, 90, 14, "Entire Area", false, true);
            // Drawn disabled when there is no selection, matching the click test.
            WorldPainterTheme.drawVanillaButton(dialogX + 105, scY, 115, 14, hasSel ? "Within Selection" : "(No Selection)", false, hasSel);

            int hlX = useSelection ? dialogX + 105 : dialogX + 10;
            int hlW = useSelection ? 115 : 90;
            Gui.func_73734_a(hlX, scY + 13, hlX + hlW, scY + 14, 0xFF55FF55);

            // Operation list
            int opY = dialogY + 44;
            // Labels embed live values, so they track heightShift, the selected layer and the
            // selected biome id.
            String[] opNames = {
                "Shift Height (" + (heightShift >= 0 ? "+" : "") + heightShift + " blocks)",
                "Fill Layer (" + selectedLayerName + ")",
                "Clear Layer (" + selectedLayerName + ")",
                "Set Biome (ID: " + selectedBiomeId + ")",
                "Smooth Terrain"
            };

            for (int i = 0; i < opNames.length; i++) {
                int oy = opY + i * 16;
                boolean isCur = (opType == i);
                boolean hover = mouseX >= dialogX + 10 && mouseX <= dialogX + dialogW - 10 && mouseY >= oy && mouseY <= oy + 14;
                WorldPainterTheme.drawVanillaButton(dialogX + 10, oy, dialogW - 20, 14, opNames[i], hover, true);
                if (isCur) {
                    Gui.func_73734_a(dialogX + 10, oy, dialogX + 12, oy + 14, 0xFF55FF55);
                    Gui.func_73734_a(dialogX + dialogW - 12, oy, dialogX + dialogW - 10, oy + 14, 0xFF55FF55);
                }
            }

            if (opType == 0) {
                int shY = dialogY + 130;
                field_146289_q.func_78276_b("Shift Height:", dialogX + 14, shY + 2, WorldPainterTheme.TEXT_PRIMARY);
                WorldPainterTheme.drawVanillaButton(dialogX + 80, shY, 16, 12, "-", false, true);
                String valStr = (heightShift >= 0 ? "+" : "") + heightShift;
                field_146289_q.func_78276_b(valStr, dialogX + 113 - field_146289_q.func_78256_a(valStr) / 2, shY + 2, 0xFF55FF55);
                WorldPainterTheme.drawVanillaButton(dialogX + 130, shY, 16, 12, "+", false, true);
            }

            int by = dialogY + dialogH - 22;
            boolean hApp = mouseX >= dialogX + 10 && mouseX <= dialogX + 90 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + 10, by, 80, 14, "Apply", hApp, true);

            boolean hCancel = mouseX >= dialogX + dialogW - 55 && mouseX <= dialogX + dialogW - 10 && mouseY >= by && mouseY <= by + 14;
            WorldPainterTheme.drawVanillaButton(dialogX + dialogW - 55, by, 45, 14, "Cancel", hCancel, true);
        }
    }

    public static class TerrainBlockSlotButton extends GuiButton {
        /**
         * Palette slot: the click callback updates the static selection and isSelected draws the
         * border from it, so every slot showing a state reflects the shared set.
         */
        public final TerrainBlockEntry entry;
        private final Runnable onClick;
        private final BooleanSupplier isSelected;

        public TerrainBlockSlotButton(int id, int x, int y, int size, TerrainBlockEntry entry, Runnable onClick, BooleanSupplier isSelected) {
            super(id, x, y, size, size, "");
            this.entry = entry;
            this.onClick = onClick;
            this.isSelected = isSelected;
        }

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                if (onClick != null) onClick.run();
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            WorldPainterTheme.drawVanillaSlot(this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g);

            // Icons draw only for non-empty stacks, between a matrix push and pop with item
            // lighting switched on and off.
            if (entry != null && entry.itemStack != null && !entry.itemStack.func_190926_b()) {
                GlStateManager.func_179094_E();
                RenderHelper.func_74520_c();
                mc.func_175599_af().func_180450_b(entry.itemStack, this.field_146128_h + 1, this.field_146129_i + 1);
                RenderHelper.func_74518_a();
                GlStateManager.func_179121_F();
            }

            // Four 1-px white rectangles mark a selected slot's edges.
            if (isSelected != null && isSelected.getAsBoolean()) {
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + 1, 0xFFFFFFFF);
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i + this.field_146121_g - 1, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xFFFFFFFF);
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + 1, this.field_146129_i + this.field_146121_g, 0xFFFFFFFF);
                Gui.func_73734_a(this.field_146128_h + this.field_146120_f - 1, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Shows the block currently held by getter and opens the picker on press; parentScreen is
     * needed because this static class cannot reach the screen otherwise.
     */
    public static class BlockSelectorButton extends GuiButton {
        private final String title;
        private final Supplier<Block> getter;
        private final Consumer<Block> setter;
        private final GuiWorldPainterTest parentScreen;

        public BlockSelectorButton(int id, int x, int y, int width, int height, String title, Supplier<Block> getter, Consumer<Block> setter, GuiWorldPainterTest parentScreen) {
            super(id, x, y, width, height, "");
            this.title = title;
            this.getter = getter;
            this.setter = setter;
            this.parentScreen = parentScreen;
        }

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                // setter is handed to the picker as its callback, so the chosen block goes
                // straight into the bound field.
                parentScreen.openBlockPickerModal(title, setter);
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            WorldPainterTheme.drawVanillaContainer(this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g);
            Block current = getter.get();
            String name = current != null ? current.func_149732_F() : "...";
            // Names wider than the box minus 8 px are cut to the width minus 12 px and given "..".
            if (mc.field_71466_p.func_78256_a(name) > this.field_146120_f - 8) {
                name = mc.field_71466_p.func_78269_a(name, this.field_146120_f - 12) + "..";
            }
            int tw = mc.field_71466_p.func_78256_a(name);
            mc.field_71466_p.func_78276_b(name, this.field_146128_h + (this.field_146120_f - tw) / 2, this.field_146129_i + 2, this.field_146123_n ? WorldPainterTheme.TEXT_WHITE : 0xFFCCCCCC);
        }
    }

    /**
     * Integer spinner that keeps value within min..max and reports each change through onChange;
     * the screen passes the stored option as initial, so a rebuild shows the current value.
     */
    public static class NumberSpinnerButton extends GuiButton {
        private int value;
        private final int min;
        private final int max;
        private final String suffix;
        private final IntConsumer onChange;

        public NumberSpinnerButton(int id, int x, int y, int width, int height, int min, int max, int initial, String suffix, IntConsumer onChange) {
            super(id, x, y, width, height, "");
            this.min = min;
            this.max = max;
            this.value = initial;
            this.suffix = suffix;
            this.onChange = onChange;
        }

        /**
         * Shift makes each wheel step 5 instead of 1; the clamp stops at either bound, and
         * onChange is called even when the value did not move.
         */
        public void onMouseWheel(int dWheel) {
            int step = (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? 5 : 1;
            if (dWheel > 0) {
                value = Math.min(max, value + step);
            } else if (dWheel < 0) {
                value = Math.max(min, value - step);
            }
            if (onChange != null) onChange.accept(value);
        }

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                int step = (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? 5 : 1;
                // The left 14 px decrease, the right 14 px increase, and the middle steps up with
                // wrap-around.
                if (mouseX < this.field_146128_h + 14) {
                    value = Math.max(min, value - step);
                } else if (mouseX >= this.field_146128_h + this.field_146120_f - 14) {
                    value = Math.min(max, value + step);
                } else {
                    // Cycle value on middle click
                    value += step;
                    if (value > max) value = min;
                }
                if (onChange != null) onChange.accept(value);
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            WorldPainterTheme.drawVanillaContainer(this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g);
            
            boolean hoverMinus = this.field_146123_n && mouseX < this.field_146128_h + 14;
            boolean hoverPlus = this.field_146123_n && mouseX >= this.field_146128_h + this.field_146120_f - 14;
            
            mc.field_71466_p.func_78276_b("-", this.field_146128_h + 4, this.field_146129_i + 2, hoverMinus ? WorldPainterTheme.TEXT_WHITE : 0xFFAAAAAA);
            mc.field_71466_p.func_78276_b("+", this.field_146128_h + this.field_146120_f - 8, this.field_146129_i + 2, hoverPlus ? WorldPainterTheme.TEXT_WHITE : 0xFFAAAAAA);
            
            String text = value + suffix;
            int tw = mc.field_71466_p.func_78256_a(text);
            mc.field_71466_p.func_78276_b(text, this.field_146128_h + (this.field_146120_f - tw) / 2, this.field_146129_i + 2, WorldPainterTheme.TEXT_PRIMARY);
        }
    }
}

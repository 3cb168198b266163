package org.norvatec.worldpainter.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

/**
 * All colours are packed ARGB with alpha 0xFF, so every fill here is opaque and a later fill fully
 * covers an earlier one. Each draw method depends on its painting order.
 */
public class WorldPainterTheme {
    // --- VANILLA MINECRAFT PALETTE COLORS ---
    public static final int VANILLA_BG = 0xFFC6C6C6;
    public static final int VANILLA_LIGHT = 0xFFFFFFFF;
    public static final int VANILLA_MID_LIGHT = 0xFFDBDBDB;
    public static final int VANILLA_SHADOW = 0xFF373737;
    public static final int VANILLA_DARK = 0xFF000000;
    public static final int VANILLA_SLOT_BG = 0xFF8B8B8B;
    public static final int VANILLA_INSET_DARK = 0xFF373737;

    // --- CUSTOM PALETTE COLORS ---
    public static final int CANVAS_BG = 0xFF2A2A2E;
    public static final int CANVAS_GRID = 0xFF383840;
    
    public static final int TEXT_TITLE = 0xFF202020;
    public static final int TEXT_PRIMARY = 0xFF303030;
    public static final int TEXT_SECONDARY = 0xFF555555;
    public static final int TEXT_WHITE = 0xFFFFFFFF;
    public static final int TEXT_DISABLED = 0xFF888888;
    public static final int TEXT_YELLOW = 0xFFFFFF55;

    public static final int ACCENT_BLUE = 0xFF3366CC;
    public static final int ACCENT_GREEN = 0xFF44AA44;

    /**
     * Draws a pure vanilla Minecraft main container window using classic raised bevels.
     */
    public static void drawVanillaContainer(int x, int y, int w, int h) {
        // Fill the background with classic Minecraft GUI grey
        Gui.func_73734_a(x, y, x + w, y + h, VANILLA_BG);
        
        // Draw the signature container outlines
        // 1. Outer Outlines (Solid Black Strokes)
        Gui.func_73734_a(x, y, x + w, y + 1, VANILLA_DARK); // Top border
        Gui.func_73734_a(x, y + h - 1, x + w, y + h, VANILLA_DARK); // Bottom border
        Gui.func_73734_a(x, y, x + 1, y + h, VANILLA_DARK); // Left border
        Gui.func_73734_a(x + w - 1, y, x + w, y + h, VANILLA_DARK); // Right border

        // 2. Inner Beveling (Bright High-Contrast Borders)
        Gui.func_73734_a(x + 1, y + 1, x + w - 1, y + 3, VANILLA_LIGHT); // Top edge highlight
        // Like the top highlight, this strip is two pixels wide and sits just inside the black
        // outline.
        Gui.func_73734_a(x + 1, y + 1, x + 3, y + h - 1, VANILLA_LIGHT); // Left edge highlight
        
        // The shadows are drawn after the highlights, so they take the two shared corners: the
        // top-right and bottom-left 2x2 squares end up dark. At a width or height of 6 or less the
        // strips meet, and no interior grey is left on that axis.
        Gui.func_73734_a(x + 1, y + h - 3, x + w - 1, y + h - 1, VANILLA_INSET_DARK); // Bottom edge shadow
        Gui.func_73734_a(x + w - 3, y + 1, x + w - 1, y + h - 1, VANILLA_INSET_DARK); // Right edge shadow
    }

    /**
     * Draws a sunken panel with an inset bevel on the container background color.
     */
    public static void drawVanillaInsetPanel(int x, int y, int w, int h) {
        Gui.func_73734_a(x, y, x + w, y + h, VANILLA_BG);
        // Draw an inset 3D look
        Gui.func_73734_a(x, y, x + w, y + 1, VANILLA_INSET_DARK); // Top
        // Dark top and left with light bottom and right reverses the raised container, which makes
        // the panel read as sunken. Bottom and right come last, so they take the bottom-left and
        // top-right corner pixels.
        Gui.func_73734_a(x, y, x + 1, y + h, VANILLA_INSET_DARK); // Left
        Gui.func_73734_a(x, y + h - 1, x + w, y + h, VANILLA_LIGHT); // Bottom
        Gui.func_73734_a(x + w - 1, y, x + w, y + h, VANILLA_LIGHT); // Right
    }

    /**
     * Draws a dock panel container painted with a classic bevelled wrapper and standard header text size.
     */
    public static void drawDockPanel(int x, int y, int w, int h, String title) {
        // Draw the raised Minecraft container
        drawVanillaContainer(x, y, w, h);
        
        // Write panel title
        Minecraft mc = Minecraft.func_71410_x();
        // With 8-pixel text, the title covers y+4 to y+11 and the separator covers y+14 to y+15.
        // The separator is inset by 3 on each side so it lies between the container's 2-pixel
        // highlight and shadow bevels.
        mc.field_71466_p.func_78276_b(title, x + 5, y + 4, TEXT_TITLE);
        
        // Draw a flat stroke separator under the title header
        drawSeparator(x + 3, y + 14, w - 6);
    }

    /**
     * Draws a classic inset texture grid slot.
     */
    public static void drawVanillaSlot(int x, int y, int w, int h) {
        // This uses the same edge layout as drawVanillaInsetPanel but on the darker slot colour.
        // The checkbox and slider are built on it.
        Gui.func_73734_a(x, y, x + w, y + h, VANILLA_SLOT_BG);
        Gui.func_73734_a(x, y, x + w, y + 1, VANILLA_INSET_DARK); // Top
        Gui.func_73734_a(x, y, x + 1, y + h, VANILLA_INSET_DARK); // Left
        Gui.func_73734_a(x, y + h - 1, x + w, y + h, VANILLA_LIGHT); // Bottom
        Gui.func_73734_a(x + w - 1, y, x + w, y + h, VANILLA_LIGHT); // Right
    }

    /**
     * Renders a classical square-bordered raised Minecraft button.
     */
    public static void drawVanillaButton(int x, int y, int w, int h, String text, boolean hovered, boolean enabled) {
        Minecraft mc = Minecraft.func_71410_x();
        // Disabled takes priority over hovered.
        int bg = !enabled ? 0xFFAAAAAA : (hovered ? 0xFFE0E0E0 : VANILLA_BG);
        
        Gui.func_73734_a(x, y, x + w, y + h, bg);
        // Button outline
        Gui.func_73734_a(x, y, x + w, y + 1, VANILLA_DARK);
        Gui.func_73734_a(x, y + h - 1, x + w, y + h, VANILLA_DARK);
        Gui.func_73734_a(x, y, x + 1, y + h, VANILLA_DARK);
        Gui.func_73734_a(x + w - 1, y, x + w, y + h, VANILLA_DARK);
        
        // 3D beveling highlights
        Gui.func_73734_a(x + 1, y + 1, x + w - 1, y + 2, VANILLA_LIGHT);
        Gui.func_73734_a(x + 1, y + 1, x + 2, y + h - 1, VANILLA_LIGHT);
        // These bevels are one pixel thick, thinner than the container's two.
        Gui.func_73734_a(x + 1, y + h - 2, x + w - 1, y + h - 1, VANILLA_INSET_DARK);
        Gui.func_73734_a(x + w - 2, y + 1, x + w - 1, y + h - 1, VANILLA_INSET_DARK);
        
        if (text != null && !text.isEmpty()) {
            // Centering assumes glyphs 8 pixels tall. For example, w=100, text width 40 and h=20
            // give textX = x+30 and textY = y+6. Text wider than the button gives a negative
            // offset and starts left of x.
            int textX = x + (w - mc.field_71466_p.func_78256_a(text)) / 2;
            int textY = y + (h - 8) / 2;
            int textColor = !enabled ? TEXT_DISABLED : (hovered ? 0xFFFFFFA0 : TEXT_WHITE);
            mc.field_71466_p.func_175063_a(text, textX, textY, textColor);
        }
    }

    /**
     * Renders a square icon button that appears pressed while active.
     */
    public static void drawToolButton(int x, int y, int size, String icon, boolean active, boolean hovered) {
        Minecraft mc = Minecraft.func_71410_x();
        // Active wins over hovered, so a pressed tool still looks pressed under the cursor.
        int bg = active ? 0xFFB0B0B0 : (hovered ? VANILLA_MID_LIGHT : VANILLA_BG);
        
        Gui.func_73734_a(x, y, x + size, y + size, bg);
        
        // Button border
        Gui.func_73734_a(x, y, x + size, y + 1, VANILLA_DARK);
        Gui.func_73734_a(x, y + size - 1, x + size, y + size, VANILLA_DARK);
        Gui.func_73734_a(x, y, x + 1, y + size, VANILLA_DARK);
        Gui.func_73734_a(x + size - 1, y, x + size, y + size, VANILLA_DARK);
        
        // Bevel for active/raised icon
        if (active) {
            // Active swaps the bevel colours: dark top-left and light bottom-right make the button
            // look pushed in.
            Gui.func_73734_a(x + 1, y + 1, x + size - 1, y + 2, VANILLA_INSET_DARK);
            Gui.func_73734_a(x + 1, y + 1, x + 2, y + size - 1, VANILLA_INSET_DARK);
            Gui.func_73734_a(x + 1, y + size - 2, x + size - 1, y + size - 1, VANILLA_LIGHT);
            Gui.func_73734_a(x + size - 2, y + 1, x + size - 1, y + size - 1, VANILLA_LIGHT);
        } else {
            Gui.func_73734_a(x + 1, y + 1, x + size - 1, y + 2, VANILLA_LIGHT);
            Gui.func_73734_a(x + 1, y + 1, x + 2, y + size - 1, VANILLA_LIGHT);
            Gui.func_73734_a(x + 1, y + size - 2, x + size - 1, y + size - 1, VANILLA_INSET_DARK);
            Gui.func_73734_a(x + size - 2, y + 1, x + size - 1, y + size - 1, VANILLA_INSET_DARK);
        }
        
        if (icon != null && !icon.isEmpty()) {
            int tw = mc.field_71466_p.func_78256_a(icon);
            int tx = x + (size - tw) / 2;
            int ty = y + (size - 8) / 2;
            // Active and hovered both give the dark colour; only the idle state uses TEXT_PRIMARY.
            int col = active ? VANILLA_DARK : (hovered ? VANILLA_DARK : TEXT_PRIMARY);
            mc.field_71466_p.func_78276_b(icon, tx, ty, col);
        }
    }

    /**
     * Draws a standard classic square checkbox matching vanilla configurations.
     */
    public static void drawVanillaCheckbox(int x, int y, boolean checked, String label, boolean hovered) {
        Minecraft mc = Minecraft.func_71410_x();
        // The label position and the inner squares below are all derived from this fixed 10-pixel
        // box.
        int boxSize = 10;
        // Inset slot unchecked box
        drawVanillaSlot(x, y, boxSize, boxSize);
        
        // When checked, a 6x6 dark square (offsets 2 to 8) is covered by a 4x4 green one (offsets
        // 3 to 7). This leaves a one-pixel dark ring inside the slot border.
        if (checked) {
            // Dark inner square border
            Gui.func_73734_a(x + 2, y + 2, x + boxSize - 2, y + boxSize - 2, 0xFF222222);
            // Green interior fill
            Gui.func_73734_a(x + 3, y + 3, x + boxSize - 3, y + boxSize - 3, ACCENT_GREEN);
        }
        
        int textColor = hovered ? VANILLA_DARK : TEXT_PRIMARY;
        // At y+1 the 8-pixel text is vertically centred on the 10-pixel box, and it starts 4
        // pixels right of the box.
        mc.field_71466_p.func_78276_b(label, x + boxSize + 4, y + 1, textColor);
    }

    /**
     * Renders a slider slot with a vanilla-colored thumb.
     */
    public static void drawVanillaSlider(int x, int y, int w, int h, float progress, String text, boolean hovered) {
        // Sunken channel slot
        drawVanillaSlot(x, y, w, h);
        
        // Blue filled progress bar inside channel
        int fillW = (int) ((w - 2) * clamp01(progress));
        // The fill spans w-2 so it stays inside the one-pixel slot border. For example, w=100 and
        // progress 0.5 give fillW = 49. Nothing is drawn at progress 0.
        if (fillW > 0) {
            Gui.func_73734_a(x + 1, y + 1, x + 1 + fillW, y + h - 1, 0xFF9ECBFF);
        }
        
        // Thumb block of the slider channel
        int thumbW = 10;
        // The thumb travels w - thumbW, so at progress 1 it ends flush with the right edge; w=100
        // and progress 0.5 put it at x+45. It is drawn after the fill and covers the part beneath
        // it.
        int thumbX = x + (int) ((w - thumbW) * clamp01(progress));
        // Passing "" makes the button skip its own label. The thumb is always drawn as enabled.
        drawVanillaButton(thumbX, y, thumbW, h, "", hovered, true);
        
        Minecraft mc = Minecraft.func_71410_x();
        // The label is drawn last so it sits above both the fill and the thumb.
        if (text != null && !text.isEmpty()) {
            int textX = x + (w - mc.field_71466_p.func_78256_a(text)) / 2;
            int textY = y + (h - 8) / 2;
            mc.field_71466_p.func_78276_b(text, textX, textY, TEXT_PRIMARY);
        }
    }

    /**
     * Renders a page selector tab; the active tab is left open at the bottom.
     */
    public static void drawVanillaTab(int x, int y, int w, int h, boolean active, String text) {
        Minecraft mc = Minecraft.func_71410_x();
        int bg = active ? VANILLA_BG : 0xFFB0B0B0;
        
        Gui.func_73734_a(x, y, x + w, y + h, bg);
        Gui.func_73734_a(x, y, x + w, y + 1, VANILLA_DARK); // top
        // The left side starts at y+1 because the top stroke already covers the corner.
        Gui.func_73734_a(x, y + 1, x + 1, y + h, VANILLA_DARK); // left
        Gui.func_73734_a(x + w - 1, y, x + w, y + h, VANILLA_DARK); // right
        
        // The active tab has no bottom outline, and its left highlight and right shade run down to
        // y+h. This lets it open into a panel drawn directly below. Only inactive tabs close their
        // bottom edge.
        if (active) {
            // Highlight top and left of active tab, shade the right side; bottom stays open
            Gui.func_73734_a(x + 1, y + 1, x + w - 1, y + 2, VANILLA_LIGHT);
            Gui.func_73734_a(x + 1, y + 1, x + 2, y + h, VANILLA_LIGHT);
            Gui.func_73734_a(x + w - 2, y + 1, x + w - 1, y + h, VANILLA_INSET_DARK);
        } else {
            Gui.func_73734_a(x, y + h - 1, x + w, y + h, VANILLA_DARK); // close bottom
            Gui.func_73734_a(x + 1, y + 1, x + w - 1, y + 2, VANILLA_MID_LIGHT);
        }
        
        int textX = x + (w - mc.field_71466_p.func_78256_a(text)) / 2;
        int textY = y + (h - 8) / 2;
        int textColor = active ? VANILLA_DARK : TEXT_SECONDARY;
        mc.field_71466_p.func_78276_b(text, textX, textY, textColor);
    }

    /**
     * Draws a crisp flat rule separator line.
     */
    public static void drawSeparator(int x, int y, int width) {
        // A dark line over a light line, two pixels tall in total, gives an engraved rule.
        Gui.func_73734_a(x, y, x + width, y + 1, VANILLA_INSET_DARK);
        Gui.func_73734_a(x, y + 1, x + width, y + 2, VANILLA_LIGHT);
    }

    public static float clamp01(float v) {
        // NaN passes through unchanged, because Math.min and Math.max both return NaN for it. In
        // the slider, a NaN progress then casts to a width and offset of 0.
        return Math.max(0.0f, Math.min(1.0f, v));
    }
}

/*
 * Shows a paged, searchable grid of every registered block and reports the one the player clicks.
 * One static catalog of PickerEntry items is built lazily from Block.field_149771_c, skipping
 * Blocks.field_150350_a, and sorted by display name without regard to case. Each picker copies the
 * matching entries into filteredEntries. func_73866_w_ then rebuilds the search field and a 10x7
 * page of BlockSlotButtons, and it is called again after every page change or search edit. A slot
 * click passes the block to onSelect and switches back to parentScreen, while Cancel and Escape go
 * back without a selection.
 */
package org.norvatec.worldpainter.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiBlockPicker extends GuiScreen {
    
    /**
     * One catalog row. name is resolved once when the catalog is built and is used both for
     * sorting and for searching.
     */
    public static class PickerEntry {
        public final Block block;
        public final ItemStack stack;
        public final String name;
        
        public PickerEntry(Block block, ItemStack stack, String name) {
            this.block = block;
            this.stack = stack;
            this.name = name;
        }
    }

    /**
     * Shared by every picker and filled only once per run, so blocks registered after the first
     * build are not listed.
     */
    private static final List<PickerEntry> ALL_ENTRIES = new ArrayList<>();
    private static boolean initialized = false;

    private static void initAllEntries() {
        if (initialized) return;
        initialized = true;
        for (Block b : Block.field_149771_c) {
            if (b == null || b == Blocks.field_150350_a) continue;
            Item item = Item.func_150898_a(b);
            ItemStack stack;
            // Falls back to a stack built from the block itself when no item maps to it (null or
            // Items.field_190931_a).
            if (item == null || item == Items.field_190931_a) {
                stack = new ItemStack(b, 1, 0);
            } else {
                stack = new ItemStack(item, 1, 0);
            }
            String name;
            try {
                // Uses the block's own name when the stack's func_190926_b is true, and also when
                // reading the stack's name throws.
                name = stack.func_190926_b() ? b.func_149732_F() : stack.func_82833_r();
            } catch (Exception e) {
                name = b.func_149732_F();
            }
            ALL_ENTRIES.add(new PickerEntry(b, stack, name));
        }
        // Sorting once here gives every filtered view the same alphabetical order without sorting
        // again.
        ALL_ENTRIES.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
    }

    public static List<PickerEntry> getAllEntries() {
        // Returns the shared list object itself, not a copy.
        initAllEntries();
        return ALL_ENTRIES;
    }

    private final GuiScreen parentScreen;
    private final Consumer<Block> onSelect;
    private final String title;
    
    private GuiTextField searchField;
    private final List<PickerEntry> filteredEntries = new ArrayList<>();
    /**
     * Zero-based page. It is reset to 0 by every filter change and kept in range by the paging
     * controls.
     */
    private int page = 0;
    
    private static final int COLS = 10;
    private static final int ROWS = 7;
    private static final int PAGE_SIZE = COLS * ROWS;

    public GuiBlockPicker(GuiScreen parentScreen, String title, Consumer<Block> onSelect) {
        this.parentScreen = parentScreen;
        this.title = title;
        this.onSelect = onSelect;
        initAllEntries();
        // Starts with an empty query, which matches every entry.
        updateFilter("");
    }

    private void updateFilter(String query) {
        filteredEntries.clear();
        // Trimmed and lower-cased, so " Stone " matches any entry whose name or registry key
        // contains "stone".
        String q = query == null ? "" : query.trim().toLowerCase();
        for (PickerEntry entry : ALL_ENTRIES) {
            // The registry key returned by func_177774_c is also searched, so typing a mod prefix
            // or an internal id finds blocks whose display name differs.
            if (q.isEmpty() || entry.name.toLowerCase().contains(q) || String.valueOf(Block.field_149771_c.func_177774_c(entry.block)).toLowerCase().contains(q)) {
                filteredEntries.add(entry);
            }
        }
        page = 0;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Paging and searching call this again, so the old buttons go first.
        field_146292_n.clear();
        // Paired with the disable in func_146281_b, so held keys repeat in the search field only
        // while the picker is open.
        Keyboard.enableRepeatEvents(true);
        
        int dialogW = 234;
        int dialogH = 223;
        int startX = (this.field_146294_l - dialogW) / 2;
        int startY = (this.field_146295_m - dialogH) / 2;
        
        // The query typed so far survives the rebuild.
        String query = searchField != null ? searchField.func_146179_b() : "";
        // Recreated on each rebuild, limited to 32 characters and given focus so typing goes
        // straight into the search.
        searchField = new GuiTextField(1, this.field_146289_q, startX + 54, startY + 22, dialogW - 64, 14);
        searchField.func_146203_f(32);
        searchField.func_146180_a(query);
        searchField.func_146195_b(true);
        
        // Example: 150 matches give ceil(150 / 70) = 3 pages. With 0 matches max keeps it at 1,
        // shown as "1 / 1 (0)".
        int totalPages = Math.max(1, (int) Math.ceil(filteredEntries.size() / (double) PAGE_SIZE));
        
        field_146292_n.add(new GuiWorldPainterTest.SimpleActionButton(10, startX + 10, startY + dialogH - 24, 20, 14, "<") {
            @Override
            public void onClick() {
                if (GuiBlockPicker.this.page > 0) {
                    GuiBlockPicker.this.page--;
                    GuiBlockPicker.this.func_73866_w_();
                }
            }
        });
        // Captures totalPages from this rebuild. That stays correct because any filter change
        // rebuilds the buttons again.
        field_146292_n.add(new GuiWorldPainterTest.SimpleActionButton(11, startX + 60, startY + dialogH - 24, 20, 14, ">") {
            @Override
            public void onClick() {
                if (GuiBlockPicker.this.page < totalPages - 1) {
                    GuiBlockPicker.this.page++;
                    GuiBlockPicker.this.func_73866_w_();
                }
            }
        });
        field_146292_n.add(new GuiWorldPainterTest.SimpleActionButton(12, startX + dialogW - 60, startY + dialogH - 24, 50, 14, "Cancel") {
            @Override
            public void onClick() {
                GuiBlockPicker.this.field_146297_k.func_147108_a(GuiBlockPicker.this.parentScreen);
            }
        });
        
        int startIdx = page * PAGE_SIZE;
        // Example: page 2 of 150 matches starts at index 140 and shows min(70, 10) = 10 slots.
        int count = Math.min(PAGE_SIZE, filteredEntries.size() - startIdx);
        
        int gridStartX = startX + 12;
        int gridStartY = startY + 42;
        
        for (int i = 0; i < count; i++) {
            int col = i % COLS;
            int row = i / COLS;
            // Slots are 18 pixels wide on a 21-pixel pitch, so column 3, row 2 sits at (+63, +42)
            // from the grid origin and ten columns span 210 of the 234-pixel dialog.
            int bx = gridStartX + col * 21;
            int by = gridStartY + row * 21;
            PickerEntry entry = filteredEntries.get(startIdx + i);
            // Ids start at 100, so they never clash with the 10 to 12 of the navigation buttons.
            field_146292_n.add(new BlockSlotButton(100 + i, bx, by, 18, entry, () -> {
                if (onSelect != null) {
                    onSelect.accept(entry.block);
                }
                // Switching back after the callback means the parent screen sees the selection
                // before it is shown again.
                field_146297_k.func_147108_a(parentScreen);
            }));
        }
    }

    @Override
    public void func_146281_b() {
        super.func_146281_b();
        Keyboard.enableRepeatEvents(false);
    }

    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
        int dWheel = Mouse.getEventDWheel();
        if (dWheel != 0) {
            int totalPages = Math.max(1, (int) Math.ceil(filteredEntries.size() / (double) PAGE_SIZE));
            // Scrolling down (negative delta) moves forward a page and scrolling up moves back.
            // Each step at an end is ignored and rebuilds nothing.
            if (dWheel < 0 && page < totalPages - 1) {
                page++;
                func_73866_w_();
            } else if (dWheel > 0 && page > 0) {
                page--;
                func_73866_w_();
            }
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Escape returns to parentScreen rather than closing to the game.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            this.field_146297_k.func_147108_a(parentScreen);
            return;
        }
        // Only a keystroke that the search field consumed triggers a refilter. The refilter resets
        // to page 0 and rebuilds the slots.
        if (searchField != null && searchField.func_146201_a(typedChar, keyCode)) {
            updateFilter(searchField.func_146179_b());
            func_73866_w_();
            return;
        }
        super.func_73869_a(typedChar, keyCode);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Buttons get the click first, and the search field then updates from the same click
        // position.
        super.func_73864_a(mouseX, mouseY, mouseButton);
        if (searchField != null) {
            searchField.func_146192_a(mouseX, mouseY, mouseButton);
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Draw order matters: dialog, labels and field first, then the buttons via super, then the
        // tooltip, so the tooltip stays on top of the slots.
        this.func_146276_q_();
        
        int dialogW = 234;
        int dialogH = 223;
        int startX = (this.field_146294_l - dialogW) / 2;
        int startY = (this.field_146295_m - dialogH) / 2;
        
        WorldPainterTheme.drawVanillaContainer(startX, startY, dialogW, dialogH);
        
        this.field_146289_q.func_78276_b(this.title, startX + 8, startY + 6, WorldPainterTheme.TEXT_TITLE);
        
        WorldPainterTheme.drawSeparator(startX + 6, startY + 16, dialogW - 12);
        
        this.field_146289_q.func_78276_b("Search:", startX + 12, startY + 25, WorldPainterTheme.TEXT_SECONDARY);
        
        if (searchField != null) {
            searchField.func_146194_f();
        }
        
        int totalPages = Math.max(1, (int) Math.ceil(filteredEntries.size() / (double) PAGE_SIZE));
        String pageStr = (page + 1) + " / " + totalPages + " (" + filteredEntries.size() + ")";
        // Centres the page label on x = startX + 84 by subtracting half its rendered width.
        this.field_146289_q.func_78276_b(pageStr, startX + 34 - this.field_146289_q.func_78256_a(pageStr) / 2 + 50, startY + dialogH - 21, WorldPainterTheme.TEXT_PRIMARY);
        
        super.func_73863_a(mouseX, mouseY, partialTicks);
        
        for (GuiButton btn : this.field_146292_n) {
            // Shows a tooltip for the first hovered slot only. Slots do not overlap, so at most
            // one is hovered.
            if (btn instanceof BlockSlotButton && btn.func_146115_a()) {
                BlockSlotButton bsb = (BlockSlotButton) btn;
                this.func_146283_a(Collections.singletonList(bsb.entry.name), mouseX, mouseY);
                break;
            }
        }
    }

    /**
     * Square slot button that draws an item stack instead of a text label.
     */
    public static class BlockSlotButton extends GuiButton {
        public final PickerEntry entry;
        private final Runnable onClick;

        public BlockSlotButton(int id, int x, int y, int size, PickerEntry entry, Runnable onClick) {
            super(id, x, y, size, size, "");
            this.entry = entry;
            this.onClick = onClick;
        }

        @Override
        public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
            // The selection runs here, inside the hit test itself, whenever super's hit test
            // reports a click.
            if (super.func_146116_c(mc, mouseX, mouseY)) {
                if (onClick != null) {
                    onClick.run();
                }
                return true;
            }
            return false;
        }

        @Override
        public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
            if (!this.field_146125_m) return;
            
            // Hover is recomputed every frame with half-open bounds, so the right and bottom edge
            // pixels count as outside.
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            
            WorldPainterTheme.drawVanillaSlot(this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g);
            
            if (entry.stack != null && !entry.stack.func_190926_b()) {
                // The item drawing is wrapped in paired GlStateManager and RenderHelper calls, so
                // its render state does not carry over to the slots drawn after it.
                GlStateManager.func_179094_E();
                RenderHelper.func_74520_c();
                mc.func_175599_af().func_180450_b(entry.stack, this.field_146128_h + 1, this.field_146129_i + 1);
                RenderHelper.func_74518_a();
                GlStateManager.func_179121_F();
            }
            
            if (this.field_146123_n) {
                // Hovered slots get a translucent white fill drawn over the item.
                Gui.func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, 0x40FFFFFF);
            }
        }
    }
}

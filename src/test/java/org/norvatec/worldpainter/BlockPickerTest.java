/*
 * Tests GuiBlockPicker opened over a fixed parent screen, whose pick callback stores the chosen
 * block in a shared AtomicReference. Before all tests, 40 stone entries are appended to the
 * picker's entry list, which gives two pages of entries. Each test calls openPicker first, which
 * clears the last pick. It then searches, turns pages or cancels, and checks both the stored block
 * and that the parent screen is back.
 */
package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.block.Block;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.norvatec.worldpainter.gui.GuiBlockPicker;

/** Job 29: the GuiBlockPicker screen, opened over a parent screen as a caller would. */
class BlockPickerTest extends GameHarness {
    /**
     * Static so that assertSame can check that the same parent instance is shown again after a
     * pick or cancel.
     */
    private static final GuiScreen parent = new GuiScreen();
    private static final AtomicReference<Block> picked = new AtomicReference<>();

    /** The stand-in registers 40 blocks, the game far more than a page of 70: 40 stone entries follow. */
    @BeforeAll
    static void fillASecondPage() {
        // The added entries only count if this is the picker's own list: 40 blocks plus 40 stone
        // entries give the 80 in "1 / 2 (80)".
        List<GuiBlockPicker.PickerEntry> all = GuiBlockPicker.getAllEntries();
        for (int i = 0; i < 40; i++) {
            all.add(new GuiBlockPicker.PickerEntry(Blocks.field_150348_b, new ItemStack(Blocks.field_150348_b, 1, 0), "Stone " + i));
        }
    }

    private static void openPicker() {
        picked.set(null);
        mc.func_147108_a(parent);
        mc.func_147108_a(new GuiBlockPicker(parent, "Pick a block", picked::set));
    }

    /** Clicks the first block slot at the top left of the grid. */
    private static void pickFirstSlot() {
        // The offsets are for a 234 x 223 panel centred on the screen, with the grid 12 and 42 in
        // and 9 more to land inside the first slot. On a 640 x 360 screen this gives (224, 119).
        int x = (screen().field_146294_l - 234) / 2 + 12 + 9, y = (screen().field_146295_m - 223) / 2 + 42 + 9;
        press(x, y);
    }

    @Test
    void searchFiltersAndAPickHandsTheBlockToTheCaller() {
        openPicker();
        // 80 entries at 70 a page make two pages.
        assertTrue(frame().contains("1 / 2 (80)"));
        cmd("type obsidian");
        assertTrue(frame().contains("1 / 1 (1)"), frame().toString());
        pickFirstSlot();
        assertEquals(Blocks.field_150343_Z, picked.get());
        assertSame(parent, screen());
    }

    @Test
    void pagesTurnAndAPickOnTheSecondPageHandsThatBlock() {
        openPicker();
        clickButton(">");
        assertTrue(frame().contains("2 / 2 (80)"));
        clickButton("<");
        assertTrue(frame().contains("1 / 2 (80)"));
        clickButton(">");
        // The first slot of page 2 is entry 71, which is one of the stone entries added in
        // fillASecondPage.
        pickFirstSlot();
        assertEquals(Blocks.field_150348_b, picked.get());
        assertSame(parent, screen());
    }

    @Test
    void escapeAndCancelGoBackWithoutAPick() {
        openPicker();
        cmd("key ESCAPE");
        assertSame(parent, screen());
        openPicker();
        clickButton("Cancel");
        assertSame(parent, screen());
        // Only checked after Cancel: openPicker cleared the value, so null here means no pick
        // reached the callback.
        assertNull(picked.get());
    }
}

package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.norvatec.worldpainter.gui.GuiWorldPainterTest;
import org.norvatec.worldpainter.proxy.ClientProxy;

/** Job 1: the mod loads, and its key opens and closes the editor. */
class ModLoadTest extends GameHarness {

    @Test
    void editorKeyOpensEditorAtScaleTwoAndClosingRestoresScaleAndCamera() {
        assertEquals(Keyboard.KEY_RSHIFT, ClientProxy.openEditorKey.func_151463_i());
        assertEquals(Keyboard.KEY_NONE, ClientProxy.openDiscordKey.func_151463_i());
        mc.field_71474_y.field_74335_Z = 0;

        cmd("key RSHIFT");
        assertTrue(screen() instanceof GuiWorldPainterTest);
        assertEquals(2, mc.field_71474_y.field_74335_Z);
        assertTrue(frame().contains("RSHIFT / ESC to close"));

        // Zoom in once and pan the map with the middle button, then close with Escape.
        clickButton("Zoom+");
        cmd("click 300 200 2", "drag 340 200", "release 340 200 2");
        cmd("key ESCAPE");
        assertNull(screen());
        assertEquals(0, mc.field_71474_y.field_74335_Z);

        // Reopening keeps camera and zoom; RSHIFT closes too.
        cmd("key RSHIFT");
        assertTrue(frame().contains("Zoom: 125%"));
        cmd("key RSHIFT");
        assertNull(screen());
    }
}

/*
 * Tests the community notification. Forge join and leave events are posted on the event bus, and
 * reflection moves the handler's private static join time back to skip its delay. Some tests call
 * show() directly instead. Each test checks the title in frame() and the "Opening URL" line
 * returned by press or cmd. The tests cover the delay and its reset, closing with the X, opening
 * the link by a click, and opening it with a bound key.
 */
package org.norvatec.worldpainter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.norvatec.worldpainter.gui.DiscordNotificationHandler;
import org.norvatec.worldpainter.proxy.ClientProxy;

/** Job 28: the community notification. */
class CommunityNotificationTest extends GameHarness {
    private static final String TITLE = "Join the community";
    private static final String OPENED = "Opening URL: " + DiscordNotificationHandler.DISCORD_URL;

    private static void leave() {
        // Leaving before joining clears any join time left by an earlier test, so the delay starts
        // fresh.
        MinecraftForge.EVENT_BUS.post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
    }

    private static void join() {
        MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(mc.field_71439_g, mc.field_71441_e));
    }

    /** Moves the join time back 15 s, as if the notification's delay had passed. */
    private static void delayPasses() throws ReflectiveOperationException {
        Field f = DiscordNotificationHandler.class.getDeclaredField("joinWorldTime");
        f.setAccessible(true);
        // The field is static, so null is passed as the instance; subtracting 15000 from the
        // stored value is the 15 s of the notification's delay.
        f.setLong(null, f.getLong(null) - 15000);
    }

    @Test
    void shownAfterJoiningOnceAWorldAndResetByLeaving() throws Exception {
        if (screen() != null) cmd("key ESCAPE");
        leave();
        join();
        assertFalse(frame().contains(TITLE)); // not before the delay
        delayPasses();
        List<String> f = frame();
        assertTrue(f.contains(TITLE), f.toString());
        assertTrue(f.contains("Open the invite"));
        assertTrue(f.contains("Click the panel to open it")); // no key bound
        // If a second join reset the time, the title would vanish until another delay had passed.
        join(); // a second join in the same world doesn't start it over
        assertTrue(frame().contains(TITLE));

        leave();
        assertFalse(frame().contains(TITLE));
        join();
        delayPasses();
        assertTrue(frame().contains(TITLE));
    }

    @Test
    void buttonAndPanelOpenTheLinkAndTheXDismisses() {
        openEditor(); // 640 x 360: the panel spans 450..634 x 6..64
        DiscordNotificationHandler.show();
        assertTrue(frame().contains(TITLE));
        // (625, 12) is the top right corner of the panel: it closes the panel, and no link is
        // opened.
        List<String> out = press(625, 12);
        assertFalse(out.contains(OPENED));
        assertFalse(frame().contains(TITLE));

        DiscordNotificationHandler.show();
        assertTrue(press(540, 40).contains(OPENED));
        assertFalse(frame().contains(TITLE));

        // The panel over the Ruler button takes the click, so the editor never gets it.
        DiscordNotificationHandler.show();
        // (555, 25) lies both inside the panel and over the Ruler button. Only the second press,
        // made with the panel gone, turns the ruler on.
        assertTrue(press(555, 25).contains(OPENED));
        assertFalse(frame().contains(TITLE));
        assertFalse(frame().contains("Ruler: ON (Click & Drag A -> B)"));
        press(555, 25);
        assertTrue(frame().contains("Ruler: ON (Click & Drag A -> B)"));
    }

    @Test
    void aBoundKeyShowsInTheHintAndOpensTheLink() {
        if (screen() != null) cmd("key ESCAPE");
        ClientProxy.openDiscordKey.func_151462_b(Keyboard.KEY_J);
        try {
            DiscordNotificationHandler.show();
            assertTrue(frame().contains("Or press J to open it"));
            assertTrue(cmd("key J").contains(OPENED));
            assertFalse(frame().contains(TITLE));
        } finally {
            // Restored so that later tests see the unbound "Click the panel" hint.
            ClientProxy.openDiscordKey.func_151462_b(Keyboard.KEY_NONE);
        }
    }
}

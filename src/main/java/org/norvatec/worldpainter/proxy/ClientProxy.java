package org.norvatec.worldpainter.proxy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;

import org.lwjgl.input.Keyboard;
import org.norvatec.worldpainter.gui.DiscordNotificationHandler;
import org.norvatec.worldpainter.gui.GuiWorldPainterTest;

/**
 * Registers the key bindings and the event handlers. The editor key opens the editor only while no
 * other screen is open; the community key starts unbound, so the notification shows its key only
 * once the player sets one.
 */
public class ClientProxy {
    public static KeyBinding openEditorKey;
    public static KeyBinding openDiscordKey;

    public void init(FMLInitializationEvent event) {
        openEditorKey = new KeyBinding("key.worldpainter.open_editor", Keyboard.KEY_RSHIFT, "key.categories.worldpainter");
        openDiscordKey = new KeyBinding("key.worldpainter.open_discord", Keyboard.KEY_NONE, "key.categories.worldpainter");
        ClientRegistry.registerKeyBinding(openEditorKey);
        ClientRegistry.registerKeyBinding(openDiscordKey);
        MinecraftForge.EVENT_BUS.register(new DiscordNotificationHandler());
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (openEditorKey.func_151468_f() && mc.field_71462_r == null) {
            mc.func_147108_a(new GuiWorldPainterTest());
        }
    }
}

/*
 * Shows a timed panel in the top-right corner that invites the player to open DISCORD_URL, and
 * handles closing it or opening the link. All timing runs off the static joinWorldTime:
 * onEntityJoinWorld sets it once per connection, show back-dates it, and the hover hold in render
 * rewrites it. onRenderOverlay draws the panel when field_71462_r is null, and onDrawScreen draws
 * it over screens. onMouseInput converts raw clicks and passes them to handleClick. The key
 * binding, panel clicks and onClientDisconnect all end in dismiss, and the static flags are shared
 * by every handler instance and the static API.
 */
package org.norvatec.worldpainter.gui;

import java.awt.Desktop;
import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.resources.I18n;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.norvatec.worldpainter.proxy.ClientProxy;

public class DiscordNotificationHandler {

    /**
     * Opened by the key binding, by the panel's button and by a click anywhere else on the panel
     * body.
     */
    public static final String DISCORD_URL = "https://invite.example/community";
    
    /**
     * Sizes are in scaled GUI pixels. The panel rests MARGIN pixels in from the top and right
     * edges.
     */
    private static final int NOTIF_WIDTH = 184;
    private static final int NOTIF_HEIGHT = 58;
    private static final int MARGIN = 6;
    
    /**
     * Timeline measured from joinWorldTime: nothing for 15000 ms, slide in for 600, stay for
     * 15000, slide out for 600. The panel is visible from 15000 ms to 31200 ms.
     */
    private static final long DELAY_AFTER_JOIN = 15000L;
    private static final long SLIDE_IN_DURATION  = 600L;
    private static final long STAY_DURATION = 15000L;
    private static final long SLIDE_OUT_DURATION = 600L;

    private static long joinWorldTime = 0;
    private static boolean animActive = false;
    private static boolean dismissed = false;
    /**
     * Limits the automatic showing to once per connection, since dimension changes can fire more
     * join events.
     */
    private static boolean hasShownThisWorld = false;

    public static void show() {
        // Back-dated by DELAY_AFTER_JOIN so the slide-in starts at once instead of after the usual
        // wait.
        joinWorldTime = System.currentTimeMillis() - DELAY_AFTER_JOIN;
        animActive = true;
        dismissed = false;
    }

    public static void dismiss() {
        dismissed = true;
        animActive = false;
    }

    public static boolean isVisible() {
        if (!animActive || dismissed) return false;
        long timeSinceJoin = System.currentTimeMillis() - joinWorldTime;
        // Only the time window and the two flags are checked here. render also clears animActive
        // once the window has passed.
        return timeSinceJoin >= DELAY_AFTER_JOIN && timeSinceJoin < (DELAY_AFTER_JOIN + SLIDE_IN_DURATION + STAY_DURATION + SLIDE_OUT_DURATION);
    }

    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Reacts only to the local client player (mc.field_71439_g) joining a world whose
        // field_72995_K is set.
        if (event.getWorld().field_72995_K && event.getEntity() == mc.field_71439_g) {
            if (!hasShownThisWorld) {
                hasShownThisWorld = true;
                joinWorldTime = System.currentTimeMillis();
                animActive = true;
                dismissed = false;
            }
        }
    }

    @SubscribeEvent
    public void onClientDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        // Re-arms the automatic showing for the next connection and hides any panel still on
        // screen.
        hasShownThisWorld = false;
        dismiss();
    }

    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent event) {
        // Opens the link when ClientProxy.openDiscordKey's func_151468_f reports true. It works
        // whether or not the panel is showing.
        if (ClientProxy.openDiscordKey != null && ClientProxy.openDiscordKey.func_151468_f()) {
            openUrl(DISCORD_URL);
            dismiss();
        }
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // Filtering to ElementType.ALL draws the panel once per frame instead of once per overlay
        // element.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (isVisible() && mc.field_71462_r == null) {
            ScaledResolution sr = event.getResolution();
            // Passing -1,-1 puts the pointer outside the panel, so nothing is drawn hovered and
            // the hover hold never triggers.
            render(sr.func_78326_a(), -1, -1); 
        }
    }

    @SubscribeEvent
    public void onDrawScreen(GuiScreenEvent.DrawScreenEvent.Post event) {
        if (isVisible()) {
            ScaledResolution sr = new ScaledResolution(Minecraft.func_71410_x());
            render(sr.func_78326_a(), event.getMouseX(), event.getMouseY());
        }
    }

    @SubscribeEvent
    public void onMouseInput(GuiScreenEvent.MouseInputEvent.Pre event) {
        if (!isVisible()) return;
        // Reacts only to a left-button press. Cancelling the event keeps a consumed click from
        // also reaching the open screen.
        if (Mouse.getEventButton() == 0 && Mouse.getEventButtonState()) {
            Minecraft mc = Minecraft.func_71410_x();
            ScaledResolution sr = new ScaledResolution(mc);
            int screenW = sr.func_78326_a();
            int screenH = sr.func_78328_b();
            // Convert raw window coordinates (origin bottom-left) to scaled GUI coordinates
            int mouseX = Mouse.getEventX() * screenW / mc.field_71443_c;
            // Example: with field_71443_c 1920, field_71440_d 1080 and a 960x540 scaled screen,
            // raw (1900, 1060) maps to (950, 9).
            int mouseY = screenH - Mouse.getEventY() * screenH / mc.field_71440_d - 1;
            if (handleClick(mouseX, mouseY, screenW)) {
                event.setCanceled(true);
            }
        }
    }

    private static void render(int screenWidth, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        long timeSinceJoin = now - joinWorldTime;
        
        // Returns quietly during the initial wait. The panel has not appeared yet.
        if (timeSinceJoin < DELAY_AFTER_JOIN) return;
        
        long animElapsed = timeSinceJoin - DELAY_AFTER_JOIN;
        long totalDuration = SLIDE_IN_DURATION + STAY_DURATION + SLIDE_OUT_DURATION;
        
        // Once the animation is over, clearing animActive keeps isVisible false even if
        // joinWorldTime were moved back.
        if (animElapsed >= totalDuration) {
            animActive = false;
            return;
        }
        
        // Example: on a 480-wide screen, targetX is 480 - 184 - 6 = 290, so the panel slides over
        // the 190 pixels from 480 to 290.
        int targetX = screenWidth - NOTIF_WIDTH - MARGIN;
        int targetY = MARGIN;
        int curX;
        
        if (animElapsed < SLIDE_IN_DURATION) {
            float t = (float) animElapsed / (float) SLIDE_IN_DURATION;
            // Cubic ease-out: halfway through (t = 0.5) ease is 0.875, so on a 480-wide screen
            // curX is 480 - 190 * 0.875, which gives 313.
            float ease = 1.0f - (float) Math.pow(1.0f - t, 3.0);
            curX = (int) (screenWidth - (screenWidth - targetX) * ease);
        } else if (animElapsed < SLIDE_IN_DURATION + STAY_DURATION) {
            curX = targetX;
            
            // While hovered, hold the timer so the notification doesn't start sliding out
            boolean isHovered = mouseX >= curX && mouseX <= curX + NOTIF_WIDTH && mouseY >= targetY && mouseY <= targetY + NOTIF_HEIGHT;
            if (isHovered) {
                // The hold pins animElapsed at 13600 (STAY_DURATION - 1400) while hovered. After
                // the pointer leaves, 600 + 15000 - 13600 = 2000 ms of stay remain before the
                // slide-out.
                if (animElapsed > STAY_DURATION - 1400) {
                    joinWorldTime = now - DELAY_AFTER_JOIN - (STAY_DURATION - 1400);
                }
            }
        } else {
            float t = (float) (animElapsed - SLIDE_IN_DURATION - STAY_DURATION) / (float) SLIDE_OUT_DURATION;
            // Cubic ease-in mirrors the slide-in: at t = 0.5 ease is 0.125, so the panel has moved
            // only one eighth of the way back off-screen.
            float ease = (float) Math.pow(t, 3.0);
            curX = (int) (targetX + (screenWidth - targetX) * ease);
        }

        WorldPainterTheme.drawVanillaContainer(curX, targetY, NOTIF_WIDTH, NOTIF_HEIGHT);

        Minecraft mc = Minecraft.func_71410_x();
        
        // Vertical layout inside the 58-pixel panel: title at +4, separator at +14, author line at
        // +17, button at +28 (15 high), hint at +46.
        mc.field_71466_p.func_175063_a(TextFormatting.BLUE + I18n.func_135052_a("worldpainter.notification.discord.title"), curX + 6, targetY + 4, WorldPainterTheme.TEXT_WHITE);

        int closeX = curX + NOTIF_WIDTH - 12;
        int closeY = targetY + 3;
        // The hit box pads the drawn "x" by 2 pixels left, 1 up and 9 right and down. handleClick
        // uses the same box.
        boolean closeHover = mouseX >= closeX - 2 && mouseX <= closeX + 8 && mouseY >= closeY - 1 && mouseY <= closeY + 9;
        mc.field_71466_p.func_78276_b(closeHover ? TextFormatting.RED + "x" : TextFormatting.DARK_GRAY + "x", closeX, closeY, WorldPainterTheme.TEXT_WHITE);

        WorldPainterTheme.drawSeparator(curX + 3, targetY + 14, NOTIF_WIDTH - 6);

        String subText = I18n.func_135052_a("worldpainter.notification.discord.author");
        mc.field_71466_p.func_78276_b(subText, curX + 6, targetY + 17, WorldPainterTheme.TEXT_PRIMARY);

        int btnX = curX + 6;
        int btnY = targetY + 28;
        int btnW = NOTIF_WIDTH - 12;
        int btnH = 15;
        boolean btnHover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        String btnText = I18n.func_135052_a("worldpainter.notification.discord.button");

        WorldPainterTheme.drawVanillaButton(btnX, btnY, btnW, btnH, btnText, btnHover, true);

        String hintText;
        // Names the bound key in the hint only when openDiscordKey exists and its func_151463_i is
        // not KEY_NONE. Otherwise a generic hint is used.
        if (ClientProxy.openDiscordKey != null && ClientProxy.openDiscordKey.func_151463_i() != Keyboard.KEY_NONE) {
            hintText = I18n.func_135052_a("worldpainter.notification.discord.hint_key", ClientProxy.openDiscordKey.getDisplayName());
        } else {
            hintText = I18n.func_135052_a("worldpainter.notification.discord.hint");
        }
        mc.field_71466_p.func_78276_b(hintText, curX + 6, targetY + 46, WorldPainterTheme.TEXT_SECONDARY);
    }

    public static boolean handleClick(int mouseX, int mouseY, int screenWidth) {
        // Uses the same time window as isVisible and render, so clicks before or after the
        // animation fall through to the screen.
        if (!animActive || dismissed) return false;
        
        long now = System.currentTimeMillis();
        long timeSinceJoin = now - joinWorldTime;
        if (timeSinceJoin < DELAY_AFTER_JOIN) return false;
        long animElapsed = timeSinceJoin - DELAY_AFTER_JOIN;
        if (animElapsed >= SLIDE_IN_DURATION + STAY_DURATION + SLIDE_OUT_DURATION) return false;

        int targetX = screenWidth - NOTIF_WIDTH - MARGIN;
        int targetY = MARGIN;
        // Hit boxes are computed at the resting position targetX, not at the position drawn while
        // sliding.
        int curX = targetX;

        int closeX = curX + NOTIF_WIDTH - 12;
        int closeY = targetY + 3;
        
        // Checked in order: the close box only dismisses. The button and the rest of the panel
        // body both open the link and dismiss.
        if (mouseX >= closeX - 2 && mouseX <= closeX + 8 && mouseY >= closeY - 1 && mouseY <= closeY + 9) {
            playClickSound();
            dismiss();
            return true;
        }

        int btnX = curX + 6;
        int btnY = targetY + 28;
        int btnW = NOTIF_WIDTH - 12;
        int btnH = 15;
        if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            playClickSound();
            openUrl(DISCORD_URL);
            dismiss();
            return true;
        }

        if (mouseX >= curX && mouseX <= curX + NOTIF_WIDTH && mouseY >= targetY && mouseY <= targetY + NOTIF_HEIGHT) {
            playClickSound(); 
            openUrl(DISCORD_URL);
            dismiss();
            return true;
        }
        return false;
    }

    public static void playClickSound() {
        // Shared by all three click branches of handleClick.
        Minecraft.func_71410_x().func_147118_V().func_147682_a(PositionedSoundRecord.func_184371_a(SoundEvents.field_187909_gi, 1.0F));
    }

    public static void openUrl(String url) {
        try {
            URI uri = new URI(url);
            // When AWT browsing is unavailable or throws, control falls through to the reflective
            // fallback below. All failures are swallowed.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
                return;
            }
        } catch (Throwable ignored) {
        }
        // Fallback for environments without AWT desktop support
        try {
            Class<?> sysClass = Class.forName("org.lwjgl.Sys");
            sysClass.getMethod("openURL", String.class).invoke(null, url);
        } catch (Throwable ignored) {
        }
    }
}

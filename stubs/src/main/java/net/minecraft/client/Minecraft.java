// Stand-in for Minecraft 1.12.2's Minecraft client (only what the mod calls), not the game. The
// launcher (net.minecraft.client.main.Main) builds it and sets the world, server and player.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.server.integrated.IntegratedServer;

public class Minecraft {
    private static Minecraft instance;

    public final File field_71412_D;
    public int field_71443_c = 1280;
    public int field_71440_d = 720;
    public GameSettings field_71474_y = new GameSettings();
    public EntityPlayerSP field_71439_g;
    public WorldClient field_71441_e;
    public RenderGlobal field_71438_f = new RenderGlobal();
    public FontRenderer field_71466_p = new FontRenderer();
    public GuiScreen field_71462_r;

    private IntegratedServer integratedServer;
    private final TextureManager textureManager = new TextureManager();
    private final SoundHandler soundHandler = new SoundHandler();
    private final RenderItem renderItem = new RenderItem();

    /** Makes the singleton; the launcher sets the world, server and player. */
    public Minecraft(File gameDir) {
        this.field_71412_D = gameDir;
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public IntegratedServer func_71401_C() {
        return integratedServer;
    }

    public void setIntegratedServer(IntegratedServer server) {
        integratedServer = server;
    }

    public boolean func_71387_A() {
        return integratedServer != null;
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    public SoundHandler func_147118_V() {
        return soundHandler;
    }

    public RenderItem func_175599_af() {
        return renderItem;
    }

    /** displayGuiScreen: the old screen is closed, then the new one (if any) gets the current size. */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) {
            field_71462_r.func_146281_b();
        }
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution sr = new ScaledResolution(this);
            screen.func_146280_a(this, sr.func_78326_a(), sr.func_78328_b());
        }
    }
}

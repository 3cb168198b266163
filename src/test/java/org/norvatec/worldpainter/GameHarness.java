package org.norvatec.worldpainter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.main.Main;
import net.minecraft.world.World;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the stand-in game once per test class (each class runs in its own JVM), loads the mod the
 * way the launcher does and drives it with the launcher's commands. With the default camera the
 * editor's map shows world block (x, z) at screen point (318 + 2x, 191 + 2z).
 */
public abstract class GameHarness {
    protected static Minecraft mc;
    protected static File gameDir;

    @BeforeAll
    static void startGame() throws Exception {
        if (mc != null) return;
        gameDir = Files.createTempDirectory("wp-game").toFile();
        mc = Main.startGame(gameDir);
        Main.loadMod(WorldPainterMod.class.getName());
    }

    /** Runs each command line and returns everything they printed. */
    protected static List<String> cmd(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(Main.command(line));
        return out;
    }

    protected static List<String> frame() {
        return cmd("frame");
    }

    /** The client world's column at x z: "<block> <y> biome <id>". */
    protected static String look(int x, int z) {
        return cmd("look " + x + " " + z).get(0);
    }

    protected static int topY(int x, int z) {
        return Integer.parseInt(look(x, z).split(" ")[1]);
    }

    protected static String topBlock(int x, int z) {
        return look(x, z).split(" ")[0];
    }

    protected static World serverWorld() {
        return mc.func_71401_C().func_71218_a(0);
    }

    protected static GuiScreen screen() {
        return mc.field_71462_r;
    }

    protected static void openEditor() {
        if (screen() == null) cmd("key RSHIFT");
    }

    /** A left click and release at a scaled screen point; returns what the game printed meanwhile. */
    protected static List<String> press(int x, int y) {
        return cmd("click " + x + " " + y, "release " + x + " " + y);
    }

    /** Picks tool i of the 4 x 4 tool grid. */
    protected static void selectTool(int i) {
        press(9 + (i % 4) * 26 + 9, 54 + (i / 4) * 19 + 9);
    }

    /** One stamp at world block (x, z) of the map with button b (0 paints, 1 erases). */
    protected static void paint(int x, int z, int b) {
        int sx = 318 + 2 * x, sy = 191 + 2 * z;
        cmd("click " + sx + " " + sy + " " + b, "release " + sx + " " + sy + " " + b);
    }

    /** The open screen's buttons, in the order the screen holds them. */
    @SuppressWarnings("unchecked")
    protected static List<GuiButton> buttons() {
        try {
            Field f = GuiScreen.class.getDeclaredField("field_146292_n");
            f.setAccessible(true);
            return (List<GuiButton>) f.get(screen());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first button of the open screen whose label is exactly this, or null. */
    protected static GuiButton button(String label) {
        for (GuiButton b : buttons()) if (label.equals(b.field_146126_j)) return b;
        return null;
    }

    /** Clicks the centre of button(label); returns what the game printed meanwhile. */
    protected static List<String> clickButton(String label) {
        GuiButton b = button(label);
        if (b == null) throw new AssertionError("no button " + label);
        return press(b.field_146128_h + b.field_146120_f / 2, b.field_146129_i + b.field_146121_g / 2);
    }
}

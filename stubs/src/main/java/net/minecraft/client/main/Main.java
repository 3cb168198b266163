// Stand-in launcher for the mod, not the game: builds the stand-in game headless, loads one @Mod
// class and drives it with text commands (see command()). Tests call the same static methods.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.init.Blocks;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class Main {
    /** The pointer in raw display pixels, origin bottom-left. */
    private static int pointerX;
    private static int pointerY;

    public static void main(String[] args) throws Exception {
        String modClass = null;
        File gameDir = new File("run");
        int width = 1280, height = 720;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--mod")) modClass = args[i + 1];
            else if (args[i].equals("--gameDir")) gameDir = new File(args[i + 1]);
            else if (args[i].equals("--width")) width = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--height")) height = Integer.parseInt(args[i + 1]);
        }
        if (modClass == null) {
            System.err.println("Usage: Main --mod CLASS [--gameDir DIR] [--width W] [--height H] < commands");
            System.exit(2);
        }
        startGame(gameDir, width, height);
        loadMod(modClass);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            for (String out : command(line)) System.out.println(out);
        }
        MinecraftForge.EVENT_BUS.post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
        System.out.flush();
        System.exit(0);
    }

    /** Builds the stand-in game: flat client and server worlds "New World" and the player at 0.5 64 0.5. */
    public static Minecraft startGame(File gameDir) {
        return startGame(gameDir, 1280, 720);
    }

    /** The same on a display of width x height raw pixels, as the game's --width and --height set. */
    public static Minecraft startGame(File gameDir, int width, int height) {
        System.setProperty("java.awt.headless", "true");
        gameDir.mkdirs();
        Minecraft mc = new Minecraft(gameDir);
        mc.field_71443_c = width;
        mc.field_71440_d = height;
        mc.field_71441_e = new WorldClient("New World");
        mc.setIntegratedServer(new IntegratedServer(new WorldServer("New World")));
        EntityPlayerSP player = new EntityPlayerSP();
        player.field_70165_t = 0.5;
        player.field_70163_u = 64;
        player.field_70161_v = 0.5;
        player.field_71093_bK = 0;
        mc.field_71439_g = player;
        pointerX = mc.field_71443_c / 2;
        pointerY = mc.field_71440_d / 2;
        return mc;
    }

    /** Fills the @SidedProxy fields, runs the @Mod.EventHandler methods, then lets the player join the world. */
    public static Object loadMod(String className) throws ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Class<?> modClass = Class.forName(className, true, loader);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(className + " has no @Mod");
        for (Field f : modClass.getDeclaredFields()) {
            SidedProxy proxy = f.getAnnotation(SidedProxy.class);
            if (proxy != null && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, Class.forName(proxy.clientSide(), true, loader).getDeclaredConstructor().newInstance());
            }
        }
        Object mod = modClass.getDeclaredConstructor().newInstance();
        for (Object event : new Object[] {new FMLPreInitializationEvent(), new FMLInitializationEvent()}) {
            for (Method m : modClass.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Mod.EventHandler.class)
                        && Arrays.equals(m.getParameterTypes(), new Class<?>[] {event.getClass()})) {
                    m.setAccessible(true);
                    m.invoke(mod, event);
                }
            }
        }
        Minecraft mc = Minecraft.func_71410_x();
        MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(mc.field_71439_g, mc.field_71441_e));
        return mod;
    }

    /** Runs one command and returns the lines it printed (everything written to System.out meanwhile). */
    public static List<String> command(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            run(line.trim());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        List<String> lines = new ArrayList<>();
        for (String s : buffer.toString().split("\r?\n")) {
            if (!s.isEmpty()) lines.add(s);
        }
        return lines;
    }

    private static void run(String line) throws IOException, InterruptedException {
        if (line.isEmpty() || line.startsWith("#")) return;
        Minecraft mc = Minecraft.func_71410_x();
        String[] p = line.split("\\s+");
        int[] n = numbers(p);
        int key = p.length == 2 ? Keyboard.getKeyIndex(p[1]) : 0;
        boolean keyKnown = p.length == 2 && (key != 0 || p[1].equals("NONE"));
        if (p[0].equals("key") && keyKnown) {
            char c = p[1].length() == 1 && Character.isLetterOrDigit(p[1].charAt(0)) ? Character.toLowerCase(p[1].charAt(0)) : 0;
            pressKey(mc, key, c, true);
        } else if (p[0].equals("type") && p.length > 1) {
            for (char c : line.substring(4).trim().toCharArray()) {
                if (mc.field_71462_r == null) break;
                int code = Character.isLetterOrDigit(c) ? Keyboard.getKeyIndex(String.valueOf(Character.toUpperCase(c))) : 0;
                pressKey(mc, code, c, false);
            }
        } else if ((p[0].equals("hold") || p[0].equals("free")) && keyKnown) {
            Keyboard.setKeyDown(key, p[0].equals("hold"));
        } else if (p[0].equals("click") && n != null && (n.length == 2 || n.length == 3)) {
            int button = n.length == 3 ? n[2] : 0;
            movePointer(mc, n[0], n[1]);
            Mouse.setButtonDown(button, true);
            mouseEvent(mc, button, true, 0);
        } else if (p[0].equals("drag") && n != null && n.length == 2) {
            movePointer(mc, n[0], n[1]);
            mouseEvent(mc, -1, false, 0);
        } else if (p[0].equals("release") && n != null && (n.length == 2 || n.length == 3)) {
            // Without B: the lowest held button (0 if none is held).
            int button = 0;
            if (n.length == 3) button = n[2];
            else for (int b = 2; b >= 0; b--) if (Mouse.isButtonDown(b)) button = b;
            movePointer(mc, n[0], n[1]);
            Mouse.setButtonDown(button, false);
            mouseEvent(mc, button, false, 0);
        } else if (p[0].equals("wheel") && n != null && n.length == 1) {
            mouseEvent(mc, -1, false, n[0]);
        } else if (p[0].equals("frame") && p.length == 1) {
            mc.field_71466_p.takeDrawn();
            drawFrame(mc);
            for (String s : mc.field_71466_p.takeDrawn()) System.out.println(s);
        } else if (p[0].equals("look") && n != null && n.length == 2) {
            look(mc, n[0], n[1]);
        } else if (p[0].equals("wait") && n != null && n.length == 1) {
            Thread.sleep(n[0]);
        } else {
            System.out.println("? " + line);
        }
    }

    /** The numbers after the command word, or null if any is not a number. */
    private static int[] numbers(String[] p) {
        int[] n = new int[p.length - 1];
        try {
            for (int i = 1; i < p.length; i++) n[i - 1] = Integer.parseInt(p[i]);
        } catch (NumberFormatException e) {
            return null;
        }
        return n;
    }

    /**
     * Presses and lets go of a key: with a screen open it gets the key through handleKeyboardInput;
     * otherwise (for `key`) a press is counted on the bindings. `key` then posts KeyInputEvent.
     */
    private static void pressKey(Minecraft mc, int code, char c, boolean postInput) throws IOException {
        boolean wasDown = Keyboard.isKeyDown(code);
        if (code != 0) Keyboard.setKeyDown(code, true);
        Keyboard.setEvent(code, c, true);
        if (mc.field_71462_r != null) {
            mc.field_71462_r.func_146282_l();
        } else if (postInput) {
            KeyBinding.func_74507_a(code);
        }
        if (postInput) MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent());
        Keyboard.setEvent(0, (char) 0, false);
        if (code != 0) Keyboard.setKeyDown(code, wasDown);
    }

    /** Puts the pointer on the raw pixel that the game's formula maps back to scaled point x y. */
    private static void movePointer(Minecraft mc, int x, int y) {
        ScaledResolution sr = new ScaledResolution(mc);
        pointerX = toRaw(x, sr.func_78326_a(), mc.field_71443_c);
        pointerY = toRaw(sr.func_78328_b() - 1 - y, sr.func_78328_b(), mc.field_71440_d);
    }

    /** The smallest raw r with r * scaled / display == target (Java division). */
    private static int toRaw(int target, int scaled, int display) {
        int r = (int) Math.ceil((double) target * display / scaled);
        while (r * scaled / display > target) r--;
        return r;
    }

    /** Draws a frame unseen, then hands the Mouse event to MouseInputEvent.Pre and, unless cancelled, the open screen. */
    private static void mouseEvent(Minecraft mc, int button, boolean state, int dWheel) throws IOException {
        drawFrame(mc);
        mc.field_71466_p.takeDrawn();
        GuiScreen screen = mc.field_71462_r;
        Mouse.setEvent(button, state, pointerX, pointerY, dWheel);
        // As in the game, mouse events reach the event bus and the screen only while a screen is open.
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.MouseInputEvent.Pre(screen))) {
            screen.func_146274_d();
        }
        Mouse.setEvent(-1, false, pointerX, pointerY, 0);
    }

    /** One frame as the game draws it: the in-game overlay, then the open screen over it. */
    private static void drawFrame(Minecraft mc) {
        ScaledResolution sr = new ScaledResolution(mc);
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(sr, RenderGameOverlayEvent.ElementType.ALL));
        GuiScreen screen = mc.field_71462_r;
        if (screen != null) {
            int mouseX = pointerX * sr.func_78326_a() / mc.field_71443_c;
            int mouseY = sr.func_78328_b() - pointerY * sr.func_78328_b() / mc.field_71440_d - 1;
            screen.func_73863_a(mouseX, mouseY, 0);
            MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Post(screen, mouseX, mouseY, 0));
        }
    }

    /** Prints the client world's column: the top non-air block, its y and the biome id. */
    private static void look(Minecraft mc, int x, int z) {
        Chunk chunk = mc.field_71441_e.func_72964_e(x >> 4, z >> 4);
        int y = 255;
        IBlockState state = chunk.func_177435_g(new BlockPos(x, y, z));
        while (y > 0 && state.func_177230_c() == Blocks.field_150350_a) {
            y--;
            state = chunk.func_177435_g(new BlockPos(x, y, z));
        }
        int biome = chunk.func_76605_m()[(z & 15) << 4 | (x & 15)] & 255;
        System.out.println(Block.field_149771_c.func_177774_c(state.func_177230_c()) + " " + y + " biome " + biome);
    }
}

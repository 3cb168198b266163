// Stand-in for Minecraft 1.12.2's GuiScreen (only what the mod and the launcher call), not the game.
package net.minecraft.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    protected FontRenderer field_146289_q;
    protected List<GuiButton> field_146292_n = new ArrayList<>();
    public int field_146294_l;
    public int field_146295_m;

    private GuiButton selectedButton;
    private int eventButton = -1;
    private long lastMouseEvent;

    /** drawScreen: draws every button. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (int i = 0; i < field_146292_n.size(); i++) {
            field_146292_n.get(i).func_191745_a(field_146297_k, mouseX, mouseY, partialTicks);
        }
    }

    /** keyTyped: Escape closes the screen. */
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (keyCode == 1) {
            field_146297_k.func_147108_a(null);
        }
    }

    /** mouseClicked: a left click selects the first button that takes it. */
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (mouseButton != 0) return;
        for (int i = 0; i < field_146292_n.size(); i++) {
            GuiButton button = field_146292_n.get(i);
            if (button.func_146116_c(field_146297_k, mouseX, mouseY)) {
                selectedButton = button;
                break;
            }
        }
    }

    /** mouseReleased: the selected button gets its release. */
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (selectedButton != null && state == 0) {
            selectedButton.func_146118_a(mouseX, mouseY);
            selectedButton = null;
        }
    }

    /** mouseClickMove. */
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
    }

    /** setWorldAndResolution. */
    public void func_146280_a(Minecraft mc, int width, int height) {
        field_146297_k = mc;
        field_146289_q = mc.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        field_146292_n.clear();
        func_73866_w_();
    }

    /** initGui. */
    public void func_73866_w_() {
    }

    /** handleMouseInput: the current Mouse event, in scaled coordinates. */
    public void func_146274_d() throws IOException {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        int button = Mouse.getEventButton();
        if (Mouse.getEventButtonState()) {
            eventButton = button;
            lastMouseEvent = System.currentTimeMillis();
            func_73864_a(x, y, eventButton);
        } else if (button != -1) {
            eventButton = -1;
            func_146286_b(x, y, button);
        } else if (eventButton != -1 && lastMouseEvent > 0L) {
            func_146273_a(x, y, eventButton, System.currentTimeMillis() - lastMouseEvent);
        }
    }

    /** handleKeyboardInput: the current Keyboard event goes to keyTyped. */
    public void func_146282_l() throws IOException {
        char c = Keyboard.getEventCharacter();
        if (Keyboard.getEventKey() == 0 && c >= ' ' || Keyboard.getEventKeyState()) {
            func_73869_a(c, Keyboard.getEventKey());
        }
    }

    /** onGuiClosed. */
    public void func_146281_b() {
    }

    /** drawDefaultBackground. */
    public void func_146276_q_() {
    }

    /** drawHoveringText: each line with the font, next to the pointer. */
    public void func_146283_a(List<String> textLines, int x, int y) {
        int lineY = y - 12;
        for (String line : textLines) {
            field_146289_q.func_175063_a(line, x + 12, lineY, -1);
            lineY += 10;
        }
    }
}

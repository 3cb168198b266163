// Stand-in for Minecraft 1.12.2's GuiTextField, not the game: the cursor always sits at the end
// of the text, so typing appends and Backspace deletes the last character.
package net.minecraft.client.gui;

public class GuiTextField extends Gui {
    private final int id;
    private final FontRenderer fontRenderer;
    public int field_146209_f;
    public int field_146210_g;
    private final int width;
    private final int height;
    private String text = "";
    private int maxStringLength = 32;
    private boolean focused;

    public GuiTextField(int id, FontRenderer fontRenderer, int x, int y, int width, int height) {
        this.id = id;
        this.fontRenderer = fontRenderer;
        this.field_146209_f = x;
        this.field_146210_g = y;
        this.width = width;
        this.height = height;
    }

    /** setMaxStringLength: cuts the text if it is longer. */
    public void func_146203_f(int length) {
        maxStringLength = length;
        if (text.length() > length) text = text.substring(0, length);
    }

    /** setFocused. */
    public void func_146195_b(boolean focused) {
        this.focused = focused;
    }

    /** setText: cut to the maximum length. */
    public void func_146180_a(String text) {
        this.text = text.length() > maxStringLength ? text.substring(0, maxStringLength) : text;
    }

    /** getText. */
    public String func_146179_b() {
        return text;
    }

    /** textboxKeyTyped: Backspace deletes, allowed characters are typed; true when the key was taken. */
    public boolean func_146201_a(char typedChar, int keyCode) {
        if (!focused) return false;
        if (keyCode == 14) {
            if (!text.isEmpty()) text = text.substring(0, text.length() - 1);
            return true;
        }
        // The game's allowed characters: anything from space up except § and DEL.
        if (typedChar != '§' && typedChar >= ' ' && typedChar != 127) {
            if (text.length() < maxStringLength) text += typedChar;
            return true;
        }
        return false;
    }

    /** mouseClicked: focus follows the click; true when a left click landed inside. */
    public boolean func_146192_a(int mouseX, int mouseY, int mouseButton) {
        boolean inside = mouseX >= field_146209_f && mouseX < field_146209_f + width
                && mouseY >= field_146210_g && mouseY < field_146210_g + height;
        focused = inside;
        return inside && mouseButton == 0;
    }

    /** drawTextBox: draws the end of the text that fits inside the box. */
    public void func_146194_f() {
        func_73734_a(field_146209_f - 1, field_146210_g - 1, field_146209_f + width + 1, field_146210_g + height + 1, 0xFFA0A0A0);
        func_73734_a(field_146209_f, field_146210_g, field_146209_f + width, field_146210_g + height, 0xFF000000);
        String shown = text;
        while (fontRenderer.func_78256_a(shown) > width - 8) {
            shown = shown.substring(1);
        }
        if (!shown.isEmpty()) {
            fontRenderer.func_175063_a(shown, field_146209_f + 4, field_146210_g + (height - 8) / 2, 0xE0E0E0);
        }
    }
}

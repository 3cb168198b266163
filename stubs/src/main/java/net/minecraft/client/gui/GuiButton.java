// Stand-in for Minecraft 1.12.2's GuiButton (only what the mod calls), not the game.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiButton extends Gui {
    public int field_146127_k;
    public int field_146128_h;
    public int field_146129_i;
    public int field_146120_f;
    public int field_146121_g;
    public String field_146126_j;
    public boolean field_146124_l = true;
    public boolean field_146125_m = true;
    protected boolean field_146123_n;

    public GuiButton(int id, int x, int y, int width, int height, String text) {
        this.field_146127_k = id;
        this.field_146128_h = x;
        this.field_146129_i = y;
        this.field_146120_f = width;
        this.field_146121_g = height;
        this.field_146126_j = text;
    }

    /** drawButton: sets the hovered flag and draws the label centred. */
    public void func_191745_a(Minecraft mc, int mouseX, int mouseY, float partialTicks) {
        if (!field_146125_m) return;
        field_146123_n = mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
        FontRenderer font = mc.field_71466_p;
        // Only the label is drawn, and never in the game's hover colour 0xFFFFA0; the game also
        // draws the button texture behind it.
        font.func_175063_a(field_146126_j, field_146128_h + field_146120_f / 2 - font.func_78256_a(field_146126_j) / 2,
                field_146129_i + (field_146121_g - 8) / 2, field_146124_l ? 0xE0E0E0 : 0xA0A0A0);
    }

    /** mousePressed: enabled, visible and inside. */
    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY) {
        return field_146124_l && field_146125_m && mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
    }

    /** mouseReleased. */
    public void func_146118_a(int mouseX, int mouseY) {
    }

    /** isMouseOver. */
    public boolean func_146115_a() {
        return field_146123_n;
    }
}

// Stand-in for Minecraft 1.12.2's FontRenderer, not the game: every character is 6 px wide, a
// line is 9 px high, and a § code has no width. Nothing is drawn; instead each drawn string is
// recorded (without its § codes) so the launcher can print what a frame drew.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public int field_78288_b = 9;

    private final List<String> drawn = new ArrayList<>();

    /** drawString: returns the x after the text. */
    public int func_78276_b(String text, int x, int y, int color) {
        if (text == null) return 0;
        String plain = text.replaceAll("§.", "");
        if (!plain.isEmpty()) drawn.add(plain);
        return x + func_78256_a(text);
    }

    /** drawStringWithShadow. */
    public int func_175063_a(String text, float x, float y, int color) {
        return func_78276_b(text, (int) x, (int) y, color);
    }

    /** getStringWidth. */
    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
            } else {
                width += 6;
            }
        }
        return width;
    }

    /** trimStringToWidth: the longest start of the text no wider than width. */
    public String func_78269_a(String text, int width) {
        int used = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '§') {
                i = Math.min(i + 2, text.length());
                continue;
            }
            if (used + 6 > width) break;
            used += 6;
            i++;
        }
        return text.substring(0, i);
    }

    /** Returns the strings drawn since the last call, in draw order, and forgets them. */
    public List<String> takeDrawn() {
        List<String> out = new ArrayList<>(drawn);
        drawn.clear();
        return out;
    }
}

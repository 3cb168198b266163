// Stand-in for Minecraft 1.12.2's DynamicTexture, not the game: the pixels stay in memory.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public class DynamicTexture {
    private static int nextGlId = 1;

    private final int[] data;
    private int glId = -1;

    public DynamicTexture(int width, int height) {
        data = new int[width * height];
    }

    public DynamicTexture(BufferedImage image) {
        this(image.getWidth(), image.getHeight());
        image.getRGB(0, 0, image.getWidth(), image.getHeight(), data, 0, image.getWidth());
    }

    /** getTextureData: ARGB, row-major. */
    public int[] func_110565_c() {
        return data;
    }

    /** updateDynamicTexture: nothing to upload. */
    public void func_110564_a() {
    }

    /** deleteGlTexture: the next getGlTextureId hands out a new id. */
    public void func_147631_c() {
        glId = -1;
    }

    /** getGlTextureId: a positive id unique to this texture. */
    public int func_110552_b() {
        if (glId == -1) glId = nextGlId++;
        return glId;
    }
}

package org.norvatec.worldpainter.brushes;

import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

/** A brush shaped by an image: its brightness is the strength, and it shows as a slot texture. */
public class CustomBrush {
    private final String name;
    private final BufferedImage image;
    private DynamicTexture texture;
    private boolean textureFailed;

    public CustomBrush(String name, BufferedImage image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    /**
     * The nearest pixel's luminance times its alpha, 0..1; u and v run 0..1 across the image.
     * Anything outside the image is 0.
     */
    public float getStrength(float u, float v) {
        if (!(u >= 0 && u <= 1 && v >= 0 && v <= 1)) return 0;
        int w = image.getWidth(), h = image.getHeight();
        int argb = image.getRGB(Math.min(w - 1, (int) (u * w)), Math.min(h - 1, (int) (v * h)));
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        float lum = (0.299f * r + 0.587f * g + 0.114f * b) / 255.0f;
        return Math.min(1.0f, lum * (a / 255.0f));
    }

    /** Makes the texture on the first call; -1 when there is none (making it failed once). */
    public int getTextureId() {
        if (texture == null && !textureFailed) {
            try {
                texture = new DynamicTexture(image);
            } catch (Exception e) {
                textureFailed = true;
                System.err.println("[WorldPainter] Could not make a texture for brush " + name + ": " + e.getMessage());
            }
        }
        return texture != null ? texture.func_110552_b() : -1;
    }

    public void destroy() {
        if (texture != null) {
            texture.func_147631_c();
            texture = null;
        }
    }
}

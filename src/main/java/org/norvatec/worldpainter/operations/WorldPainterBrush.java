/*
 * Turns an offset from the brush centre into a 0..1 weight, either from a numbered shape's falloff
 * curve or from a CustomBrush sampled at texture coordinates. Both paths rotate the offset the
 * same way and return 0 for a non-positive radius.
 */
package org.norvatec.worldpainter.operations;

import org.norvatec.worldpainter.brushes.CustomBrush;

public class WorldPainterBrush {
    /**
     * Unknown ids fall to the default branch and behave like SHAPE_SMOOTH_CIRCLE.
     */
    public static final int SHAPE_SMOOTH_CIRCLE = 0;
    public static final int SHAPE_DOME = 1;
    public static final int SHAPE_CONE = 2;
    public static final int SHAPE_PLATEAU = 3;
    public static final int SHAPE_SPIKE = 4;
    public static final int SHAPE_NOISE = 5;
    public static final int SHAPE_SQUARE = 6; 
    public static final int SHAPE_RING = 7;

    /**
     * Maps the offset to texture coordinates: -radius..radius becomes 0..1, e.g. dx=0 gives u=0.5.
     * The offset is turned back by the rotation, so the image turns the way the outline is drawn.
     */
    public static float getCustomStrength(CustomBrush brush, float dx, float dz, float radius, float rotation) {
        if (brush == null || radius <= 0) return 0; 
        
        float rx = dx;
        float rz = dz;
        
        if (rotation != 0.0f) {
            double rad = -Math.toRadians(rotation);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            rx = dx * cos - dz * sin;
            rz = dx * sin + dz * cos;
        }
        
        // Offsets past ±radius give values outside 0..1, e.g. rx = 1.5·radius gives u = 1.25, and
        // they are passed on unclamped.
        float u = (rx + radius) / (2.0f * radius);
        float v = (rz + radius) / (2.0f * radius);
        
        return brush.getStrength(u, v);
    }

    /**
     * Returns 0 outside the footprint; inside it, the shape's curve is applied to norm = distance
     * / radius.
     */
    public static float getStrength(int shape, float dx, float dz, float radius, float rotation) {
        if (radius <= 0) return 0; 
        
        float rx = dx;
        float rz = dz;
        
        if (rotation != 0.0f) {
            // Turned back by the rotation, as in getCustomStrength, so the shape turns the way
            // the map's brush outline is drawn.
            double rad = -Math.toRadians(rotation);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            rx = dx * cos - dz * sin;
            rz = dx * sin + dz * cos;
        }

        // The square is tested by the larger axis offset before any circular distance, so its
        // corners get weight; the falloff is 1 - d⁴, e.g. d = 0.5 gives 0.9375.
        if (shape == SHAPE_SQUARE) {
            if (Math.abs(rx) > radius || Math.abs(rz) > radius) return 0;
            float distNorm = Math.max(Math.abs(rx), Math.abs(rz)) / radius;
            return 1.0f - (float)Math.pow(distNorm, 4.0); 
        }

        float dist = (float) Math.sqrt(rx * rx + rz * rz);
        if (dist > radius) return 0;
        float norm = dist / radius;
        
        switch (shape) {
            case SHAPE_DOME:
                // For example norm 0.6 gives 0.8.
                return (float) Math.sqrt(Math.max(0, 1.0 - (norm * norm)));
            case SHAPE_CONE:
                return 1.0f - norm;
            case SHAPE_PLATEAU:
                // Flat up to half the radius, then a cosine drop to 0 at the edge: norm 0.75 gives
                // 0.5.
                if (norm <= 0.5f) return 1.0f;
                float subNorm = (norm - 0.5f) / 0.5f;
                return (1.0f + (float) Math.cos(Math.PI * subNorm)) * 0.5f;
            case SHAPE_SPIKE:
                float inv = 1.0f - norm;
                // For example norm 0.5 gives 0.25.
                return inv * inv;
            case SHAPE_NOISE:
                float base = (1.0f + (float) Math.cos(Math.PI * norm)) * 0.5f;
                // n lies in -1.5..1.5, so the factor runs from 0.375 to 1.125 and the product is
                // clamped to 0..1; the pattern depends only on the rotated offset, so it repeats
                // for the same position.
                double n = Math.sin(rx * 0.6) * Math.cos(rz * 0.6) + (Math.sin(rx * 1.3 + rz * 0.9) * 0.5);
                float noiseMod = (float)(0.75 + (0.25 * n));
                return Math.max(0.0f, Math.min(1.0f, base * noiseMod));
            case SHAPE_RING:
                // Peaks at norm 0.7 and reaches 0 at 0.4 and 1.0: norm 0.85 gives 0.5.
                float ringDist = Math.abs(norm - 0.7f) / 0.3f;
                return (ringDist <= 1.0f) ? (1.0f + (float) Math.cos(Math.PI * ringDist)) * 0.5f : 0;
            case SHAPE_SMOOTH_CIRCLE:
            default:
                // Cosine falloff: 1 at the centre, 0.5 at half the radius, 0 at the edge.
                return (1.0f + (float) Math.cos(Math.PI * norm)) * 0.5f;
        }
    }
}

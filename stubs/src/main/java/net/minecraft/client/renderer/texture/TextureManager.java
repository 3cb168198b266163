// Stand-in for Minecraft 1.12.2's TextureManager (only what the mod calls), not the game.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /** getDynamicTextureLocation: minecraft:dynamic/<name>_<n>, n counting per name from 1. */
    public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
        Integer n = counters.get(name);
        n = n == null ? 1 : n + 1;
        counters.put(name, n);
        ResourceLocation location = new ResourceLocation(String.format("dynamic/%s_%d", name, n));
        textures.put(location, texture);
        return location;
    }

    /** deleteTexture: drops the entry and deletes its GL texture. */
    public void func_147645_c(ResourceLocation location) {
        DynamicTexture texture = textures.remove(location);
        if (texture != null) texture.func_147631_c();
    }

    /** bindTexture: nothing to bind. */
    public void func_110577_a(ResourceLocation location) {
    }
}

// Stand-in for Minecraft 1.12.2's SoundEvent, not the game.
package net.minecraft.util;

public class SoundEvent {
    private final ResourceLocation name;

    public SoundEvent(ResourceLocation name) {
        this.name = name;
    }
}

// Stand-in for Minecraft 1.12.2's ISound, not the game.
package net.minecraft.client.audio;

public interface ISound {
}

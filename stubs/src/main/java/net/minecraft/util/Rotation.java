// Stand-in for the game's Rotation (Minecraft 1.12.2), not the game.
package net.minecraft.util;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90
}

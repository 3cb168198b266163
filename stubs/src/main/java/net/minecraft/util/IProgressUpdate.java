// Stand-in for the game's IProgressUpdate (Minecraft 1.12.2), not the game: only the type is needed.
package net.minecraft.util;

public interface IProgressUpdate {
}

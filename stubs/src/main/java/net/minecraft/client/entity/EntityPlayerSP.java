// Stand-in for Minecraft 1.12.2's EntityPlayerSP (only what the mod calls), not the game.
package net.minecraft.client.entity;

import net.minecraft.entity.Entity;

public class EntityPlayerSP extends Entity {
}

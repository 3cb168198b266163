// Stand-in for Minecraft 1.12.2's Entity (only what the mod calls), not the game.
package net.minecraft.entity;

public class Entity {
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public float field_70177_z;
    public int field_71093_bK;
}

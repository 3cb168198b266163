/*
 * Two static helpers built on FastChunkModifier: one flushes pending chunk changes and then saves,
 * and one rebuilds a square area as flat terrain with optional water and cleared space above it.
 */
package org.norvatec.worldpainter.operations;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.init.Blocks;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class WorldOperations {
    /**
     * Flushes before saving. When func_71401_C returns a server, only func_71267_a(false) runs,
     * whatever world is. Otherwise a WorldServer is saved through its own calls, and any other
     * world returns true with nothing saved. Any exception is printed and gives false.
     */
    public static boolean saveWorld(World world, FastChunkModifier modifier) {
        if (world == null) return false;
        try {
            if (modifier != null) modifier.flush(world);
            
            IntegratedServer server = Minecraft.func_71410_x().func_71401_C();
            if (server != null) {
                server.func_71267_a(false);
                return true;
            }
            
            if (world instanceof WorldServer) {
                WorldServer ws = (WorldServer) world;
                ws.func_73044_a(true, null);
                ws.func_72860_G().func_75761_a(ws.func_72912_H());
                return true;
            }
            return true;
        } catch (Exception e) {
            System.err.println("[WorldPainter] Failed to save world: " + e.getMessage());
            return false;
        }
    }

    /**
     * modifier is used without a null check, so it must be non-null. The square spans 2*half+1
     * columns per side: size 10 gives 11×11 and size 1 a single column. y = 0 is never written.
     */
    public static void createNewTerrain(World world, FastChunkModifier modifier, int centerX, int centerZ, int size, int baseHeight, IBlockState fillState, IBlockState topState, int waterLevel) {
        if (world == null || size <= 0) return;
        int half = size / 2;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dz = -half; dz <= half; dz++) {
            for (int dx = -half; dx <= half; dx++) {
                int x = centerX + dx;
                int z = centerZ + dz;
                
                // Sampled before this column is written, so the height reflects the old terrain.
                int currentTopY = modifier.getTopSolidY(world, x, z);

                for (int y = 1; y < baseHeight; y++) {
                    modifier.setBlockFast(world, x, y, z, fillState);
                }

                // For example, base 60 with water 63 puts field_150354_m's state at 60, water at
                // 61..63, and clearing starts at 64; a currentTopY of 80 clears up to 85.
                boolean isUnderwater = waterLevel > 0 && baseHeight < waterLevel;
                IBlockState actualTop = isUnderwater ? Blocks.field_150354_m.func_176223_P() : topState;

                modifier.setBlockFast(world, x, baseHeight, z, actualTop);
                
                if (isUnderwater) {
                    for (int wy = baseHeight + 1; wy <= waterLevel; wy++) {
                        modifier.setBlockFast(world, x, wy, z, Blocks.field_150355_j.func_176223_P());
                    }
                }

                int clearFrom = Math.max(baseHeight, isUnderwater ? waterLevel : baseHeight) + 1;
                // At least five layers above clearFrom are checked; only blocks that are not
                // func_150350_a's are rewritten, so unchanged air adds no undo entries.
                int clearTo = Math.max(clearFrom + 5, currentTopY + 5); 
                
                for (int cy = clearFrom; cy <= Math.min(255, clearTo); cy++) {
                    IBlockState cur = world.func_180495_p(pos.func_181079_c(x, cy, z));
                    if (cur.func_177230_c() != Blocks.field_150350_a) {
                        modifier.setBlockFast(world, x, cy, z, Blocks.field_150350_a.func_176223_P());
                    }
                }
            }
        }
    }
}

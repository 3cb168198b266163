// Stand-in for the game's IBlockState (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.block.state;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

/** One shared instance per block and meta, so states compare with ==. */
public interface IBlockState {
    Block func_177230_c();

    IBlockState func_185907_a(Rotation rotation);

    MapColor func_185909_g(IBlockAccess world, BlockPos pos);
}

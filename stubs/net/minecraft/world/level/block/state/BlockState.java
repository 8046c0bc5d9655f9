// Stand-in for Minecraft's BlockState: air or not, a sturdy top, a collision shape, a fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public record BlockState(boolean isAir, boolean sturdy, boolean collides, boolean fluid) {
    public record FluidState(boolean isEmpty) {}
    public record VoxelShape(boolean isEmpty) {}

    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) { return sturdy; }
    public FluidState getFluidState() { return new FluidState(!fluid); }
    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return new VoxelShape(!collides); }
}

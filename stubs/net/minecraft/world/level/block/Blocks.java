// Stand-in for Minecraft's Blocks: the few block states the example and the tests build with.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final BlockState AIR = new BlockState(true, false, false, false);
    public static final BlockState STONE = new BlockState(false, true, true, false);
    public static final BlockState WATER = new BlockState(false, false, false, true);
    public static final BlockState SHORT_GRASS = new BlockState(false, false, false, false);
    private Blocks() {}
}

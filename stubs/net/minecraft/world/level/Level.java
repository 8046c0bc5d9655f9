// Stand-in for Minecraft's Level: a dimension key and its build height.
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    /**
     * Always false here, unlike Minecraft's client levels.
     */
    public final boolean isClientSide = false;
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight, maxBuildHeight;

    /**
     * Build heights come in here; Minecraft reads them from the dimension type.
     */
    protected Level(ResourceKey<Level> dimension, int minBuildHeight, int maxBuildHeight) { this.dimension = dimension; this.minBuildHeight = minBuildHeight; this.maxBuildHeight = maxBuildHeight; }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public int getMinBuildHeight() { return minBuildHeight; }
    public int getMaxBuildHeight() { return maxBuildHeight; }
}

// Stand-in for Minecraft's Registries: the keys of the registries the mod and the stand-in name.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registries {
    public static final ResourceKey<Object> DIMENSION = root("dimension");
    public static final ResourceKey<Object> ENTITY_TYPE = root("entity_type");
    private static ResourceKey<Object> root(String path) { return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), ResourceLocation.withDefaultNamespace(path)); }
    private Registries() {}
}

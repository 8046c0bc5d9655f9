// Stand-in for Minecraft's EntityType: an id in the entity registry and a factory.
package net.minecraft.world.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Builds a new holder from the id on each call, where Minecraft returns the one holder its
 * registry keeps.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = new EntityType<>(ResourceLocation.withDefaultNamespace("player"), (type, level) -> null);

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }
    public record Holder(ResourceKey<EntityType<?>> key) {}

    private final ResourceLocation id;
    private final EntityFactory<T> factory;

    public EntityType(ResourceLocation id, EntityFactory<T> factory) { this.id = id; this.factory = factory; }
    public T create(Level level) { return factory.create(this, level); }
    public Holder builtInRegistryHolder() { return new Holder(ResourceKey.create(Registries.ENTITY_TYPE, id)); }
}

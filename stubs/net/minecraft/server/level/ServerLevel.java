// Stand-in for Minecraft's ServerLevel: blocks by position (air where none is set) and the entities that live in it.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public ServerLevel(ResourceKey<Level> dimension, int minBuildHeight, int maxBuildHeight) { super(dimension, minBuildHeight, maxBuildHeight); }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { blocks.put(pos, state); return true; }
    public boolean addFreshEntity(Entity entity) { return entities.putIfAbsent(entity.getUUID(), entity) == null; }
    public void removeEntity(Entity entity) { entities.remove(entity.getUUID(), entity); }
    // As in the game, an entity is found by UUID only in the chunks loaded around a player (8 chunks).
    public Entity getEntity(UUID id) {
        Entity e = entities.get(id);
        return e != null && entities.values().stream().anyMatch(p -> p instanceof ServerPlayer && Math.abs(p.getX() - e.getX()) <= 128 && Math.abs(p.getZ() - e.getZ()) <= 128) ? e : null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        return entities.values().stream().filter(cls::isInstance).map(cls::cast)
                .filter(e -> e.isAlive() && box.contains(e.position()) && filter.test(e)).toList();
    }
}

// Stand-in for NeoForge's PlayerEvent and its PlayerChangedDimensionEvent, posted once a player has changed dimension.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class PlayerEvent extends EntityEvent {
    protected PlayerEvent(Entity player) { super(player); }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final ResourceKey<Level> to;
        public PlayerChangedDimensionEvent(Entity player, ResourceKey<Level> to) { super(player); this.to = to; }
        public ResourceKey<Level> getTo() { return to; }
    }
}

// Stand-in for NeoForge's EntityTravelToDimensionEvent: posted before an entity changes dimension; cancelling stops it.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityTravelToDimensionEvent extends EntityEvent implements ICancellableEvent {
    public EntityTravelToDimensionEvent(Entity entity) { super(entity); }
}

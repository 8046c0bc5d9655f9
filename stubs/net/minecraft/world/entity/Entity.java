// Stand-in for Minecraft's Entity: a position in a level, moved between levels as the game does.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public boolean isAlive() { return !removed; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { this.x = x; this.y = y; this.z = z; this.yRot = yRot; this.xRot = xRot; }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public boolean canChangeDimensions(Level from, Level to) { return isAlive(); }

    /**
     * Moves this same object and returns it; the game builds a copy in the new level and removes
     * this one.
     */
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel to = transition.newLevel();
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this)).isCanceled()) return null;
        ((ServerLevel) level).removeEntity(this);
        level = to;
        teleportTo(transition.pos().x, transition.pos().y, transition.pos().z);
        to.addFreshEntity(this);
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    /**
     * Stores only the UUID and position; the game writes many more tags.
     */
    public void saveWithoutId(CompoundTag tag) { tag.put("UUID", uuid); tag.put("Pos", position()); }
    public void load(CompoundTag tag) { uuid = (UUID) tag.get("UUID"); Vec3 p = (Vec3) tag.get("Pos"); teleportTo(p.x, p.y, p.z); }
    public void discard() { removed = true; ((ServerLevel) level).removeEntity(this); }
}

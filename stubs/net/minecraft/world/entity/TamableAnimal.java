// Stand-in for Minecraft's TamableAnimal: a Mob with an owner and a sitting pose, both saved and loaded.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob implements OwnableEntity {
    private UUID owner;
    private boolean sitting;

    public TamableAnimal(EntityType<?> type, Level level) { super(type, level); }

    @Override public UUID getOwnerUUID() { return owner; }
    public void setOwnerUUID(UUID owner) { this.owner = owner; }
    public boolean isInSittingPose() { return sitting; }
    /**
     * One flag serves as both pose and saved sit order; the game keeps these apart.
     */
    public void setInSittingPose(boolean sitting) { this.sitting = sitting; }

    @Override public void saveWithoutId(CompoundTag tag) { super.saveWithoutId(tag); tag.put("Owner", owner); tag.put("Sitting", sitting); }
    @Override public void load(CompoundTag tag) { super.load(tag); owner = (UUID) tag.get("Owner"); sitting = (Boolean) tag.get("Sitting"); }
}

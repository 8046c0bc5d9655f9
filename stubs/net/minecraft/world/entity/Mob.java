// Stand-in for Minecraft's Mob: leash, riding and a path in progress; it has no combat.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends Entity {
    private final PathNavigation navigation = new PathNavigation();
    private Entity leashHolder;
    private Entity vehicle;

    public Mob(EntityType<?> type, Level level) { super(type, level); }

    public boolean isLeashed() { return leashHolder != null; }
    public Entity getLeashHolder() { return leashHolder; }
    public void setLeashedTo(Entity holder, boolean broadcast) { leashHolder = holder; }
    public void dropLeash(boolean broadcast, boolean dropItem) { leashHolder = null; }
    public boolean startRiding(Entity vehicle) { this.vehicle = vehicle; return true; }
    public boolean isPassenger() { return vehicle != null; }
    public void stopRiding() { vehicle = null; }
    /**
     * No-ops here; the game stores aggression and the target.
     */
    public void setAggressive(boolean aggressive) {}
    public void setTarget(Entity target) {}
    public PathNavigation getNavigation() { return navigation; }

    public static class PathNavigation {
        private boolean inProgress;
        /**
         * Never fails here; the game returns false when no path is found.
         */
        public boolean moveTo(double x, double y, double z, double speed) { inProgress = true; return true; }
        public boolean isInProgress() { return inProgress; }
        public void stop() { inProgress = false; }
    }
}

/*
 * Moves a player's owned maid entities along when the player changes dimension or teleports within
 * one. For a dimension change, onTravelToDimension stores the origin level and position in ORIGIN.
 * onChangedDimension then takes that record, finds owned, following maids near the origin, moves
 * each by changeDimension or by a clone fallback, and queues it in POST_QUEUE. A same-dimension
 * teleport only stores a job in SAME_DIM_JOBS. onServerTick runs those jobs first and then places
 * up to 32 queued entities per tick at a standing spot it has searched for. All state is static
 * and shared by these handlers.
 */
package net.bribetro.tlmteleport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 玩家维度变更后，将其附近归属于自己的女仆一并传送到目标维度。
 * - 优先使用 changeDimension 传送，并加入后置放置队列；
 * - 必要时退化为跨维度克隆（创建新实体并删除旧实体）。
 * - 加固：空指针保护、全线异常吞掉、startup 保护、安全位置选择、最多传送数量限制等。
 */
@Mod("tlmteleport")
public final class TlmTeleportCompanion {

    /**
     * isTlmMaid compares only the namespace of this id; the path is matched loosely by substring.
     */
    private static final ResourceLocation TLM_MAID_ID =
            ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "maid");

    // === State ===
    private static final class PostPlace {
        /**
         * A null toPosOverride means the entity is placed near the owner's current position with
         * random jitter.
         */
        final UUID entityId; final ResourceLocation toDim; final UUID playerId; final Vec3 toPosOverride;
        PostPlace(UUID entityId, ResourceLocation toDim, UUID playerId) { this(entityId, toDim, playerId, null); }
        PostPlace(UUID entityId, ResourceLocation toDim, UUID playerId, Vec3 toPosOverride) { this.entityId = entityId; this.toDim = toDim; this.playerId = playerId; this.toPosOverride = toPosOverride; }
    }
    /**
     * FIFO of entities to reposition on a later tick. It is filled by onChangedDimension and
     * drained by onServerTick.
     */
    private static final Queue<PostPlace> POST_QUEUE = new ArrayDeque<>();
    private static final Random RAND = new Random();

    // === 同维度随行：按玩家缓存跳转任务，在服务器Tick执行 ===
    private static final class SameDimFollowJob {
        /**
         * Radius and max are captured when the teleport event fires, not when the job runs.
         */
        final UUID playerId; final ResourceLocation dim; final Vec3 origin; final Vec3 target;
        final int radius; final int max;
        SameDimFollowJob(UUID playerId, ResourceLocation dim, Vec3 origin, Vec3 target, int radius, int max) {
            this.playerId = playerId; this.dim = dim; this.origin = origin; this.target = target; this.radius = radius; this.max = max;
        }
    }
    /**
     * Keyed by player, so a second teleport before the next tick replaces the first job and only
     * the latest origin and target are kept.
     */
    private static final Map<UUID, SameDimFollowJob> SAME_DIM_JOBS = new HashMap<>();

    public TlmTeleportCompanion(ModContainer container) {
        // Registering this instance lets the non-static @SubscribeEvent methods receive events.
        container.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
        NeoForge.EVENT_BUS.register(this);
    }

    private static boolean serverReady() { return ServerLifecycleHooks.getCurrentServer() != null; }

    // === Helpers ===
    private static boolean isTlmMaid(Entity ent) {
        // The namespace must match first. A type in that namespace whose path contains "maid"
        // qualifies at once; otherwise the Java class name is checked.
        ResourceLocation key = ent.getType().builtInRegistryHolder().key().location();
        if (!TLM_MAID_ID.getNamespace().equals(key.getNamespace())) return false;
        String path = key.getPath().toLowerCase(Locale.ROOT);
        if (path.contains("maid")) return true;
        String cn = ent.getClass().getName().toLowerCase(Locale.ROOT);
        return cn.contains("maid");
    }

    private static void dbg(ServerPlayer sp, String msg) {
        // With debug off, nothing is sent to the player.
        if (!ModConfig.DEBUG.get()) return;
        sp.displayClientMessage(Component.literal("[TLMTP] ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(msg).withStyle(ChatFormatting.YELLOW)), false);
    }

    private static boolean isFollowing(ServerPlayer sp, Entity ent) {
        // Checks run in order: the whole filter is off, then leash-only mode, then sitting pose,
        // then active navigation; any other entity type counts as following.
        if (!ModConfig.FOLLOWING_ONLY.get()) return true;
        if (ModConfig.REQUIRE_LEASH_FOR_FOLLOW.get() && ent instanceof Mob mob) {
            if (!mob.isLeashed()) return false;
            Entity holder = mob.getLeashHolder();
            return holder != null && holder.getUUID().equals(sp.getUUID());
        }
        // 优先使用 TamableAnimal.isInSittingPose 判定“坐下=不跟随”
        if (ent instanceof TamableAnimal ta) {
            return !ta.isInSittingPose();
        }
        // 兜底：无导航中视为不跟随（停住）
        if (ent instanceof Mob mob) {
            // A mob that is not sitting and has no navigation in progress, such as one standing
            // still, is treated as not following.
            return mob.getNavigation() != null && mob.getNavigation().isInProgress();
        }
        return true;
    }

    private static List<Entity> findOwnedMaidsNear(ServerLevel level, UUID playerId, Vec3 center, int radius) {
        // ofSize centres the box, so a side of 2r+1 reaches r+0.5 each way; radius 5 gives an
        // 11×11×11 box.
        AABB box = AABB.ofSize(center, radius * 2.0 + 1, radius * 2.0 + 1, radius * 2.0 + 1);
        return level.getEntitiesOfClass(Entity.class, box, ent -> {
            if (!isTlmMaid(ent)) return false;
            // Entities that are not OwnableEntity, or whose owner UUID is null, are excluded.
            if (ent instanceof OwnableEntity own) {
                UUID owner = own.getOwnerUUID();
                return owner != null && owner.equals(playerId);
            }
            return false;
        });
    }

    private static void safeTeleportNear(Entity ent, ServerPlayer owner, int offXZ, int offY) {
        // Coordinates come from the owner's position but are applied in the entity's own level, so
        // this is called once the entity is in the owner's dimension.
        ServerLevel lvl = (ServerLevel) ent.level();
        Vec3 p = pickSafeSpawnNear(lvl, owner, offXZ, offY);
        ent.teleportTo(p.x, p.y, p.z);
        if (ent instanceof Mob m) m.getNavigation().stop();
    }

    /**
     * Searches square rings of growing Chebyshev radius around center, and for each column tries y
     * offsets 0, +1, -1, +2, -2 and so on. It returns the first spot with a sturdy top face below
     * and two fluid-free, passable blocks. If none is found, it falls back to one block above
     * center.
     */
    private static BlockPos findSafeStandPos(ServerLevel lvl, BlockPos center, int maxRadius, int maxUp, int maxDown) {
        // These bounds keep pos.below() and pos.above() inside the build height.
        int minY = lvl.getMinBuildHeight() + 1;
        int maxY = lvl.getMaxBuildHeight() - 2;
        List<Integer> yOffsets = new ArrayList<>();
        yOffsets.add(0);
        // With maxUp = maxDown = 6 this yields 13 offsets, alternating up and down.
        for (int i = 1; i <= Math.max(maxUp, maxDown); i++) {
            if (i <= maxUp) yOffsets.add(i);
            if (i <= maxDown) yOffsets.add(-i);
        }
        for (int r = 0; r <= maxRadius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only perimeter cells are visited, so r=0 checks the centre column and r=1
                    // checks its 8 neighbours.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy : yOffsets) {
                        int y = center.getY() + dy;
                        if (y < minY || y > maxY) continue;
                        BlockPos pos = center.offset(dx, 0, dz).atY(y);
                        BlockPos below = pos.below();
                        BlockState belowState = lvl.getBlockState(below);
                        if (!belowState.isFaceSturdy(lvl, below, Direction.UP)) continue;
                        BlockState s0 = lvl.getBlockState(pos);
                        BlockState s1 = lvl.getBlockState(pos.above());
                        if (!s0.getFluidState().isEmpty() || !s1.getFluidState().isEmpty()) continue;
                        boolean airy = (s0.isAir() || s0.getCollisionShape(lvl, pos).isEmpty())
                                && (s1.isAir() || s1.getCollisionShape(lvl, pos.above()).isEmpty());
                        if (!airy) continue;
                        return pos;
                    }
                }
            }
        }
        // This fallback is not checked for safety. For example, centre y=64 gives y=65, clamped
        // into [minY, maxY].
        int clampedY = Math.min(Math.max(center.getY() + 1, minY), maxY);
        return new BlockPos(center.getX(), clampedY, center.getZ());
    }

    private static Vec3 pickSafeSpawnNear(ServerLevel toLevel, ServerPlayer owner, int offXZ, int offY) {
        double ox = owner.getX(), oy = owner.getY(), oz = owner.getZ();
        // nextInt(2k+1)-k yields an integer in [-k, k], so k=2 gives -2..2. A zero setting adds no
        // offset.
        double bx = ox + (offXZ == 0 ? 0 : (RAND.nextInt(offXZ * 2 + 1) - offXZ));
        double by = oy + (offY == 0 ? 0 : (RAND.nextInt(offY * 2 + 1) - offY));
        double bz = oz + (offXZ == 0 ? 0 : (RAND.nextInt(offXZ * 2 + 1) - offXZ));
        BlockPos center = BlockPos.containing(bx, by, bz);
        // The search extent of 6 is fixed and independent of the config offsets.
        BlockPos safe = findSafeStandPos(toLevel, center, 6, 6, 6);
        // atCenterOf adds 0.5 on each axis, so feet sit half a block above the supporting block's
        // top face.
        return Vec3.atCenterOf(safe);
    }

    private static Entity fallbackCloneAcrossDimensions(Entity src, ServerLevel toLevel, ServerPlayer owner) {
        try {
            // A new entity of the same type is created in the target level; a null result makes
            // the fallback fail.
            Entity fresh = src.getType().create(toLevel);
            if (fresh == null) return null;
            CompoundTag tag = new CompoundTag();
            // Copies the source's saved state into the new entity; its position is overwritten
            // just below.
            src.saveWithoutId(tag);
            fresh.load(tag);
            int offXZ = Math.max(0, ModConfig.POST_OFFSET_XZ.get());
            int offY = Math.max(0, ModConfig.POST_OFFSET_Y.get());
            Vec3 p = pickSafeSpawnNear(toLevel, owner, offXZ, offY);
            fresh.moveTo(p.x, p.y, p.z, src.getYRot(), src.getXRot());
            if (fresh instanceof Mob m) {
                m.setAggressive(false);
                m.setTarget(null);
                m.getNavigation().stop();
            }
            // The source is discarded only after the copy has been added, so a failed add leaves
            // the maid where it was.
            if (!toLevel.addFreshEntity(fresh)) return null;
            src.discard();
            return fresh;
        } catch (Throwable t) {
            return null;
        }
    }

    // === 记录跨维度前的起始维度与坐标 ===
    private static final class OriginInfo { final ResourceLocation dimKey; final Vec3 pos; OriginInfo(ResourceLocation dimKey, Vec3 pos){this.dimKey=dimKey;this.pos=pos;} }
    /**
     * Written on travel and removed on the dimension change, one entry per player.
     */
    private static final Map<UUID, OriginInfo> ORIGIN = new HashMap<>();
    /** 玩家即将跨维度时记录其所在维度与坐标 */
    @SubscribeEvent
    public void onTravelToDimension(EntityTravelToDimensionEvent e) {
    	try {
	        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
	        Level lvl = sp.level();
	        if (lvl.isClientSide()) return;
	        if (!serverReady()) return;
	
	        // Records the player's position before travel. The entry stays until a
	        // dimension-changed event for the same player removes it.
	        ORIGIN.put(sp.getUUID(), new OriginInfo(lvl.dimension().location(), sp.position()));
	        // 不做其它事，真正搬运交给 PlayerChangedDimension
    	} catch (Throwable ignored) { }
    }
    /** 跨维度变化后传送附近跟随中的女仆 */
    @SubscribeEvent
    public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
    	try {
	        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
	        if (!serverReady()) return;
	        MinecraftServer server = sp.server;
	        
	        // Removing the record means it is used only once. Without a prior travel record, no
	        // maids are moved.
	        OriginInfo info = ORIGIN.remove(sp.getUUID());
	        if (info == null) return;
	        ServerLevel fromLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, info.dimKey));
	        ServerLevel toLevel = server.getLevel(e.getTo());
	        if (fromLevel == null || toLevel == null) return;
	
	        int radius = ModConfig.SEARCH_RADIUS.get();
	        int maxCnt = ModConfig.MAX_TELEPORT_COUNT.get();
	
	        // The search uses the recorded origin level and position, not the player's new
	        // location.
	        var candidates = findOwnedMaidsNear(fromLevel, sp.getUUID(), info.pos, radius);
	       
	        dbg(sp, "candidates=" + candidates.size() + " radius=" + radius);
        
	        int teleported = 0;
	        for (Entity maid : candidates) {
	            // Only successful moves count toward the cap; skipped maids do not.
	            if (teleported >= maxCnt) break;
	            if (!maid.isAlive() || !(maid.level() instanceof ServerLevel)) continue;
	            if (!isFollowing(sp, maid)) { dbg(sp, "skip: not following"); continue; }
	            try {
	                // 先断开拴绳/坐骑
	                if (maid instanceof Mob mob) {
	                    // The leash and any vehicle are released first so the maid moves on its
	                    // own.
	                    if (mob.isLeashed()) { mob.dropLeash(true, true); dbg(sp, "dropped leash"); }
	                    if (mob.isPassenger()) { mob.stopRiding(); dbg(sp, "stopped riding"); }
	                    mob.setAggressive(false);
	                    mob.setTarget(null);
	                    mob.getNavigation().stop();
	                }

	                if (!maid.canChangeDimensions(maid.level(), toLevel)) { dbg(sp, "skip: cannotChangeDimensions"); }
	                else {
	                    // Targets the player's new position with zero velocity and no post action.
	                    // Final placement happens later through POST_QUEUE.
	                    DimensionTransition transition = new DimensionTransition(
	                            toLevel, sp.position(), Vec3.ZERO, maid.getYRot(), maid.getXRot(), DimensionTransition.DO_NOTHING);
	                    Entity newEnt = maid.changeDimension(transition);
	                    if (newEnt != null) {
	                        // The entity is queued by UUID because it is looked up again in the
	                        // target level on a later tick.
	                        POST_QUEUE.add(new PostPlace(newEnt.getUUID(), toLevel.dimension().location(), sp.getUUID()));
	                        teleported++;
	                        dbg(sp, "queued x-dim maid");
	                        // Skips the clone fallback once changeDimension has succeeded.
	                        continue;
	                    }
	                    dbg(sp, "changeDimension returned null (after cleanup)");
	                }

	                // 兜底：跨维度克隆
	                Entity cloned = fallbackCloneAcrossDimensions(maid, toLevel, sp);
	                if (cloned != null) {
	                    POST_QUEUE.add(new PostPlace(cloned.getUUID(), toLevel.dimension().location(), sp.getUUID()));
	                    teleported++;
	                    dbg(sp, "fallback clone spawned");
	                } else {
	                    dbg(sp, "fallback failed");
	                }
	            } catch (Throwable ignore) { /* 单体失败不影响其它女仆 */ }
	        }
	        
	        dbg(sp, "teleported=" + teleported + "/" + maxCnt);
        } catch (Throwable ignored) { }
    }

    /** 同维度传送（/tp、紫颂果等）仅当女仆在跟随时才随之 */
    @SubscribeEvent
    public void onPlayerTeleportSameDim(EntityTeleportEvent e) {
    	try {
	        if (!ModConfig.ENABLE_SAME_DIMENSION_FOLLOW.get()) return;
	        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
	        if (sp.level().isClientSide) return;
	        if (!serverReady()) return;
	
	        ServerLevel level = (ServerLevel) sp.level();
	        // Origin is the player's position when the event fires, and target comes from the
	        // event. Maids are searched around the origin.
	        Vec3 origin = sp.position();
	        Vec3 target = new Vec3(e.getTargetX(), e.getTargetY(), e.getTargetZ());
	
	        // 将任务排入队列，在服务器Tick执行
	        SAME_DIM_JOBS.put(sp.getUUID(), new SameDimFollowJob(
	                sp.getUUID(), level.dimension().location(), origin, target,
	                ModConfig.SEARCH_RADIUS.get(), ModConfig.MAX_TELEPORT_COUNT.get()
	        ));
	        dbg(sp, "queued same-dim follow job");
    	} catch (Throwable ignored) { }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post e) {
        // 同维度跳转任务（先于后置放置队列处理）
        if (!SAME_DIM_JOBS.isEmpty() && serverReady()) {
            MinecraftServer server = e.getServer();
            if (server == null) { SAME_DIM_JOBS.clear(); }
            else {
                // Taking a snapshot and then clearing the map ensures each job runs once.
                List<SameDimFollowJob> jobs = new ArrayList<>(SAME_DIM_JOBS.values());
                SAME_DIM_JOBS.clear();
                for (SameDimFollowJob job : jobs) {
                    ServerLevel lvl = server.getLevel(ResourceKey.create(Registries.DIMENSION, job.dim));
                    if (lvl == null) continue;
                    ServerPlayer owner = server.getPlayerList().getPlayer(job.playerId);
                    if (owner == null) continue;
                    // Offsets are read from the live config for each job, unlike radius and max.
                    int offXZ = Math.max(0, ModConfig.POST_OFFSET_XZ.get());
                    int offY = Math.max(0, ModConfig.POST_OFFSET_Y.get());
                    List<Entity> candidates = findOwnedMaidsNear(lvl, job.playerId, job.origin, job.radius);
                    dbg(owner, "same-dim candidates=" + candidates.size() + " radius=" + job.radius);
                    int moved = 0;
                    for (Entity maid : candidates) {
                        if (moved >= job.max) break;
                        if (!maid.isAlive()) continue;
                        if (!isFollowing(owner, maid)) { dbg(owner, "same-dim skip: not following"); continue; }
                        try {
                            // 断开拴绳/坐骑
                            if (maid instanceof Mob mob) {
                                if (mob.isLeashed()) { mob.dropLeash(true, true); }
                                if (mob.isPassenger()) { mob.stopRiding(); }
                                mob.setAggressive(false);
                                mob.setTarget(null);
                                mob.getNavigation().stop();
                            }
                            // 计算新位置：目标点附近 + 抖动
                            BlockPos center = BlockPos.containing(
                                job.target.x + (offXZ==0?0:(RAND.nextInt(offXZ*2+1)-offXZ)),
                                job.target.y + (offY==0?0:(RAND.nextInt(offY*2+1)-offY)),
                                job.target.z + (offXZ==0?0:(RAND.nextInt(offXZ*2+1)-offXZ))
                            );
                            BlockPos safe = findSafeStandPos(lvl, center, 6, 6, 6);
                            Vec3 p = Vec3.atCenterOf(safe);
                            maid.teleportTo(p.x, p.y, p.z);
                            if (maid instanceof Mob m) m.getNavigation().stop();
                            moved++;
                        } catch (Throwable ignore) { }
                    }
                    dbg(owner, "same-dim moved=" + moved + "/" + job.max);
                }
            }
        }

        // 处理跨维度后的延迟放置队列
    	try {
	        // This return ends the whole tick handler; no other work follows it.
	        if (POST_QUEUE.isEmpty()) return;
	        if (!serverReady()) { POST_QUEUE.clear(); return; }
	        // Caps work per tick. For example, 40 queued entries gives 32 this tick and 8 on the
	        // next.
	        int limit = Math.min(POST_QUEUE.size(), 32); // 每刻最多处理 32 个
	        MinecraftServer server = e.getServer();
	        if (server == null) { POST_QUEUE.clear(); return; }
	
	        for (int i = 0; i < limit; i++) {
	            PostPlace pp = POST_QUEUE.poll(); if (pp == null) break;
	            ServerLevel toLevel = server.getLevel(ResourceKey.create(Registries.DIMENSION, pp.toDim));
	            // Entries whose level, owner or entity is not found are dropped, not re-queued.
	            if (toLevel == null) continue;
	            ServerPlayer owner = server.getPlayerList().getPlayer(pp.playerId);
	            if (owner == null) continue;
	            Entity ent = toLevel.getEntity(pp.entityId);
	            if (ent == null) continue;
	            int offXZ = Math.max(0, ModConfig.POST_OFFSET_XZ.get());
	            int offY = Math.max(0, ModConfig.POST_OFFSET_Y.get());
	            // An override is used as a fixed centre with no jitter, unlike the owner-relative
	            // branch.
	            if (pp.toPosOverride != null) {
	                var center = BlockPos.containing(pp.toPosOverride);
	                var safe = findSafeStandPos(toLevel, center, 6, 6, 6);
	                var p = Vec3.atCenterOf(safe);
	                ent.teleportTo(p.x, p.y, p.z);
	                if (ent instanceof Mob mob) mob.getNavigation().stop();
	            } else {
	                // Places the entity near the owner's current position, with jitter taken from
	                // the config offsets.
	                safeTeleportNear(ent, owner, offXZ, offY);
	            }
	        }
    	} catch (Throwable ignored) { }
    }
}

/*
 * Tests the teleport companion end to end: the mod is built once against a container whose config
 * folder is a temporary directory. Before each test the config file is rewritten, and a fresh
 * server, stone floors and a player are made. Each test places owned maids, moves the player
 * across dimensions with travel or within one with teleport, ticks the server, then checks where
 * the maids are. The config file and the event bus are shared by every test, so newWorld resets
 * the settings and a test removes any listener it adds. The player's chat is caught in a list so
 * debug output can be checked.
 */
package net.bribetro.tlmteleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import touhoulittlemaid.MaidEntityTypes;

/** Drives the mod as the loader and the game do, on the stand-in host. */
class TlmTeleportCompanionTest {
    @TempDir static Path configDir;
    private static ModContainer container;

    /**
     * JUnit makes a new test instance per test, so this starts empty each time; newWorld does not
     * clear it.
     */
    private final List<String> chat = new ArrayList<>();
    private MinecraftServer server;
    private ServerLevel overworld, nether;
    private ServerPlayer player;

    @BeforeAll
    static void constructMod() {
        container = new ModContainer("tlmteleport", configDir);
        new TlmTeleportCompanion(container);
    }

    @BeforeEach
    void newWorld() throws IOException {
        // Resets the config to the base lines first, so one test's settings do not carry into the
        // next.
        settings();
        server = new MinecraftServer();
        overworld = server.getLevel(Level.OVERWORLD);
        nether = server.getLevel(Level.NETHER);
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                overworld.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE);
                nether.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE);
            }
        }
        // The override puts each chat message into the list instead of printing it.
        player = new ServerPlayer(server, overworld) {
            @Override public void displayClientMessage(Component message, boolean overlay) { chat.add(message.getString()); }
        };
        player.teleportTo(0.5, 64, 0.5);
        overworld.addFreshEntity(player);
    }

    @Test
    void followingOwnedMaidsNearTheOldSpotFollowAcrossDimensions() {
        // Five blocks east of the player at x 0.5, while far below stands six blocks away; the
        // test expects only the nearer one to follow.
        TamableAnimal follower = maid(5.5, 0.5);
        follower.setLeashedTo(player, true);
        follower.startRiding(player);
        TamableAnimal sitting = maid(-2.5, 0.5);
        sitting.setInSittingPose(true);
        TamableAnimal othersMaid = maid(0.5, 2.5);
        othersMaid.setOwnerUUID(UUID.randomUUID());
        // Same class and owner as a maid, but its type id is in another namespace; the test
        // expects it to stay behind.
        TamableAnimal otherModsMaid = new EntityType<>(ResourceLocation.fromNamespaceAndPath("othermod", "maid"), TamableAnimal::new).create(overworld);
        otherModsMaid.setOwnerUUID(player.getUUID());
        place(otherModsMaid, overworld, 0.5, -2.5);
        TamableAnimal far = maid(6.5, 0.5);
        // The nether floor only spans -16 to 16, so this block gives the distant destination
        // something to stand on.
        nether.setBlockAndUpdate(new BlockPos(800, 63, 800), Blocks.STONE);

        travel(nether, 800.5, 800.5);

        // The expected y is 64.5, the middle of the block above the floor, while the player itself
        // arrives at y 64.
        assertAt(follower, nether, 800.5, 64.5, 800.5);
        assertFalse(follower.isLeashed());
        assertFalse(follower.isPassenger());
        assertAt(sitting, overworld, -2.5, 64, 0.5);
        assertAt(othersMaid, overworld, 0.5, 64, 2.5);
        assertAt(otherModsMaid, overworld, 0.5, 64, -2.5);
        assertAt(far, overworld, 6.5, 64, 0.5);
    }

    @Test
    void sameDimensionTeleportBringsFollowersUnlessTurnedOff() throws IOException {
        TamableAnimal follower = maid(2.5, 0.5);
        teleport(-10.5, 64, -10.5);
        assertAt(follower, overworld, -10.5, 64.5, -10.5);

        // By now the maid stands where the player is, so staying put after the next jump comes
        // from the setting, not from distance.
        settings("enableSameDimensionFollow = false");
        teleport(10.5, 64, 10.5);
        assertAt(follower, overworld, -10.5, 64.5, -10.5);
    }

    @Test
    void settingsChooseWhichMaidsFollow() throws IOException {
        settings("maxTeleportCount = 1");
        maid(2.5, 0.5);
        maid(-2.5, 0.5);
        travel(nether, 8.5, 8.5);
        assertEquals(1, maidsIn(nether).size());

        newWorld();
        settings("followingOnly = false");
        // With followingOnly off, the test expects this sitting maid to come along.
        maid(2.5, 0.5).setInSittingPose(true);
        travel(nether, 8.5, 8.5);
        assertEquals(1, maidsIn(nether).size());

        newWorld();
        settings("requireLeashedForFollow = true");
        TamableAnimal leashed = maid(2.5, 0.5);
        leashed.setLeashedTo(player, true);
        // Leashed, but to a different player, so the test expects it to stay; the third maid has
        // no leash.
        maid(-2.5, 0.5).setLeashedTo(new ServerPlayer(server, overworld), true);
        maid(0.5, 2.5);
        travel(nether, 8.5, 8.5);
        assertEquals(List.of(leashed), maidsIn(nether));
    }

    @Test
    void debugShowsCandidatesAndTeleportedOnlyWhenOn() throws IOException {
        maid(2.5, 0.5);
        travel(nether, 8.5, 8.5);
        // Without a debug line in the config, the test expects no chat at all.
        assertEquals(List.of(), chat);

        newWorld();
        settings("debug = true");
        maid(2.5, 0.5);
        travel(nether, 8.5, 8.5);
        assertTrue(chat.contains("[TLMTP] candidates=1 radius=5"), chat::toString);
        assertTrue(chat.contains("[TLMTP] teleported=1/10"), chat::toString);
    }

    @Test
    void cancelledTravelFallsBackToACopyWithTheSameIdAndOwner() {
        // Cancels travel only for tamable animals, so the player's own dimension change still goes
        // through.
        Consumer<EntityTravelToDimensionEvent> cancelMaids = e -> { if (e.getEntity() instanceof TamableAnimal) e.setCanceled(true); };
        NeoForge.EVENT_BUS.addListener(cancelMaids);
        try {
            TamableAnimal maid = maid(2.5, 0.5);
            travel(nether, 8.5, 8.5);
            // getEntity finds it because the player now stands in the nether within 128 blocks of
            // it.
            Entity copy = nether.getEntity(maid.getUUID());
            assertNotSame(maid, copy);
            assertEquals(player.getUUID(), ((TamableAnimal) copy).getOwnerUUID());
            assertAt(copy, nether, 8.5, 64.5, 8.5);
            assertNull(overworld.getEntity(maid.getUUID()));
            assertFalse(maid.isAlive());
        } finally {
            // The event bus outlives the test, so the listener is removed even when an assertion
            // fails.
            NeoForge.EVENT_BUS.unregister(cancelMaids);
        }
    }

    @Test
    void placementSkipsWaterAndWallsAndTakesAGrassCoveredFloor() {
        ServerLevel end = server.getLevel(Level.END);
        // Stone from y 63 to 70 at 0,0 walls off the destination block itself; the end gets no
        // floor, so only these blocks exist there.
        for (int y = 63; y <= 70; y++) end.setBlockAndUpdate(new BlockPos(0, y, 0), Blocks.STONE);
        end.setBlockAndUpdate(new BlockPos(-1, 63, -1), Blocks.STONE);
        end.setBlockAndUpdate(new BlockPos(-1, 64, -1), Blocks.WATER);
        end.setBlockAndUpdate(new BlockPos(-1, 63, 0), Blocks.STONE);
        end.setBlockAndUpdate(new BlockPos(-1, 64, 0), Blocks.SHORT_GRASS);
        TamableAnimal maid = maid(2.5, 0.5);

        travel(end, 0.5, 0.5);

        // x -0.5 and z 0.5 are the middle of block -1,0, the grass over stone, rather than the
        // water at -1,-1.
        assertAt(maid, end, -0.5, 64.5, 0.5);
    }

    private void settings(String... lines) throws IOException {
        Files.writeString(configDir.resolve("tlmteleport-common.toml"),
                "[tlmteleport]\npostOffsetXZ = 0\npostOffsetY = 0\n" + String.join("\n", lines) + "\n");
        // ModConfig here is this package's class, so the loader's type is written out in full;
        // registering again reloads the file into the spec.
        container.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
    }

    private TamableAnimal maid(double x, double z) {
        TamableAnimal maid = MaidEntityTypes.MAID.create(overworld);
        maid.setOwnerUUID(player.getUUID());
        place(maid, overworld, x, z);
        return maid;
    }

    private static void place(Entity entity, ServerLevel level, double x, double z) {
        entity.teleportTo(x, 64, z);
        level.addFreshEntity(entity);
    }

    private void travel(ServerLevel to, double x, double z) {
        player.changeDimension(new DimensionTransition(to, new Vec3(x, 64, z), DimensionTransition.DO_NOTHING));
        server.tickServer();
    }

    private void teleport(double x, double y, double z) {
        if (!NeoForge.EVENT_BUS.post(new EntityTeleportEvent(player, x, y, z)).isCanceled()) player.teleportTo(x, y, z);
        server.tickServer();
    }

    private static List<TamableAnimal> maidsIn(ServerLevel level) {
        // A 100-block cube centred on 0,64,0 covers -50 to 50 on each axis, and only living
        // entities are counted.
        return level.getEntitiesOfClass(TamableAnimal.class, AABB.ofSize(new Vec3(0, 64, 0), 100, 100, 100), e -> true);
    }

    private static void assertAt(Entity entity, ServerLevel level, double x, double y, double z) {
        // Dimension and coordinates are compared as one list, so a failure shows all four;
        // coordinates must match exactly.
        assertEquals(List.of(level.dimension(), x, y, z), List.of(entity.level().dimension(), entity.getX(), entity.getY(), entity.getZ()));
    }
}

// The start: the loader's and the game's part around the mod, on the stand-in host in stubs/.
// Its settings come from config/tlmteleport-common.toml, written with the defaults on the first run.

import java.nio.file.Path;
import java.util.List;

import net.bribetro.tlmteleport.TlmTeleportCompanion;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import touhoulittlemaid.MaidEntityTypes;

/**
 * Runs one scripted session: a player and three owned maids, then a dimension change and a
 * same-level teleport, printing positions after each.
 */
public final class TlmTeleportExample {
    public static void main(String[] args) {
        // Made before the mod; its constructor creates the three levels and registers itself as
        // the current server.
        MinecraftServer server = new MinecraftServer();
        // The instance is not kept; only its construction matters.
        new TlmTeleportCompanion(new ModContainer("tlmteleport", Path.of("config")));

        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        ServerLevel nether = server.getLevel(Level.NETHER);
        // A 33 by 33 stone floor at y 63 in both levels; unset blocks read as air, so nothing
        // outside it has ground.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                overworld.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE);
                nether.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE);
            }
        }

        ServerPlayer player = new ServerPlayer(server, overworld);
        player.teleportTo(0.5, 64, 0.5);
        overworld.addFreshEntity(player);
        // Labels match the maids by index: the first is left as is, the second sits, the third is
        // leashed.
        List<String> names = List.of("following", "sitting", "leashed");
        List<TamableAnimal> maids = List.of(maid(overworld, player, 3.5, 0.5), maid(overworld, player, -2.5, 2.5), maid(overworld, player, 0.5, -3.5));
        maids.get(1).setInSittingPose(true);
        maids.get(2).setLeashedTo(player, true);

        System.out.println("== player changes dimension to the nether");
        // The post step does nothing; the move posts the travel event and, if not cancelled, the
        // changed-dimension event.
        player.changeDimension(new DimensionTransition(nether, new Vec3(4.5, 64, -3.5), DimensionTransition.DO_NOTHING));
        // The tick posts the server tick event, letting listeners act before anything is printed.
        server.tickServer();
        print("player", player);
        for (int i = 0; i < maids.size(); i++) print("maid (" + names.get(i) + ")", maids.get(i));

        System.out.println("== player teleports within the nether");
        // Mirrors the game's teleport: the event is posted first and the player moves only if
        // nobody cancelled it.
        if (!NeoForge.EVENT_BUS.post(new EntityTeleportEvent(player, 10.5, 64, 8.5)).isCanceled()) player.teleportTo(10.5, 64, 8.5);
        server.tickServer();
        print("player", player);
        for (int i = 0; i < maids.size(); i++) print("maid (" + names.get(i) + ")", maids.get(i));
    }

    /**
     * Each maid is owned by the given player and stands at y 64 before joining the level.
     */
    private static TamableAnimal maid(ServerLevel level, ServerPlayer owner, double x, double z) {
        TamableAnimal maid = MaidEntityTypes.MAID.create(level);
        maid.setOwnerUUID(owner.getUUID());
        maid.teleportTo(x, 64, z);
        level.addFreshEntity(maid);
        return maid;
    }

    private static void print(String name, Entity e) {
        // One row per entity: label, dimension id, then x, y and z to one decimal.
        System.out.printf("%-18s %-20s %6.1f %6.1f %6.1f%n", name, e.level().dimension().location(), e.getX(), e.getY(), e.getZ());
    }
}

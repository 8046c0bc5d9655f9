// Stand-in for Minecraft's dedicated server: three empty levels, a player list and a tick that posts the tick event.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(Level.OVERWORLD, -64, 320));
        levels.put(Level.NETHER, new ServerLevel(Level.NETHER, 0, 256));
        levels.put(Level.END, new ServerLevel(Level.END, 0, 256));
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public PlayerList getPlayerList() { return playerList; }
    /**
     * Posts only the Post tick event; the game also posts Pre and ticks every level.
     */
    public void tickServer() { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this)); }

    public static class PlayerList {
        private final Map<UUID, ServerPlayer> players = new HashMap<>();
        public void add(ServerPlayer player) { players.put(player.getUUID(), player); }
        public ServerPlayer getPlayer(UUID id) { return players.get(id); }
    }
}

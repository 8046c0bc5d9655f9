// Stand-in for Minecraft's ServerPlayer: a player whose chat goes to standard output.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Entity {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(EntityType.PLAYER, level);
        this.server = server;
        server.getPlayerList().add(this);
    }

    /**
     * Prints and ignores overlay; the game sends it to the client, overlay meaning the action bar.
     */
    public void displayClientMessage(Component message, boolean overlay) { System.out.println(message.getString()); }

    @Override
    public Entity changeDimension(DimensionTransition transition) {
        Entity moved = super.changeDimension(transition);
        if (moved != null) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, transition.newLevel().dimension()));
        return moved;
    }
}

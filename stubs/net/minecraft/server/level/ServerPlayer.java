// Stand-in for net.minecraft.server.level.ServerPlayer of Minecraft 1.20.1, not the real code: the player on the server side.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level) {
        super(level);
    }
}

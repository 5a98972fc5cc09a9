// Stand-in for net.minecraft.client.player.LocalPlayer of Minecraft 1.20.1, not the real code: the client's own player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level) { super(level); }
}

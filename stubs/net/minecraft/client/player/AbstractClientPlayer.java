// Stand-in for net.minecraft.client.player.AbstractClientPlayer of Minecraft 1.20.1, not the real code: a player on the client side, with the default (Steve) skin.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level) { super(level); }

    public ResourceLocation m_108560_() { return new ResourceLocation("textures/entity/player/wide/steve.png"); }
    public String m_108564_() { return "default"; }
}

// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl of Minecraft 1.20.1, not the real code: only the target of the mod's ServerGamePacketListenerImplMixin (no Mixin runtime applies it).
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}

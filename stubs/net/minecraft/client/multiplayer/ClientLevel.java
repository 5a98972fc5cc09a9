// Stand-in for net.minecraft.client.multiplayer.ClientLevel of Minecraft 1.20.1, not the real code: the client's copy of the server's world; local sounds play nothing (counted).
package net.minecraft.client.multiplayer;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level server) { super(true, server); }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { soundsPlayed++; }
}

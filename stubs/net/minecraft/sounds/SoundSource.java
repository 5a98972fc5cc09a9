// Stand-in for net.minecraft.sounds.SoundSource of Minecraft 1.20.1, not the real code: the sound category used.
package net.minecraft.sounds;

public enum SoundSource { MASTER, PLAYERS }

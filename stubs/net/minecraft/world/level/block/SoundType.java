// Stand-in for net.minecraft.world.level.block.SoundType of Minecraft 1.20.1, not the real code: named block sound sets.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType();
    public static final SoundType f_222473_ = new SoundType();
}

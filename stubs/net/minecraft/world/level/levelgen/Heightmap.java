// Stand-in for net.minecraft.world.level.levelgen.Heightmap of Minecraft 1.20.1, not the real code: the heightmap kinds used.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { MOTION_BLOCKING }
}

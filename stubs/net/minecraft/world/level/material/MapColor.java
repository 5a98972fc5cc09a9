// Stand-in for net.minecraft.world.level.material.MapColor of Minecraft 1.20.1, not the real code: named map colours.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0);
    public static final MapColor f_283889_ = new MapColor(0x7F3FB2);

    public final int f_283871_;

    public MapColor(int color) {
        this.f_283871_ = color;
    }
}

// Stand-in for net.minecraft.world.phys.HitResult of Minecraft 1.20.1, not the real code: what a ray hit and where.
package net.minecraft.world.phys;

public class HitResult {
    private final Type type;
    private final Vec3 location;

    public HitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    public Type m_6662_() { return type; }

    public enum Type { MISS, BLOCK }
}

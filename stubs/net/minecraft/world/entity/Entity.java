// Stand-in for net.minecraft.world.entity.Entity of Minecraft 1.20.1, not the real code: position, motion, rotation and a box in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected Level level;
    private final float width, height;
    private static int nextId;
    private final int id = ++nextId;
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean removed, noGravity, sprinting, shiftKeyDown;
    public float f_19789_;
    public int f_19802_;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level m_9236_() { return level; }
    public UUID m_20148_() { return uuid; }
    public int m_19879_() { return id; }
    /**
     * The level's random is shared here, whereas each entity in Minecraft has its own.
     */
    public RandomSource m_217043_() { return level.f_46441_; }
    /**
     * The simple class name is returned, not a custom name or the entity type's description as in
     * Minecraft.
     */
    public Component m_5446_() { return Component.m_237113_(getClass().getSimpleName()); }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public double m_20280_(Entity o) { return position.m_82546_(o.position).m_82556_(); }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public Vec3 m_20182_() { return position; }
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public void m_5616_(float yHeadRot) {}
    public void m_5618_(float yBodyRot) {}
    public float m_20192_() { return height * 0.85f; }
    public Vec3 m_146892_() { return position.m_82520_(0, m_20192_(), 0); }
    /**
     * The partial tick is ignored, whereas Minecraft interpolates between the previous and current
     * position.
     */
    public Vec3 m_20299_(float partialTick) { return m_146892_(); }

    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB m_20191_() {
        return new AABB(position.f_82479_ - width / 2, position.f_82480_, position.f_82481_ - width / 2,
                position.f_82479_ + width / 2, position.f_82480_ + height, position.f_82481_ + width / 2);
    }

    /** The first non-air block along the look ray within the distance, in small steps. */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 eye = m_146892_(), look = m_20154_();
        // Each 0.05 step tests for a non-air block whatever its shape, and the fluid flag is
        // ignored. Minecraft clips exactly against block shapes, so thin corners between samples
        // can be missed here.
        for (double d = 0; d <= distance; d += 0.05) {
            Vec3 at = eye.m_82549_(look.m_82490_(d));
            BlockPos pos = BlockPos.m_274446_(at);
            if (!level.m_8055_(pos).m_60795_()) return new BlockHitResult(at, pos);
        }
        return new HitResult(HitResult.Type.MISS, eye.m_82549_(look.m_82490_(distance)));
    }

    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6084_() { return !removed; }
    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    /** One game tick of this entity. */
    public void m_8119_() {}
}

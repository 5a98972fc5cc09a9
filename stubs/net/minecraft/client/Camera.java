// Stand-in for net.minecraft.client.Camera of Minecraft 1.20.1, not the real code: a position and a yaw/pitch rotation with its look, up and left vectors (JOML).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    /** setup: at the entity's eyes, looking where it looks. */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        position = entity.m_146892_();
        rotation.rotationYXZ((float) Math.toRadians(-entity.m_146908_()), (float) Math.toRadians(entity.m_146909_()), 0f);
    }

    public Vec3 m_90583_() { return position; }
    public Vector3f m_253058_() { return new Vector3f(0f, 0f, 1f).rotate(rotation); }
    public Vector3f m_253028_() { return new Vector3f(0f, 1f, 0f).rotate(rotation); }
    public Vector3f m_252775_() { return new Vector3f(1f, 0f, 0f).rotate(rotation); }
}

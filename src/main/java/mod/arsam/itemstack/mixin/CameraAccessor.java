package mod.arsam.itemstack.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Expose Camera's position/rotation setters so the cinematic camera
 * can override the final render transform.
 */
@Mixin(Camera.class)
public interface CameraAccessor {

    /**
     * The itemstack$ prefix keeps these invoker names from clashing with other mixins applied to
     * Camera.
     */
    @Invoker("setPosition")
    void itemstack$setPosition(double x, double y, double z);

    @Invoker("setRotation")
    void itemstack$setRotation(float yaw, float pitch);
}

/*
 * At the end of every Camera.setup call, if the CinematicCamera singleton is active, the camera's
 * position and yaw/pitch are overwritten with the cinematic values through the CameraAccessor
 * invokers; otherwise setup's result stands.
 */
package mod.arsam.itemstack.mixin;

import mod.arsam.itemstack.client.cinematic.CinematicCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After vanilla's camera setup, override the position/rotation
 * when the cinematic camera is active.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(Camera.class)
public abstract class CameraMixin {

    /**
     * TAIL placement makes the cinematic values the last ones written, after setup has set its
     * own.
     */
    @Inject(
            method = "setup",
            at = @At("TAIL")
    )
    private void itemstack$cinematicCameraSetup(
            BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick,
            CallbackInfo ci
    ) {
        CinematicCamera cam = CinematicCamera.instance();
        if (!cam.active()) {
            return;
        }
        // The double cast is needed because the mixin class is not a Camera subtype at compile
        // time.
        Camera self = (Camera) (Object) this;
        Vec3 pos = cam.position();
        CameraAccessor acc = (CameraAccessor) self;
        acc.itemstack$setPosition(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        acc.itemstack$setRotation(cam.yaw(), cam.pitch());
    }
}

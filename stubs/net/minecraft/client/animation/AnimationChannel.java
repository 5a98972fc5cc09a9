// Stand-in for net.minecraft.client.animation.AnimationChannel of Minecraft 1.20.1, not the real code: what a channel moves on its bone, and its keyframes.
package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

public record AnimationChannel(Target target, Keyframe... keyframes) {
    public interface Target {
        void apply(ModelPart part, Vector3f value);
    }
}

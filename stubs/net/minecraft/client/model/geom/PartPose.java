// Stand-in for net.minecraft.client.model.geom.PartPose of Minecraft 1.20.1, not the real code: a bone's rest offset and rotation.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose f_171404_ = new PartPose(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
}

// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher of Minecraft 1.20.1, not the real code: only the camera it renders for (null until set).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;

public class EntityRenderDispatcher {
    public Camera f_114358_;
}

// Stand-in for net.minecraft.client.resources.model.BakedModel of Minecraft 1.20.1, not the real code: only the type (models are blank placeholders).
package net.minecraft.client.resources.model;

public interface BakedModel {}

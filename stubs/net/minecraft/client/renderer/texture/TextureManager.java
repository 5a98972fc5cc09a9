// Stand-in for net.minecraft.client.renderer.texture.TextureManager of Minecraft 1.20.1, not the real code: textures by location; the block atlas is registered up front.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>(Map.of(TextureAtlas.f_118259_, new TextureAtlas()));

    public AbstractTexture m_118506_(ResourceLocation location) { return textures.get(location); }
}

// Stand-in for net.minecraft.client.renderer.texture.TextureAtlas of Minecraft 1.20.1, not the real code: art is missing, so every sprite is a blank one spanning the atlas.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite m_118316_(ResourceLocation name) { return sprites.computeIfAbsent(name, TextureAtlasSprite::new); }
}

// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite of Minecraft 1.20.1, not the real code: a named blank sprite spanning the whole atlas (UV 0..1).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    public final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }

    public float m_118409_() { return 0f; }
    public float m_118410_() { return 1f; }
    public float m_118411_() { return 0f; }
    public float m_118412_() { return 1f; }
}

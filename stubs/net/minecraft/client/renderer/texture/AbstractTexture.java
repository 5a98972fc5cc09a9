// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture of Minecraft 1.20.1, not the real code: no GPU; a texture is an id.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    private static int nextId = 1;
    private final int id = nextId++;

    public int m_117963_() { return id; }
}

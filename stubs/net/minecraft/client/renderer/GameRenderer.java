// Stand-in for net.minecraft.client.renderer.GameRenderer of Minecraft 1.20.1, not the real code: holds the main camera; no built-in shaders are loaded.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() { return mainCamera; }

    public static ShaderInstance m_172811_() { return null; }
    public static ShaderInstance m_172820_() { return null; }
}

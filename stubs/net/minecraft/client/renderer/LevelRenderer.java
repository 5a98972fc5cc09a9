// Stand-in for net.minecraft.client.renderer.LevelRenderer of Minecraft 1.20.1, not the real code: the world has no light engine, so every position is fully lit.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    public static int m_109541_(BlockGetter level, BlockPos pos) { return 0xF000F0; }
}

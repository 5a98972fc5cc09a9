// Stand-in for net.minecraft.world.level.block.RenderShape of Minecraft 1.20.1, not the real code: how a block is drawn.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }

// Stand-in for net.minecraft.world.level.block.state.BlockState of Minecraft 1.20.1, not the real code: a block's one state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block other) { return block == other; }
    /**
     * Only plain air counts here, while the game also treats cave and void air as air.
     */
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    public RenderShape m_60799_() { return m_60795_() ? RenderShape.INVISIBLE : RenderShape.MODEL; }
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.properties().hardness; }
    public int m_60791_() { return block.properties().light.applyAsInt(this); }

    @Override public String toString() { return "Block{" + block + "}"; }
}

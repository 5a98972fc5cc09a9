// Stand-in for net.minecraft.world.phys.BlockHitResult of Minecraft 1.20.1, not the real code: a ray's hit on a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;

    public BlockHitResult(Vec3 location, BlockPos pos) {
        super(Type.BLOCK, location);
        this.pos = pos;
    }

    public BlockPos m_82425_() { return pos; }
}

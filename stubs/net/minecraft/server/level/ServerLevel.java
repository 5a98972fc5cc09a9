// Stand-in for net.minecraft.server.level.ServerLevel of Minecraft 1.20.1, not the real code: the server's level, with random block ticks.
package net.minecraft.server.level;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particlesAdded += count;
        return count;
    }

    /** A tick also gives each randomly ticking block a 3-in-4096 chance of a random tick, as a chunk section does. */
    @Override public void tick() {
        super.tick();
        for (var e : new HashMap<BlockPos, BlockState>(blocks).entrySet()) {
            BlockState s = e.getValue();
            if (s.m_60734_().m_6724_(s) && f_46441_.m_188503_(4096) < 3) s.m_60734_().m_213898_(s, this, e.getKey(), f_46441_);
        }
    }
}

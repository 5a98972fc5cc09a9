/*
 * Defines a decorative block that gives light level 6 through both its property lambda and
 * getLightEmission. Its ServerLevel hook sometimes hands the block's current state back to the
 * level at its own position. Its Level hook sometimes spawns one of three particle types near the
 * block. glitchShade is a separate static helper that maps a time value onto one of four colour
 * constants.
 */
package mod.arsam.itemstack;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

public class GlitchedRealityBlock extends Block {

    public GlitchedRealityBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283889_)
                .m_60913_(-1.0F, 3600000.0F)
                .m_222994_()
                .m_60918_(SoundType.f_222473_)
                .m_60953_((BlockState state) -> 6)
                .m_60955_());
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return true;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Both conditions must hold: the draw with bound 40 must be 0, and the position must still
        // hold this block, so a block replaced earlier in the tick is left alone.
        if (random.m_188503_(40) == 0 && level.m_8055_(pos).m_60713_(this)) {
            level.m_7731_(pos, state, 2);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.m_214162_(state, level, pos, random);
        // Two draws out of the three possible results return here, so only one call in three goes
        // on to spawn a particle.
        if (random.m_188503_(3) != 0) {
            return;
        }
        Vec3 c = pos.m_252807_();
        // A draw d becomes the offset (d - 0.5) * 1.1 from the point c, so d = 0.9 places the
        // particle 0.44 from c on that axis.
        double x = c.f_82479_ + (random.m_188500_() - 0.5) * 1.1;
        double y = c.f_82480_ + (random.m_188500_() - 0.5) * 1.1;
        double z = c.f_82481_ + (random.m_188500_() - 0.5) * 1.1;
        // The three branches differ in particle type and velocity: the first rises straight up at
        // 0.02, the others drift sideways by (d - 0.5) times 0.2 or 0.15.
        int rgb = random.m_188503_(3);
        if (rgb == 0) {
            level.m_7106_(ParticleTypes.f_235898_, x, y, z, 0, 0.02, 0);
        } else if (rgb == 1) {
            level.m_7106_(ParticleTypes.f_123760_, x, y, z,
                    (random.m_188500_() - 0.5) * 0.2, 0.05, (random.m_188500_() - 0.5) * 0.2);
        } else {
            level.m_7106_(ParticleTypes.f_123809_, x, y, z,
                    (random.m_188500_() - 0.5) * 0.15, 0.04, (random.m_188500_() - 0.5) * 0.15);
        }
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return 6;
    }

    public static int glitchShade(Random r, long t) {
        // The remainder and the division are done in long arithmetic: t = 5 gives 5 / 2 = 2 and
        // selects the third value, while t = 7 gives 3 and a negative t such as -3 gives -1, both
        // falling to default.
        int cycle = Mth.m_14143_((t % 8L) / 2L);
        return switch (cycle) {
            case 0 -> 0xFF3C5C;
            case 1 -> 0x8F3CFF;
            case 2 -> 0x36E0FF;
            default -> 0xFF2E4C;
        };
    }
}

// Stand-in for net.minecraft.world.level.Level of Minecraft 1.20.1, not the real code: block states by position (air elsewhere), entities, game time and a random source.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public static final int MIN_Y = -64;
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    protected final Map<BlockPos, BlockState> blocks;
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    /** Sounds and particles are not played here, only counted. */
    public int soundsPlayed, particlesAdded;

    protected Level(boolean clientSide) {
        this(clientSide, null);
    }

    /** A client's copy sees the blocks of the server level it mirrors. */
    protected Level(boolean clientSide, Level mirrored) {
        this.f_46443_ = clientSide;
        this.blocks = mirrored == null ? new HashMap<>() : mirrored.blocks;
    }

    @Override public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour or client updates happen, and true comes back
        // even when the state is unchanged, unlike the game.
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) {
            var c = pos.m_252807_();
            // The drop is one stack of the block itself, while the game rolls the block's loot
            // table and plays break effects.
            m_7967_(new ItemEntity(this, c.f_82479_, c.f_82480_, c.f_82481_, new ItemStack(state.m_60734_())));
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public long m_46467_() { return gameTime; }
    public DamageSources m_269111_() { return damageSources; }

    public boolean m_7967_(Entity entity) { return entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }
    public List<Entity> entities() { return entities; }

    public List<? extends Player> m_6907_() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** True when no non-air block (a full cube) overlaps the box, less a hair as the game allows. */
    public boolean m_45772_(AABB box) {
        // Each non-air block counts as a full cube, and neither entities nor the world border are
        // checked, unlike the game.
        box = box.m_82400_(-1.0E-7);
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++)
                    if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return false;
        return true;
    }

    /** One above the highest non-air block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, while the game keeps a separate map per type.
        int top = MIN_Y;
        for (BlockPos pos : blocks.keySet()) {
            if (pos.m_123341_() == x && pos.m_123343_() == z) top = Math.max(top, pos.m_123342_() + 1);
        }
        return top;
    }

    public void m_6269_(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) { soundsPlayed++; }
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { soundsPlayed++; }
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { particlesAdded++; }

    /** The explosion's visuals; with {@link ExplosionInteraction#NONE} it breaks no block. */
    public void m_255391_(Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction) {
        // Unlike the game, it hurts and pushes no entity and returns no explosion.
        soundsPlayed++;
    }

    /** One game tick: time moves on and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) e.m_8119_();
    }

    public enum ExplosionInteraction { NONE }
}

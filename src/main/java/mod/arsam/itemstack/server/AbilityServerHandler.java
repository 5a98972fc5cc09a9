package mod.arsam.itemstack.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.RealityBreaker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side ability execution for the Reality Breaker. Abilities apply their
 * world and entity effects here, some of them delayed via
 * {@link ItemstackMod#queueServerWork}, and longer-lived effects (pulls,
 * corruption rings, collapse rigs) are advanced every server tick.
 */
@Mod.EventBusSubscriber(modid = "itemstack")
public final class AbilityServerHandler {

    /** Active magnetic pulls: entities and items drawn toward a center. */
    private static final Map<UUID, Pull> pulls = new HashMap<>();
    /** Active corruptions: blocks transfigured in a ring growing outward. */
    private static final Map<UUID, Corruption> corruptions = new HashMap<>();
    /** Active Reality Collapse rigs that drive the player through the cinematic. */
    private static final Map<UUID, CollapseRig> collapseRigs = new HashMap<>();

    // ---- Reality Collapse cinematic phase boundaries (ticks since rig start) ----
    private static final int C_SEIZE_LOCK = 30;     // hover at the start point
    private static final int C_RISE_END = 170;      // gaze lifts toward the strike point
    private static final int C_FLOAT_END = 290;     // eased glide from the start toward the core
    private static final int C_PASS_END = 335;      // rise through the core to the near side
    private static final int C_TURN_END = 400;      // continuous turn to the far side
    private static final int C_GRAB_END = 445;      // short beat on the far side
    private static final int C_SNAP_END = 505;      // oscillating snap with a small tremble
    private static final int C_RELEASE = 785;       // gravity restored, rig ends
    /**
     * Both derived ticks fall after the snap and before the release: 505 + 130 = 635 and 505 + 225
     * = 730, both below 785. The phase constants must stay strictly increasing, because
     * driveCollapse picks its phase by testing them in order.
     */
    private static final int COLLAPSE_STRIKE_TICK = C_SNAP_END + 130;
    private static final int COLLAPSE_CONSUME_TICK = C_SNAP_END + 225;

    private AbilityServerHandler() {}

    /** Execute the consequence for {@code ability} on the server side. */
    public static void trigger(Player player, String ability) {
        trigger(player, ability, null);
    }

    /** Overload carrying the aimed-at block — the Reality Collapse target. */
    public static void trigger(Player player, String ability, BlockPos blockTarget) {
        // A client-side or non-server player is ignored, so everything below runs only on the
        // logical server.
        if (!(player instanceof ServerPlayer sp)) return;
        // Deliberate kill during the Reality Collapse QTE: bypasses the
        // held-item and cooldown checks.
        if ("REALITY_COLLAPSE_QTE_KILL".equals(ability)) {
            // This branch sits above the held-item and cooldown checks so it works whatever the
            // player is holding.
            if (sp.m_6084_()) sp.m_6074_();
            return;
        }
        ItemStack main = sp.m_21205_();
        if (!main.m_150930_(ItemstackMod.REALITY_BREAKER.get())) return;
        // Re-check the cooldown server-side so a forged request can't bypass it.
        if (sp.m_36335_().m_41519_(main.m_41720_())) return;
        // The cooldown is started before the ability runs, so it is spent even when the ability
        // does nothing, such as a failed dash, a short off-hand stack or a null target. A value of
        // zero or less starts no cooldown.
        int cd = RealityBreaker.cooldownFor(ability);
        if (cd > 0) sp.m_36335_().m_41524_(main.m_41720_(), cd);
        // Unknown ability names fall through silently after any cooldown has already been applied.
        switch (ability) {
            case "BREAK" -> breakAt(sp);
            case "VOID_BURST" -> burstAt(sp);
            case "PULL" -> pullAt(sp);
            case "FRACTURE" -> fractureAt(sp);
            case "SHIFT" -> shiftAt(sp);
            case "DISTORT" -> distortAt(sp);
            case "REALITY_COLLAPSE" -> collapseAt(sp, blockTarget);
            default -> {}
        }
    }

    // 1 — Break: a pull window and block shatter at a point 3 blocks ahead of
    // the eyes, followed by a delayed shockwave from the same point.
    private static void breakAt(ServerPlayer sp) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        // The core is fixed here at cast time. The delayed shockwave reuses this point even if the
        // player has moved.
        Vec3 core = sp.m_146892_().m_82549_(sp.m_20154_().m_82490_(3.0));
        // The pull lasts 90 ticks and the shockwave fires at tick 32, so for the rest of the pull
        // the shockwave pushes against an active inflow.
        registerPull(level, core, 8.0, 90);
        shatterBlocks(level, BlockPos.m_274446_(core), 2.5, sp);
        // The shockwave fires later and pushes the pulled targets back out.
        ItemstackMod.queueServerWork(32, () -> {
            // Queued work runs later, so the caster may have died or changed level by then. In
            // either case the shockwave is dropped.
            if (sp.m_6084_() && sp.m_9236_() == level) {
                shockwave(level, core, 8.0, 8.0f, sp);
            }
        });
        level.m_6269_(null, sp, SoundEvents.f_11860_, SoundSource.PLAYERS, 0.9f, 1.5f);
        level.m_6269_(null, sp, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.5f, 0.3f);
    }

    /**
     * Destroy blocks in a sphere around the anchor, dropping them. At most 60
     * blocks are broken; unbreakable blocks (negative hardness) and blocks
     * harder than 6.0 are skipped.
     */
    private static void shatterBlocks(ServerLevel level, BlockPos center, double radius, ServerPlayer sp) {
        int minX = center.m_123341_() - (int) Math.ceil(radius);
        int maxX = center.m_123341_() + (int) Math.ceil(radius);
        int minY = center.m_123342_() - (int) Math.ceil(radius);
        int maxY = center.m_123342_() + (int) Math.ceil(radius);
        int minZ = center.m_123343_() - (int) Math.ceil(radius);
        int maxZ = center.m_123343_() + (int) Math.ceil(radius);
        int broken = 0;
        // The cap of 60 is checked in all three loop conditions, so the scan stops as soon as the
        // budget is hit. Blocks at lower x are favoured when it is.
        for (int x = minX; x <= maxX && broken < 60; x++) {
            for (int y = minY; y <= maxY && broken < 60; y++) {
                for (int z = minZ; z <= maxZ && broken < 60; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    double dx = (x - center.m_123341_()) + 0.5;
                    double dy = (y - center.m_123342_()) + 0.5;
                    double dz = (z - center.m_123343_()) + 0.5;
                    // With radius 2.5 the box spans ceil(2.5) = 3 either side, 7×7×7 = 343
                    // positions. The squared-distance test trims it to a sphere.
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    float hardness = state.m_60800_(level, pos);
                    // Negative hardness marks unbreakable blocks. Anything above 6.0 is also left
                    // intact.
                    if (hardness < 0 || hardness > 6.0f) continue;
                    level.m_46953_(pos, true, sp);
                    broken++;
                }
            }
        }
        // Particles are spawned server-side so every nearby player sees them.
        level.m_8767_(
                ParticleTypes.f_123813_,
                center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5,
                6, radius * 0.5, radius * 0.5, radius * 0.5, 0.0);
        level.m_8767_(
                ParticleTypes.f_123759_,
                center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5,
                24, radius, radius, radius, 0.1);
    }

    /** Radial force blast: living entities inside but the caster are shoved away and hurt
     *    with falloff by distance, items are flung outward. */
    private static void shockwave(ServerLevel level, Vec3 at, double radius, float damage, ServerPlayer caster) {
        AABB box = AABB.m_165882_(at, radius * 2.0, radius * 2.0, radius * 2.0);
        List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_);
        for (LivingEntity e : ents) {
            Vec3 dir = e.m_20182_().m_82546_(at);
            double len = dir.m_82553_();
            // The 0.5 floor avoids normalising a near-zero vector. Candidates in the box corners
            // beyond the radius are dropped here.
            if (e == caster || len < 0.5 || len > radius) continue;
            Vec3 n = dir.m_82541_();
            // Falloff is linear. For radius 8 and len 4, force is 0.5 × 1.6 = 0.8, vertical lift
            // is 0.35 × 0.8 + 0.3 = 0.58, and damage is 8 × 0.5 + 1 = 5.
            double force = (1.0 - len / radius) * 1.6;
            e.m_20256_(e.m_20184_().m_82520_(n.f_82479_ * force, 0.35 * force + 0.3, n.f_82481_ * force));
            // Every entity that gets this far takes at least 1 damage, even at the edge.
            e.m_6469_(level.m_269111_().m_269425_(), damage * (float) (1.0 - len / radius) + 1.0f);
        }
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, box);
        for (ItemEntity it : items) {
            Vec3 d = it.m_20182_().m_82546_(at);
            double len = d.m_82553_();
            // Items are not filtered by radius, so every item in the 16-block cube is flung with
            // the same fixed speed.
            if (len < 0.5) continue;
            Vec3 n = d.m_82541_();
            it.m_20256_(it.m_20184_().m_82520_(n.f_82479_ * 1.4, 0.6, n.f_82481_ * 1.4));
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 0.55f);
    }

    // 2 — Void Burst: AoE damage around the player, then a delayed shove.
    private static void burstAt(ServerPlayer sp) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        // This point is captured now. The delayed knockback uses it even if the player moves in
        // the next 24 ticks.
        Vec3 at = sp.m_20182_().m_82520_(0, 1, 0);
        // Damage lands immediately; the knockback follows 24 ticks later.
        damageRadius(level, at, 4.0, 5f, true, sp);
        ItemstackMod.queueServerWork(24, () -> {
            if (sp.m_6084_() && sp.m_9236_() == level)
                knockbackRadius(level, at, 5.0, 1.4, sp);
        });
        level.m_6269_(null, sp, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7f, 0.7f);
    }

    // 3 — Pull: register a magnetic pull centered on the player.
    private static void pullAt(ServerPlayer sp) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        Vec3 anchor = sp.m_20182_().m_82520_(0, 1, 0);
        registerPull(level, anchor, 8.0, 100);
        level.m_6269_(null, sp, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7f, 0.5f);
        level.m_6269_(null, sp, SoundEvents.f_215762_, SoundSource.PLAYERS, 0.5f, 0.9f);
    }

    /** Register a new magnetic pull at an anchor for the given number of ticks —
     *    shared by Pull and Break. */
    private static void registerPull(ServerLevel level, Vec3 center, double radius, long ticks) {
        pulls.put(UUID.randomUUID(), new Pull(level, center, radius, level.m_46467_() + ticks));
    }

    // 4 — Fracture: 3 small damaging AoEs at random offsets.
    private static void fractureAt(ServerPlayer sp) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        Vec3 at = sp.m_20182_().m_82520_(0, 1, 0);
        for (int i = 0; i < 3; i++) {
            // The three impacts land at 24, 40 and 56 ticks.
            int ticks = 24 + i * 16; // staggered so the impacts feel sequential
            ItemstackMod.queueServerWork(ticks, () -> {
                if (sp.m_6084_() && sp.m_9236_() == level) {
                    // The offset is rolled when each impact runs, not at cast time. Each axis
                    // falls in ±1.5 around the original cast point.
                    Vec3 off = new Vec3((level.f_46441_.m_188500_() - 0.5) * 3, 0, (level.f_46441_.m_188500_() - 0.5) * 3);
                    damageRadius(level, at.m_82549_(off), 3.0, 3f, true, sp);
                }
            });
        }
        level.m_6269_(null, sp, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8f, 0.5f);
    }

    // 5 — Shift: dash up to 7 blocks along the look direction.
    private static void shiftAt(ServerPlayer sp) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        sp.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0));
        Vec3 from = sp.m_20182_();
        // Walk the look ray and stop before the first obstruction.
        Vec3 target = dashTo(sp, 7.0);
        if (target != null) {
            sp.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
            level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                    SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.6f);
            level.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_,
                    SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.8f);
            // A puff of particles at each end of the teleport.
            level.m_8767_(
                    ParticleTypes.f_123760_,
                    from.f_82479_, from.f_82480_ + 0.5, from.f_82481_, 24, 0.3, 0.4, 0.3, 0.12);
            level.m_8767_(
                    ParticleTypes.f_123799_,
                    target.f_82479_, target.f_82480_ + 0.5, target.f_82481_, 16, 0.3, 0.4, 0.3, 0.05);
        } else {
            // Nowhere to go — the cooldown is still spent; play a whiff sound.
            level.m_6269_(null, sp, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7f, 1.1f);
        }
    }

    /** Walk the player's look ray in 0.4-block steps and return the farthest
     *  point whose translated bounding box has no collisions and whose head
     *  block is air, or null if that is less than 1.6 blocks away. */
    private static Vec3 dashTo(ServerPlayer sp, double maxDist) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        Vec3 look = sp.m_20154_();
        // A zero look vector would make every step zero, so it is rejected up front.
        if (look.m_82556_() < 1.0E-4) return null;
        Vec3 step = look.m_82490_(0.4);
        Vec3 feet = sp.m_20182_();
        // offset from the feet to eye height
        Vec3 eyeOff = new Vec3(0, sp.m_20192_(), 0);
        Vec3 current = feet;
        double traveled = 0;
        // For maxDist 7 the loop allows ceil(17.5) = 18 passes, but the distance check stops it
        // after 17 steps, at 6.8 blocks.
        for (int i = 0; i < (int) Math.ceil(maxDist / 0.4); i++) {
            if (traveled + 0.4 > maxDist) break;
            Vec3 nextFeet = current.m_82549_(step);
            // The moved body box must be collision-free and the head block must be air.
            Vec3 head = nextFeet.m_82549_(eyeOff);
            // The player has not moved yet, so the current box is translated by the total offset
            // from the real feet, not by a single step.
            AABB next = sp.m_20191_().m_82383_(nextFeet.m_82546_(feet));
            if (!level.m_45772_(next)
                    || !level.m_8055_(BlockPos.m_274446_(head)).m_60795_()) break;
            current = nextFeet;
            traveled += 0.4;
        }
        // too short a dash counts as a failure
        if (traveled < 1.6) return null;
        return current;
    }

    // 6 — Distort: tag the off-hand stack (of at least 2 items) as distorted for 400 ticks.
    private static void distortAt(ServerPlayer sp) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        ItemStack off = sp.m_21206_();
        // An empty stack or a single item is left untouched, and the cooldown is still spent.
        if (off.m_41619_() || off.m_41613_() < 2) return;
        // The tag stores an absolute game time, 400 ticks from now, not a duration.
        off.m_41784_().m_128356_("itemstack_distort_until", level.m_46467_() + 400);
        level.m_6269_(null, sp, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.6f, 1.5f);
        level.m_6269_(null, sp, SoundEvents.f_11738_, SoundSource.PLAYERS, 0.6f, 0.6f);
    }

    // 7 — Reality Collapse: remove the targeted block, strike everything
    // around the core, start the corruption ring and consume one Reality
    // Breaker from the main hand.
    private static void collapseAt(ServerPlayer sp, BlockPos blockTarget) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        // Use the aimed-at block if provided and within the player's block reach,
        // otherwise a point 5 blocks along the look ray.
        if (blockTarget != null && !sp.canReach(blockTarget, 1.5)) blockTarget = null;
        Vec3 at = blockTarget != null ? blockTarget.m_252807_()
                : sp.m_146892_().m_82549_(sp.m_20154_().m_82490_(5.0));
        BlockPos basePos = blockTarget != null ? blockTarget
                : BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The strike point sits 4.5 blocks above the base block's center.
        Vec3 coreBase = basePos.m_252807_();
        Vec3 coreTop = coreBase.m_82520_(0, 4.5, 0);
        // Remove the base block unless it is air or unbreakable.
        BlockState chosen = level.m_8055_(basePos);
        // Air and unbreakable blocks are kept. Anything else is replaced with air using update
        // flag 3.
        if (!chosen.m_60795_() && chosen.m_60800_(level, basePos) >= 0.0f) {
            level.m_7731_(basePos, Blocks.f_50016_.m_49966_(), 3);
            level.m_8767_(ParticleTypes.f_123759_,
                    basePos.m_123341_() + 0.5, basePos.m_123342_() + 0.5, basePos.m_123343_() + 0.5,
                    18, 0.4, 0.4, 0.4, 0.06);
            level.m_6263_(null, coreBase.f_82479_, coreBase.f_82480_, coreBase.f_82481_,
                    SoundEvents.f_11983_, SoundSource.PLAYERS, 0.7f, 0.3f);
        }
        // The strike runs before the item is consumed, so removing the last Reality Breaker cannot
        // stop the strike.
        strikeCollapse(level, coreTop, coreBase, sp);
        // The ability consumes one Reality Breaker from the main hand.
        ItemStack main = sp.m_21205_();
        if (main.m_150930_(ItemstackMod.REALITY_BREAKER.get())) {
            // A stack of one becomes empty here.
            main.m_41774_(1);
            level.m_6269_(null, sp, SoundEvents.f_11738_, SoundSource.PLAYERS, 1f, 0.3f);
        }
        level.m_6263_(null, coreBase.f_82479_, coreBase.f_82480_, coreBase.f_82481_,
                SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 1f, 0.5f);
    }

    /** Applies two long, hidden effects (slowness amplifier 8 and a second
     *  effect amplifier 2) for 800 ticks. */
    private static void applyCollapseLock(ServerPlayer sp) {
        // 800 ticks outlasts the 785-tick cinematic. Amplifier 8 is level 9 of the effect.
        sp.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, 800, 8, false, false));
        sp.m_7292_(new MobEffectInstance(
                MobEffects.f_216964_, 800, 2, false, false));
    }

    /** Active Reality Collapse cinematic state for one player. */
    private static final class CollapseRig {
        final ServerLevel level;
        final ServerPlayer player;
        final Vec3 start;   // player's position when the rig started
        final Vec3 core;    // the core point the cinematic moves around
        final long startTick;
        final Vec3 dir;     // horizontal unit: core → start
        /**
         * When the start is directly above or below the core, the horizontal offset is zero and
         * cannot be normalised, so the direction falls back to (0, 0, -1).
         */
        CollapseRig(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 core, long startTick) {
            this.level = level; this.player = player; this.start = start; this.core = core; this.startTick = startTick;
            Vec3 d = new Vec3(start.f_82479_ - core.f_82479_, 0, start.f_82481_ - core.f_82481_);
            this.dir = d.m_82556_() < 1e-6 ? new Vec3(0, 0, -1) : d.m_82541_();
        }
    }

    /**
     * One tick of the cinematic (see the phase timings at the top of the
     * class): the player's position and look are set for the current phase;
     * once {@code C_RELEASE} is reached, gravity is restored.
     */
    private static void driveCollapse(CollapseRig r) {
        ServerLevel level = r.level;
        ServerPlayer sp = r.player;
        if (!sp.m_6084_() || sp.m_9236_() != level) return;
        // e counts ticks elapsed since the rig started. Every phase below is chosen by comparing e
        // with the constants at the top.
        long e = level.m_46467_() - r.startTick;
        Vec3 core = r.core, d = r.dir;
        // hover height above the core for the later phases
        double riseY = 3.05;
        // The release branch restores gravity and returns without moving the player. onServerTick
        // removes the rig in the same tick.
        if (e >= C_RELEASE) {
            // release: gravity back on, fall distance reset
            sp.m_20242_(false);
            sp.f_19789_ = 0;
            return;
        }
        Vec3 feet;
        float yaw = sp.m_146908_();
        float pitch = sp.m_146909_();
        boolean sprint = false;
        if (e < C_SEIZE_LOCK) {
            // hover at the start, looking slightly above the core
            feet = r.start;
            yaw = yawToward(feet, core.m_82520_(0, 1.5, 0));
            pitch = -8f;
        } else if (e < C_RISE_END) {
            double u = (e - C_SEIZE_LOCK) / (double) (C_RISE_END - C_SEIZE_LOCK); // 0..1
            feet = r.start;
            yaw = yawToward(feet, core.m_82520_(0, 1.0 + 3.5 * u, 0));
            pitch = (float) (-5 - 17 * u);
        } else if (e < C_FLOAT_END) {
            // eased approach from the start toward the core
            double u = (e - C_RISE_END) / (double) (C_FLOAT_END - C_RISE_END);
            // Squaring gives an ease-in, so sprint turns on only when the raw u passes 0.5, about
            // 60 ticks into this 120-tick phase.
            u *= u; // ease-in
            feet = lerp(r.start, core, u);
            yaw = yawToward(feet, core.m_82520_(0, 2.0, 0));
            pitch = -2f;
            sprint = u > 0.25;
        } else if (e < C_PASS_END) {
            // rise from the core to just past it on the far side
            double u = (e - C_FLOAT_END) / (double) (C_PASS_END - C_FLOAT_END);
            Vec3 g0 = core;
            // dir points from the core toward the start, so negating it puts this point 0.55
            // blocks past the core on the far side, 3.05 up.
            Vec3 g1 = core.m_82549_(new Vec3(-d.f_82479_ * 0.55, riseY, -d.f_82481_ * 0.55));
            feet = smoothLerp(g0, g1, u);
            yaw = yawToward(feet, core.m_82520_(0, 4.0, 0));
            pitch = (float) (-2 - 9 * u);
        } else if (e < C_TURN_END) {
            // move outward while the look turns from facing the core to away from it
            double u = (e - C_PASS_END) / (double) (C_TURN_END - C_PASS_END);
            Vec3 from = core.m_82549_(new Vec3(-d.f_82479_ * 0.55, riseY, -d.f_82481_ * 0.55));
            Vec3 to = core.m_82549_(new Vec3(-d.f_82479_ * 1.6, riseY, -d.f_82481_ * 1.6));
            feet = smoothLerp(from, to, u);
            float yaw0 = yawToward(feet, core.m_82520_(0, 4.0, 0));
            float yaw1 = awayYaw(feet, core);
            yaw = lerpAngle(yaw0, yaw1, (float) u);
            pitch = (float) (-5 - 9 * u);
        } else if (e < C_GRAB_END) {
            // a short beat on the far side
            feet = core.m_82549_(new Vec3(-d.f_82479_ * 1.6, riseY, -d.f_82481_ * 1.6));
            yaw = awayYaw(feet, core);
            double g = (e - C_TURN_END) / (double) (C_GRAB_END - C_TURN_END);
            pitch = (float) (-8 + 14 * g); // tilting down
        } else if (e < C_SNAP_END) {
            double u = (e - C_GRAB_END) / (double) (C_SNAP_END - C_GRAB_END);
            // oscillation toward the core, damped over the phase
            double amp = Math.sin(u * Math.PI * 3.0) * (1.0 - u * 0.5);
            Vec3 baseFeet = core.m_82549_(new Vec3(-d.f_82479_ * 1.6, riseY, -d.f_82481_ * 1.6));
            // small high-frequency tremble on top
            Vec3 wobble = new Vec3(
                    Math.sin(u * 41) * 0.08,
                    0,
                    Math.cos(u * 37) * 0.08);
            // The swing is at most 0.7 blocks toward the core from a base 1.6 out, so the player
            // never crosses over the core.
            feet = baseFeet
                    .m_82549_(new Vec3(d.f_82479_ * amp * 0.7, 0, d.f_82481_ * amp * 0.7))
                    .m_82549_(wobble);
            yaw = awayYaw(feet, core);
            pitch = 7f;
        } else {
            // hold slightly higher until the release
            feet = core.m_82549_(new Vec3(-d.f_82479_ * 1.6, riseY + 0.35, -d.f_82481_ * 1.6));
            yaw = awayYaw(feet, core);
            pitch = 10f;
        }
        moveToSafe(r, feet);
        applyLook(sp, yaw, pitch);
        sp.m_6858_(sprint);
        // Fall distance is cleared every tick, so the release cannot bank fall damage from the
        // drive.
        sp.f_19789_ = 0;
    }

    /** Move the player only if the bounding box at the target is collision-free,
     *  so a blocked move becomes a no-move instead of suffocation. */
    private static void moveToSafe(CollapseRig r, Vec3 feet) {
        ServerPlayer sp = r.player;
        // The box is shifted by the difference between the target and the current position. A
        // blocked target leaves the player where they are for that tick.
        if (r.level.m_45772_(sp.m_20191_().m_82383_(feet.m_82546_(sp.m_20182_())))) {
            // The rotation passed here is the current one. applyLook sets the new rotation
            // afterwards.
            sp.m_7678_(feet.f_82479_, feet.f_82480_, feet.f_82481_, sp.m_146908_(), sp.m_146909_());
        }
    }

    /** Set yaw and pitch together with head and body rotation. */
    private static void applyLook(ServerPlayer sp, float yaw, float pitch) {
        sp.m_146922_(yaw);
        sp.m_146926_(pitch);
        sp.f_20885_ = yaw;
        sp.m_5616_(yaw);
        sp.m_5618_(yaw);
    }

    // ---- geometry + easing helpers (degrees) ----

    /** Yaw (degrees) that faces from → to. */
    private static float yawToward(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        // This follows Minecraft's yaw convention, where 0 faces +Z. A target at +X gives
        // atan2(-1, 0) = -90°.
        return (float) (Math.toDegrees(Math.atan2(-dx, dz)));
    }

    /** Yaw turned 130° past facing the core. */
    private static float awayYaw(Vec3 feet, Vec3 core) {
        return yawToward(feet, core) + 130f;
    }

    /**
     * u is not clamped. Callers keep it within 0..1.
     */
    private static Vec3 lerp(Vec3 a, Vec3 b, double u) {
        return new Vec3(a.f_82479_ + (b.f_82479_ - a.f_82479_) * u,
                a.f_82480_ + (b.f_82480_ - a.f_82480_) * u,
                a.f_82481_ + (b.f_82481_ - a.f_82481_) * u);
    }

    private static Vec3 smoothLerp(Vec3 a, Vec3 b, double u) {
        double x = Math.max(0, Math.min(1, u));
        // The result is clamped to 0..1 before easing. For example, u = 0.25 gives 0.125, and u =
        // 0.75 gives 0.875.
        double e = x < 0.5 ? 2 * x * x : 1 - Math.pow(-2 * x + 2, 2) / 2; // easeInOutQuad
        return lerp(a, b, e);
    }

    /** Shortest-arc angle interpolation. */
    private static float lerpAngle(float a0, float a1, float u) {
        // Adding 540 turns Java's signed remainder into a difference in [-180, 180). For example,
        // 170 → -170 gives +20 rather than -340.
        float d = ((a1 - a0) % 360.0f + 540.0f) % 360.0f - 180.0f;
        return a0 + d * u;
    }

    /** Kill every non-player living entity and discard every item within an
     *  80-block horizontal radius of the strike point, then explode without
     *  block damage and start the corruption ring. */
    private static void strikeCollapse(ServerLevel level, Vec3 coreTop, Vec3 coreBase, ServerPlayer caster) {
        // The kill radius is 80, but the corruption started at the end reaches 120.
        double radius = 80.0;
        // AABB query plus a per-entity horizontal distance filter (cylinder).
        AABB box = AABB.m_165882_(coreTop, radius * 2, 256.0, radius * 2);
        List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_);
        for (LivingEntity e : ents) {
            // All players are spared, not just the caster.
            if (e == caster || e instanceof Player) continue;
            Vec3 d = e.m_20182_().m_82546_(coreTop);
            double hd = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
            if (hd > radius) continue;
            // The huge amount is meant to kill outright, but it still goes through the normal
            // damage path.
            e.m_6469_(level.m_269111_().m_269425_(), 100000f);
        }
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, box);
        for (ItemEntity it : items) {
            Vec3 d = it.m_20182_().m_82546_(coreTop);
            double hd = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
            if (hd <= radius) it.m_146870_();
        }
        if (caster != null) {
            // This is set before the explosion so the caster is already covered when it goes off.
            caster.f_19802_ = 40; // brief invulnerability for the caster
        }
        // Interaction NONE means the explosion breaks no blocks.
        level.m_255391_(null, coreTop.f_82479_, coreTop.f_82480_, coreTop.f_82481_,
                6f, false, Level.ExplosionInteraction.NONE);
        level.m_6263_(null, coreTop.f_82479_, coreTop.f_82480_, coreTop.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 3f, 0.4f);
        level.m_6263_(null, coreTop.f_82479_, coreTop.f_82480_, coreTop.f_82481_,
                SoundEvents.f_11860_, SoundSource.PLAYERS, 1.6f, 0.25f);
        level.m_8767_(ParticleTypes.f_123813_,
                coreTop.f_82479_, coreTop.f_82480_, coreTop.f_82481_,
                16, 2.0, 2.0, 2.0, 0.0);
        startCorruption(level, coreBase, 120.0);
    }

    private static void startCorruption(ServerLevel level, Vec3 center, double maxRadius) {
        // The ring starts at radius 0. At 6 blocks per tick it reaches 120 in 20 ticks.
        corruptions.put(UUID.randomUUID(), new Corruption(level, center, maxRadius, 0.0, 0L));
    }

    /**
     * A corruption ring growing outward from its center by 6 blocks per tick
     * until it reaches {@code maxRadius}; surface blocks in the newly covered
     * band are turned into Glitched Reality.
     */
    private static final class Corruption {
        /**
         * Each ring is keyed by a random UUID, so several can run side by side.
         */
        final ServerLevel level;
        final Vec3 center;
        final double maxRadius;
        double radius;
        long nextScan;
        Corruption(ServerLevel level, Vec3 center, double maxRadius, double radius, long nextScan) {
            this.level = level; this.center = center;
            this.maxRadius = maxRadius; this.radius = radius; this.nextScan = nextScan;
        }
    }

    /** Region damage: entities but the caster shoved and hurt with falloff by distance,
     *  optionally items drawn toward the center. */
    private static void damageRadius(ServerLevel level, Vec3 at, double radius, float damage, boolean pullItems, ServerPlayer caster) {
        AABB box = AABB.m_165882_(at, radius * 2, radius * 2, radius * 2);
        List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_);
        for (LivingEntity e : ents) {
            Vec3 dir = e.m_20182_().m_82546_(at);
            double len = dir.m_82553_();
            // The same falloff as the shockwave, but halved. With damage 5, radius 4 and len 2,
            // damage is 5 × 0.5 × 0.5 + 1 = 2.25.
            if (e == caster || len < 0.4 || len > radius) continue;
            Vec3 n = dir.m_82541_();
            e.m_20256_(e.m_20184_().m_82520_(n.f_82479_ * 0.4, 0.3, n.f_82481_ * 0.4));
            e.m_6469_(level.m_269111_().m_269425_(), damage * (float) (1.0 - len / radius) * 0.5f + 1.0f);
        }
        if (pullItems) {
            List<ItemEntity> items = level.m_45976_(ItemEntity.class, box);
            for (ItemEntity it : items) {
                // The vector is reversed compared with the entity shove, so items are drawn inward
                // while entities are pushed out.
                Vec3 d = at.m_82546_(it.m_20182_());
                double len = d.m_82553_();
                if (len < 0.4) continue;
                Vec3 n = d.m_82541_();
                it.m_20256_(it.m_20184_().m_82520_(n.f_82479_ * 0.9, 0.2, n.f_82481_ * 0.9));
            }
        }
    }

    /** Knockback only: shoves entities but the caster away from the origin without
     * damaging them. */
    private static void knockbackRadius(ServerLevel level, Vec3 at, double radius, double force, ServerPlayer caster) {
        AABB box = AABB.m_165882_(at, radius * 2, radius * 2, radius * 2);
        List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_);
        for (LivingEntity e : ents) {
            Vec3 dir = e.m_20182_().m_82546_(at);
            double len = dir.m_82553_();
            if (e == caster || len < 0.5 || len > radius) continue;
            Vec3 n = dir.m_82541_();
            // With force 1.4 and radius 5, an entity at len 1 gets 0.8 × 1.4 = 1.12 outward. The
            // upward push is a fixed 0.5 at any distance.
            double f = (1.0 - len / radius) * force;
            e.m_20256_(e.m_20184_().m_82520_(n.f_82479_ * f, 0.5, n.f_82481_ * f));
        }
    }

    /** Active magnetic pull — entities and items within radius are drawn
     *  toward the center until the end tick. */
    private static final class Pull {
        /**
         * endTick is an absolute game time, so a pull ends on schedule whatever the tick rate.
         */
        final ServerLevel level; final Vec3 center; final double radius; final long endTick;
        // stronger pull and wider orbit
        final boolean ultimate;
        Pull(ServerLevel level, Vec3 center, double radius, long endTick) {
            this(level, center, radius, endTick, false);
        }
        Pull(ServerLevel level, Vec3 center, double radius, long endTick, boolean ultimate) {
            this.level = level; this.center = center; this.radius = radius;
            this.endTick = endTick; this.ultimate = ultimate;
        }
    }

    /**
     * This runs only in the END phase. The maps are plain HashMaps, so all changes to them must
     * happen on the server thread.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Returning early keeps idle ticks cheap.
        if (pulls.isEmpty() && corruptions.isEmpty() && collapseRigs.isEmpty()) return;

        // Collapse rigs: drive each player until release, dropping rigs whose
        // player died or changed dimension.
        if (!collapseRigs.isEmpty()) {
            Iterator<Map.Entry<UUID, CollapseRig>> cit = collapseRigs.entrySet().iterator();
            while (cit.hasNext()) {
                CollapseRig r = cit.next().getValue();
                if (!r.player.m_6084_() || r.player.m_9236_() != r.level) {
                    // Gravity is restored before the rig is dropped. Otherwise a player who died
                    // or switched level mid-cinematic would stay weightless.
                    r.player.m_20242_(false); // never strand a player without gravity
                    // Entries are removed through the iterator. Removing them from the map inside
                    // the loop would throw ConcurrentModificationException.
                    cit.remove();
                    continue;
                }
                driveCollapse(r);
                // This matches the release branch in driveCollapse, so the rig is removed in the
                // same tick that gravity returns.
                if (r.level.m_46467_() - r.startTick >= C_RELEASE) cit.remove();
            }
        }

        if (!pulls.isEmpty()) {
            Iterator<Map.Entry<UUID, Pull>> it = pulls.entrySet().iterator();
            while (it.hasNext()) {
                Pull p = it.next().getValue();
                // A pull is also dropped when m_6907_() is empty, not only when it expires.
                if (p.level.m_46467_() >= p.endTick || p.level.m_6907_().isEmpty()) {
                    it.remove();
                    continue;
                }
                pullEntities(p);
            }
        }

        if (!corruptions.isEmpty()) {
            Iterator<Map.Entry<UUID, Corruption>> it = corruptions.entrySet().iterator();
            while (it.hasNext()) {
                Corruption c = it.next().getValue();
                if (c.level.m_6907_().isEmpty()) { it.remove(); continue; }
                tickCorruption(c);
                // The removal test runs after the tick, so the final band at maxRadius is still
                // processed.
                if (c.radius >= c.maxRadius) {
                    it.remove();
                }
            }
        }
    }

    /** Grow the ring by 6 blocks and corrupt the surface blocks in the new band. */
    private static void tickCorruption(Corruption c) {
        c.radius += 6.0;
        // The radius is clamped so the last band is narrower rather than overshooting maxRadius.
        if (c.radius > c.maxRadius) c.radius = c.maxRadius;
        // The band is (radius - 6, radius], floored at 0. Each tick covers only newly reached
        // ground.
        double r0 = c.radius - 6.0 < 0 ? 0 : c.radius - 6.0;
        int cx = (int) Math.floor(c.center.f_82479_);
        int cz = (int) Math.floor(c.center.f_82481_);
        int yBase = (int) Math.floor(c.center.f_82480_);
        // Only the X line through the center and the +Z line are scanned, using
        // the heightmap surface within -3..+6 of the center height, and at most
        // 420 blocks per tick are converted.
        int handled = 0;
        final int BUDGET = 420;
        for (int x = cx - (int) Math.ceil(c.radius); x <= cx + (int) Math.ceil(c.radius) && handled < BUDGET; x++) {
            double dx = x - cx + 0.5;
            double hd = Math.sqrt(dx * dx);
            if (hd < r0 || hd > c.radius) continue;
            // The heightmap gives the first free Y above the surface, so subtracting 1 gives the
            // top motion-blocking block.
            int top = c.level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, cz) - 1;
            BlockPos pos = new BlockPos(x, top, cz);
            // A surface outside -3..+6 of the centre's height is skipped, so cliffs and pits
            // beyond that range stay untouched.
            if (pos.m_123342_() < yBase - 3 || pos.m_123342_() > yBase + 6) continue;
            BlockState st = c.level.m_8055_(pos);
            if (st.m_60795_() || st.m_60734_() == ItemstackMod.GLITCHED_REALITY.get() || st.m_60800_(c.level, pos) < 0) continue;
            // Flag 2 sends the change to clients without neighbour block updates.
            c.level.m_7731_(pos, ItemstackMod.GLITCHED_REALITY.get().m_49966_(), 2);
            handled++;
        }
        // This scan starts at cz + 1 because the centre column was already covered by the x scan.
        for (int z = cz + 1; z <= cz + (int) Math.ceil(c.radius) && handled < BUDGET; z++) {
            double dz = z - cz + 0.5;
            double hd = Math.sqrt(dz * dz);
            if (hd < r0 || hd > c.radius) continue;
            int top = c.level.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx, z) - 1;
            BlockPos pos = new BlockPos(cx, top, z);
            if (pos.m_123342_() < yBase - 3 || pos.m_123342_() > yBase + 6) continue;
            BlockState st = c.level.m_8055_(pos);
            if (st.m_60795_() || st.m_60734_() == ItemstackMod.GLITCHED_REALITY.get() || st.m_60800_(c.level, pos) < 0) continue;
            c.level.m_7731_(pos, ItemstackMod.GLITCHED_REALITY.get().m_49966_(), 2);
            handled++;
        }
        c.nextScan = c.level.m_46467_() + 2;
    }

    private static void pullEntities(Pull p) {
        ServerLevel level = p.level;
        // swirl strength oscillates over time
        long now = level.m_46467_();
        // swirl oscillates between 0.25 and 0.75.
        double swirl = 0.5 + 0.25 * Math.sin(now * 0.07);
        boolean ult = p.ultimate;
        double mult = ult ? 2.4 : 1.0; // stronger inflow
        double orbit = ult ? 1.3 : 0.5; // wider spiral
        AABB box = AABB.m_165882_(p.center, p.radius * 2, p.radius * 2, p.radius * 2);
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, box);
        for (ItemEntity it : items) {
            Vec3 d = p.center.m_82546_(it.m_20182_());
            double len = d.m_82553_();
            // Targets inside 0.6 are left alone, which avoids normalising a near-zero vector and
            // jitter on the centre.
            if (len < 0.6 || len > p.radius) continue;
            Vec3 n = d.m_82541_();
            // The pull weakens near the centre, so items slow as they arrive. The cap of 0.6 is
            // reached from len 4 outward.
            double pull = Math.min(0.6, len * 0.15) * mult;
            // tangential component so items spiral in instead of piling on the center
            Vec3 tn = new Vec3(-n.f_82481_, 0, n.f_82479_);
            // For radius 8 and len 2, orb is min(0.34, 0.25) × swirl × 0.5 for a normal pull.
            double orb = Math.min(0.34, 0.1 + (p.radius - len) * 0.025) * swirl * orbit;
            // Keeping only 40% of the existing velocity stops speed from building up over ticks.
            // The +0.08 lift offsets gravity.
            it.m_20256_(it.m_20184_().m_82490_(0.4)
                    .m_82520_(n.f_82479_ * pull, n.f_82480_ * pull * 0.5 + 0.08, n.f_82481_ * pull)
                    .m_82520_(tn.f_82479_ * orb, 0, tn.f_82481_ * orb));
        }
        List<LivingEntity> ents = level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_);
        for (LivingEntity e : ents) {
            Vec3 d = p.center.m_82546_(e.m_20182_());
            double len = d.m_82553_();
            if (len < 0.6 || len > p.radius) continue;
            Vec3 n = d.m_82541_();
            // Entities get a weaker inflow than items, capped at 0.32 from len about 3.6 outward,
            // and keep 50% of their velocity.
            double pull = Math.min(0.32, len * 0.09) * mult;
            Vec3 tn = new Vec3(-n.f_82481_, 0, n.f_82479_);
            double orb = Math.min(0.24, 0.06 + (p.radius - len) * 0.02) * swirl * orbit;
            e.m_20256_(e.m_20184_().m_82490_(0.5)
                    .m_82520_(n.f_82479_ * pull, n.f_82480_ * pull * 0.5 + 0.05, n.f_82481_ * pull)
                    .m_82520_(tn.f_82479_ * orb, 0, tn.f_82481_ * orb));
        }
    }
}

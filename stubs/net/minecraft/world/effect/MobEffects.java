// Stand-in for net.minecraft.world.effect.MobEffects of Minecraft 1.20.1, not the real code: the effects the mod applies.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect();
    public static final MobEffect f_216964_ = new MobEffect();

    private MobEffects() {}
}

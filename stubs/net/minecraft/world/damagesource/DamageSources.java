// Stand-in for net.minecraft.world.damagesource.DamageSources of Minecraft 1.20.1, not the real code: the damage kinds used.
package net.minecraft.world.damagesource;

public class DamageSources {
    /**
     * A new record on every call, unlike the game, which returns one kept instance.
     */
    public DamageSource m_269425_() { return new DamageSource("magic"); }
}

// Stand-in for net.minecraft.world.entity.LivingEntity of Minecraft 1.20.1, not the real code: health, hurt, death, effects and hands.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private float health = 20f;
    public float f_20885_;
    public float f_20900_, f_20902_;
    private boolean jumping;

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0f, health); }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0f; }

    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        // The amount comes straight off health, with no armour, effects or invulnerability time as
        // in Minecraft.
        m_21153_(health - Math.max(0f, amount));
        return true;
    }

    public void m_6862_(boolean jumping) { this.jumping = jumping; }
    public void m_6074_() { m_21153_(0f); }

    public boolean m_7292_(MobEffectInstance effect) {
        effects.put(effect.m_19544_(), effect);
        return true;
    }


    /**
     * Both hands are always empty here.
     */
    public ItemStack m_21120_(InteractionHand hand) { return ItemStack.f_41583_; }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
}

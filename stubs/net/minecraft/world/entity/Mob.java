// Stand-in for net.minecraft.world.entity.Mob of Minecraft 1.20.1, not the real code: a plain non-player creature.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    /** The stand-in has no armour items: everything goes to the main hand. */
    public static EquipmentSlot m_147233_(ItemStack stack) { return EquipmentSlot.MAINHAND; }

    public Mob(Level level) {
        super(level, 0.6f, 1.95f);
    }
}

// Stand-in for net.minecraft.world.entity.Mob of Minecraft 1.20.1, not the real code: a plain non-player creature.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(Level level) {
        super(level, 0.6f, 1.95f);
    }
}

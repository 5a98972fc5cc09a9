// Stand-in for net.minecraft.world.entity.item.ItemEntity of Minecraft 1.20.1, not the real code: a dropped stack in the level.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;
    public int pickupDelay = 10;
    public UUID target;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, 0.25f, 0.25f);
        this.stack = stack;
        // Unlike the game, whose constructor gives the drop a small random push, this stub leaves
        // it still.
        m_6034_(x, y, z);
    }

    public ItemStack m_32055_() { return stack; }
    public void m_32061_() { pickupDelay = 0; }
    public void m_32065_() { pickupDelay = Integer.MAX_VALUE; }
    public void m_266426_(UUID target) { this.target = target; }
}

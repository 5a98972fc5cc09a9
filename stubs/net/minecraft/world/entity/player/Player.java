// Stand-in for net.minecraft.world.entity.player.Player of Minecraft 1.20.1 / Forge 47, not the real code: a living entity with an inventory, cooldowns and reach.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public AbstractContainerMenu f_36096_ = new InventoryMenu(inventory);

    protected Player(Level level) {
        super(level, 0.6f, 1.8f);
    }

    public Inventory m_150109_() { return inventory; }
    public ItemCooldowns m_36335_() { return cooldowns; }

    @Override public float m_20192_() { return 1.62f; }

    @Override public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.m_8020_(Inventory.OFFHAND_SLOT);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        inventory.m_6836_(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : Inventory.OFFHAND_SLOT, stack);
    }

    /** Throws the stack into the level in front of the eyes. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeName) {
        if (stack.m_41619_()) return null;
        var eyes = m_146892_();
        // The game also sets a 40-tick pickup delay, a random spread and, when includeName holds,
        // the thrower; this stub does none of these.
        ItemEntity drop = new ItemEntity(level, eyes.f_82479_, eyes.f_82480_ - 0.3, eyes.f_82481_, stack);
        drop.m_20256_(m_20154_().m_82490_(0.3));
        level.m_7967_(drop);
        return drop;
    }

    /** Forge: within block reach (4.5) of the eyes, plus padding. */
    public boolean canReach(BlockPos pos, double padding) {
        // Fixed here, where Forge reads the block reach attribute and adds 0.5 in creative mode.
        double reach = 4.5 + padding;
        return m_146892_().m_82546_(pos.m_252807_()).m_82556_() < reach * reach;
    }

    @Override public void m_8119_() { cooldowns.m_41518_(); }
}

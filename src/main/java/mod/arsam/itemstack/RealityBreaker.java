/*
 * Defines the item that LargeStackHandler always holds to a stack size of 1, and a shared table of
 * ability identifiers and their cooldowns. cooldownFor maps an identifier to its cooldown in
 * ticks. The use override only reports a result for the held stack, so any ability effect must be
 * triggered elsewhere.
 */
package mod.arsam.itemstack;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class RealityBreaker extends Item {

    // =====================================
    // Ability IDs
    // =====================================
    public static final String ABILITY_BREAK = "BREAK";
    public static final String ABILITY_PULL = "PULL";
    public static final String ABILITY_SHIFT = "SHIFT";
    public static final String ABILITY_BURST = "VOID_BURST";
    public static final String ABILITY_FRACTURE = "FRACTURE";
    public static final String ABILITY_DISTORT = "DISTORT";
    public static final String ABILITY_COLLAPSE = "REALITY_COLLAPSE";
    public static final String ABILITY_QTE_KILL = "REALITY_COLLAPSE_QTE_KILL";

    // =====================================
    // Cooldown (ticks)
    // =====================================
    public static final int CD_BREAK = 600;     // 30s
    public static final int CD_PULL = 400;      // 20s
    public static final int CD_SHIFT = 240;     // 12s
    public static final int CD_BURST = 300;     // 15s
    public static final int CD_FRACTURE = 400;  // 20s
    public static final int CD_DISTORT = 300;   // 15s
    /**
     * At 20 ticks per second, the same rate the other comments imply (600 ticks for 30s), this is
     * 600 seconds, or ten minutes.
     */
    public static final int CD_COLLAPSE = 12000;

    // =====================================
    // Tags / keys
    // =====================================
    public static final String NBT_DISTORT = "itemstack_distort_until";
    public static final String NBT_COLLAPSE_ANIM = "itemstack_collapse_anim";

    public static final Rarity RARITY = Rarity.EPIC;

    public static boolean isRealityBreaker(ItemStack stack) {
        // Null and empty stacks return false before the item check, so callers need not test them
        // first.
        return stack != null && !stack.m_41619_() && stack.m_150930_(ItemstackMod.REALITY_BREAKER.get());
    }

    public RealityBreaker(Item.Properties p) {
        super(p);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Fixed at 1 for every stack, matching the 1 that LargeStackHandler returns for this item.
        return 1;
    }

    public static int cooldownFor(String ability) {
        // A switch on a String throws NullPointerException for a null ability. Unknown
        // identifiers, and ABILITY_QTE_KILL, which has no case, get 0.
        return switch (ability) {
            case ABILITY_BREAK -> CD_BREAK;
            case ABILITY_PULL -> CD_PULL;
            case ABILITY_SHIFT -> CD_SHIFT;
            case ABILITY_BURST -> CD_BURST;
            case ABILITY_FRACTURE -> CD_FRACTURE;
            case ABILITY_DISTORT -> CD_DISTORT;
            case ABILITY_COLLAPSE -> CD_COLLAPSE;
            default -> 0;
        };
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // A stack that is not this item is returned through m_19098_; otherwise m_19092_ gets the
        // level's f_46443_ flag, and no ability or cooldown is applied here.
        if (!held.m_150930_(this)) return InteractionResultHolder.m_19098_(held);
        return InteractionResultHolder.m_19092_(held, level.f_46443_);
    }
}

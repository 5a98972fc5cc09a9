/*
 * Nine client-only event kinds, whose declaration order fixes their ordinal values.
 */
package mod.arsam.itemstack.client.vfx;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public enum VfxEvent {
    IGNITE,
    CHARGE,
    DISTORT,
    PULL,
    TEAR,
    SHOCK,
    IMPACT,
    AFTER,
    RESIDUAL
}

/*
 * Lists the sequence's timeline markers in order. hasDance is true for every marker except NONE,
 * so NONE is the only one with no dance.
 */
package mod.arsam.itemstack.client.cinematic;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Logical timeline markers of the cinematic sequence, listed in order.
 */
@OnlyIn(Dist.CLIENT)
public enum CinematicMarker {
    NONE,
    IMPACT,
    PULL_START,
    RISE,
    PUSH_BACK,
    STRUGGLE,
    BLOCK_RESIST,
    PLAYER_TURN,
    CORE_IGNITE,
    REALITY_BREAK_START,
    GRAB,
    ESCALATE_1,
    ESCALATE_2,
    ESCALATE_3,
    APPROACH_CALM,
    FINAL_STRIKE,
    AFTEREFFECT;

    public boolean hasDance() {
        return this != NONE;
    }
}

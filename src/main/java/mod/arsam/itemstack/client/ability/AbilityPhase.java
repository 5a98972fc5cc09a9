package mod.arsam.itemstack.client.ability;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Phases an ability sequence can move through, from warning to the post-effect. */
@OnlyIn(Dist.CLIENT)
public enum AbilityPhase {
    /**
     * Reported by phaseInfo when no ability is set. It is also the reset value of the sound
     * tracker, so any real phase counts as a change.
     */
    IDLE,
    /** Player is in the charge-up before release. */
    CHARGING,
    PRESENT,
    CRACK,
    /** COLLAPSE only: the ground block is seized. */
    SEIZE,
    /** COLLAPSE only: the seized block rises. */
    UPHEAVAL,
    /** COLLAPSE only: the block floats aloft. */
    LEVITATION,
    /** COLLAPSE only: the block is grabbed toward the player. */
    CAPTURE,
    ESCALATION,
    DISTORTION,
    CORE,
    TEARING,
    SHOCKWAVE,
    FAILURE,
    COLLAPSE,
    /** COLLAPSE only: staged breakup before the final collapse. */
    BREAK,
    AFTEREFFECT
}

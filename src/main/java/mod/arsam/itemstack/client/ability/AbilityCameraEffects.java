/*
 * Perturbs the client camera from AbilityDirector state through two Forge viewport events, keeping
 * no state of its own. For camera angles, it takes the larger of the director's shake and a
 * per-phase shake set while Reality Collapse is active. It adds a constant two-sine tremor, a slow
 * drift and random jitter scaled by that shake. For the field of view, it multiplies the FOV by
 * one plus the director's FOV pulse, a per-phase breath offset and a scaled snap pulse.
 */
package mod.arsam.itemstack.client.ability;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Camera roll / shake and FOV breathing driven by {@link AbilityDirector}.
 */
@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT)
public final class AbilityCameraEffects {

    private AbilityCameraEffects() {}

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float shake = AbilityDirector.cameraShake();
        // Near-zero director shake is cut to zero so a decaying value adds no jitter on its own.
        if (shake <= 0.001f) shake = 0f;
        // Per-phase drift, pitch offset, roll and extra shake while Reality Collapse runs.
        float driftAmp = 0f, focusDrop = 0f, rollBoost = 0f, phaseShake = 0f;
        if (AbilityDirector.active() && AbilityDirector.current() == AbilityType.COLLAPSE) {
            AbilityDirector.PhaseInfo pi = AbilityDirector.phaseInfo();
            float t = AbilityDirector.time(), tt = AbilityDirector.age();
            switch (pi.phase) {
                case SEIZE -> { driftAmp = 0.012f * (0.5f + 0.5f * (float) Math.sin(t * 1.4)); phaseShake = 0.03f; }
                // u grows linearly with age from SEIZE_END to RISE_END; halfway, u is 0.5, giving
                // a focusDrop of -0.0225 and a driftAmp of 0.024.
                case UPHEAVAL -> { float u = (tt - AbilityDirector.SEIZE_END) / (AbilityDirector.RISE_END - AbilityDirector.SEIZE_END); focusDrop = -0.045f * u; driftAmp = 0.018f + 0.012f * u; }
                case LEVITATION -> { float speed = AbilityDirector.collapsePullSpeed(); driftAmp = 0.025f + 0.020f * speed; rollBoost = -0.06f * speed; }
                case CAPTURE -> {
                    float speed = AbilityDirector.collapsePullSpeed();
                    float gp = AbilityDirector.collapseGrabPulse();
                    driftAmp = 0.030f + 0.16f * gp; rollBoost = 0.05f * gp;
                    // The grab pulse drives a fast jitter.
                    phaseShake = 0.10f * gp * (0.5f + 0.5f * (float) Math.sin(t * 23.0));
                }
                case CORE -> { driftAmp = 0.020f; phaseShake = 0.04f; }
                case TEARING -> { driftAmp = 0.025f; }
                // The shake fades with the phase's local progress: 0.30 at local 0, about 0.025 at
                // local 1.
                case SHOCKWAVE -> { driftAmp = 0.040f; phaseShake = 0.30f * (float) Math.exp(-2.5 * pi.local); }
                case BREAK -> { driftAmp = 0.050f; phaseShake = 0.18f; }
                case COLLAPSE -> phaseShake = 0.30f;
                case AFTEREFFECT -> driftAmp = 0.010f;
            }
            // The snap pulse can raise the shake further.
            float snap = AbilityDirector.collapseSnapPulse();
            if (snap > 0f) phaseShake = Math.max(phaseShake, 0.32f * snap);
        }
        // The larger of the two shakes wins; they are not summed.
        shake = Math.max(shake, phaseShake);

        // Constant small tremor from two sine waves.
        float tremor = (float) (Math.sin(AbilityDirector.time() * 47.0) * 0.020
                + Math.sin(AbilityDirector.time() * 19.0) * 0.020);

        // Additive offsets on top of the computed camera angles.
        float drift = driftAmp * (float) Math.sin(AbilityDirector.time() * 0.9);
        // (random - 0.5) lies in [-0.5, 0.5), so yaw jitter reaches about ±1.1 × shake; a shake of
        // 0.30 gives up to ±0.33.
        event.setYaw(event.getYaw() + drift + tremor
                + (float) ((Math.random() - 0.5) * shake * 2.2));
        event.setPitch(event.getPitch() + focusDrop + tremor * 0.5f
                + (float) ((Math.random() - 0.5) * shake * 2.0));
        // Roll is set outright rather than added to the event's roll, so the computed value
        // replaces any roll already on the event.
        event.setRoll(
                (float) ((Math.random() - 0.5) * shake * 1.6) + rollBoost);
    }

    /** Per-phase FOV scale offset while Reality Collapse runs. */
    private static float collapseBreath() {
        // Returning 0 outside Reality Collapse lets onComputeFov skip this term.
        if (!AbilityDirector.active() || AbilityDirector.current() != AbilityType.COLLAPSE) return 0f;
        AbilityDirector.PhaseInfo pi = AbilityDirector.phaseInfo();
        float tt = AbilityDirector.age();
        return switch (pi.phase) {
            case SEIZE -> 0.008f * (float) Math.sin(AbilityDirector.time() * 2.1f);
            case UPHEAVAL -> { float u = (tt - AbilityDirector.SEIZE_END) / (AbilityDirector.RISE_END - AbilityDirector.SEIZE_END); yield 0.018f + 0.020f * u; }
            case LEVITATION -> 0.025f * AbilityDirector.collapsePullSpeed() + 0.012f;
            case CAPTURE -> 0.020f + 0.070f * AbilityDirector.collapseGrabPulse();
            case CORE -> 0.018f;
            case SHOCKWAVE -> 0.11f * (float) Math.exp(-3.0 * pi.local);
            case BREAK -> 0.06f;
            case COLLAPSE -> 0.06f;
            // TEARING and AFTEREFFECT fall through to here, so they add no breath.
            default -> 0f;
        };
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float kick = AbilityDirector.fovPulse();
        float breath = collapseBreath();
        float snap = AbilityDirector.collapseSnapPulse() * 0.05f;
        // The FOV is left untouched unless some term contributes.
        if (kick > 0f || breath != 0f || snap != 0f) {
            // With a kick of 0.05, a breath of 0.06 and no snap, an FOV of 70 becomes 70 × 1.11 =
            // 77.7.
            event.setFOV(event.getFOV() * (1.0 + kick + breath + snap));
        }
    }
}

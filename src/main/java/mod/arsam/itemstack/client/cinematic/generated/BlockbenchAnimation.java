/*
 * Registers eight named animation clips with CinematicAnimations, each built from a length in
 * seconds with no keyframe channels, so playing one lasts that long but moves no bone.
 */
package mod.arsam.itemstack.client.cinematic.generated;

import mod.arsam.itemstack.client.cinematic.CinematicAnimations;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Placeholder for the Blockbench export of the player rig's clips: no keyframes, lengths only. */
@OnlyIn(Dist.CLIENT)
public final class BlockbenchAnimation {

    private BlockbenchAnimation() {
    }

    public static void registerAll() {
        clip(CinematicAnimations.ANIM_ASK_START, 1.8F);       // USE_ITEM_ASK_START
        clip(CinematicAnimations.ANIM_ASK_IDLE, 12.0F);       // ESTABLISHING
        clip(CinematicAnimations.ANIM_ASK_NO, 12.0F);         // USE_ITEM_ASK_NO
        clip(CinematicAnimations.ANIM_ASK_YES, 4.0909F);      // USE_ITEM_ASK_YES
        clip(CinematicAnimations.ANIM_SAVE_FORM_PULL, 6.25F); // SAVE_FORM_PULL
        clip(CinematicAnimations.ANIM_PULL_IDLE, 14.0F);      // PULL_STRUGGLE
        clip(CinematicAnimations.ANIM_PULL_SUCCESS, 2.1667F); // SAVE_FORM_PULL_SUCCESS
        clip(CinematicAnimations.ANIM_PULL_FAIL, 1.5F);       // SAVE_FORM_PULL_FAIL
    }

    /**
     * The builder gets only the length, and no channel is added before it is built.
     */
    private static void clip(String name, float seconds) {
        CinematicAnimations.register(name, AnimationDefinition.Builder.m_232275_(seconds).m_232278_());
    }
}

package mod.arsam.itemstack.client.cinematic.generated;

import mod.arsam.itemstack.client.cinematic.CinematicBlackHole;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Placeholder for the Blockbench export of the black hole's clips: no keyframes, lengths only. */
@OnlyIn(Dist.CLIENT)
public final class GlathiBlockAnimation {

    private GlathiBlockAnimation() {
    }

    public static void registerAll() {
        clip(CinematicBlackHole.ANIM_PULL_GLITH, 6.25F);    // SAVE_FORM_PULL
        clip(CinematicBlackHole.ANIM_PULL_BIG_HOLE, 14.0F); // PULL_STRUGGLE
        clip(CinematicBlackHole.ANIM_PULL_END, 2.1667F);    // SAVE_FORM_PULL_SUCCESS
    }

    private static void clip(String name, float seconds) {
        CinematicBlackHole.register(name, AnimationDefinition.Builder.m_232275_(seconds).m_232278_());
    }
}

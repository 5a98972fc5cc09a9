package mod.arsam.itemstack.client.ability;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side 2D overlay for the Reality Collapse cinematic. The overlay itself
 * currently draws nothing; the item-drawing helpers below are kept for the
 * individual phases.
 */
@OnlyIn(Dist.CLIENT)
public final class CollapseCinematic {

    private CollapseCinematic() {
    }

    /**
     * True once the controller is in an interactive scene — currently never.
     */
    public static boolean interactiveSceneActive() {
        return false;
    }

    /**
     * The vanilla HUD is hidden while the collapse ability is active.
     */
    public static boolean hudHidden() {
        // This is true only while the director is active and running COLLAPSE, never for the other
        // abilities.
        return AbilityDirector.active() && AbilityDirector.current() == AbilityType.COLLAPSE;
    }

    /** Renders the current collapse frame; called by the director during playback. */
    public static void render(GuiGraphics g, int w, int h) {
        // Nothing is drawn in the overlay.
    }

    /** Item at presence scale with a gentle bob and a spin that settles as it grows. */
    private static void renderPresent(GuiGraphics g, ItemStack stack, float cx, float cy,
                                      float l, float t, float scene) {
        float grow = easeOut(l);
        // The scale runs from 5 at l = 0 to 7 at l = 1, times scene; at l = 0.5 easeOut gives
        // 0.75, so the scale is 6.5 times scene.
        float scale = (5.0f + 2.0f * grow) * scene;
        float bob = (float) Math.sin(t * 0.8f) * 8.0f;
        // l is not clamped here, so the spin of 120 at l = 0 passes through 0 at l = 1 and turns
        // negative beyond it.
        float spin = (1.0f - l) * 120.0f;
        drawItem(g, stack, cx, cy + bob, scale, spin, 1.0f);
    }

    /** Pulsing scale, shake and jittered visual-only duplicates that grow with the stage. */
    private static void renderEscalation(GuiGraphics g, ItemStack stack, float cx, float cy,
                                         float l, float t, float scene) {
        // The scale pulses between 5.8 and 7.4 times scene.
        float scale = (6.6f + 0.8f * (float) Math.sin(t * 14.0)) * scene;
        int stage = AbilityDirector.escalationStage();
        // At stage 0 this gives 2 copies with a shake of 1; at stage 3 it gives 5 copies with a
        // shake of 7. Math.random is drawn again every frame, so the jitter never repeats.
        int copies = 2 + stage;
        float shake = 1.0f + 2.0f * stage;
        for (int i = 0; i < copies; i++) {
            float jx = (float) ((Math.random() - 0.5) * shake * 2.5);
            float jy = (float) ((Math.random() - 0.5) * shake * 2.0);
            float js = 0.25f + 0.75f * (float) Math.random();
            drawItem(g, stack, cx + jx, cy + jy, scale * js,
                    (float) ((Math.random() - 0.5) * 20.0), 0.5f + 0.5f * (float) Math.random());
        }
    }

    /** Fragments of the item fly outward and fade; their count grows with the break stage. */
    private static void renderBreak(GuiGraphics g, ItemStack stack, float cx, float cy,
                                    float l, float t, float scene) {
        int stage = AbilityDirector.breakStage();
        // Stage 0 gives 8 fragments and stage 2 gives 16.
        int fragments = 8 + stage * 4;
        for (int i = 0; i < fragments; i++) {
            double a = (double) i / fragments * Math.PI * 2.0 + t * 0.9;
            // The reach depends on i % 5: it is 10, 17.5, 25, 32.5 or 40, times easeIn(l).
            float fly = easeIn(l) * (10.0f + 30.0f * ((i % 5)) * 0.25f);
            float fx = (float) Math.cos(a) * fly;
            float fy = (float) Math.sin(a) * fly - 20.0f * l;
            float fs = (1.0f - 0.6f * l) * 1.5f;
            // The alpha 1 - l goes negative past l = 1, and drawItem clamps it to 0.
            drawItem(g, stack, cx + fx, cy + fy, fs, (float) (l * 180.0 + i * 17.0), 1.0f - l);
        }
    }

    private static void drawItem(GuiGraphics g, ItemStack stack, float x, float y,
                                 float scale, float rotation, float alpha) {
        // Alpha is clamped to [0, 1]; the colour is reset afterwards so whatever is drawn next is
        // not tinted.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, Math.max(0f, Math.min(1f, alpha)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0f);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotation));
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.m_280480_(stack, -8, -8);
        g.m_280168_().m_85849_();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * The input is clamped to [0, 1] first; for example, 0.5 maps to 0.75 here and to 0.25 in
     * easeIn.
     */
    private static float easeOut(float t) {
        float x = Math.max(0f, Math.min(1f, t));
        return 1.0f - (1.0f - x) * (1.0f - x);
    }

    private static float easeIn(float t) {
        float x = Math.max(0f, Math.min(1f, t));
        return x * x;
    }
}

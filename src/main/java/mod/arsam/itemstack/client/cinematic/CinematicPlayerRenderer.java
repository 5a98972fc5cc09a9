/*
 * Draws the cinematic scene for a level-render stage event: the cinematic player model at the
 * local player's feet, an item attached to one of its bones and, in test mode or while its
 * animation plays, the black-hole model, each placed relative to the camera. renderCinematic
 * returns early unless a world, a player and an active director with a skin-bound model exist. It
 * then poses and animates the model, renders it, resolves the bone pose for the item and renders
 * the black hole, all into one shared buffer source. It flushes that buffer once at the end and
 * then hands the event to the VFX renderer.
 */
package mod.arsam.itemstack.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import mod.arsam.itemstack.ItemstackMod;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/** Draws the cinematic player model and black-hole model. */
@OnlyIn(Dist.CLIENT)
public final class CinematicPlayerRenderer {

    private CinematicPlayerRenderer() {}

    /**
     * Set by the first logged error and never cleared here, so later missing-model frames return
     * silently.
     */
    private static boolean errorLogged;

    public static void renderCinematic(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        Camera cam = event.getCamera();
        Vec3 camPos = cam.m_90583_();

        CinematicDirector d = CinematicDirector.instance();
        if (!d.isActive()) return;
        CinematicPlayerModel model = d.model();
        if (model == null || model.playerSkin() == null) {
            logErrorOnce("model null or skin not bound");
            return;
        }

        // ── Player model ──
        Vec3 feet = mc.f_91074_.m_20182_();
        // The facing comes from the director, not from the player's own rotation.
        float yaw = d.modelYaw();
        PoseStack ps = new PoseStack();
        ps.m_85836_();
        // The offset is feet minus camera position because the event's pose is camera-relative;
        // the origin sits 1.5 blocks above the feet, and with the negative X and Y scale below,
        // positive model Y is drawn downward from that point.
        ps.m_85837_(feet.f_82479_ - camPos.f_82479_, feet.f_82480_ - camPos.f_82480_ + 1.5,
            feet.f_82481_ - camPos.f_82481_);
        // Turns about the vertical axis by 180 minus yaw degrees, e.g. a yaw of 30 gives a 150
        // degree turn.
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
        ps.m_85841_(-1.0f, -1.0f, 1.0f);

        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        // Light is sampled one block above the feet, at body height rather than at the floor
        // block.
        int light = LevelRenderer.m_109541_(mc.f_91073_,
            BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ + 1.0, feet.f_82481_));

        // The pose is reset before animations apply so bone rotations from the previous frame do
        // not build up.
        model.resetPose();
        CinematicAnimations.apply(model);

        // The model is drawn from a fresh stack carrying the view and world pose.
        PoseStack chain = new PoseStack();
        // Both the pose matrix and the normal matrix are the event's view matrix multiplied by the
        // local pose, so the local placement is applied inside view space.
        chain.m_85850_().m_252922_().set(event.getPoseStack().m_85850_().m_252922_()).mul(ps.m_85850_().m_252922_());
        chain.m_85850_().m_252943_().set(event.getPoseStack().m_85850_().m_252943_()).mul(ps.m_85850_().m_252943_());
        model.render(chain, buf, light, 0, 1f, 1f, 1f, 1f);

        // ── Item info at the hand bone ──
        CinematicPlayerModel.BonePose itemPose = model.bonePose("reality_break_item",
            feet.m_82546_(camPos), yaw);
        // A null bone pose or no stored breaker stack skips only the item; the black hole still
        // draws.
        if (itemPose != null && d.hasBreakerStack()) {
            renderAttachedItem(mc, d.breakerStack(), itemPose, event.getPoseStack(), buf, light);
        }

        // ── Black hole model ──
        renderBlackHole(mc, d, event, buf, camPos);

        // One flush after all three draws sends everything queued in the shared buffer source.
        buf.m_109911_();
        ps.m_85849_();

        // VFX
        CinematicVfx.instance().render(event);
    }

    /**
     * Draws only in core-test mode or while the black-hole animation plays: the test places the
     * model 4 blocks above the centre of the collapse target block, and the animation places it at
     * the director's core centre lowered by coreRise.
     */
    private static void renderBlackHole(Minecraft mc, CinematicDirector d, RenderLevelStageEvent event,
            MultiBufferSource buf, Vec3 camPos) {
        CinematicBlackHoleModel bh = d.blackHoleModel();
        if (bh == null || d.collapseTarget() == null) return;
        boolean test = d.coreTest();
        boolean animated = !test && CinematicBlackHole.playing();
        if (!test && !animated) return;

        Vec3 pos = test
            ? Vec3.m_82512_(d.collapseTarget()).m_82520_(0, 4, 0)
            : d.coreWorldCenter();
        if (animated) pos = pos.m_82492_(0, CinematicBlackHole.coreRise(), 0);

        int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274446_(pos));
        // This is the event's own stack, so the push here and the pop after drawing leave it as it
        // was received.
        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        ps.m_85837_(pos.f_82479_ - camPos.f_82479_, pos.f_82480_ - camPos.f_82480_, pos.f_82481_ - camPos.f_82481_);
        bh.resetPose();
        // Only the animated mode applies animation; test mode shows the reset pose.
        if (animated) CinematicBlackHole.apply(bh);
        bh.renderTinted(ps, buf, light, 0);
        ps.m_85849_();
    }

    /** Renders the attached item at the model's hand-bone position. */
    private static void renderAttachedItem(Minecraft mc, ItemStack stack,
            CinematicPlayerModel.BonePose pose, PoseStack view, MultiBufferSource buf, int light) {
        PoseStack wp = new PoseStack();
        // The item's matrices are the view matrices times the bone's chain, then scaled to half
        // size.
        wp.m_85850_().m_252922_().set(view.m_85850_().m_252922_()).mul(pose.chain.m_85850_().m_252922_());
        wp.m_85850_().m_252943_().set(view.m_85850_().m_252943_()).mul(pose.chain.m_85850_().m_252943_());
        wp.m_85841_(0.5f, 0.5f, 0.5f);
        ItemRenderer ir = mc.m_91291_();
        ir.m_269128_(stack, ItemDisplayContext.NONE, light, 0, wp, buf, mc.f_91073_, 0);
    }

    private static void logErrorOnce(String msg) {
        if (!errorLogged) {
            errorLogged = true;
            ItemstackMod.LOGGER.error("[CINE] render chain: {}", msg);
        }
    }

    public static float smoothedYaw(float startYaw, float currentYaw) {
        return Mth.m_14189_(0.2f, startYaw, currentYaw);
    }
}

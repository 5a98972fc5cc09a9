/*
 * Draws the client-side world visuals of the abilities that AbilityDirector drives, once per frame
 * at the after-translucent-blocks render stage. onRenderLevel sets up a camera-aligned model-view.
 * It then draws a charge effect while charging and, while an ability is active, hands off to one
 * per-type renderer that picks shapes by the current phase and its local progress. Every shape
 * comes down to drawCore, drawTear, drawRing or drawShards, which set uniforms on
 * AbilityShaders.voidCore or voidAdd and emit one quad through drawBillboard; the collapse visuals
 * also draw the seized block as an item model or a fallback cube. All ability state is read from
 * AbilityDirector each frame, the only mutable field here is a cached atlas sprite, and scattered
 * layouts come from a seeded hash so they stay the same from frame to frame.
 */
package mod.arsam.itemstack.client.ability;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import mod.arsam.itemstack.ItemstackMod;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 每个能力随阶段改变自身的演出形态，
 * 全部用 voidCore（核/裂隙）+ voidAdd（亮环/碎片）两个着色器组合。
 * mode：0 着色核 / 1 加法亮环 / 2 加法碎片 / 3 撕裂深渊。
 */
@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT)
public final class AbilityWorldRenderer {

    /**
     * A full circle in radians, used to spread shards, fragments and rift offsets evenly around a
     * centre.
     */
    private static final float TAU = (float) (Math.PI * 2);

    private AbilityWorldRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages per frame, so without this check every effect would
        // be drawn several times.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn when either of these is null; drawCharge reads mc.f_91074_ without its
        // own check, so this guard must stay ahead of it.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        Camera cam = event.getCamera();
        Vec3 camPos = cam.m_90583_();
        // look, up and right are passed unchanged to every draw helper, where drawBillboard uses
        // up and right to lay each quad across the view.
        Vec3 look = new Vec3(cam.m_253058_());
        Vec3 up = new Vec3(cam.m_253028_());
        Vec3 right = up.m_82537_(look).m_82541_();
        // Positions are camera-relative; the view rotation comes from the event's pose.
        PoseStack modelView = RenderSystem.getModelViewStack();
        // This push is matched by the pop in the finally block, so the model-view stack stays
        // balanced even on the early return below or on an exception.
        modelView.m_85836_();
        modelView.m_85850_().m_252922_().mul(event.getPoseStack().m_85850_().m_252922_());
        // Uploads the combined matrix so the quads drawn below pick up the event's view rotation.
        RenderSystem.applyModelViewMatrix();

        try {
            // Both shaders must be loaded, otherwise nothing is drawn this frame; returning here
            // still runs the finally block.
            if (AbilityShaders.voidCore == null || AbilityShaders.voidAdd == null) return;

            // 蓄力：视线前方 3 格处的黑核
            if (AbilityDirector.charging()) drawCharge(camPos, look, up, right);

            // Charging and active are checked independently, so both effects can appear in the
            // same frame.
            if (AbilityDirector.active()) {
                renderActive(camPos, look, up, right);
            }
        } catch (Throwable t) {
            // Any failure is logged and swallowed so a broken effect does not escape the level
            // render event; it is logged again on every frame that fails.
            ItemstackMod.LOGGER.error("[ability] world render failed: {}", t.toString());
        } finally {
            // Restores the previous model-view and re-uploads it for whatever renders after this
            // stage.
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
    }

    // ---- 蓄力 ----
    private static void drawCharge(Vec3 camPos, Vec3 look, Vec3 up, Vec3 right) {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 at = mc.f_91074_.m_146892_().m_82549_(mc.f_91074_.m_20154_().m_82490_(3.0));
        // Nothing is drawn while p <= 0. At p = 0.5 the ring is 1.3 wide at strength 0.125 and the
        // core 1.15 wide at strength 0.14; at p = 1 they reach 2.0 / 0.25 and 1.6 / 0.28. Below
        // about p = 0.04 both strengths fall under the 0.01 cutoff in the draw helpers.
        float p = AbilityDirector.chargeProgress();
        if (p <= 0f) return;
        float t = AbilityDirector.time();
        Vec3 rel = at.m_82546_(camPos);
        // 核由小到大，外圈为亮环
        drawRing(rel, look, up, right, 0.6 + 1.4 * p, 0.25f * p, 0.28f + 0.18f * p, 1f, t);
        drawCore(rel, look, up, right, 0.7 + 0.9 * p, 0.28f * p, 0.62f, t);
    }

    // ---- 分发到各能力的逐阶段渲染 ----
    private static void renderActive(Vec3 camPos, Vec3 look, Vec3 up, Vec3 right) {
        // The whole ability state is read once here, so every per-type renderer works from the
        // same phase info, seed and time.
        AbilityDirector.PhaseInfo pi = AbilityDirector.phaseInfo();
        AbilityType type = AbilityDirector.current();
        Vec3 origin = AbilityDirector.origin();
        int seed = AbilityDirector.seed();
        float t = AbilityDirector.time();
        Vec3 rel = origin.m_82546_(camPos);

        // A type without a case here draws nothing while it is active.
        switch (type) {
            case BREAK -> renderBreak(rel, look, up, right, pi, seed, t);
            case VOID_BURST -> renderBurst(rel, look, up, right, pi, seed, t);
            case SHIFT -> renderShift(rel, look, up, right, pi, t);
            case DISTORT -> renderDistort(rel, look, up, right, pi, t);
            case PULL -> renderPull(rel, look, up, right, pi, seed, t);
            case FRACTURE -> renderFracture(rel, look, up, right, pi, seed, t);
            case COLLAPSE -> renderCollapse(rel, look, up, right, pi, seed, t);
            default -> {}
        }
    }

    // ============================ 撕裂 ============================
    private static void renderBreak(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                    AbilityDirector.PhaseInfo pi, int seed, float t) {
        // l is progress within the current phase and env its sine envelope, which is zero at both
        // ends of the phase. Shapes scaled by env therefore fade in and out and are skipped near
        // phase boundaries by the 0.01 strength cutoff.
        float l = pi.local;
        float env = env(pi, 0.12f, 0.15f);
        switch (pi.phase) {
            case CRACK -> drawCore(rel, look, up, right, 0.9 + 1.2 * l, env * (0.35f + 0.65f * l), 0.72f, t);
            case DISTORTION -> {
                drawRing(rel, look, up, right, 1.6 + 1.4f * l, env * 0.5f, 0.4f + 0.3f * l, 1f, t);
                drawCore(rel, look, up, right, 1.4 + 0.8f * l, env * 0.7f, 0.7f, t);
            }
            case CORE -> {
                // Eases over the first half of the phase: at l = 0.25 grow is 0.5 and the core is
                // 3.4 wide; from l = 0.5 on it holds at 4.6.
                float grow = smoothstep(0f, 0.5f, l);
                drawCore(rel, look, up, right, 2.2 + 2.4f * grow, env * (0.8f + 0.2f * grow), 0.72f, t);
                drawRing(rel, look, up, right, 2.6 + 2.6f * grow, env * 0.45f, 0.75f, 1f, t);
            }
            case TEARING -> {
                drawCore(rel, look, up, right, 4.4, env * 0.95f, 0.72f, t);
                // The main rift's width breathes between 4.2 and 5.8 with sin(1.2t).
                drawTear(rel, look, up, right, 5.0 + 0.8f * (float) Math.sin(t * 1.2f), env * (0.65f + 0.3f * l), t, 0.42f);
                for (int i = 0; i < 3; i++) {
                    // Three side rifts open one after another. Rift i starts at l = 0.22i and its
                    // opacity follows a half sine over 0.4 of the phase; at l = 0.5, rift 1 has tl
                    // = 0.7 and op ≈ 0.81.
                    float tl = Mth.m_14036_((l - i * 0.22f) / 0.4f, 0f, 1f);
                    float op = (float) Math.sin(Math.PI * tl);
                    // Rifts that are closed or nearly closed are skipped entirely.
                    if (op < 0.02f) continue;
                    Vec3 off = tearOffset(seed, i);
                    // Side rifts sit at 60% of the seeded offset, closer in than in
                    // renderFracture, which uses the full offset.
                    Vec3 p = rel.m_82549_(off.m_82490_(0.6f));
                    // (i & 1) alternates the tear height fraction: even rifts use 0.30, odd ones
                    // 0.42.
                    drawTear(p, look, up, right, 2.0 + 1.4f * op, env * 0.7f * op, t + i * 2.7f, 0.30f + 0.12f * (i & 1));
                }
                drawShards(rel, look, up, right, seed, 10, env * 0.8f, t);
            }
            case SHOCKWAVE -> {
                // The ring radius grows linearly from 1.2 to 13.2 across the phase while its
                // strength factor falls from 1 to 0.5.
                float r = 1.2f + l * 12f;
                drawRing(rel, look, up, right, r, env * (1f - 0.5f * l), 0.98f, 1f, t);
                drawCore(rel, look, up, right, 4.0, env * 0.8f, 0.72f, t);
            }
            case FAILURE -> {
                // 震动：中心核产生抖动
                float jx = (float) (Math.random() - 0.5) * 0.25f;
                float jy = (float) (Math.random() - 0.5) * 0.25f;
                drawCore(rel.m_82520_(jx, jy, 0), look, up, right, 3.4, env * 0.5f, 0.70f, t);
                drawCore(rel.m_82520_(-jx, -jy, 0), look, up, right, 3.4, env * 0.5f, 0.70f, t);
            }
            case COLLAPSE -> {
                float shrink = 1f - l;
                drawCore(rel, look, up, right, 4.0 * shrink, env * 0.7f, 0.72f, t);
                drawRing(rel, look, up, right, 1.5 + 2.0f * shrink, env * 0.4f, 0.80f, 1f, t);
                // Shards appear only in the last fifth of the phase, with strength env·(1−l)·2
                // falling to zero at l = 1.
                if (l > 0.8f) drawShards(rel, look, up, right, seed, 8, env * (1f - l) * 2f, t);
            }
            case AFTEREFFECT -> {
                // This phase does not use env: strength is 0.08·(1−overall) times a slow pulse in
                // [0, 1], so it fades out as overall progress nears 1, and the size swings between
                // 0.8 and 1.3.
                float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.15f);
                float s = 0.8f + 0.5f * pulse;
                drawCore(rel, look, up, right, s, 0.08f * (1f - pi.overall) * (0.4f + pulse * 0.6f), 0.60f, t);
            }
            default -> {}
        }
    }

    // ============================ 虚空爆破 ============================
    private static void renderBurst(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                    AbilityDirector.PhaseInfo pi, int seed, float t) {
        float l = pi.local;
        float env = env(pi, 0.10f, 0.15f);
        switch (pi.phase) {
            case CRACK -> drawCore(rel, look, up, right, 0.6 + 1.2f * l, env * 0.5f, 0.72f, t);
            case DISTORTION -> {
                // The core shrinks from 3.0 to 2.4 while the ring widens from 2.6 to 3.2.
                drawCore(rel, look, up, right, 3.0 - 0.6f * l, env * 0.8f, 0.70f, t);
                drawRing(rel, look, up, right, 2.6 + 0.6f * l, env * 0.4f, 0.60f, 1f, t);
            }
            case CORE -> {
                float grow = smoothstep(0f, 0.5f, l);
                drawCore(rel, look, up, right, 1.8 + 1.6f * grow, env * 0.9f, 0.72f, t);
            }
            // The shockwave ring grows from radius 1 to 10 at full envelope strength.
            case SHOCKWAVE -> drawRing(rel, look, up, right, 1.0 + l * 9f, env, 0.98f, 1f, t);
            case COLLAPSE -> {
                // The core shrinks linearly from 2.6 to zero while the shards flare at env·1.2.
                drawCore(rel, look, up, right, 2.6 * (1f - l), env * 0.6f, 0.72f, t);
                drawShards(rel, look, up, right, seed, 10, env * 1.2f, t);
            }
            case AFTEREFFECT -> drawCore(rel, look, up, right, 0.9f, 0.08f * (1f - pi.overall), 0.6f, t);
            default -> {}
        }
    }

    // ============================ 无底拉扯 ============================
    private static void renderPull(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                   AbilityDirector.PhaseInfo pi, int seed, float t) {
        float l = pi.local;
        float env = env(pi, 0.12f, 0.12f);
        switch (pi.phase) {
            case CRACK -> drawCore(rel, look, up, right, 0.8 + 1.0f * l, env * 0.5f, 0.7f, t);
            case DISTORTION -> {
                drawRing(rel, look, up, right, 1.4 + 0.8f * l, env * 0.5f, 0.4f + 0.3f * l, 1f, t);
                drawCore(rel, look, up, right, 2.2 - 0.8f * l, env * 0.7f, 0.7f, t);
            }
            case CORE -> {
                // The core width oscillates between 1.6 and 2.6 with sin(0.3t) while the ring
                // contracts from 2.8 to 1.4 across the phase.
                drawCore(rel, look, up, right, 2.1 + 0.5f * (float) Math.sin(t * 0.30f), env * 0.85f, 0.72f, t);
                drawRing(rel, look, up, right, 2.8 - 1.4f * l, env * 0.55f, 0.60f, 1f, t);
            }
            case COLLAPSE -> drawCore(rel, look, up, right, 1.4 * (1f - l), env * 0.5f, 0.72f, t);
            case AFTEREFFECT -> drawCore(rel, look, up, right, 0.7f, 0.06f * (1f - pi.overall), 0.6f, t);
            default -> {}
        }
    }

    // ============================ 碎裂 ============================
    private static void renderFracture(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                       AbilityDirector.PhaseInfo pi, int seed, float t) {
        float l = pi.local;
        float env = env(pi, 0.10f, 0.12f);
        switch (pi.phase) {
            case CRACK -> drawCore(rel, look, up, right, 0.8 + 1.2f * l, env * 0.6f, 0.7f, t);
            case DISTORTION -> {
                // tearOffset returns the same vector for the same seed and index, so these five
                // cores mark the spots where the rifts open in TEARING and linger in COLLAPSE.
                for (int i = 0; i < 5; i++) {
                    Vec3 off = tearOffset(seed, i);
                    drawCore(rel.m_82549_(off), look, up, right, 1.6f, env * 0.4f, 0.7f, t);
                }
            }
            case TEARING -> {
                for (int i = 0; i < 5; i++) {
                    // Staggered opening: l is stretched by 1.35 so all five rifts fit in the
                    // phase. Rift i starts at l = 0.24i/1.35 (rift 2 at about 0.36) and peaks
                    // about 0.19 later.
                    float tl = Mth.m_14036_((l * 1.35f - i * 0.24f) / 0.50f, 0f, 1f);
                    float op = (float) Math.sin(Math.PI * tl);
                    if (op < 0.02f) continue;
                    Vec3 off = tearOffset(seed, i);
                    Vec3 p = rel.m_82549_(off);
                    // Shifting seedT by 3.1i gives each rift its own shader seed and billboard
                    // roll.
                    drawCore(p, look, up, right, 1.2 + 1.4f * op, env * 0.5f * op, 0.66f, t + i * 3.1f);
                    drawTear(p, look, up, right, 2.4 + 2.6f * op, env * 0.8f * op, t + i * 3.1f, 0.34f + 0.12f * (i & 1));
                }
                drawShards(rel, look, up, right, seed, 12, env * 0.7f, t);
            }
            case COLLAPSE -> {
                for (int i = 0; i < 5; i++) {
                    Vec3 off = tearOffset(seed, i);
                    drawCore(rel.m_82549_(off), look, up, right, 1.6f * (1f - l), env * 0.4f, 0.7f, t);
                }
            }
            case AFTEREFFECT -> {
                for (int i = 0; i < 2; i++) {
                    // Indices 3 and 4 reuse the offsets of the last two rifts, so the lingering
                    // cores sit where those rifts were.
                    Vec3 off = tearOffset(seed, i + 3);
                    drawCore(rel.m_82549_(off), look, up, right, 0.8f, 0.06f * (1f - pi.overall), 0.6f, t);
                }
            }
            default -> {}
        }
    }

    // ============================ 吞噬崩塌 ============================
    private static void renderCollapse(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                       AbilityDirector.PhaseInfo pi, int seed, float t) {
        Minecraft mc = Minecraft.m_91087_();
        // camPos is fetched here rather than passed in. rel is measured from the ability origin
        // and brel from the collapse block position; drawRisenBlock takes the world block position
        // plus camPos and does its own conversion.
        Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
        float l = pi.local;
        float env = env(pi, 0.12f, 0.15f);
        Vec3 block = AbilityDirector.collapseBlockPos();
        Vec3 brel = block.m_82546_(camPos);
        float yaw = AbilityDirector.collapseBlockYaw();

        switch (pi.phase) {

            case SEIZE -> {
                // 方块原地显示，周围亮环与核
                drawRisenBlock(block, camPos, 1.0f, yaw);
                drawRing(rel.m_82520_(0, 0.5, 0), look, up, right, 1.2 + 0.6f * l, env * (0.5f + 0.5f * l), 0.35f, 1f, t);
                drawCore(rel.m_82520_(0, 0.5, 0), look, up, right, 0.9 + 0.3f * l, env * 0.5f, 0.9f, t);
            }
            case UPHEAVAL -> {
                drawRisenBlock(block, camPos, 1.0f - 0.1f * l, yaw);
                drawVoidHole(rel, look, up, right, l, t);
                drawRing(brel.m_82520_(0, 0.5, 0), look, up, right, 1.6 + 1.2f * l, env * (0.5f + 0.4f * l), 0.50f, 1f, t);
                drawShards(brel, look, up, right, seed, 8, env * (0.5f + 0.5f * l), t);
            }
            case LEVITATION -> {
                drawRisenBlock(block, camPos, 1.0f, yaw);
                // The ring width pulses between 2.0 and 3.2 with sin(2.2t).
                drawRing(brel, look, up, right, 2.0 + 1.2f * (0.5f + 0.5f * (float) Math.sin(t * 2.2)), env * (0.7f + 0.3f * l), 0.55f, 1f, t);
                drawCore(brel.m_82520_(0, 0.5, 0), look, up, right, 0.7 + 0.5f * l, env * (0.5f + 0.5f * l), 0.95f, t);
                drawVoidHole(rel, look, up, right, 1f, t);
            }
            case CAPTURE -> {
                drawRisenBlock(block, camPos, 1.0f, yaw);
                // Both the ring size and its strength follow the grab pulse reported by
                // AbilityDirector.
                float gp = AbilityDirector.collapseGrabPulse();
                drawRing(brel, look, up, right, 1.8 + 1.4f * gp, (0.8f + 0.6f * gp) * env, 0.5f, 1f, t);
                drawVoidHole(rel, look, up, right, 1f, t);
            }
            case CORE -> {
                // 方块保持不动
                drawRisenBlock(block, camPos, 1.0f, yaw);
                // 黑洞核升起并凝聚，光环扩大
                float rise = smoothstep(0f, 0.5f, l);
                // grow saturates at 0.3 of the phase, before rise finishes at 0.5, so the core
                // reaches full size while it is still climbing.
                float grow = smoothstep(0f, 0.3f, l);
                float wob = 0.8f + 0.2f * (float) Math.sin(t * 2.2f);
                // The climb ends 4.5 above the origin, the fixed height that BREAK and SHOCKWAVE
                // use for the core afterwards.
                Vec3 upOffset = new Vec3(0, 4.5 * rise, 0);
                drawCore(rel.m_82549_(upOffset), look, up, right, (1.6 + 2.0f * grow) * wob, (0.85f + 0.35f * grow) * env, 0.72f, t);
                drawRing(rel.m_82549_(upOffset), look, up, right, 2.4 + 2.2f * grow, 0.6f * env, 0.7f + 0.3f * l, 1f, t);
            }
            case TEARING -> {
                // 核周围的裂隙依次张开，伴随碎片
                drawRisenBlock(block, camPos, 1.0f, yaw);
                // risePrev redoes the climb so the rift cores start near the origin and reach 4.5
                // up by l = 0.4. The six rifts start 0.2/1.3 ≈ 0.15 of the phase apart.
                float risePrev = smoothstep(0f, 0.4f, l);
                for (int i = 0; i < 6; i++) {
                    float tl = Mth.m_14036_((l * 1.3f - i * 0.20f) / 0.50f, 0f, 1f);
                    float op = (float) Math.sin(Math.PI * tl);
                    if (op < 0.02f) continue;
                    Vec3 off = tearOffset(seed, i);
                    drawCore(rel.m_82520_(0, 4.5 * risePrev, 0).m_82549_(off), look, up, right, 1.2 + 1.5f * op, 0.6f * env * op, 0.7f, t + i * 2.7f);
                    // Each rift adds its own shard ring, seeded with seed + 7i so the rings get
                    // different layouts.
                    drawShards(rel, look, up, right, seed + i * 7, 5, 0.55f * env * op, t + i * 2.7f);
                }
            }
            case BREAK -> {
                // 方块变成碎片向四方飞出
                drawRisenBlockShards(block, camPos, l, seed, t);
                // The ring shrinks from 4 to 3 and fades to nothing as l approaches 1.
                drawRing(rel.m_82520_(0, 4.5, 0), look, up, right, 3.0 + 1.0f * (1f - l), 0.7f * (1f - l) * env, 0.7f, 1f, t);
                drawShards(rel, look, up, right, seed, 30, env * (1f - l) * 1.4f, t);
            }
            case SHOCKWAVE -> {
                // 黑洞核爆炸
                // 方块依然留在原地
                drawRisenBlock(block, camPos, 1.0f, yaw);
                // 爆炸：核的冲击波向四方扩散
                float s = (float) Math.exp(1.4 * l) - 1.0f;
                Vec3 burst = rel.m_82520_(0, 4.5, 0);
                drawRing(burst, look, up, right, 3.0 + 4.0f * s, (0.8f + 0.7f * l) * env, 0.6f + 0.4f * l, 1f, t);
                drawCore(rel.m_82520_(0, 4.5, 0), look, up, right, 2.6 + 2.0f * l, (0.95f + 0.5f * l) * env, 0.72f, t);
                // 方块周围的碎片
                drawShards(brel, look, up, right, seed, 24, (0.6f + 0.4f * l) * env, t);
            }
            case COLLAPSE -> {
                // 核与环闪大后消失
                float flash = (float) Math.sin(Math.PI * l);
                Vec3 corePos = rel.m_82520_(0, 3.0, 0);
                drawCore(corePos, look, up, right, 3.0 + 6.0f * flash, (0.85f + 0.85f * flash) * env, 0.75f, t);
                drawRing(corePos, look, up, right, 5.0 + 10.0f * flash, (0.75f + 0.95f * flash) * env, 0.50f + 0.50f * l, 1f, t);
                drawShards(rel, look, up, right, seed, 30, (0.7f + 0.7f * flash) * env, t);
            }
            case AFTEREFFECT -> drawShards(rel, look, up, right, seed, 12, env * 0.15f * (1f - pi.overall), t);
            default -> {}
        }
    }

    private static void drawVoidHole(Vec3 rel, Vec3 look, Vec3 up, Vec3 right, float l, float t) {
        // Strength here ignores env. At l = 1 the core is 2.3 wide at strength 1.0 and the ring
        // 3.8 wide, which is why LEVITATION and CAPTURE pass 1 to hold the hole open; the small y
        // lifts keep both just above the origin.
        float grow = smoothstep(0f, 0.5f, l);
        drawCore(rel.m_82520_(0, 0.05, 0), look, up, right, 0.9 + 1.4f * grow, 0.35f + 0.65f * grow, 1.0f, t);
        drawRing(rel.m_82520_(0, 0.12, 0), look, up, right, 1.2 + 2.6f * grow, 0.15f + 0.85f * grow, 0.9f, 1.0f, t);
    }

    private static void drawPillar(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                   float height, float strength, float radius, float t) {
        // Stacks six rings (i = 0..5) up to height. The ring radius is radius at u = 0 and
        // 0.7·radius at u = 1, strength tapers to 0.6 of the input, and one core marks the middle.
        if (strength <= 0.01f) return;
        int slices = 5;
        for (int i = 0; i <= slices; i++) {
            float u = (float) i / slices;
            float rr = radius * (0.45f + 0.55f * (1f - u) + 0.25f * u);
            drawRing(rel.m_82520_(0, height * u, 0), look, up, right, rr, strength * (1f - 0.4f * u), 0.5f, 1f, t + i * 0.22f);
        }
        drawCore(rel.m_82520_(0, height * 0.5, 0), look, up, right, radius * 0.9, strength * 0.8f, 0.95f, t);
    }

    /** 浮起的方块：优先按 seizeState 对应物品的模型渲染，
     *  取不到 stack 或渲染失败时兜底为洋红方块。worldBottom 为方块底部的世界坐标。 */
    private static void drawRisenBlock(Vec3 worldBottom, Vec3 camPos, float scale, float yawRad) {
        Minecraft mc = Minecraft.m_91087_();
        // The same guard as in onRenderLevel, needed because drawRisenBlockShards also reaches
        // this method.
        if (mc.f_91073_ == null) return;
        // A null state, or a stack that m_41619_ rejects, leaves stack null and selects the cube
        // fallback.
        BlockState state = AbilityDirector.seizeState();
        ItemStack stack = null;
        if (state != null) {
            stack = new ItemStack(state.m_60734_().m_5456_());
            if (stack.m_41619_()) stack = null;
        }
        Vec3 rel = worldBottom.m_82546_(camPos);
        if (stack != null) {
            try {
                int light = AbilityDirector.seizeLight();
                PoseStack pose = new PoseStack();
                // The model is centred 0.5 above worldBottom, turned by yawRad, then scaled.
                pose.m_85837_(rel.f_82479_, rel.f_82480_ + 0.5, rel.f_82481_);
                pose.m_252781_(Axis.f_252436_.m_252961_(yawRad));
                pose.m_85841_(scale, scale, scale);
                MultiBufferSource.BufferSource src = mc.m_91269_().m_110104_();
                mc.m_91291_().m_269128_(stack, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_,
                        pose, src, mc.f_91073_, 0);
                src.m_109911_();
                // Returning here skips the fallback; only a thrown error falls through to the
                // cube.
                return;
            } catch (Throwable t) {
                ItemstackMod.LOGGER.error("[ability] block render failed: {}", t.toString());
            }
        }
        // The fallback cube is centred at half its size above worldBottom, so its bottom face
        // rests on worldBottom.
        drawSolidCube(rel.m_82520_(0, 0.5 * scale, 0), scale, 0xFF00FF);
    }

    /** 方块崩塌的另一种呈现：把方块炸成许多碎块向四周飞出（用许多缩小的方块模型）。 */
    private static void drawRisenBlockShards(Vec3 base, Vec3 camPos, float l, int seed, float t) {
        int fragments = 14;
        for (int i = 0; i < fragments; i++) {
            // Fragment scale lies between 0.30 and 0.75.
            float scl = (0.30f + 0.45f * frac(hash(seed, i ^ 0x33)));
            // Fragments drop out as l grows. frac is below 1, so none are skipped at l = 0; at l =
            // 0.5 only those with frac ≤ 0.6 draw, and at l = 1 only those with frac ≤ 0.2.
            if (frac(hash(seed, i)) > (1f - 0.8f * l)) continue;
            // The 14 fragments are spaced evenly around a circle that turns at 0.6t.
            double ang = (double) i / fragments * TAU + t * 0.6;
            // Fly distance follows a cubic ease: at l = 0.5 a fragment has covered 0.125 of its
            // full reach, which is between 2 and 5.
            float fly = easeInCubic(l) * (2.0f + 3.0f * frac(hash(seed, i ^ 0x77)));
            float fx = (float) (Math.cos(ang) * fly);
            float fz = (float) (Math.sin(ang) * fly);
            // A small lift of up to 0.4 that settles to zero at l = 1.
            float fy = 0.4f * (1f - l) * frac(hash(seed, i ^ 0x5EED));
            Vec3 pos = new Vec3(base.f_82479_ + fx, base.f_82480_ + fy, base.f_82481_ + fz);
            // Each fragment is a full drawRisenBlock call, rolled by its own angle, so it may also
            // fall back to the cube.
            drawRisenBlock(pos, camPos, scl, (float) ang);
        }
    }

    private static float easeInCubic(float v) {
        // Clamping first keeps the result in [0, 1]; 0.5 gives 0.125.
        float x = Mth.m_14036_(v, 0f, 1f);
        return x * x * x;
    }

    // ============================ 相位转移 ============================
    private static void renderShift(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                    AbilityDirector.PhaseInfo pi, float t) {
        float l = pi.local;
        float env = env(pi, 0.12f, 0.15f);
        // Only CRACK, DISTORTION and FAILURE draw anything for this ability.
        switch (pi.phase) {
            case CRACK -> drawCore(rel, look, up, right, 0.6 + 1.6f * l, env * 0.5f, 0.7f, t);
            case DISTORTION -> drawRing(rel, look, up, right, 1.6 + 2.0f * l, env * 0.45f, 0.4f + 0.4f * l, 1f, t);
            case FAILURE -> drawCore(rel, look, up, right, 1.4f, env * 0.40f, 0.7f, t);
            default -> {}
        }
    }

    // ============================ 扭曲 ============================
    private static void renderDistort(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                      AbilityDirector.PhaseInfo pi, float t) {
        float l = pi.local;
        float env = env(pi, 0.15f, 0.15f);
        // Only CRACK and FAILURE draw anything, and each of them is a single ring.
        switch (pi.phase) {
            case CRACK -> drawRing(rel, look, up, right, 0.8 + 1.2f * l, env * 0.4f, 0.5f, 1f, t);
            case FAILURE -> drawRing(rel, look, up, right, 1.8f, env * 0.35f, 0.55f, 1f, t);
            default -> {}
        }
    }

    // ---- 通用 ----

    /** 包络：阶段内按正弦起落，overall 增长时整体减弱。fadeIn/fadeOut 未使用。 */
    private static float env(AbilityDirector.PhaseInfo pi, float fadeIn, float fadeOut) {
        // At local 0.5 the result is 1 with overall 0 and 0.6 with overall 1; at local 0 or 1 it
        // is 0 whatever overall is.
        return (float) Math.sin(Math.PI * Mth.m_14036_(pi.local, 0f, 1f)) * (0.6f + 0.4f * (1f - pi.overall));
    }

    private static float smoothstep(float e0, float e1, float v) {
        // e1 must differ from e0. Inputs outside the edges clamp to 0 or 1; for example
        // smoothstep(0, 0.5, 0.25) = 0.5.
        float x = Mth.m_14036_((v - e0) / (e1 - e0), 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    private static Vec3 tearOffset(int seed, int i) {
        // The angle falls anywhere on the circle, the radius between 2.2 and 6.2 and the height
        // between 0.4 and 2.2. Xoring the index with different constants draws independent values
        // for the same i.
        double a = frac(hash(seed, i)) * TAU;
        double r = 2.2 + frac(hash(seed, i ^ 0x5EED)) * 4.0;
        double y = 0.4 + frac(hash(seed, i ^ 0xBAD)) * 1.8;
        return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    /** 着色核，走 voidCore 着色器 mode=0。strength 过低时跳过。 */
    private static void drawCore(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                 double size, float strength, float radius, float seedT) {
        // Callers pass time as seedT, which drawBillboard also uses as the roll angle, so the core
        // quad spins over time; radius goes straight to u_radius.
        if (strength <= 0.01f) return;
        ShaderInstance shader = AbilityShaders.voidCore;
        setVoidUniforms(shader, seedT, strength, 0, radius);
        drawBillboard(shader, rel, look, up, right, size, strength, seedT);
    }

    /** 深渊裂隙，走 voidCore mode=3。 */
    private static void drawTear(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                 double size, float strength, float seedT, float heightFrac) {
        if (strength <= 0.01f) return;
        ShaderInstance shader = AbilityShaders.voidCore;
        // heightFrac is halved into u_radius; for example 0.42 becomes 0.21.
        setVoidUniforms(shader, seedT, strength, 3, heightFrac * 0.5f);
        drawBillboard(shader, rel, look, up, right, size, strength, seedT);
    }

    /** 加法亮环，走 voidAdd mode=1。strength 过低时跳过。 */
    private static void drawRing(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                 double size, float strength, float radius, float seedT, float t) {
        if (strength <= 0.01f) return;
        ShaderInstance shader = AbilityShaders.voidAdd;
        // Every caller passes 1 as seedT, so the ring quad keeps a fixed roll of 1 radian while
        // its shader seed drifts as 1 + 0.1t.
        setVoidUniforms(shader, seedT + t * 0.1f, strength, 1, radius);
        drawBillboard(shader, rel, look, up, right, size, strength, seedT);
    }

    /** 加法亮碎片，走 voidAdd mode=2。strength 过低时跳过整组。 */
    private static void drawShards(Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                   int seed, int count, float strength, float t) {
        if (strength <= 0.01f) return;
        ShaderInstance shader = AbilityShaders.voidAdd;
        for (int i = 0; i < count; i++) {
            // Shards sit around a horizontal circle that turns at 0.4t, each at its own seeded
            // radius between 0.8 and 2.4, bobbing up to 0.3 with sin(0.6t + i).
            double ang = (double) i / count * TAU + t * 0.4;
            double rad = 0.8 + 1.6f * frac(hash(seed, i));
            Vec3 at = rel.m_82549_(new Vec3(Math.cos(ang) * rad,
                    Math.sin(t * 0.6f + i) * 0.3f,
                    Math.sin(ang) * rad));
            // Uniforms are set again for each shard because each has its own seed. The shader
            // strength and the quad alpha both get 0.6 of the group strength, and each shard's
            // roll is fixed at seed + i.
            setVoidUniforms(shader, seed + i * 31f, strength * 0.6f, 2, 0f);
            // Shard quad size lies between 0.5 and 0.9.
            drawBillboard(shader, at, look, up, right, 0.5 + 0.4f * frac(hash(seed, i ^ 0x77)), strength * 0.6f, seed + i);
        }
    }

    private static void setVoidUniforms(ShaderInstance shader, float seed, float strength, int mode, float radius) {
        // Each uniform is set only when m_173348_ returns non-null for its name, so a shader that
        // lacks one still draws. u_time always comes from AbilityDirector.time, not from the seed
        // argument.
        if (shader.m_173348_("u_seed") != null) shader.m_173348_("u_seed").m_5985_(seed);
        if (shader.m_173348_("u_strength") != null) shader.m_173348_("u_strength").m_5985_(strength);
        if (shader.m_173348_("u_mode") != null) shader.m_173348_("u_mode").m_142617_(mode);
        if (shader.m_173348_("u_radius") != null) shader.m_173348_("u_radius").m_5985_(radius);
        if (shader.m_173348_("u_time") != null) shader.m_173348_("u_time").m_5985_(AbilityDirector.time());
    }

    private static void drawBillboard(ShaderInstance shader, Vec3 rel, Vec3 look, Vec3 up, Vec3 right,
                                      double size, float alpha, float yaw) {
        if (shader == null || alpha <= 0.01f) return;
        // h is half the quad side, so size 2 puts the corners at ±1 along the rolled axes around
        // rel.
        double h = size * 0.5;
        // 绕视线轴旋转
        float cy = (float) Math.cos(yaw);
        float sy = (float) Math.sin(yaw);
        // rr and uu are right and up turned by yaw; at yaw 0 they equal right and up, and at π/2
        // rr is up and uu is −right.
        Vec3 rr = right.m_82490_(cy).m_82549_(up.m_82490_(sy));
        Vec3 uu = up.m_82490_(cy).m_82546_(right.m_82490_(sy));
        Vec3 c1 = rel.m_82549_(rr.m_82490_(-h)).m_82549_(uu.m_82490_(-h));
        Vec3 c2 = rel.m_82549_(rr.m_82490_(h)).m_82549_(uu.m_82490_(-h));
        Vec3 c3 = rel.m_82549_(rr.m_82490_(h)).m_82549_(uu.m_82490_(h));
        Vec3 c4 = rel.m_82549_(rr.m_82490_(-h)).m_82549_(uu.m_82490_(h));

        RenderSystem.enableBlend();
        // voidAdd quads blend additively (destination factor one), so they only brighten; voidCore
        // quads use ordinary alpha blending, so they can darken. Alpha is combined the same way
        // for both.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                shader == AbilityShaders.voidAdd ? GlStateManager.DestFactor.ONE : GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // With depth test and culling off, effects draw over world geometry and from either side;
        // both are switched back on at the end.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> shader);
        // The strength becomes the shader colour's alpha, clamped to [0, 1]. It is reset to 1
        // after the draw so later rendering is not tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, Mth.m_14036_(alpha, 0f, 1f));
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // The corners c1..c4 get UVs (0,0), (1,0), (1,1) and (0,1), spanning the whole quad.
        b.m_5483_(c1.f_82479_, c1.f_82480_, c1.f_82481_).m_6122_(255, 255, 255, 255).m_7421_(0f, 0f).m_5752_();
        b.m_5483_(c2.f_82479_, c2.f_82480_, c2.f_82481_).m_6122_(255, 255, 255, 255).m_7421_(1f, 0f).m_5752_();
        b.m_5483_(c3.f_82479_, c3.f_82480_, c3.f_82481_).m_6122_(255, 255, 255, 255).m_7421_(1f, 1f).m_5752_();
        b.m_5483_(c4.f_82479_, c4.f_82480_, c4.f_82481_).m_6122_(255, 255, 255, 255).m_7421_(0f, 1f).m_5752_();
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
    }

    // ---- 实心立方体（浮空方块的兜底渲染）----

    private static TextureAtlasSprite whiteSprite;
    private static final ResourceLocation WHITE_TEX = new ResourceLocation("minecraft:textures/misc/white.png");

    private static TextureAtlasSprite cubeSprite() {
        // The sprite is looked up once and cached. On an exception null is returned without
        // caching, so the next call tries again.
        if (whiteSprite == null) {
            try {
                whiteSprite = Minecraft.m_91087_()
                        .m_91258_(TextureAtlas.f_118259_)
                        .apply(new ResourceLocation("minecraft:block/white_concrete"));
            } catch (Exception e) {
                return null;
            }
        }
        return whiteSprite;
    }

    private static void drawSolidCube(Vec3 rel, double size, int rgb) {
        TextureAtlasSprite sp = cubeSprite();
        // Without a sprite no cube is drawn at all.
        if (sp == null) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);
        try {
            // If the atlas cannot be bound the error is ignored and drawing continues with
            // whatever texture is already bound.
            RenderSystem.setShaderTexture(0, Minecraft.m_91087_().m_91097_()
                    .m_118506_(TextureAtlas.f_118259_).m_117963_());
        } catch (Exception ignored) {}
        // Splits 0xRRGGBB into float channels with alpha 1; the caller's 0xFF00FF gives {1, 0, 1,
        // 1}.
        float[] col = {((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1f};
        double h = size * 0.5;
        // The sprite's whole UV rectangle is mapped onto every face.
        float u0 = sp.m_118409_(), u1 = sp.m_118410_(), v0 = sp.m_118411_(), v1 = sp.m_118412_();
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // Six faces of an axis-aligned cube with side size centred on rel, in order +x, −x, +y,
        // −y, +z, −z.
        quad(b, rel.f_82479_ + h, rel.f_82480_ - h, rel.f_82481_ - h, rel.f_82479_ + h, rel.f_82480_ - h, rel.f_82481_ + h, rel.f_82479_ + h, rel.f_82480_ + h, rel.f_82481_ + h, rel.f_82479_ + h, rel.f_82480_ + h, rel.f_82481_ - h, u0, v0, u1, v1, col);
        quad(b, rel.f_82479_ - h, rel.f_82480_ - h, rel.f_82481_ - h, rel.f_82479_ - h, rel.f_82480_ - h, rel.f_82481_ + h, rel.f_82479_ - h, rel.f_82480_ + h, rel.f_82481_ + h, rel.f_82479_ - h, rel.f_82480_ + h, rel.f_82481_ - h, u0, v0, u1, v1, col);
        quad(b, rel.f_82479_ - h, rel.f_82480_ + h, rel.f_82481_ - h, rel.f_82479_ + h, rel.f_82480_ + h, rel.f_82481_ - h, rel.f_82479_ + h, rel.f_82480_ + h, rel.f_82481_ + h, rel.f_82479_ - h, rel.f_82480_ + h, rel.f_82481_ + h, u0, v0, u1, v1, col);
        quad(b, rel.f_82479_ - h, rel.f_82480_ - h, rel.f_82481_ - h, rel.f_82479_ + h, rel.f_82480_ - h, rel.f_82481_ - h, rel.f_82479_ + h, rel.f_82480_ - h, rel.f_82481_ + h, rel.f_82479_ - h, rel.f_82480_ - h, rel.f_82481_ + h, u0, v0, u1, v1, col);
        quad(b, rel.f_82479_ - h, rel.f_82480_ - h, rel.f_82481_ + h, rel.f_82479_ + h, rel.f_82480_ - h, rel.f_82481_ + h, rel.f_82479_ + h, rel.f_82480_ + h, rel.f_82481_ + h, rel.f_82479_ - h, rel.f_82480_ + h, rel.f_82481_ + h, u0, v0, u1, v1, col);
        quad(b, rel.f_82479_ - h, rel.f_82480_ - h, rel.f_82481_ - h, rel.f_82479_ + h, rel.f_82480_ - h, rel.f_82481_ - h, rel.f_82479_ + h, rel.f_82480_ + h, rel.f_82481_ - h, rel.f_82479_ - h, rel.f_82480_ + h, rel.f_82481_ - h, u0, v0, u1, v1, col);
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
    }

    private static void quad(BufferBuilder b, double x0, double y0, double z0, double x1, double y1, double z1,
                              double x2, double y2, double z2, double x3, double y3, double z3,
                              float u0, float v0, float u1, float v1, float[] col) {
        // The corners take UVs in order (u0,v0), (u1,v0), (u1,v1), (u0,v1), all in the same
        // colour.
        b.m_5483_(x0, y0, z0).m_85950_(col[0], col[1], col[2], col[3]).m_7421_(u0, v0).m_5752_();
        b.m_5483_(x1, y1, z1).m_85950_(col[0], col[1], col[2], col[3]).m_7421_(u1, v0).m_5752_();
        b.m_5483_(x2, y2, z2).m_85950_(col[0], col[1], col[2], col[3]).m_7421_(u1, v1).m_5752_();
        b.m_5483_(x3, y3, z3).m_85950_(col[0], col[1], col[2], col[3]).m_7421_(u0, v1).m_5752_();
    }

    // ---- 确定性伪随机 ----
    private static float frac(long v) {
        // Keeps the low 32 bits of v and divides by 2^32, so the result lies in [0, 1).
        return (float) (((v & 0xFFFFFFFFL) * (1.0 / 4294967296.0)));
    }

    private static long hash(long seed, long i) {
        // Mixes seed and index through xor-shift and multiply rounds. The same inputs always give
        // the same output, so shard, fragment and rift layouts stay fixed across frames for a
        // given seed.
        long h = i ^ seed;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }
}

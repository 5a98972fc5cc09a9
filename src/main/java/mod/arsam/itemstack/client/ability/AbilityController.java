package mod.arsam.itemstack.client.ability;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.RealityBreakerTooltip;
import mod.arsam.itemstack.client.cinematic.CinematicDirector;
import mod.arsam.itemstack.network.AbilityTriggerPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Listens for right-mouse while the Reality Breaker is held, classifies the hold, picks the
 * ability, runs client-side feedback, and sends a {@link AbilityTriggerPacket} to the server.
 *
 * Only Reality Collapse is bound: sneak + hold for at least 1.5 s, or sneak with a stack of two
 * or more items in the offhand. It first opens the target prompt for the looked-at block.
 */
@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT)
public final class AbilityController {

    /**
     * Both thresholds are in seconds and are compared against held in onRelease.
     */
    private static final float TAP_MAX_SECONDS = 0.5f;
    private static final float COLLAPSE_SECONDS = 1.5f;

    private static boolean mouseDown;
    private static float downAt;
    private static boolean chargedBeep;
    /** Target asked for by the Reality Collapse prompt, awaiting the player's answer. */
    private static BlockPos collapseTarget;

    private AbilityController() {}

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT) return;
        Minecraft mc = Minecraft.m_91087_();
        // A release ends the charge even where a screen, a cinematic or another held item keeps it from onRelease.
        if (event.getAction() == GLFW.GLFW_RELEASE && (mc.f_91074_ == null || mc.f_91080_ != null
                || CinematicDirector.instance().isActive() || !isBreakerInHand(mc.f_91074_))) {
            AbilityDirector.endCharge();
            mouseDown = false;
        }
        // Past this point the press or release is handled only in play, with the breaker in the
        // main hand.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        // Swallow right-clicks while a cinematic plays.
        if (CinematicDirector.instance().isActive()) {
            event.setCanceled(true);
            return;
        }

        Player player = mc.f_91074_;
        if (!isBreakerInHand(player)) return;

        // The press records the start time and is cancelled. The release is not cancelled.
        if (event.getAction() == GLFW.GLFW_PRESS) {
            mouseDown = true;
            downAt = AbilityDirector.time();
            AbilityDirector.beginCharge();
            // Cancel so vanilla doesn't handle the press.
            event.setCanceled(true);
        } else if (event.getAction() == GLFW.GLFW_RELEASE) {
            onRelease(mc);
        }
    }

    private static void onRelease(Minecraft mc) {
        AbilityDirector.endCharge();
        // A release with no recorded breaker press does nothing beyond ending the charge.
        if (!mouseDown) return;
        mouseDown = false;
        if (mc.f_91080_ != null) return;

        Player player = mc.f_91074_;
        // time() is taken as ticks at 20 per second. A 30-tick hold gives 1.5 s, enough for a
        // sneaking collapse.
        float held = (AbilityDirector.time() - downAt) / 20f;

        // Only Reality Collapse is bound; the other abilities are classified but not fired.
        boolean sneak = player.m_6144_();
        ItemStack off = player.m_21206_();
        // Two or more items in the offhand select the collapse for any sneaking hold, however
        // short.
        boolean offStack = !off.m_41619_() && off.m_41613_() >= 2;

        AbilityType type;
        if (sneak) {
            if (offStack) type = AbilityType.COLLAPSE;
            else if (held >= COLLAPSE_SECONDS) type = AbilityType.COLLAPSE;
            else type = held >= TAP_MAX_SECONDS ? AbilityType.FRACTURE : AbilityType.VOID_BURST;
        } else {
            type = held >= TAP_MAX_SECONDS ? AbilityType.BREAK : AbilityType.SHIFT;
        }
        if (type != AbilityType.COLLAPSE) return; // only ability left on a button

        if (type == AbilityType.COLLAPSE) {
            // Target first: the prompt asks for confirmation, and the ability fires only
            // once the player accepts.
            BlockHitResult hit = raycastBlock(player);
            if (hit != null) {
                // The target is kept only until confirmCollapse consumes it. A new release
                // replaces it.
                collapseTarget = hit.m_82425_();
                CinematicDirector.instance().beginAskSequence(collapseTarget);
            } else {
                collapseTarget = null; // no block in reach: nothing happens
            }
            return;
        }
        fire(mc, player, type, null);
    }

    /** The prompt's answer: fire the collapse at the stored target, or drop it. */
    public static void confirmCollapse(boolean accepted) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            collapseTarget = null;
            return;
        }
        BlockPos target = collapseTarget;
        // The target is cleared before firing, so a repeated answer cannot fire twice.
        collapseTarget = null;
        if (accepted && target != null) fire(mc, mc.f_91074_, AbilityType.COLLAPSE, target);
    }

    /** Fires Reality Collapse directly at the given block. */
    public static void triggerCollapseAt(BlockPos target) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && target != null) fire(mc, mc.f_91074_, AbilityType.COLLAPSE, target);
    }

    private static BlockHitResult raycastBlock(Player player) {
        HitResult hit = player.m_19907_(6.0, 1.0F, false);
        // Any hit that is not a block gives null, and then no prompt opens.
        return (hit.m_6662_() == HitResult.Type.BLOCK && hit instanceof BlockHitResult bhr) ? bhr : null;
    }

    /** Currently does nothing. */
    public static void tryVoidPull() {
    }

    private static void fire(Minecraft mc, Player player, AbilityType type, BlockPos target) {
        // Nothing fires while the breaker is on cooldown.
        if (player.m_36335_().m_41519_(
                ItemstackMod.REALITY_BREAKER.get())) return;
        // The local effect starts at once from the client-side origin. The server is told through
        // the packet.
        Vec3 origin = originFor(player, type, target);
        AbilityDirector.activate(type, origin);
        RealityBreakerTooltip.recordAbility(type.id);
        // The target travels with the packet only when one is known.
        if (target != null) {
            ItemstackMod.PACKET_HANDLER.sendToServer(new AbilityTriggerPacket(type.id, target));
        } else {
            ItemstackMod.PACKET_HANDLER.sendToServer(new AbilityTriggerPacket(type.id));
        }
    }

    private static Vec3 originFor(Player player, AbilityType type, BlockPos target) {
        return switch (type) {
            // The block centre is used. For example, block (10, 64, -3) gives (10.5, 64.5, -2.5).
            case COLLAPSE -> target != null
                    ? new Vec3(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5)
                    : player.m_20182_().m_82520_(0, 1.0, 0);
            case BREAK -> {
                // Three blocks ahead of the eyes along the look direction.
                Vec3 eye = player.m_146892_();
                yield eye.m_82549_(player.m_20154_().m_82490_(3.0));
            }
            default -> player.m_20182_().m_82520_(0, 1.0, 0);
        };
    }

    /**
     * Only the main hand counts. A breaker in the offhand does not arm the charge.
     */
    private static boolean isBreakerInHand(Player player) {
        ItemStack main = player.m_21205_();
        return main.m_150930_(ItemstackMod.REALITY_BREAKER.get());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // This runs once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Charge feedback sounds: a ping once the hold registers, another near full charge.
        if (AbilityDirector.charging()) {
            float p = AbilityDirector.chargeProgress();
            // One-shot "hold OK" ping the moment the hold is announced
            if (!AbilityDirector.holdAnnounced() && p > 0.05f) {
                AbilityDirector.markHoldAnnounced();
                mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_() + 1.0, mc.f_91074_.m_20189_(),
                        SoundEvents.f_215762_, SoundSource.PLAYERS, 0.25f, 0.7f, false);
            }
            // The full-charge beep plays once each time progress crosses above 0.85.
            if (p > 0.85f && !chargedBeep) {
                chargedBeep = true;
                mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_() + 1.0, mc.f_91074_.m_20189_(),
                        SoundEvents.f_11860_, SoundSource.PLAYERS, 0.3f, 1.2f, false);
            }
            // Dropping back to 0.85 or below, or ending the charge, re-arms the beep for the next
            // crossing.
            if (p <= 0.85f) chargedBeep = false;
        } else {
            chargedBeep = false;
        }
    }
}

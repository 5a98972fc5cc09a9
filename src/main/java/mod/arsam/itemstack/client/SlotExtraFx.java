package mod.arsam.itemstack.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Extra slot-effecten voor instabiele stacks: kern-gloed, energiegolf en
 * glitch op het aantal. Alles alpha-overlay, kleuren uit het palet van
 * InstabilityLayers.
 */
@OnlyIn(Dist.CLIENT)
public final class SlotExtraFx {
    private static final float TAU = 6.2831855F;

    private SlotExtraFx() {
    }

    /** Teken effecten op een inventory slot (animeert verplaatste stacks). */
    public static void render(GuiGraphics g, Slot slot, float time) {
        // The age is read and cleanup runs every frame, even when the stack has no instability.
        ItemStack st = slot.m_7993_();
        float I = InstabilityLayers.intensity(st);
        // Seed from the slot position, e.g. (8,18) gives 8*973+18 = 7802, so neighbouring slots
        // pulse out of phase.
        int seed = slot.f_40220_ * 973 + slot.f_40221_;
        if (I > 0.02f)
            drawCore(g, I, seed, time, slot.f_40220_, slot.f_40221_, st);

        float age = SlotAnimState.age(slot);
        if (age >= 0f)
            drawTransferBurst(g, age, I, slot.f_40220_, slot.f_40221_);

        SlotAnimState.cleanup(slot);
    }

    /** Zelfde effecten op een losse positie en ItemStack. */
    public static void render(GuiGraphics g, int x, int y, ItemStack st, int seed, float time) {
        if (st == null || st.m_41619_())
            return;
        float I = InstabilityLayers.intensity(st);
        if (I <= 0.02f)
            return;
        drawCore(g, I, seed, time, x, y, st);
    }

    private static void drawCore(GuiGraphics g, float I, int seed, float time, int sx, int sy, ItemStack st) {
        int col = InstabilityLayers.mixColor(I);
        float pulse = 0.5f + 0.5f * (float) Math.sin(time * (4.5f + 3.5f * I) + seed * 0.37f);
        // Zacht gloeiend kader om de kern, alpha pulseert
        int alpha = 22 + (int) (40 * pulse * I);
        // The side bars run only from +3 to +13, so the four 1px bars never overlap and the
        // corners don't get double alpha.
        g.m_280509_(sx + 2, sy + 2, sx + 14, sy + 3, withAlpha(col, alpha));
        g.m_280509_(sx + 2, sy + 13, sx + 14, sy + 14, withAlpha(col, alpha));
        g.m_280509_(sx + 2, sy + 3, sx + 3, sy + 13, withAlpha(col, alpha));
        g.m_280509_(sx + 13, sy + 3, sx + 14, sy + 13, withAlpha(col, alpha));

        // Energiegolf: ring die uit de kern groeit
        float w = InstabilityLayers.energyWave(I, seed, time);
        if (w > 0.03f) {
            // With w just above 0.03 the radius is 2, the smallest radius drawRing still draws. At
            // w 1 it is 8.
            int radius = 2 + (int) (w * 6f);
            int a = (int) (150 * w);
            drawRing(g, sx + 8, sy + 8, radius, withAlpha(col, a), 10);
        }

        // Glitch: het aantal verschuift en schaalt licht
        float gl = InstabilityLayers.glitch(I, seed, time);
        // A count of 1 is skipped, as such stacks show no number.
        if (gl > 0.04f && st.m_41613_() != 1) {
            Minecraft mc = Minecraft.m_91087_();
            String count = String.valueOf(st.m_41613_());
            int w2 = mc.f_91062_.m_92895_(count);
            // Right-aligned so the text ends at sx+17, with its bottom at sy+17.
            int cx = sx + 17 - w2;
            int cy = sy + 17 - mc.f_91062_.f_92710_;
            // Op hogere Z tekenen, boven het gewone aantal
            PoseStack pose = g.m_280168_();
            pose.m_85836_();
            pose.m_252880_(cx, cy, 200f);
            float s = 1f + gl * 0.14f;
            pose.m_85841_(s, s, 1f);
            int ox = ((seed + (int) (time * 40)) % 3) - 1;
            g.m_280488_(mc.f_91062_, count, ox, (int) (gl * 3f) % 2, withAlpha(0x8F5BFF, (int) (140 * gl)));
            // Must pair with the push above, or the translate and scale leak into later draws.
            pose.m_85849_();
        }
    }

    /** Witte flits + ring op een net verplaatst slot. */
    private static void drawTransferBurst(GuiGraphics g, float age, float I, int sx, int sy) {
        int col = InstabilityLayers.mixColor(I);
        g.m_280509_(sx + 2, sy + 2, sx + 14, sy + 3, withAlpha(0xFFFFFF, (int) (170 * (1f - age))));
        // At I 0 only the white flash remains, since drawRing skips a zero alpha.
        int alpha = (int) ((1f - age) * 130 * I);
        drawRing(g, sx + 8, sy + 8, 4 + (int) (age * 6f), withAlpha(col, alpha), 12);
    }

    /** Ring van kleine vierkantjes rond (cx,cy). */
    private static void drawRing(GuiGraphics g, int cx, int cy, int radius, int color, int segs) {
        int alpha = (color >>> 24) & 0xFF;
        // Invisible or too-small rings draw nothing.
        if (radius < 2 || alpha <= 0)
            return;
        float step = TAU / segs;
        for (int s = 0; s < segs; s++) {
            float a = step * s + s * 0.7f; // extra verschuiving per segment
            int px = cx + (int) (Math.cos(a) * radius);
            int py = cy + (int) (Math.sin(a) * radius);
            g.m_280509_(px - 1, py - 1, px + 1, py + 1, color);
        }
    }

    private static int withAlpha(int rgb, int alpha) {
        // Clamped so a negative or too-large alpha cannot spill into the RGB bits. For example,
        // 300 becomes 255.
        int a = Mth.m_14045_(alpha, 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}

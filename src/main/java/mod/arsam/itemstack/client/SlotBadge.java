/*
 * Draws a pulsing reddish border with brighter 2×2 corner squares around a 16-pixel slot, but only
 * when the effect is enabled and the stack's count gives a shake intensity above 0.02. Colour,
 * alpha and inset all scale with that intensity i, and the pulse phase depends on the slot's x and
 * y.
 */
package mod.arsam.itemstack.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SlotBadge {
    private SlotBadge() {}

    public static void render(GuiGraphics g, int x, int y, ItemStack stack) {
        if (!SlotShakeAnim.enabled()) return;
        if (stack == null || stack.m_41619_()) return;

        float i = SlotShakeAnim.intensity(stack.m_41613_());
        if (i <= 0.02f) return;

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        long time = level != null ? level.m_46467_() : 0L;
        float t = time + Minecraft.m_91087_().m_91296_();

        // The x and y terms put slots at different positions out of step. The pulse mixes a 5-rate
        // and a 13-rate wave in a 72/28 split and stays between 0 and 1.
        float base = 0.5f + 0.5f * (float) Math.sin(t * 5.0f + x * 0.13f + y * 0.07f);
        float osc2 = 0.5f + 0.5f * (float) Math.sin(t * 13.0f + x * 0.29f + y * 0.17f + 1.3f);
        float pulse = base * 0.72f + osc2 * 0.28f;

        // Alpha runs from 90 up to 90 + 90·i, so at i = 1 it spans 90 to 180.
        int alpha = (int) (90 + 90 * pulse * i);
        int r = 255;
        int gg = (int) (40 + 60 * i);
        int b = (int) (36 + 40 * i);
        int col = (alpha << 24) | (r << 16) | (gg << 8) | b;

        // When i is above 0.80 the border moves out onto the slot's edge.
        int inset = i > 0.80f ? 0 : 1;
        int x0 = x + inset;
        int y0 = y + inset;
        int x1 = x + 16 - inset;
        int y1 = y + 16 - inset;

        g.m_280509_(x0, y0, x1, y0 + 1, col);
        g.m_280509_(x0, y1 - 1, x1, y1, col);
        g.m_280509_(x0, y0, x0 + 1, y1, col);
        g.m_280509_(x1 - 1, y0, x1, y1, col);

        float spark = 0.5f + 0.5f * (float) Math.sin(t * 8.0f + x * 0.21f + y * 0.11f + 1.7f);
        int a2 = (int) (120 + 110 * spark * i);
        // The corners use full red, green 140 + 70·i and blue 120 + 90·i. At i = 1 both green and
        // blue are 210 and alpha spans 120 to 230.
        int sc = (a2 << 24) | 0xFF0000 | ((int) (140 + 70 * i) << 8) | (int) (120 + 90 * i);
        g.m_280509_(x0, y0, x0 + 2, y0 + 2, sc);
        g.m_280509_(x1 - 2, y0, x1, y0 + 2, sc);
        g.m_280509_(x0, y1 - 2, x0 + 2, y1, sc);
        g.m_280509_(x1 - 2, y1 - 2, x1, y1, sc);
    }
}

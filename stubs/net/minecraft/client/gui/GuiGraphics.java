// Stand-in for net.minecraft.client.gui.GuiGraphics of Minecraft 1.20.1, not the real code: a pose stack and draw calls that draw nothing (counted in draws; drawn strings kept in texts).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    public int draws;
    /** Every string drawn, in order. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack m_280168_() { return pose; }
    public MultiBufferSource.BufferSource m_280091_() { return bufferSource; }
    /**
     * Does nothing in this stub, unlike Minecraft's flush, which ends the buffer source's pending
     * batch.
     */
    public void m_280262_() {}
    /**
     * Ignores the color in this stub, unlike Minecraft's setColor, which sets the shader color
     * through RenderSystem.
     */
    public void m_280246_(float r, float g, float b, float a) {}

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { draws++; }
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { draws++; }
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) { draws++; }
    public void m_280480_(ItemStack stack, int x, int y) { draws++; }

    /** drawString: returns the x where the text ends. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { draws++; texts.add(text); return x + font.m_92895_(text); }
    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }
    public int m_280430_(Font font, Component text, int x, int y, int color) { return m_280488_(font, text.m_6111_(), x, y, color); }
    public void m_280137_(Font font, String text, int x, int y, int color) { m_280488_(font, text, x - font.m_92895_(text) / 2, y, color); }
    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280137_(font, text.m_6111_(), x, y, color); }
}

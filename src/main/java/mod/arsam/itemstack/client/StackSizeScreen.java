package mod.arsam.itemstack.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;
import java.util.function.IntConsumer;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.LargeStackHandler;
import mod.arsam.itemstack.config.Config;
import mod.arsam.itemstack.network.UnstackableRulePacket;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Slider + exact-value editor + presets + stacking toggles.
 *
 * Everything that moves on this screen is instability feedback: widgets
 * jitter and bend, the title and big value text shake, the 3D preview spins,
 * and overlays (fragments, button shards, tears, corruption tiles, a
 * background grid that gets pulled into the centre) fade in.
 * All magnitudes scale with how close the value is to the maximum and with
 * {@code LargeStackHandler.INSTABILITY_INTENSITY}.
 *
 * The live value is pushed straight into {@code LargeStackHandler}; saving and
 * the toggles are applied only on close.
 */
@OnlyIn(Dist.CLIENT)
public class StackSizeScreen extends Screen
{
	/**
	 * Inclusive slider/editbox range for the max stack size. The maximum is
	 * {@link java.lang.Integer#MAX_VALUE}, the largest value a Java int can
	 * hold (an ItemStack count is an int).
	 */
	private static final int MIN = 1;
	private static final int MAX = Integer.MAX_VALUE;

	private final Screen parent;

	// ambient VFX
	private final RealityBreakEffect effect = new RealityBreakEffect();
	private final UnstableAuraEffect aura = new UnstableAuraEffect();
	private final UiRealityFx uiFx = new UiRealityFx();
	private final StackOverloadFx overload = new StackOverloadFx();

	// widgets
	private StackSlider slider;
	private EditBox valueBox;
	private StackToggle allowToggle;     // LargeStackHandler.ALLOW_UNSTACKABLE_STACKING
	private StackToggle infinityToggle;  // LargeStackHandler.INFINITY_STACK
	private StackIntensitySlider intensitySlider;
	private Button btnCancel;
	private Button btnDefault;
	private Button btnDone;
	private Button btnPreset64;
	private Button btnPreset100;
	private Button btnPreset1000;
	private Button btnPresetMax;

	// snapshot for cancel (live values are written into LargeStackHandler as the user drags)
	private int valueAtOpen;
	private boolean allowAtOpen;
	private boolean infinityAtOpen;
	private float intensityAtOpen;

	// so the shaky value text is only rebuilt when it actually changes
	private int lastShownValue = Integer.MIN_VALUE;
	private Component valueText = Component.m_237119_();

	/** Suppresses slider<->box feedback while we sync text both ways. */
	private boolean syncingValueBox;

	/** Roomy (game high enough) vs compact (squished) vertical layout. */
	private boolean tall;
	private int anchorX;
	private int bigValueY;
	private int previewY;
	private int sliderY;
	private int valueBoxY;
	private int captionY;
	private int toggleY;
	private int presetY;
	private int controlY;
	private int hintY;

	// preview item
	private ItemStack previewItem;
	private boolean customPreview;

	public StackSizeScreen(Screen parent)
	{
		this(parent, ItemStack.f_41583_);
	}

	public StackSizeScreen(Screen parent, ItemStack preview)
	{
		super(Component.m_237115_("itemstack.screen.title"));
		this.parent = parent;

		// Preview: the stack handed in, else whatever the player is holding
		// right now, else a placeholder item.
		ItemStack chosen = null;
		if (preview != null && !preview.m_41619_())
		{
			chosen = preview;
		}
		else if (Minecraft.m_91087_().f_91074_ != null)
		{
			ItemStack held = Minecraft.m_91087_().f_91074_.m_21205_();
			if (!held.m_41619_())
			{
				chosen = held;
			}
		}

		if (chosen != null)
		{
			this.previewItem = chosen.m_41777_();
			this.customPreview = true;
		}
		else
		{
			this.previewItem = new ItemStack(Items.f_42415_);
			this.customPreview = false;
		}
	}

	@Override
	protected void m_7856_()
	{
		int w = this.f_96543_;
		int h = this.f_96544_;
		// 360 is a little under the 368-px tall column; below that the compact layout is used.
		this.tall = h >= 360;

		// Keep the 324-wide control column fully on screen.
		int containerW = 324;
		int half = containerW / 2;
		// Keeps anchorX between 162 and w - 162 so the 324-wide column fits. On screens narrower
		// than 324, max() makes both bounds 162 and the column is pinned to the left edge.
		this.anchorX = Mth.m_14045_(w / 2, half, Math.max(half, w - half));

		if (this.tall)
		{
			// Centre a 368-high column, but never above y=46 (below the title).
			int colH = 368;
			// Column rows run from top to top + 354 (the second hint line), so 368 covers the
			// hints.
			int top = Math.max(46, (h - colH) / 2);
			if (top + colH > h)
			{
				top = Math.max(46, h - colH - 8);
			}
			this.bigValueY = top;
			this.previewY = top + 56;
			this.sliderY = top + 124;
			this.valueBoxY = top + 152;
			this.captionY = top + 174;
			this.toggleY = top + 194;
			this.presetY = top + 266;
			this.controlY = top + 306;
			this.hintY = top + 340;
		}
		else
		{
			// Compact layout: no big value line and no centred preview.
			this.bigValueY = -1;
			// -1 is the sentinel for "not drawn". The render code checks bigValueY >= 0 and
			// previewY < 0, and the aura falls back to the value box row.
			this.previewY = -1;
			this.sliderY = 48;
			this.valueBoxY = 76;
			this.captionY = 98;
			this.toggleY = 118;
			this.presetY = 210;
			this.controlY = 250;
			this.hintY = 284;
		}

		// Snapshot only at opening: a resize runs init again over the live values.
		if (this.slider == null)
		{
			// These snapshots are what Cancel restores. Taking them only while the slider is still
			// unset keeps a re-run of this method from overwriting them with values already
			// changed live.
			this.valueAtOpen = currentValue();
			this.allowAtOpen = LargeStackHandler.ALLOW_UNSTACKABLE_STACKING;
			this.infinityAtOpen = LargeStackHandler.INFINITY_STACK;
			this.intensityAtOpen = LargeStackHandler.INSTABILITY_INTENSITY;
		}

		// Built from the live value each time, so a re-run of this method keeps the dragged
		// position.
		this.slider = new StackSlider(this.anchorX - 150, this.sliderY, 300, 20, currentValue(), this::onValueChanged);
		this.m_142416_(this.slider);

		this.valueBox = new EditBox(this.f_96547_, this.anchorX - 50, this.valueBoxY, 100, 20, Component.m_237115_("itemstack.editbox.label"));
		// Ten characters is the digit count of 2147483647. Longer input could only be out of int
		// range anyway.
		this.valueBox.m_94199_(10);
		// Only digits pass, so there are no signs or spaces. The empty string passes as well, so
		// the box can be cleared; that parses as invalid and leaves the slider alone.
		this.valueBox.m_94153_(s -> s.chars().allMatch(Character::isDigit));
		this.valueBox.m_94144_(String.valueOf(currentValue()));
		this.valueBox.m_94151_(this::onTyped);
		this.m_142416_(this.valueBox);

		// Both toggles are only written through on close (see StackToggle.commit); a resize keeps their uncommitted state.
		this.allowToggle = new StackToggle(this.anchorX - 150, this.toggleY, 300, 20,
				this.allowToggle != null ? this.allowToggle.on() : LargeStackHandler.ALLOW_UNSTACKABLE_STACKING, Component.m_237115_("itemstack.toggle.allow_unstackable"),
				"allowUnstackable");
		this.m_142416_(this.allowToggle);
		this.infinityToggle = new StackToggle(this.anchorX - 150, this.toggleY + 24, 300, 20,
				this.infinityToggle != null ? this.infinityToggle.on() : LargeStackHandler.INFINITY_STACK, Component.m_237115_("itemstack.toggle.infinity_stack"),
				"infinityStack");
		this.m_142416_(this.infinityToggle);
		// Rebuilt from the live INSTABILITY_INTENSITY, so a re-run of this method keeps the
		// dragged position.
		this.intensitySlider = this.m_142416_(new StackIntensitySlider(this.anchorX - 150, this.toggleY + 48, 300, 20, LargeStackHandler.INSTABILITY_INTENSITY));

		this.btnPreset64 = Button.m_253074_(Component.m_237113_("64"), b -> setValue(64)).m_252987_(this.anchorX - 150, this.presetY, 68, 20).m_253136_();
		this.btnPreset100 = Button.m_253074_(Component.m_237113_("100"), b -> setValue(100)).m_252987_(this.anchorX - 72, this.presetY, 68, 20).m_253136_();
		this.btnPreset1000 = Button.m_253074_(Component.m_237113_("1000"), b -> setValue(1000)).m_252987_(this.anchorX + 6, this.presetY, 68, 20).m_253136_();
		// setValue clamps, and toSlider(MAX) is exactly 1, so this lands on the top end and shows
		// as FINITY.
		this.btnPresetMax = Button.m_253074_(Component.m_237115_("itemstack.preset.max"), b -> setValue(Integer.MAX_VALUE)).m_252987_(this.anchorX + 84, this.presetY, 68, 20).m_253136_();
		this.m_142416_(this.btnPreset64);
		this.m_142416_(this.btnPreset100);
		this.m_142416_(this.btnPreset1000);
		this.m_142416_(this.btnPresetMax);

		this.btnCancel = Button.m_253074_(Component.m_237115_("gui.cancel"), b -> onCancel()).m_252987_(this.anchorX - 155, this.controlY, 100, 20).m_253136_();
		this.btnDefault = Button.m_253074_(Component.m_237115_("itemstack.button.default"), b -> setValue(LargeStackHandler.DEFAULT_MAX_STACK_SIZE)).m_252987_(this.anchorX - 50, this.controlY, 100, 20).m_253136_();
		this.btnDone = Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_()).m_252987_(this.anchorX + 55, this.controlY, 100, 20).m_253136_();
		this.m_142416_(this.btnCancel);
		this.m_142416_(this.btnDefault);
		this.m_142416_(this.btnDone);

		// reality-break overlay sampling points
		this.effect.prepare(this.f_96543_, this.f_96544_,
				new int[] { this.btnPreset64.m_252754_(), this.btnPreset100.m_252754_(), this.btnPreset1000.m_252754_(), this.btnPresetMax.m_252754_() },
				new int[] { this.btnPreset64.m_252907_(), this.btnPreset100.m_252907_(), this.btnPreset1000.m_252907_(), this.btnPresetMax.m_252907_() },
				new int[] { this.btnPreset64.m_5711_(), this.btnPreset100.m_5711_(), this.btnPreset1000.m_5711_(), this.btnPresetMax.m_5711_() });
		// The overlay uses these init-time positions, not the jittered draw positions.
		this.effect.setSlider(this.slider.m_252754_(), this.slider.m_252907_(), this.slider.m_5711_());
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
	{
		// frac is (value - MIN) / (MAX - MIN), so 1 maps to 0 and Integer.MAX_VALUE maps to 1. The
		// divisor is written out as 2147483646, so it must change if MIN or MAX does.
		int value = currentValue();
		// Normalize the value to 0..1 over the slider range.
		float frac = (value - 1) / 2147483646f;

		long now = Util.m_137550_();
		float t = now * 0.001f;

		// Effects start at half the slider range and ease in smoothly up to the
		// full slider; heavy and extreme are steeper curves of the same value.
		float r = Mth.m_14036_((frac - 0.5f) * 2f, 0f, 1f);
		// The 0.5 shift means any value below about 1,073,741,824 leaves intensity at 0, which
		// turns off every effect gated on it. r * r * (3 - 2r) eases in and out: frac 0.75 gives r
		// 0.5 and intensity 0.5, and frac 0.9 gives r 0.8 and about 0.896.
		float intensity = r * r * (3f - 2f * r);        // soft effect gate (>=50%)
		intensity *= LargeStackHandler.INSTABILITY_INTENSITY; // global distortion knob
		// heavy and extreme are the square and cube of the same value, so they lag behind it. At
		// intensity 0.5, heavy is 0.25 and extreme is 0.125. The extreme > 0.05 gates open only
		// above intensity 0.368, and extreme > 0.1 only above 0.464.
		float heavy = intensity * intensity;
		float extreme = intensity * intensity * intensity;

		// Custom dimmed dirt background instead of the vanilla one.
		this.renderBackgroundCustom(g, intensity, t);

		// Background grid that breaks apart at full instability.
		this.overload.renderBackground(g, intensity, t, this.f_96543_, this.f_96544_);
		// Unstable aura sits just behind the UI/preview item.
		if (intensity > 0.02f)
		{
			int ax = this.anchorX;
			int ay = this.previewY >= 0 ? this.previewY : (this.valueBoxY + 8);
			this.aura.render(g, intensity, t, ax, ay);
		}
		// Everything up to the matching pop shakes together. The meter and overlays are drawn
		// after the pop and stay steady.
		g.m_280168_().m_85836_();

		// whole-UI shake, growing with intensity
		g.m_280168_().m_252880_(this.effect.shakeX(t, intensity), this.effect.shakeY(t, intensity), 0);

		drawTitle(g, intensity, heavy, extreme, t);

		// lastShownValue starts at Integer.MIN_VALUE, outside [MIN, MAX], so the first frame
		// always builds the text.
		if (value != this.lastShownValue)
		{
			this.lastShownValue = value;
			this.valueText = Component.m_237110_("itemstack.value.text", formatStackValue(value));
		}
		if (this.bigValueY >= 0)
		{
			drawBigValue(g, intensity, heavy, extreme, t);
		}
		renderPreview(g, intensity, heavy, extreme, t);

		// widgets jitter/spasm individually (their own jiggle is what really moves them)
		renderWidgets(g, intensity, heavy, extreme, t, mouseX, mouseY, partialTick);

		renderValueCaption(g);
		// One hint line per toggle.
		Component hintA = this.allowToggle.on()
				? Component.m_237115_("itemstack.hint.unstackable_on")
				: Component.m_237115_("itemstack.hint.unstackable_off");
		g.m_280653_(this.f_96547_, hintA, this.anchorX, this.hintY, 0x9A9A9A);
		Component hintB = this.infinityToggle.on()
				? Component.m_237115_("itemstack.hint.infinity_on")
				: Component.m_237115_("itemstack.hint.infinity_off");
		g.m_280653_(this.f_96547_, hintB, this.anchorX, this.hintY + 14, 0x9A9A9A);

		g.m_280168_().m_85849_();

		// Top-right stability arc-meter (drawn outside the shake so the readout
		// stays steady and legible).
		renderStabilityMeter(g, intensity, t);

		// reality-break overlay on top of the widgets (widgets are drawn by
		// renderWidgets, not by Screen's own render)
		this.effect.renderOverlay(g, intensity, heavy, extreme, t,
				this.slider, this.btnPreset64, this.btnPreset100, this.btnPreset1000, this.btnPresetMax);
		// Screen-space chrome: edge bands, energy wave, ghost rails, glitch
		// blocks and the overload ring.
		this.uiFx.render(g, intensity, t, this.f_96543_, this.f_96544_, this.anchorX);
	}

	/** Dirt background darkened by {@code dim}, with wavy strips once intensity passes 0.3. */
	private void renderBackgroundCustom(GuiGraphics g, float intensity, float t)
	{
		// Darker as intensity rises; the grey level is clamped to 18..72.
		float dim = 0.30f - 0.05f * intensity;
		// dim runs from 0.30 to 0.25, which is grey 76 to 63. The clamp caps the calm end at 72.
		int baseGray = Mth.m_14045_((int) (dim * 255f), 18, 72);
		// Solid grey base first, then the tinted dirt on top.
		g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000 | (baseGray << 16) | (baseGray << 8) | baseGray);
		g.m_280246_(dim, dim, dim, 1f);
		g.m_280163_(Screen.f_279548_, 0, 0, 0, 0, this.f_96543_, this.f_96544_, 32, 32);

		// Wavy strips fade in between intensity 0.3 and 0.8.
		float strip = Mth.m_14036_((intensity - 0.30f) / 0.50f, 0f, 1f);
		if (strip <= 0f)
		{
			// The tint is reset to white before returning so later draws are not darkened.
			g.m_280246_(1f, 1f, 1f, 1f);
			return;
		}
		int stripH = 24;
		for (int y0 = 0; y0 < this.f_96544_; y0 += stripH)
		{
			float row = (float)y0 / stripH;
			// Subtle horizontal jitter, grows with instability.
			float offset = (float)(Math.sin(t * 1.8 + row * 0.9) * 3.0
				+ Math.sin(t * 0.7 + row * 0.31) * 2.0) * intensity;
			// Small per-row brightness variation.
			float bright = (float)(0.16 * Math.sin(row * 2.7 + t * 0.5)
				+ 0.08 * Math.sin(row * 5.1 - t * 1.1)) * strip;
			float c = Mth.m_14036_(dim + bright * 0.09f, 0.05f, 0.55f);
			g.m_280246_(c, c, c, 1f);
			g.m_280163_(Screen.f_279548_, Math.round(offset), y0, 0, y0,
				this.f_96543_, Math.min(stripH, this.f_96544_ - y0), 32, 32);
		}

		// Light letterbox-style corner trim only
		if (intensity > 0.30f)
		{
			float cornerAlpha = (intensity - 0.30f) / 0.70f;
			int cornerSize = (int)(8 * cornerAlpha);
			if (cornerSize > 0)
			{
				int cornerColor = 0x14151A; // Slightly lighter than pure black
				g.m_280509_(0, 0, cornerSize, cornerSize, withAlpha(cornerColor, (int)(cornerAlpha * 200)));
				g.m_280509_(this.f_96543_ - cornerSize, 0, this.f_96543_, cornerSize, withAlpha(cornerColor, (int)(cornerAlpha * 200)));
				g.m_280509_(0, this.f_96544_ - cornerSize, cornerSize, this.f_96544_, withAlpha(cornerColor, (int)(cornerAlpha * 200)));
				g.m_280509_(this.f_96543_ - cornerSize, this.f_96544_ - cornerSize, this.f_96543_, this.f_96544_, withAlpha(cornerColor, (int)(cornerAlpha * 200)));
			}
		}
		// Resets the per-strip tint so later draws keep their own colours.
		g.m_280246_(1f, 1f, 1f, 1f);
	}

	private void drawTitle(GuiGraphics g, float intensity, float heavy, float extreme, float t)
	{
		// Title anchored at the top middle of the screen.
		var pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(this.f_96543_ / 2, 28f, 0f);
		int tx = -this.f_96547_.m_92852_(this.f_96539_) / 2;

		// bursty horizontal jolt, letters tear apart at top-tier pressure
		pose.m_252880_((float) Math.sin(t * 5.0) * 0.5f * heavy + burst(t, 7f, 0.6f) * extreme * 3f, 0f, 0f);
		pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(t * 6.0 + 2.0) * 0.4f * heavy));

		// 0.05 on extreme corresponds to about intensity 0.368.
		if (extreme > 0.05f)
		{
			g.m_280430_(this.f_96547_, this.f_96539_, tx + 2, 2, withAlpha(0xFFFFFF, (int) (extreme * 120)));
		}
		g.m_280430_(this.f_96547_, this.f_96539_, tx, 0, 0xFFFFFF);
		pose.m_85849_();
	}

	private void drawBigValue(GuiGraphics g, float intensity, float heavy, float extreme, float t)
	{
		int cx = this.anchorX;
		int y = this.bigValueY;

		Component txt = this.valueText;
		int textW = this.f_96547_.m_92852_(txt);
		// width-based factor for the shrink offset below
		float scale = Math.min(2f, (float) (this.f_96543_ - 160) / Math.max(textW, 1));

		// Math.max(textW, 1) avoids dividing by zero on an empty text. scale caps at 2 and is used
		// only to shift when sx shrinks below 1.
		var pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(cx, y, 0);

		// glitchy scale pulses: a small constant flicker that swells and dips bursts,
		// so the big value reads like an unstable readout breaking under instability
		float sx = 1f + (float) Math.sin(t * 13.0) * 0.03f * heavy
				+ burst(t, 3.0f, 0.9f) * 0.12f * extreme
				+ burst(t, 6.7f, 2.3f) * 0.045f * extreme;
		float sy = 1f + (float) Math.sin(t * 9.0 + 1.0) * 0.035f * heavy
				+ burst(t, 5.0f, 1.1f) * 0.1f * extreme
				+ burst(t, 8.2f, 3.1f) * 0.04f * extreme;
		pose.m_252880_(sx < 1f ? (sx - 1f) * scale : 0f, 0f, 0f);
		pose.m_85841_(sx, sy, 1f);

		// reality-break: it judders sideways and slowly rolls as the break both widens and strengthens
		pose.m_252880_(burst(t, 11f, 1.7f) * extreme * 6f, burst(t, 11f, 1.7f) * extreme * 2f, 0f);
		// The same burst drives x and y above, so the judder moves diagonally at 3:1.
		pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(t * 7.0) * 0.6f * heavy));

		// red ghost copy past intensity 0.7
		float rgb = Mth.m_14036_((intensity - 0.7f) / 0.3f, 0f, 1f);
		if (rgb > 0.02f)
		{
			int alpha = ((int) (rgb * 190)) << 24;
			g.m_280430_(this.f_96547_, txt, 0, 0, alpha | 0xFF0000);
		}
		// big reality tear: the value smears while the break is opening up
		if (extreme > 0.1f)
		{
			// 0.1 on extreme corresponds to about intensity 0.464.
			g.m_280430_(this.f_96547_, txt, 4 + (int) (burst(t, 4f, 0.8f) * 6f), 2, withAlpha(0xFFFFFF, (int) (extreme * 110)));
		}

		g.m_280430_(this.f_96547_, txt, 0, 0, 0xFFFFFF);
		pose.m_85849_();
	}

	private void renderPreview(GuiGraphics g, float intensity, float heavy, float extreme, float t)
	{
		// The count is set on a separate stack so previewItem keeps its original count.
		ItemStack previewStack = this.previewItem.m_41777_();
		// Cap the displayed count at 64 - it's a demo of the chosen item, not a
		// live reflection of the slider (which goes up to Integer.MAX_VALUE).
		previewStack.m_41764_(Math.min(currentValue(), 64));

		int cx = this.anchorX;
		if (this.previewY < 0)
		{
			// Compact mode: only a custom/held stack is shown, beside the value box.
			if (!this.customPreview)
			{
				// The placeholder is never shown in the compact layout; only a custom or held
				// stack is.
				return;
			}
			int x = this.anchorX + 78;
			int y = this.valueBoxY + 8;
			var pose = g.m_280168_();
			pose.m_85836_();
			pose.m_252880_(x, y, 150f);
			pose.m_252781_(Axis.f_252436_.m_252977_(-22f));
			pose.m_85841_(1.7f, 1.7f, 1.7f);
			Lighting.m_84930_();
			Minecraft mc = Minecraft.m_91087_();
			// 15728880 = full brightness
			mc.m_91291_().m_269128_(previewStack, ItemDisplayContext.FIXED,
					15728880, OverlayTexture.f_118083_, pose,
					g.m_280091_(), mc.f_91073_, 0);
			g.m_280262_();
			Lighting.m_84931_();
			pose.m_85849_();
			return;
		}

		int cy = this.previewY;
		var pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(cx, cy, 150f);

		// the preview jerks, wobbles and spins faster as the instability grows
		pose.m_252880_(burst(t, 9f, 0.8f) * extreme * 4f, burst(t, 9f, 0.8f) * extreme * 1.6f, 0f);
		float spin = t * 30f + burst(t, 2f, 0.6f) * extreme * 60f;
		pose.m_252781_(Axis.f_252436_.m_252977_(spin));
		pose.m_252781_(Axis.f_252529_.m_252977_(-15f + (float) Math.sin(t * 17.0) * 1.2f * heavy));
		float baseScale = 1.5f + heavy * 0.5f;
		float s = baseScale * (1f + (float) Math.sin(t * 11.0) * 0.015f * heavy);
		pose.m_85841_(s, s, s);

		Lighting.m_84930_();
		Minecraft mc = Minecraft.m_91087_();
		// 15728880 = full brightness
		mc.m_91291_().m_269128_(previewStack, ItemDisplayContext.FIXED,
				15728880, OverlayTexture.f_118083_, pose,
				g.m_280091_(), mc.f_91073_, 0);
		g.m_280262_();
		Lighting.m_84931_();

		pose.m_85849_();

		// item name under the preview
		if (this.customPreview)
		{
			g.m_280653_(this.f_96547_, this.previewItem.m_41786_(), cx, cy + 34, 0xAAAAAA);
		}
	}

	private void renderWidgets(GuiGraphics g, float intensity, float heavy, float extreme, float t, int mouseX, int mouseY, float partialTick)
	{
		var pose = g.m_280168_();

		// slider: a touch of jitter
		pose.m_85836_();
		// The instability slider shares this transform, so both sliders shake as one.
		applyJitter(pose, t, intensity * 0.8f, heavy, extreme, 1f, 0f);
		this.slider.m_88315_(g, mouseX, mouseY, partialTick);
		this.intensitySlider.m_88315_(g, mouseX, mouseY, partialTick);
		pose.m_85849_();

		// editbox: micro-shiver
		pose.m_85836_();
		applyJitter(pose, t, intensity * 0.5f, heavy, extreme, 2f, 0f);
		this.valueBox.m_88315_(g, mouseX, mouseY, partialTick);
		pose.m_85849_();

		// the two toggles, jiggling like everything else in the panel
		pose.m_85836_();
		applyJitter(pose, t, intensity * 0.45f, heavy, extreme, 6f, 0f);
		this.allowToggle.m_88315_(g, mouseX, mouseY, partialTick);
		pose.m_85849_();
		pose.m_85836_();
		applyJitter(pose, t, intensity * 0.42f, heavy, extreme, 6.5f, 0f);
		this.infinityToggle.m_88315_(g, mouseX, mouseY, partialTick);
		pose.m_85849_();

		// buttons: individual shock jitter + squash/stretch, and at top tier they
		// shed shards (see effect.renderOverlay)
		pose.m_85836_();
		// This jitter stacks with each button's own jitter in renderButton.
		applyJitter(pose, t, intensity * 0.4f, heavy, extreme, 7f, 0f);
		renderButton(g, this.btnPreset64, intensity, heavy, extreme, t, mouseX, mouseY, partialTick, 8f);
		renderButton(g, this.btnPreset100, intensity, heavy, extreme, t, mouseX, mouseY, partialTick, 9f);
		renderButton(g, this.btnPreset1000, intensity, heavy, extreme, t, mouseX, mouseY, partialTick, 10f);
		renderButton(g, this.btnPresetMax, intensity, heavy, extreme, t, mouseX, mouseY, partialTick, 11f);
		// cancel/default/done jiggle exactly like the presets
		renderButton(g, this.btnCancel, intensity, heavy, extreme, t, mouseX, mouseY, partialTick, 3f);
		renderButton(g, this.btnDefault, intensity, heavy, extreme, t, mouseX, mouseY, partialTick, 4f);
		renderButton(g, this.btnDone, intensity, heavy, extreme, t, mouseX, mouseY, partialTick, 5f);
		pose.m_85849_();
	}

	/** Button render with its own squash/stretch + jitter. */
	private void renderButton(GuiGraphics g, Button btn, float intensity, float heavy, float extreme, float t, int mouseX, int mouseY, float partialTick, float seed)
	{
		var pose = g.m_280168_();
		pose.m_85836_();
		float cx = btn.m_252754_() + btn.m_5711_() / 2f;
		float cy = btn.m_252907_() + btn.m_93694_() / 2f;

		applyJitter(pose, t, intensity * 0.6f, heavy, extreme, seed, 0f);

		// bx stays within about ±0.18, so the rotation below stays within about ±5.4°.
		float bend = burst(t, seed * 3.3f, 1.3f) * heavy;
		// Flicker swings the button wild - rotation, squash and stretch growing from the very first instability step.
		float bx = (float) Math.sin(t * 4.0 + seed) * 0.06f * intensity + bend * 0.12f;
		float by = (float) Math.cos(t * 5.0 + seed * 2.0) * 0.05f * intensity + bend * 0.10f;

		// Translating to the centre, transforming, then translating back pivots rotation and
		// squash on the button's middle.
		pose.m_252880_(cx, cy, 0f);
		pose.m_252781_(Axis.f_252403_.m_252977_(bx * 30f));
		pose.m_85841_(1f + by * 0.35f, 1f + bx * 0.45f, 1f);
		pose.m_252880_(-cx, -cy, 0f);

		btn.m_88315_(g, mouseX, mouseY, partialTick);
		pose.m_85849_();
	}

	/**
	 * Caption under the value box: the hint while the typed text is an integer
	 * within [MIN, MAX], the invalid message otherwise. Also tints the box text.
	 * Computed from the box text each frame so it updates live as the user types.
	 */
	private void renderValueCaption(GuiGraphics g)
	{
		if (this.valueBox == null)
		{
			return;
		}
		String text = this.valueBox.m_94155_();
		boolean ok = parseInRange(text);

		// Tint the box itself: light grey when valid, red when not.
		this.valueBox.m_94202_(ok ? 0xE0E0E0 : 0xFF5561);

		Component cap = ok
				? Component.m_237110_("itemstack.value.hint", MIN, formatStackValue(MAX))
				: Component.m_237110_("itemstack.value.invalid", MIN, formatStackValue(MAX));
		g.m_280653_(this.f_96547_, cap, this.anchorX, this.captionY, ok ? 0x55FF57 : 0xFF5561);
	}

	/**
	 * Instability arc-meter pinned to the top-right of the screen: a half-ring
	 * gauge with 36 segments filled by {@code intensity}, coloured green ->
	 * yellow -> red, with a stable / unstable / critical label underneath.
	 */
	private void renderStabilityMeter(GuiGraphics g, float intensity, float t)
	{
		int gx = this.f_96543_ - 78;
		int gy = 44;
		int radius = 18;
		int seg = 36;
		float frac = Mth.m_14036_(intensity, 0f, 1f);
		// 36 segments, so each covers 1/36 of the intensity. The loop below runs to i = filled
		// inclusive, so one dot is always lit, even at 0.
		int filled = Mth.m_14045_(Math.round(frac * seg), 0, seg);

		// Background track.
		for (int i = 0; i <= seg; i++)
		{
			// Angle 0 is the right end and π is the left. y is subtracted, so the gauge is the
			// upper half-ring filling right to left.
			double a = Math.PI * i / seg;
			int px = gx + (int) (Math.cos(a) * radius);
			int py = gy - (int) (Math.sin(a) * radius);
			g.m_280509_(px - 1, py - 1, px + 2, py + 2, 0xAA1E2429);
		}
		// Fill.
		for (int i = 0; i <= filled; i++)
		{
			double a = Math.PI * i / seg;
			int px = gx + (int) (Math.cos(a) * radius);
			int py = gy - (int) (Math.sin(a) * radius);
			g.m_280509_(px - 1, py - 1, px + 2, py + 2, meterColor((float) i / seg, intensity));
		}

		Component title = Component.m_237115_("itemstack.meter.title");
		g.m_280653_(this.f_96547_, title, gx, gy - radius - 9, 0x8A8A8A);

		// Tier label under the arc.
		float pctVal = Mth.m_14036_(intensity, 0f, 1f);
		// Tiers: below 0.3 is stable, 0.3 to 0.7 is unstable, and 0.7 and above is critical.
		Component label;
		int col;
		if (pctVal < 0.3f)
		{
			label = Component.m_237115_("itemstack.meter.stable");
			col = 0x55FF57;
		}
		else if (pctVal < 0.7f)
		{
			label = Component.m_237115_("itemstack.meter.unstable");
			col = 0xFFFF55;
		}
		else
		{
			label = Component.m_237115_("itemstack.meter.critical");
			col = 0xFF5561;
		}
		g.m_280653_(this.f_96547_, label, gx, gy + radius + 2, col);
	}

	private static int meterColor(float fraction, float intensity)
	{
		// Stable (green) -> unstable (yellow) -> critical (red), more opaque as
		// the intensity rises.
		int a = (int) Mth.m_14179_(intensity, 140f, 230f);
		// fraction 0 gives green 0x55FF57, 0.5 gives yellow 0xFFFF55 and 1 gives red 0xFF5555. At
		// fraction 0.25, red is 0x55 + 85 = 0xAA.
		int r, green, b;
		if (fraction < 0.5f)
		{
			float k = fraction * 2f;
			r = lerp(0x55, 0xFF, k);
			green = lerp(0xFF, 0xFF, k);
			b = lerp(0x57, 0x55, k);
		}
		else
		{
			float k = (fraction - 0.5f) * 2f;
			r = lerp(0xFF, 0xFF, k);
			green = lerp(0xFF, 0x55, k);
			b = lerp(0x55, 0x55, k);
		}
		return (a << 24) | (r << 16) | (green << 8) | b;
	}

	private static int lerp(int a, int b, float k)
	{
		return a + (int) ((b - a) * k);
	}

	/** True only when {@code text} is an integer inside the slider's [MIN, MAX]
	 *  range - the single rule the caption colour/label mirror. */
	private static boolean parseInRange(String text)
	{
		try
		{
			int v = Integer.parseInt(text.trim());
			return v >= MIN && v <= MAX;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/** Shared jitter transform: base wobble on every control, spiked by {@code extreme}. */
	private void applyJitter(PoseStack pose, float t, float strength, float heavy, float extreme, float seed, float yAmp)
	{
		float jx = (float) (Math.sin(t * 8.7 + seed) * 0.7 + Math.sin(t * 3.1 + seed * 2.0) * 0.4) * strength;
		float jy = (float) (Math.cos(t * 7.2 + seed) * 0.5 + Math.cos(t * 4.3 + seed * 3.0) * 0.3) * (strength + yAmp);
		jx += burst(t, seed * 7.7f, 0.7f) * extreme * 4f;
		jy += burst(t, seed * 5.1f, 1.5f) * extreme * 2.5f;
		pose.m_252880_(jx, jy, 0f);
	}

	/** 0..1 spike of a sine, sharpened so it's mostly quiet and flares for a fraction of each period. */
	private static float burst(float t, float seed, float freq)
	{
		float s = (float) Math.sin(t * freq + seed);
		// The 24th power keeps the result near 0 most of the time. sin 0.9 gives about 0.08, and
		// only the peak of each cycle flares to 1. The seed acts as a phase offset.
		return (float) Math.pow(Math.max(0f, s), 24.0);
	}

	private static String formatStackValue(int value)
	{
		// Only exact values 0 to 10 and 100 get words. Every other value under 1000 prints as
		// digits.
		if (value == 0) return "Zero";
		if (value == 1) return "One";
		if (value == 2) return "Two";
		if (value == 3) return "Three";
		if (value == 4) return "Four";
		if (value == 5) return "Five";
		if (value == 6) return "Six";
		if (value == 7) return "Seven";
		if (value == 8) return "Eight";
		if (value == 9) return "Nine";
		if (value == 10) return "Ten";
		if (value == 100) return "Hundred";
		if (value < 1_000) return String.valueOf(value);
		// Only MAX itself can pass this test, since it is the top of the int range.
		if (value >= Integer.MAX_VALUE) return "FINITY";

		// a value that rounds up to 1000 of a unit is named in the next unit
		if (value < 999_950) return formatDecimal(value / 1_000D) + " Thousand";
		// Each cut-off sits at 999.95 of the smaller unit, which formatDecimal would round to
		// "1000". Example: 999,950 becomes "1 Million" instead of "1000 Thousand", while 999,949
		// stays "999.9 Thousand".
		if (value < 999_950_000) return formatDecimal(value / 1_000_000D) + " Million";
		// The largest value that reaches here is 2,147,483,646, which prints as "2.1 Billion".
		return formatDecimal(value / 1_000_000_000D) + " Billion";
	}

	private static String formatDecimal(double value)
	{
		// Rounds to one decimal and drops a trailing ".0". Example: 12.345 gives 123 and "12.3";
		// 1.0 gives "1".
		long scaled = Math.round(value * 10D);
		if (scaled % 10L == 0L)
		{
			return String.valueOf(scaled / 10L);
		}
		return (scaled / 10L) + "." + (scaled % 10L);
	}

	private static int withAlpha(int rgb, int alpha)
	{
		// The alpha is masked to 8 bits, so callers must keep it in 0..255; 256 would wrap to
		// fully transparent.
		return ((alpha & 0xFF) << 24) | (rgb & 0xFFFFFF);
	}

	// ----- slider <-> editbox sync -----

	private void onValueChanged(int value)
	{
		// Setting the box text fires its responder (onTyped). That would push the value back into
		// the slider, so the flag breaks the loop for the duration of the write.
		this.syncingValueBox = true;
		this.valueBox.m_94144_(String.valueOf(value));
		this.syncingValueBox = false;
	}

	private void onTyped(String text)
	{
		// Returns while the slider is writing the text. Only the user's own edits should move the
		// slider.
		if (this.syncingValueBox) return;
		try
		{
			int value = Integer.parseInt(text.trim());
			// The parsed int can already be at most MAX, so this check in practice only rejects 0.
			if (value >= MIN && value <= MAX)
			{
				this.slider.setFromValue(value);
			}
		}
		catch (NumberFormatException ignored)
		{
			// Empty or mid-edit; wait until the field holds a valid integer.
		}
	}

	// ----- state -----

	private int currentValue()
	{
		// A stored value of 0 or a negative one is shown and edited as 1.
		return Mth.m_14045_(LargeStackHandler.MAX_STACK_SIZE, MIN, MAX);
	}

	private void setValue(int value)
	{
		this.slider.setFromValue(Mth.m_14045_(value, MIN, MAX));
	}

	private void parentClose()
	{
		if (this.f_96541_ != null)
		{
			this.f_96541_.m_91152_(this.parent);
		}
	}

	private void onCancel()
	{
		// Moving the slider back rewrites MAX_STACK_SIZE and the in-memory config value, without
		// saving. The toggles never wrote anything before commit, so resetting the widgets is
		// enough.
		this.slider.setFromValue(this.valueAtOpen);
		this.allowToggle.setValue(this.allowAtOpen);
		this.infinityToggle.setValue(this.infinityAtOpen);
		this.intensitySlider.setFromFloat(this.intensityAtOpen);
		parentClose();
	}

	@Override
	public void m_7379_()
	{
		// Persist the committed value (the live value already applies in-memory).
		this.slider.commit();
		// Order matters only for the toggles: each writes its own flag, and only the allow toggle
		// can send a packet.
		this.allowToggle.commit();
		this.infinityToggle.commit();
		this.intensitySlider.commit();
		if (this.f_96541_ != null)
		{
			this.f_96541_.m_91152_(this.parent);
		}
	}

	// ----- slider -----

	/** Linear scale: position 0..1 maps to MIN..MAX. */
	@OnlyIn(Dist.CLIENT)
	private static final class StackSlider extends AbstractSliderButton
	{
		private final IntConsumer onValueChanged;

		StackSlider(int x, int y, int width, int height, int current, IntConsumer onValueChanged)
		{
			super(x, y, width, height, Component.m_237119_(), toSlider(current));
			this.onValueChanged = onValueChanged;
			this.m_5695_();
		}

		/** Position 0..1 -> stack value, linear from MIN to MAX. */
		private static int toInt(double v)
		{
			// MAX - MIN is 2147483646, which fits in an int because MIN is 1. v in 0..1 then
			// yields at most MIN + 2147483646 = MAX with no overflow. Example: v 0.5 gives 1 +
			// 1073741823 = 1073741824.
			return MIN + (int) Math.round(v * (MAX - MIN));
		}

		/** Stack value -> slider position on that same line. */
		private static double toSlider(int v)
		{
			// The cast to double keeps this from becoming integer division, which would give 0 for
			// every value but MAX. Going through double and back through toInt returns the same
			// int for every value in range.
			return (v - MIN) / (double) (MAX - MIN);
		}

		/** Move the slider to a specific value and apply it live (no save). */
		void setFromValue(int value)
		{
			this.f_93577_ = toSlider(Mth.m_14045_(value, MIN, MAX));
			this.m_5695_();
			this.m_5697_();
		}

		double current()
		{
			return this.f_93577_;
		}

		/** Saves the value to config on Done; drags only set it in memory. */
		void commit()
		{
			// Same write as the live update, plus save(). Only Done reaches this.
			int v = LargeStackHandler.clampMaxStackSize(toInt(this.f_93577_));
			LargeStackHandler.MAX_STACK_SIZE = v;
			try
			{
				Config.MAX_STACK_SIZE.set(v);
				Config.MAX_STACK_SIZE.save();
			}
			catch (RuntimeException ignored)
			{
			}
		}

		@Override
		protected void m_5695_()
		{
			this.m_93666_(Component.m_237110_("itemstack.slider.label", formatStackValue(toInt(this.f_93577_))));
		}

		@Override
		protected void m_5697_()
		{
			int v = LargeStackHandler.clampMaxStackSize(toInt(this.f_93577_));
			LargeStackHandler.MAX_STACK_SIZE = v;
			try
			{
				// A live drag changes the config value in memory only; commit() is what saves it.
				// Any runtime failure from the config is ignored so dragging keeps working.
				Config.MAX_STACK_SIZE.set(v);
			}
			catch (RuntimeException ignored)
			{
			}
			// The box is fed v after the clamp, so it shows the value actually stored, not the raw
			// slider position.
			this.onValueChanged.accept(v);
		}
	}

	/** Like StackSlider but writes INSTABILITY_INTENSITY directly. */
	@OnlyIn(Dist.CLIENT)
	private static final class StackIntensitySlider extends AbstractSliderButton
	{
		/** 0..1 -> 0..100 (whole percent). */
		private static int toPercent(double v)
		{
			return (int) Math.round(v * 100.0);
		}

		StackIntensitySlider(int x, int y, int width, int height, float intensity)
		{
			super(x, y, width, height, Component.m_237119_(), Mth.m_14036_(intensity, 0f, 1f));
			this.m_5695_();
		}

		void setFromFloat(float intensity)
		{
			this.f_93577_ = Mth.m_14036_(intensity, 0f, 1f);
			this.m_5695_();
			this.m_5697_();
		}

		@Override
		protected void m_5695_()
		{
			// whole-percent label
			this.m_93666_(Component.m_237113_("Instability: " + toPercent(this.f_93577_) + "%"));
		}

		@Override
		protected void m_5697_()
		{
			// The value is rounded to whole percent on every move. A position of 0.504 is stored
			// as 0.5, matching the integer percent that commit saves.
			LargeStackHandler.INSTABILITY_INTENSITY = toPercent(this.f_93577_) / 100.0f;
		}

		void commit()
		{
			// The config holds the percent as an int, for example 37 rather than 0.37.
			int pct = toPercent(this.f_93577_);
			LargeStackHandler.INSTABILITY_INTENSITY = pct / 100.0f;
			try
			{
				Config.INSTABILITY_INTENSITY.set(pct);
				Config.INSTABILITY_INTENSITY.save();
			}
			catch (RuntimeException ignored)
			{
			}
		}
	}

	/** A renderable on/off switch that writes a LargeStackHandler flag on commit. */
	@OnlyIn(Dist.CLIENT)
	private static final class StackToggle extends AbstractWidget
	{
		private static final int TRACK_W = 52;
		private static final int TRACK_H = 16;
		private static final int HALF_W = TRACK_W / 2;

		private boolean on;
		/** Smoothly eased 0..1 knob position, chases {@code on} so the knob slides. */
		private float knobT;
		/** Smoothly eased hover 0..1 so the track brightens on hover. */
		private float hoverT;
		/** One-shot pop applied when the value is toggled. */
		private float pulse;
		/** Guards commit() against re-entry. */
		private boolean committing;
		private final String commitConfigKey;

		StackToggle(int x, int y, int width, int height, boolean on, Component label, String commitConfigKey)
		{
			super(x, y, width, height, label);
			this.on = on;
			this.knobT = on ? 1f : 0f;
			this.commitConfigKey = commitConfigKey;
			this.m_257544_(Tooltip.m_257550_(Component.m_237115_("itemstack.toggle.tooltip")));
		}

		boolean on()
		{
			return this.on;
		}

		void setValue(boolean value)
		{
			this.on = value;
		}

		/** Writes this toggle into its LargeStackHandler field and saves it to config.
		 *  Turning unstackable stacking off also notifies the server. */
		void commit()
		{
			// commit() sets this before writing and clears it afterwards. A nested call that
			// arrives while a commit is in progress returns without writing.
			if (this.committing)
			{
				return;
			}
			this.committing = true;
			try
			{
				if ("allowUnstackable".equals(this.commitConfigKey))
				{
					boolean wasOn = LargeStackHandler.ALLOW_UNSTACKABLE_STACKING;
					LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = this.on;
					Config.ALLOW_UNSTACKABLE_STACKING.set(this.on);
					Config.ALLOW_UNSTACKABLE_STACKING.save();
					// only the on -> off edge is sent to the server
					if (wasOn && !this.on)
					{
						// Only the on-to-off edge is sent. Switching on, or saving an unchanged
						// value, sends nothing.
						ItemstackMod.PACKET_HANDLER.sendToServer(new UnstackableRulePacket());
					}
				}
				else if ("infinityStack".equals(this.commitConfigKey))
				{
					LargeStackHandler.INFINITY_STACK = this.on;
					Config.INFINITY_STACK.set(this.on);
					Config.INFINITY_STACK.save();
				}
			}
			catch (RuntimeException ignored)
			{
			}
			this.committing = false;
		}

		@Override
		public void m_5716_(double mouseX, double mouseY)
		{
			// A click flips only the widget's own state. LargeStackHandler sees it only through
			// commit(), so Cancel can drop it.
			this.on = !this.on;
			this.pulse = 1f;
		}

		@Override
		protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
		{
			// Ease the knob and the hover glow toward their targets, and let the
			// toggle pulse decay - all cosmetic, so it never fights the jiggle.
			float target = this.on ? 1f : 0f;
			// Each frame closes 25% of the gap, so after 10 frames about 6% is left. The speed
			// follows the frame rate.
			this.knobT += (target - this.knobT) * 0.25f;
			float hoverTarget = this.m_274382_() ? 1f : 0f;
			this.hoverT += (hoverTarget - this.hoverT) * 0.2f;
			this.pulse *= 0.80f;

			Minecraft mc = Minecraft.m_91087_();
			PoseStack pose = g.m_280168_();
			pose.m_85836_();

			// Label on the left.
			g.m_280430_(mc.f_91062_, this.m_6035_(), this.m_252754_(), this.m_252907_() + (this.m_93694_() - 8) / 2 + 1, 0xFFFFFF);

			// Switch, right-aligned inside the row.
			int tx = this.m_252754_() + this.m_5711_() - TRACK_W;
			// This centres the 16-px track in the row. With height 20 it sits 2 px down.
			int ty = this.m_252907_() + (this.m_93694_() - TRACK_H) / 2;

			// Smooth track colour (dark -> green) driven by the eased knob, plus
			// a small hover brightening.
			float onMix = Mth.m_14179_(this.knobT, 0f, 1f);
			int trackR = (int) (22 + hoverT * 8);
			int trackG = (int) Mth.m_14179_(onMix, 22f, 74f) + (int) (hoverT * 8);
			int trackB = (int) Mth.m_14179_(onMix, 22f, 46f) + (int) (hoverT * 8);
			g.m_280509_(tx, ty, tx + TRACK_W, ty + TRACK_H, 0xFF000000 | (trackR << 16) | (trackG << 8) | trackB);
			g.m_280488_(mc.f_91062_, "OFF", tx + 13, ty + 4, 0xFF9A9A9A);
			g.m_280488_(mc.f_91062_, "ON", tx + HALF_W + 13, ty + 4, 0xFF9A9A9A);

			// Sliding knob with an eased pop.
			float knobX = tx + this.knobT * HALF_W;
			// Hover moves the knob 1 px down, and a fresh toggle lifts it up to 2 px before the
			// pulse decays.
			float lift = this.hoverT * 1 - this.pulse * 2;
			g.m_280509_((int) knobX, (int) (ty + lift), (int) (knobX + HALF_W), (int) (ty + lift + TRACK_H), 0xFFE8E8E8);
			g.m_280488_(mc.f_91062_, this.on ? "ON" : "OFF", (int) (knobX + 13), (int) (ty + lift + 4), 0xFF202020);
			pose.m_85849_();
		}

		@Override
		protected void m_168797_(NarrationElementOutput narration)
		{
			this.m_168802_(narration);
		}
	}

	// =====================================================================
	// Reality-break overlay
	// =====================================================================
	// Floating fragments, shards flying off the preset buttons, torn streaks,
	// corruption tiles, ghost copies of the slider knob, dark bands and button
	// shadows. Everything is keyed off the intensity and fades out cleanly
	// below each threshold.

	@OnlyIn(Dist.CLIENT)
	private static final class RealityBreakEffect
	{
		private int width;
		private int height;

		// floating fragments
		private final Random random = new Random(380433L);
		private float[][] fragments;
		private static final int fragmentCount = 200;
		private static final int[] FRAGMENT_COLORS = {0x333033, 0x1B1B1B, 0x2C2C2C, 0x1A1A1A, 0x2A2A2A}; // dark greys
		private static final int[] FRAGMENT_ALPHAS = {200, 170, 190, 160, 150}; // Matches colors

		// button shards
		private float[][] chips;
		private static final int chipCount = 18;

		// torn streaks across the whole screen
		private float[] tearX;
		private static final int tearCount = 6;

		// corruption tiles
		private int corruptionCols = 13;
		private int corruptionRows = 5;
		private int corruptionX;
		private int corruptionY;

		// slider geometry
		private int sliderX;
		private int sliderY;
		private int sliderW;
		void setSlider(int x, int y, int w)
		{
			this.sliderX = x;
			this.sliderY = y;
			this.sliderW = w;
		}

		/**
		 * Needs w, h and every button width above 0, because nextInt rejects a bound of 0. The
		 * Random is not reseeded, so each resize draws new positions.
		 */
		void prepare(int w, int h, int[] btnX, int[] btnY, int[] btnW)
		{
			this.width = w;
			this.height = h;

			this.fragments = new float[fragmentCount][];
			for (int i = 0; i < fragmentCount; i++)
			{
				// x, y, phase, speed
				this.fragments[i] = new float[] {
						random.nextInt(w),
						random.nextInt(h),
						random.nextFloat() * (float) (Math.PI * 2),
						0.5f + random.nextFloat() * 1.6f
				};
			}

			this.chips = new float[chipCount][];
			for (int i = 0; i < chipCount; i++)
			{
				int bi = i % btnX.length;
				// i % 4 spreads the 18 shards as 5, 5, 4 and 4 over the four presets.
				int x = btnX[bi] + random.nextInt(btnW[bi]);
				// 20 is the preset height, so each shard starts on the top or bottom edge.
				int y = btnY[bi] + (random.nextBoolean() ? 0 : 20);
				// origin x, y, burst angle, burst speed, lifetime offset
				float ang = (float) (Math.PI * (random.nextFloat() - 0.5));
				// The angle spans -90° to +90°, so shards always leave toward the right
				// half-plane.
				float spd = 14f + random.nextFloat() * 26f;
				this.chips[i] = new float[] { x, y, ang, spd, random.nextFloat() * 2f };
			}

			this.tearX = new float[tearCount];
			for (int i = 0; i < tearCount; i++)
			{
				this.tearX[i] = random.nextInt(w);
			}

			// 13 columns at a 12 px pitch span 156 px, centred on the screen.
			this.corruptionX = w / 2 - (this.corruptionCols * 12) / 2;
			this.corruptionY = h / 2 - 82 - 24; // above the screen centre
		}

		// ---- small helpers copied locally so this class stays self-contained

		private static int withAlpha(int rgb, int alpha)
		{
			return ((alpha & 0xFF) << 24) | (rgb & 0xFFFFFF);
		}

		private static float burst(float t, float seed, float freq)
		{
			float s = (float) Math.sin(t * freq + seed);
			return (float) Math.pow(Math.max(0f, s), 24.0);
		}

		// ---- whole-screen shake offsets (applied in render around all content),
		//      scaled by the intensity
		float shakeX(float t, float intensity)
		{
			return (float) (Math.sin(t * 1.7 + 1.3) * 0.6 + Math.sin(t * 3.1) * 0.4) * intensity * 1.6f;
		}

		float shakeY(float t, float intensity)
		{
			return (float) (Math.cos(t * 1.3 + 2.1) * 0.5 + Math.sin(t * 2.7 + 0.7) * 0.5) * intensity * 1.3f;
		}

		/** Full reality-break overlay. Called last so it draws on top of the widgets. */
		void renderOverlay(GuiGraphics g, float intensity, float heavy, float extreme, float time, StackSlider slider,
				Button btnPreset64, Button btnPreset100, Button btnPreset1000, Button btnPresetMax)
		{
			// Fragments and button shards appear from the very first instability
			// step (only their counts ramp); the heavier effects below are gated
			// by intensity thresholds.

			// -- mild overall glitch flicker (very light so the UI stays readable)
			float glitch = burst(time, 21f, 0.9f) * extreme;

			// -- fragments (fade from first step) --
			int fragCount = (int)(fragmentCount * intensity);   // count comes in gradually
			// fragCount stays within the 200 prepared fragments only while intensity is at most 1.
			// The instability slider keeps that knob in 0..1.
			for (int i = 0; i < fragCount; i++)
			{
				float[] f = fragments[i];
				float drift = (float) (Math.sin(time * f[3] + f[2]) * intensity * 34f);
				float lift = (float) (Math.cos(time * f[3] * 0.7 + f[2] * 2.3) * intensity * 20f);
				int x = (int) (f[0] + drift + glitch * 8.0);
				int y = (int) (f[1] + lift);
				int size = 2 + (int) (intensity * 2f);   // tiny fragments, barely there at first
				int colorIndex = i % FRAGMENT_COLORS.length;
				int color = FRAGMENT_COLORS[colorIndex];
				int colorR = (color >> 16) & 0xFF;
				int colorG = (color >> 8) & 0xFF;
				int colorB = color & 0xFF;
				// Subtle drift based on intensity
				int variation = (int)(intensity * 30);
				colorR = Mth.m_14045_(colorR + variation, 0, 255);
				colorG = Mth.m_14045_(colorG - variation, 0, 255);
				colorB = Mth.m_14045_(colorB + variation / 2, 0, 255);
				color = (colorR << 16) | (colorG << 8) | colorB;
				int alpha = (int)(FRAGMENT_ALPHAS[colorIndex] * intensity * 1f);
				g.m_280509_(x, y, x + size, y + size, withAlpha(color, alpha));
			}

			// -- button shards flying off the presets --
			int chipActive = (int)(chipCount * heavy * intensity);
			// This is 18 × heavy × intensity, the cube of intensity, so shards only really show
			// near the top. Example: at 0.8 that is (int) 9.2, which is 9 shards.
			for (int i = 0; i < chipActive; i++)
			{
				float[] c = chips[i];
				float ang = c[2];
				float dist = (c[4] + time * c[3]);                  // v*t flight distance
				int x = (int)(c[0] + Math.cos(ang) * dist);
				int y = (int)(c[1] + Math.sin(ang) * dist + time * 12f); // slight gravity
				int size = 2 + (int)(intensity * 2f) + i % 3;      // tiny shards
				// Shards fade out as they fly.
				int alpha = (int) (160f * heavy * (1f - Math.min(1f, dist / 80f)));
				// Alpha reaches 0 once a shard has flown 80 px, and those shards are skipped.
				if (alpha > 0)
				{
					g.m_280509_(x, y, x + size, y + size, withAlpha(0x10070F, alpha));
				}
			}

			// -- torn streaks across the whole screen --
			if (intensity > 0.55f)
			{
				float tear = (intensity - 0.55f) / 0.45f;      // ramp this on as it gets really bad
				int alpha = (int)(tear * 150f);
				int len = this.height / 3;
				for (int i = 0; i < tearCount; i++)
				{
					int x = (int) (tearX[i] + Math.sin(time * 1.2 + i) * 20f * tear);
					// The modulo puts y0 in -h .. h-1, so each h/3-long streak scrolls in from
					// above and out below.
					int y0 = (int) (time * 34f + i * 47f) % (this.height * 2) - this.height;
					g.m_280509_(x, y0, x + 1, y0 + len, withAlpha(0x2E0A4A, alpha));
				}
				// thin horizontal shift lines
				if (tear > 0.4f)
				{
					for (int i = 0; i < 4; i++)
					{
						int y = (int) (time * 22f + i * 133f) % this.height;
						g.m_280509_(0, y, this.width, y + 1, withAlpha(0x0A0A12, (int)(tear * 120f)));
					}
				}
			}

			// -- corruption tiles --
			if (extreme > 0.05f)
			{
				int alpha = (int) (extreme * 170f);
				for (int col = 0; col < corruptionCols; col++)
				{
					for (int row = 0; row < corruptionRows; row++)
					{
						int cell = col + row * corruptionCols;
						// frame advances 7 times a second. The two modulo tests switch tiles on
						// and off in an irregular pattern.
						int frame = (int) (time * 7f);
						// Tiles switch on and off with the frame counter,
						// creating static noise-like flicker.
						if ((cell + frame) % 5 == 0 || (cell * 3 + frame) % 8 == 0)
						{
							int size = 3 + ((col + row) % 3);
							int x = this.corruptionX + col * 12 + ((col + frame) % 2);
							int y = this.corruptionY + row * 12 + ((row * 2 + frame) % 2);
							g.m_280509_(x, y, x + size, y + size, withAlpha(0x15061D, alpha));
						}
					}
				}
			}

			// -- slider knob ghosts --
			float track = Mth.m_14036_((intensity - 0.55f) / 0.45f, 0f, 1f);
			if (track > 0.02f)
			{
				int alpha = (int) (track * 190f);
				double v = slider.current();
				// The ghost is inset 4 px at each end, so v 0 and v 1 land 4 px inside the
				// slider's edges.
				int knobX = this.sliderX + 4 + (int) (v * (this.sliderW - 8));
				int knobY = this.sliderY;
				int vib = (int) (intensity * 6f);
				// three vibrating dark copies of the knob
				for (int k = 0; k < 3; k++)
				{
					int ox = (int) (Math.sin(time * 31f + k * 2.1) * vib);
					int oy = (int) (Math.cos(time * 27f + k * 1.3) * vib * 0.5);
					g.m_280509_(knobX + ox, knobY + oy, knobX + ox + 2, knobY + oy + 8, withAlpha(0x0A0A0A, (int)(track * 150f)));
				}
			}

			// -- dark horizontal bands crawling down the whole screen --
			if (intensity > 0.35f)
			{
				float band = (intensity - 0.35f) / 0.65f;
				int alpha = (int) (band * 90f);
				for (int i = 0; i < 3; i++)
				{
					// The range -60 .. h+59 lets each band enter and leave fully off-screen.
					int y = (int) (time * 40f + i * 380f) % (this.height + 120) - 60;
					g.m_280509_(0, y, this.width, y + 3 + i * 3, withAlpha(0x0B0B14, alpha));
				}
				// dark edge frame
				int vig = (int) (band * 120f);
				g.m_280509_(0, 0, this.width, 6, withAlpha(0x000000, vig));
				g.m_280509_(0, this.height - 6, this.width, this.height, withAlpha(0x000000, vig));
				g.m_280509_(0, 0, 6, this.height, withAlpha(0x000000, vig));
				g.m_280509_(this.width - 6, 0, this.width, this.height, withAlpha(0x000000, vig));
			}

			// -- wobbling shadows under the preset buttons
			if (intensity > 0.40f)
			{
				int alpha = (int) ((intensity - 0.40f) / 0.60f * 110f);
				Button[] buttons = {btnPreset64, btnPreset100, btnPreset1000, btnPresetMax};
				for (int b = 0; b < buttons.length; b++)
				{
					Button btn = buttons[b];
					int off = (int) (Math.sin(time * 3.3 + b) * 4.0 * intensity) + 2;
					g.m_280509_(btn.m_252754_() + off, btn.m_252907_() + 3, btn.m_252754_() + btn.m_5711_() + off, btn.m_252907_() + btn.m_93694_() + 3, withAlpha(0x000000, alpha));
				}
			}
		}
	}

	// =====================================================================
	// Unstable aura around the preview item
	// =====================================================================
	// A breathing glow under the preview, orbiting sparks, pulse rings and
	// occasional burst rings, all scaling with the intensity.

	/** Instability-proportional visual rig: breathing aura, orbiting sparks, pulse rings, bursts. Cosmetic only. */
	@OnlyIn(Dist.CLIENT)
	private static final class UnstableAuraEffect
	{
		private static final float TAU = (float) (Math.PI * 2);

		/** Base aura/spark colour - violet at low intensity, shifting to red at the top. */
		int auraColor(float intensity)
		{
			int r = (int) Mth.m_14179_(intensity, 110f, 255f);
			int g = (int) Mth.m_14179_(intensity, 62f, 70f);
			int b = (int) Mth.m_14179_(intensity, 205f, 92f);
			return (r << 16) | (g << 8) | b;
		}

		/**
		 * Draw the aura centred at (cx, cy). All drift goes through {@code t}
		 * (wall clock), so motion is continuous at any framerate.
		 */
		void render(GuiGraphics g, float intensity, float t, int cx, int cy)
		{
			if (intensity <= 0.02f)
			{
				return;
			}
			// The aura stays invisible until intensity 0.28 even though the caller starts at 0.02.
			// e reaches 1 only at intensity 1.
			float e = Mth.m_14036_((intensity - 0.28f) / 0.72f, 0f, 1f);
			if (e <= 0.001f)
			{
				return;
			}
			int col = auraColor(intensity);

			// 1) breathing core glow: three stacked squares that swell and sag,
			//    the inner one brightest - reads as energy leaking from the item.
			float breath = (float) Math.sin(t * 1.3) * 0.5f + 0.5f;
			int core = 9 + (int)(8f * e) + (int)(breath * 4f * e);
			for (int i = 0; i < 3; i++)
			{
				int size = core + i * 6;
				int alpha = (int)((26 - i * 6) * e) + 4;
				g.m_280509_(cx - size, cy - size, cx + size, cy + size, withAlpha(col, alpha));
			}

			// 2) sparks orbiting at irregular radii: angle advances with t, but
			//    every spark's angle carries its own sinusoidal drift so the
			//    swirl visibly speeds up and slows down instead of rotating rigidly.
			float ang = t * 0.7f;
			for (int k = 0; k < 4; k++)
			{
				float a = ang * (1f + k * 0.13f) + (float) Math.sin(t * 0.5f + k * 1.9f) * 2.2f + k * 2.35f;
				float rad = 22 + k * 11 + (float) Math.sin(t * 0.9f + k * 1.1f) * 4f * e;
				int px = cx + (int)(Math.cos(a) * rad);
				int py = cy + (int)(Math.sin(a) * rad);
				// sparks blink in/out with time
				int tw = (float) Math.sin(t * 1.4f + k * 2.4f) >= 0f ? 1 : 0;
				// tw is 0 or 1, so each spark is fully on or fully off.
				int alpha = (int)((60f + 90f * e) * tw);
				g.m_280509_(px - 1, py - 1, px + 2 - tw, py + 2 - tw, withAlpha(col, alpha));
			}

			// 3) two expanding pulse rings with DIFFERENT periods - they drift
			//    in and out of phase over time and grow with the instability.
			for (int r = 0; r < 2; r++)
			{
				float ph = (float) Math.sin(t * (0.85f + r * 0.42f) + r * 1.9f) * 0.5f + 0.5f;
				int rad = (int)(22f + ph * (30f + 24f * e));
				// The ring fades as it expands. At ph 1 it reaches full radius with alpha 0.
				int alpha = (int)((100f + 70f * e) * (1f - ph * ph));
				drawRing(g, cx, cy, rad, alpha, col, 8);
			}

			// 4) periodic bursts: ring flashes that blow outward beyond the aura
			//    and fade fast.
			float b = burst(t, 4747f, 0.83f);
			if (b > 0.05f)
			{
				int rad = (int)(14f + b * 46f * e);
				drawRing(g, cx, cy, rad, (int)(210f * e * (1f - b * 0.7f)), col, 16);
				drawRing(g, cx, cy, (int)(rad * 0.55f), (int)(150f * e * (1f - b)), col, 12);
			}
		}

		/** Ring of small squares whose radius and count differ per call. */
		void drawRing(GuiGraphics g, int cx, int cy, int radius, int alpha, int col, int segs)
		{
			if (radius < 2 || alpha <= 0)
			{
				return;
			}
			float step = TAU / segs;
			for (int s = 0; s < segs; s++)
			{
				float a = step * s;
				int px = cx + (int)(Math.cos(a) * radius);
				int py = cy + (int)(Math.sin(a) * radius);
				g.m_280509_(px - 1, py - 1, px + 1, py + 1, withAlpha(col, alpha));
			}
		}

		private static int withAlpha(int rgb, int alpha)
		{
			// Unlike the other withAlpha helpers, this one clamps, so an alpha above 255 stays
			// opaque instead of wrapping.
			int a = Mth.m_14045_(alpha, 0, 255);
			return (a << 24) | (rgb & 0xFFFFFF);
		}

		private static float burst(float t, float seed, float freq)
		{
			double x = Math.sin(t * freq + seed);
			return (float) Math.pow(Math.max(0.0, x), 24.0);
		}
	}

	// =====================================================================
	// Global UI instability chrome
	// =====================================================================
	/**
	 * <p>Screen-space instability layers: edge bands, a travelling energy
	 * wave, ghost rails beside the panel, glitch blocks and the overload
	 * wash with its ring. Nothing in here touches game data - all of it is
	 * pure screen-space drawing.</p>
	 *
	 * <p>The {@code random} only places the glitch blocks.</p>
	 */
	@OnlyIn(Dist.CLIENT)
	private static final class UiRealityFx
	{

		private final Random random = new Random(741852963L);

		void render(GuiGraphics g, float intensity, float t, int w, int h, int cx)
		{
			if (intensity <= 0.05f)
			{
				return;
			}

			// breathing dark bands at the top and bottom edges
			float breath = 0.5f + 0.5f * (float) Math.sin(t * 1.7);
			int band = (int)(intensity * 26f * (0.35f + 0.65f * breath));
			if (band > 0)
			{
				g.m_280024_(0, 0, w, Math.max(1, band), 0x14000000, 0x00000000);
				g.m_280024_(0, h - Math.max(1, band), w, h, 0x00000000, 0x14000000);
			}

			// travelling energy wave: a row sweeping down the screen
			float wave = InstabilityLayers.energyWave(intensity, 9999, t);
			if (wave > 0.04f)
			{
				// The wave sweeps the middle half of the screen, from 25% to 75% of the height,
				// then wraps.
				int wy = (int)(h * 0.25f + (t * 130f) % (h * 0.5f));
				int a = (int)(wave * 46f);
				g.m_280509_(0, wy, w, wy + 1 + (int)(wave * 2f), withAlpha(0x0B0B14, a));
			}

			// ghost rails only past the midpoint
			if (intensity > 0.50f)
			{
				float env = InstabilityLayers.afterimage(intensity, 31337, t);
				if (env > 0.05f)
				{
					float d = Mth.m_14036_((intensity - 0.5f) / 0.5f, 0f, 1f);
					int off = 2 + (int)(env * 4f * d);
					int ca = (int)(env * 90f * d);
					// faint duplicated rail edges left & right of the panel
					int left = cx - 155;        // matches the panel's x0
					int right = cx + 155;       // matches the panel's x1
					// cx ± 155 is the outer edge of the Cancel and Done buttons, anchorX - 155 and
					// anchorX + 55 + 100.
					g.m_280509_(left - off, 42, left - off + 6, 48, withAlpha(0x10070F, ca));
					g.m_280509_(right + off, 42 + off, right + off + 6, 48 + off, withAlpha(0x10070F, ca));
				}
			}

			// glitch blocks at random spots
			float gl = InstabilityLayers.glitch(intensity, 42442, t);
			if (gl > 0.05f)
			{
				int n = 1 + (int)(gl * 3f);
				for (int k = 0; k < n; k++)
				{
					int gw = 8 + (int)(gl * 12f);
					// max(1, …) keeps nextInt's bound positive on very small screens. The same
					// Random is used every frame, so blocks jump to new spots each frame.
					int gx = random.nextInt(Math.max(1, w - gw));
					int gy = random.nextInt(Math.max(1, h - 2));
					int gc = (k % 2 == 0) ? 0x8263FF : 0xFF5A6E; // violet / red tints
					g.m_280509_(gx, gy, gx + gw, gy + 2, withAlpha(gc, (int)(gl * 50f)));
				}
			}

			// overload wash + ring
			float ov = InstabilityLayers.overload(intensity, 777, t);
			if (ov > 0.05f)
			{
				g.m_280024_(0, 0, w, h, withAlpha(0x260D39, (int)(ov * 26f)), withAlpha(0x8D59D1, 0));
				int rcol = InstabilityLayers.mixColor(intensity);
				int rad = 20 + (int)(ov * 60f);
				drawRing(g, cx, 120, rad, withAlpha(rcol, (int)(ov * 120f)), 18);
			}
		}

		private static void drawRing(GuiGraphics g, int cx, int cy, int radius, int color, int segs)
		{
			int alpha = (color >>> 24) & 0xFF;
			if (radius < 2 || alpha <= 0)
			{
				return;
			}
			float step = (float)(Math.PI * 2 / segs);
			for (int s = 0; s < segs; s++)
			{
				float a = step * s;
				int px = cx + (int)(Math.cos(a) * radius);
				int py = cy + (int)(Math.sin(a) * radius);
				g.m_280509_(px - 1, py - 1, px + 1, py + 1, color);
			}
		}
	}

	@OnlyIn(Dist.CLIENT)
	private final class StackOverloadFx
	{

		private final Random random = new Random(884422L);

		// background cell size in pixels
		private static final int CELL = 24;
		// pull start times are spread over this many seconds
		private static final float PULL_SPREAD = 15f;
		private static final float PULL_MIN = 2.5f; // shortest pull duration
		private static final float PULL_VAR = 2.5f; // random extra pull duration
		private static final float APPROACH_FRAC = 0.70f; // share of the pull spent on the outbound arc

		private static final float ABSORB_DUR = 0.12f; // seconds to swallow a piece

		// seconds for a piece to fly back home and to snap into place
		private static final float RETURN_DUR = 0.55f;
		private static final float SNAP_DUR = 0.25f;
		// returns during a restore are spread over this many seconds
		private static final float RESTORE_SPREAD = 6f;

		/**
		 * The states cycle NORMAL → PULLING → APPROACH → ABSORB → CONSUMED → RETURNING →
		 * RECONSTRUCT → NORMAL.
		 */
		private static final byte NORMAL = 0, PULLING = 1, APPROACH = 2, ABSORB = 3, CONSUMED = 4, RETURNING = 5, RECONSTRUCT = 6;

		// the grid is rebuilt only when the screen size changes by more than 2 px
		private int gridW = -1, gridH = -1, cols, rows;
		// struct-of-arrays cell data (avoid a per-frame Piece allocation/GC)
		private int[] px, py, pw, ph;
		private byte[] state;
		private float[] t0, pullAt, pullDur, tilt, phaseA, phaseB;
		private int[] voidList;
		private int voidCount;

		private int eaten;          // absorbed since last return
		private int returnEvery;    // 3 or 4

		private boolean active;
		private boolean restoring;
		private float lastIdle = -1f;
		// output of arc(): x, y
		private final float[] arcTmp = new float[2];

		void renderBackground(GuiGraphics g, float intensity, float t, int w, int h)
		{
			// gridW starts at -1 so the first frame always builds the grid. A rebuild resets every
			// piece and clears active and restoring. If intensity is still full, the check below
			// re-engages on the same frame.
			if (this.gridW < 0 || Math.abs(w - this.gridW) > 2 || Math.abs(h - this.gridH) > 2) //rebuild grid on big resize only
			{
				initGrid(w, h);
			}

			// The swarm engages only when intensity reaches 0.999. That needs the instability
			// slider at 100% and the value within roughly the top 1% of the range. At 99% the
			// product tops out at 0.99, so the grid never breaks.
			if (intensity >= 0.999f)
			{
				if (!this.active && !this.restoring)
				{
					startActive(t);
				}
				else if (this.restoring)
				{
					// back to full intensity mid-restore: stop restoring and let resting pieces be pulled again
					this.restoring = false;
					this.active = true;
					for (int i = 0; i < this.state.length; i++)
					{
						// Only pieces resting at home are rescheduled, within 0 to 3 s. Pieces
						// already returning finish their return first.
						if (this.state[i] == NORMAL) this.pullAt[i] = t + random.nextFloat() * 3f;
					}
				}
			}
			else if (this.active)   //stable again mid-effect: reel them home instead of instantly redrawing
			{
				startRestore(t);
			}

			update(t);

			// The backdrop and grid are drawn only while the swarm is out or returning. Below full
			// intensity this method costs just the state loop.
			if (!this.active && !this.restoring) return;    // never engaged: costs nothing per frame in the common case
			int cx = w / 2;
			int cy = h / 2;

			// Solid backdrop behind the grid so no dirt or seams show through
			// while pieces are out of place.
			g.m_280509_(0, 0, w, h, 0xFF030303);

			drawVoidSpeckle(g, t, w, h);

			for (int i = 0; i < this.px.length; i++)
			{
				drawPiece(g, i, t, cx, cy);
			}
		}

		/** Engage the swarm at full intensity: every cell gets a staggered pull time and its own random shape values. */
		private void startActive(float t)
		{
			this.active = true;
			this.restoring = false;
			this.eaten = 0;
			// The return threshold is picked again at random each time, 3 or 4.
			this.returnEvery = 3 + this.random.nextInt(2);
			this.lastIdle = t;
			for (int i = 0; i < this.state.length; i++)
			{
				this.state[i] = NORMAL;
				this.pullAt[i] = t + this.random.nextFloat() * PULL_SPREAD;
				this.pullDur[i] = PULL_MIN + this.random.nextFloat() * PULL_VAR;
				this.tilt[i] = 2f + this.random.nextFloat() * 10f;
				this.phaseA[i] = this.random.nextFloat() * (float) (Math.PI * 2);
				this.phaseB[i] = this.random.nextFloat() * (float) (Math.PI * 2);
			}
			this.voidCount = 0;
		}

		/** Intensity fell below full while the swarm is out: send every piece that is away from home back
		 *  through the returning animation instead of snapping them back instantly. */
		private void startRestore(float t)
		{
			this.restoring = true;
			this.active = false;
			for (int i = 0; i < this.state.length; i++)
			{
				if (this.state[i] == PULLING || this.state[i] == APPROACH || this.state[i] == ABSORB || this.state[i] == CONSUMED)
				{
					this.state[i] = RETURNING;
					// A start time up to 6 s in the future is allowed. Until it arrives, q clamps
					// to 0 and the piece sits at the centre at 0.25 scale, waiting its turn.
					this.t0[i] = t + this.random.nextFloat() * RESTORE_SPREAD;
				}
			}
			// Every swallowed piece is now returning, so the void list is empty.
			this.voidCount = 0;
		}

		private void update(float t)
		{
			boolean allHome = true;
			for (int i = 0; i < this.state.length; i++)
			{
				switch (this.state[i])
				{
					case NORMAL:
						if (this.active && t >= this.pullAt[i])
						{
							this.state[i] = PULLING;
							// t0 takes the scheduled pull time rather than the current frame time.
							// A late frame therefore does not stretch the arc's timing.
							this.t0[i] = this.pullAt[i];
						}
						break;

					case PULLING:
						allHome = false;
						// outbound arc toward the centre
						if (this.active && (t - this.t0[i]) >= this.pullDur[i] * APPROACH_FRAC)
						{
							this.state[i] = APPROACH;   // final stretch into the centre
							this.t0[i] = t;
						}
						break;

					case APPROACH:
						allHome = false;
						if (this.active && (t - this.t0[i]) >= this.pullDur[i] * (1f - APPROACH_FRAC))
						{
							this.state[i] = ABSORB;     // swallowed at the centre
							this.t0[i] = t;
						}
						break;

					case ABSORB:
						allHome = false;
						if ((t - this.t0[i]) >= ABSORB_DUR)
						{
							this.state[i] = CONSUMED;
							// voidList holds only CONSUMED pieces, and each piece is added once on
							// entering that state. voidCount therefore never exceeds the cell
							// count it was sized for.
							this.voidList[this.voidCount++] = i;
							this.eaten++;
							// Every 3 or 4 swallowed pieces, one random swallowed piece is sent
							// home, so the void never just fills up.
							if (this.eaten >= this.returnEvery)
							{
								triggerReturn(t);
								this.eaten = 0;
								this.returnEvery = 3 + this.random.nextInt(2);
							}
						}
						break;

					case CONSUMED:
						allHome = false;    // stays gone, on the void list, until a return / reset
						break;

					case RETURNING:
						allHome = false;
						if ((t - this.t0[i]) >= RETURN_DUR)
						{
							this.state[i] = RECONSTRUCT;
							this.t0[i] = t;
						}
						break;

					case RECONSTRUCT:
						allHome = false;
						if ((t - this.t0[i]) >= SNAP_DUR)
						{
							this.state[i] = NORMAL;
							// while the instability holds, pull this piece again later (continuous swarm)
							if (this.active)
							{
								// A piece that got home while the effect is still active is pulled
								// again 6 to 16 s later, which keeps the swarm going indefinitely.
								this.pullAt[i] = t + 6f + this.random.nextFloat() * 10f;
							}
						}
						break;

					default:
						break;
				}
			}
			if (this.active && allHome && this.voidCount > 0 && (t - this.lastIdle) > 2.5f)
			{
				triggerReturn(t);
				this.lastIdle = t;
			}
			// Restoring ends only once every piece is NORMAL again. With the 6 s spread plus
			// RETURN_DUR and SNAP_DUR, that can take about 6.8 s after intensity drops.
			if (this.restoring && allHome)
			{
				this.restoring = false;     // all reeled back home - swarm fully closed
			}
		}

		private void triggerReturn(float t)
		{
			if (this.voidCount <= 0)
			{
				return;
			}
			int j = this.random.nextInt(this.voidCount);
			int i = this.voidList[j];
			// Swap-remove: the last entry fills the gap, so removal is O(1) and list order carries
			// no meaning.
			this.voidList[j] = this.voidList[this.voidCount - 1];
			this.voidCount--;
			this.state[i] = RETURNING;
			this.t0[i] = t;
		}

		/** 40 faint dark specks at fixed pseudo-random spots that drift slightly sideways. */
		private void drawVoidSpeckle(GuiGraphics g, float t, int w, int h)
		{
			for (int k = 0; k < 40; k++)
			{
				// A sine-based hash. Each k always gives the same fractional part, so the specks
				// stay at fixed spots every frame and change only with w and h.
				float a = (float) Math.sin(k * 127.1f + 311.7f) * 43758.5453f;
				float b = (float) Math.sin(k * 269.5f + 183.3f) * 28001.8384f;
				int sx = (int)(Math.abs(a - (float) Math.floor(a)) * w);
				int sy = (int)(Math.abs(b - (float) Math.floor(b)) * h);
				int drift = (int)((Math.sin(t * 0.8f + k) + 1.0) * 3);  //gentle 0..6 away from origin
				g.m_280509_(sx + drift, sy, sx + drift + 2, sy + 2, 0x11000000);
			}
		}

		private void drawPiece(GuiGraphics g, int i, float t, int cx, int cy)
		{
			byte st = this.state[i];
			if (st == CONSUMED)
			{
				return; // swallowed: nothing to draw
			}
			float hx = this.px[i] + this.pw[i] / 2f; // home centre
			float hy = this.py[i] + this.ph[i] / 2f;

			if (st == NORMAL)
			{
				drawCell(g, i, t, hx, hy, 1f, 0f, 0f, 0f);
				return;
			}

			if (st == PULLING)      // outbound arc toward the centre
			{
				float p = Mth.m_14036_((t - this.t0[i]) / (this.pullDur[i] * APPROACH_FRAC), 0f, 1f);
				// At p = 1 this reaches 0.7³ = 0.343, which is exactly where APPROACH starts with
				// u = APPROACH_FRAC. The hand-off between the two states therefore has no jump.
				// The 0.45 end scale also matches the size ABSORB starts from.
				float e = p * p * p * 0.7f * 0.7f * 0.7f;
				arc(hx, hy, cx, cy, e);
				// shrinks, tilts and starts to shake as it travels
				drawCell(g, i, t, this.arcTmp[0], this.arcTmp[1], 1f - 0.55f * e, this.tilt[i] * e * 0.5f, 0.35f * p, 0.15f * e);
				return;
			}

			if (st == APPROACH)    // final stretch: more tilt, shake and stretch
			{
				float p = Mth.m_14036_((t - this.t0[i]) / (this.pullDur[i] * (1f - APPROACH_FRAC)), 0f, 1f);
				// u runs from APPROACH_FRAC to 1, so e continues from 0.343 up to 1.
				float u = APPROACH_FRAC + (1f - APPROACH_FRAC) * p;
				float e = u * u * u;
				arc(hx, hy, cx, cy, e);
				drawCell(g, i, t, this.arcTmp[0], this.arcTmp[1], 1f - 0.55f * e, this.tilt[i] * (0.5f + 0.9f * p), 0.4f + 0.8f * p, 0.3f + 0.4f * p);
				return;
			}
			if (st == ABSORB)          // swallowed at the centre, with an expanding red ring
			{
				float p = Mth.m_14036_((t - this.t0[i]) / ABSORB_DUR, 0f, 1f);
				drawCell(g, i, t, cx, cy, 0.45f * (1f - p), this.tilt[i] * 1.6f + 14f * p, 1f, 0.6f * p);
				drawRing(g, cx, cy, 5 + (int)(p * 30f), withAlpha(0xFF2A1A, (int)(170f * (1f - p))));
			}
			else if (st == RETURNING)  // flies back home (decelerating ease)
			{
				float q = Mth.m_14036_((t - this.t0[i]) / RETURN_DUR, 0f, 1f);
				// This is an ease-out curve, fast at first and slow on arrival. 1 - eo runs the
				// arc backwards from the centre toward home.
				float eo = 1f - (1f - q) * (1f - q) * (1f - q);
				arc(hx, hy, cx, cy, 1f - eo);
				drawEmerge(g, i, t, eo, this.arcTmp[0], this.arcTmp[1]);
			}
			else  // RECONSTRUCT: jittery ghost snap back into place
			{
				float q = Mth.m_14036_((t - this.t0[i]) / SNAP_DUR, 0f, 1f);
				drawSnap(g, i, t, q, hx, hy);
			}
		}

		/** Bent path between home and the centre (out and back); result in arcTmp. */
		private void arc(float hx, float hy, int cx, int cy, float e)
		{
			float bx = Mth.m_14179_(hx, cx, e);
			float by = Mth.m_14179_(hy, cy, e);
			float dx = cx - hx, dy = cy - hy;
			float d = (float) Math.sqrt(dx * dx + dy * dy);
			// The d > 1 guard avoids dividing by a near-zero distance for a cell already at the
			// centre. The sideways bulge is sin(π·e), which is 0 at both ends, capped at 16 px or
			// 12% of the distance.
			if (d > 1f) //bulge sideways so each arc bends its own way
			{
				float bend = (float) Math.sin(Math.PI * e) * Math.min(16f, d * 0.12f);
				bx += (-dy / d) * bend;
				by += (dx / d) * bend;
			}
			this.arcTmp[0] = bx;
			this.arcTmp[1] = by;
		}

		/** One grey-tinted background cell at (sx, sy) with scale, tilt, jitter
		 *  ({@code jitter}) and squash-stretch. */
		private void drawCell(GuiGraphics g, int i, float t, float sx, float sy, float sc, float tilt, float jitter, float stretch)
		{
			float ox = ((float) Math.sin(t * 47f + this.phaseA[i]) + (float) Math.sin(t * 23f + this.phaseB[i])) * 1.4f * jitter;
			float oy = ((float) Math.cos(t * 41f + this.phaseA[i]) + (float) Math.cos(t * 27f + this.phaseB[i])) * 1.1f * jitter;

			PoseStack pose = g.m_280168_();
			pose.m_85836_();
			pose.m_252880_(sx + ox, sy + oy, 0f);
			if (tilt != 0f)
			{
				pose.m_252781_(Axis.f_252403_.m_252977_(tilt));
			}
			pose.m_85841_(sc * (1f + stretch), sc * (1f - stretch * 0.6f), 1f);
			g.m_280246_(0.45f, 0.45f, 0.45f, 1f);
			// The texture offset is the piece's home position, so pieces at home line up into one
			// continuous dirt background.
			g.m_280163_(Screen.f_279548_, -this.pw[i] / 2, -this.ph[i] / 2, this.px[i], this.py[i], this.pw[i], this.ph[i], 32, 32);
			g.m_280246_(1f, 1f, 1f, 1f);
			pose.m_85849_();
		}

		/** A dirt-texture piece centred at (x, y) and scaled, in the current tint. */
		private void blitCell(GuiGraphics g, int i, float x, float y, float sc)
		{
			PoseStack pose = g.m_280168_();
			pose.m_85836_();
			pose.m_252880_(x, y, 0f);
			if (Math.abs(sc - 1f) > 0.001f)
			{
				pose.m_85841_(sc, sc, 1f);
			}
			g.m_280163_(Screen.f_279548_, -this.pw[i] / 2, -this.ph[i] / 2, this.px[i], this.py[i], this.pw[i], this.ph[i], 32, 32);
			pose.m_85849_();
		}

		/**
		 * A returning piece: red/green/blue ghosts plus a flickering core that
		 * grows back to home size while its jitter fades out.
		 */
		private void drawEmerge(GuiGraphics g, int i, float t, float eo, float bx, float by)
		{
			float s = 1f - eo; // effect strength, fades to 0 at home
			float sc = 0.25f + 0.75f * eo; // tiny -> home size
			float n1 = (float) Math.sin(t * 61f + this.phaseA[i]);
			float n2 = (float) Math.cos(t * 47f + this.phaseB[i]);
			float amp = 5f * s; // jitter shrinks away
			float ox = n1 * amp;
			float oy = n2 * amp * 0.7f;
			float flick = 0.6f + 0.4f * (float) Math.sin(t * 80f + i * 1.7f); //per-particle shimmer so it reads live
			float tear = (float) Math.sin(t * 170f + i * 3.3f) * 3f * s;     // vertical tear offset mid-flight

			g.m_280246_(1f, 0.25f, 0.25f, flick * 0.5f); // red ghost
			blitCell(g, i, bx + ox - 2f * s, by + oy, sc * 1.1f);
			g.m_280246_(0.3f, 1f, 0.35f, flick * 0.5f); // green ghost
			blitCell(g, i, bx + ox, by + oy - 1.5f * s, sc * 1.1f);
			g.m_280246_(0.35f, 0.45f, 1f, flick * 0.5f); // blue ghost
			blitCell(g, i, bx + ox + 2f * s, by + oy, sc * 1.1f);

			// solid core with the tear offset
			PoseStack pose = g.m_280168_();
			pose.m_85836_();
			g.m_280246_(flick, flick, flick, 1f);
			pose.m_252880_(bx + ox, by + oy + tear, 0f);
			pose.m_252781_(Axis.f_252403_.m_252977_(n1 * 4f * s));
			pose.m_85841_(sc * (1f + 0.25f * s), sc * (1f - 0.15f * s), 1f);
			g.m_280163_(Screen.f_279548_, -this.pw[i] / 2, -this.ph[i] / 2, this.px[i], this.py[i], this.pw[i], this.ph[i], 32, 32);
			pose.m_85849_();
			g.m_280246_(1f, 1f, 1f, 1f);
		}

		/**
		 * A piece snapping back into its home slot: a faint dark ghost, RGB
		 * ghosts and a flickering, pulsing core whose shake dies out as
		 * {@code q} reaches 1.
		 */
		private void drawSnap(GuiGraphics g, int i, float t, float q, float hx, float hy)
		{
			float s = 1f - q; // effect strength, fades to 0 at home
			float n1 = (float) Math.sin(t * 61f + this.phaseA[i]);
			float n2 = (float) Math.cos(t * 47f + this.phaseB[i]);
			float amp = 12f * s; // brief violent lunge
			float ox = n1 * amp;
			float oy = n2 * amp * 0.7f;
			float flick = 0.5f + 0.5f * (float) Math.sin(t * 110f + i * 1.7f);  // live shimmer
			float sc = 1f + 0.35f * s * (float) Math.sin(t * 120f + i); // pulsing scale
			float tear = (float) Math.sin(t * 210f + i * 3.3f) * 4f * s;     // vertical tear offset

			// faint dark translucent ghost just ahead of the lunge
			g.m_280246_(0.35f, 0.30f, 0.35f, 0.12f + 0.15f * s);
			blitCell(g, i, hx + ox - n1 * 7f * s, hy + oy - n2 * 7f * s, sc);
			g.m_280246_(1f, 0.25f, 0.25f, 0.5f * flick);                     // red ghost
			blitCell(g, i, hx + ox - 3f * s, hy + oy, sc * 1.1f);
			g.m_280246_(0.3f, 1f, 0.35f, 0.5f * flick);                      // green ghost
			blitCell(g, i, hx + ox, hy + oy - 2f * s, sc * 1.1f);
			g.m_280246_(0.35f, 0.45f, 1f, 0.5f * flick);                     // blue ghost
			blitCell(g, i, hx + ox + 3f * s, hy + oy, sc * 1.1f);

			PoseStack pose = g.m_280168_();
			pose.m_85836_();
			g.m_280246_(flick, flick, flick, 1f);
			pose.m_252880_(hx + ox, hy + oy + tear, 0f);
			pose.m_252781_(Axis.f_252403_.m_252977_(n1 * 8f * s));
			pose.m_85841_(sc, sc, 1f);
			g.m_280163_(Screen.f_279548_, -this.pw[i] / 2, -this.ph[i] / 2, this.px[i], this.py[i], this.pw[i], this.ph[i], 32, 32);
			pose.m_85849_();
			g.m_280246_(1f, 1f, 1f, 1f);

		}

		private void drawRing(GuiGraphics g, int cx, int cy, int radius, int color)
		{
			int alpha = (color >>> 24) & 0xFF;
			if (alpha <= 0 || radius < 2)
			{
				return;
			}
			int segs = 14;
			float step = (float) (Math.PI * 2 / segs);
			for (int k = 0; k < segs; k++)
			{
				float a = step * k;
				int px = cx + (int) (Math.cos(a) * radius);
				int py = cy + (int) (Math.sin(a) * radius);
				g.m_280509_(px - 1, py - 1, px + 1, py + 1, color);
			}
		}

		private void initGrid(int w, int h)
		{
			this.gridW = w;
			this.gridH = h;
			// cols and rows are rounded up with floors of 8 and 6. Example: w 427 gives 18
			// columns; h 240 gives 10 rows.
			this.cols = Math.max(8, (w + CELL - 1) / CELL);
			this.rows = Math.max(6, (h + CELL - 1) / CELL);
			// Rounded up so the cells cover the whole width. With w 427, cw is 24 and 18 × 24 =
			// 432, and the last column is clipped to 19 px below.
			int cw = (w + this.cols - 1) / this.cols; // exact tiling: cols*cw >= w, no gaps
			int ch = (h + this.rows - 1) / this.rows;
			int n = this.cols * this.rows;
			this.px = new int[n];
			this.py = new int[n];
			this.pw = new int[n];
			this.ph = new int[n];
			for (int r = 0; r < this.rows; r++)
			{
				for (int c = 0; c < this.cols; c++)
				{
					int i = r * this.cols + c;
					this.px[i] = c * cw;
					this.py[i] = r * ch;
					this.pw[i] = Math.min(cw, w - this.px[i]);
					this.ph[i] = Math.min(ch, h - this.py[i]);
				}
			}
			this.state = new byte[n];
			this.t0 = new float[n];
			this.pullAt = new float[n];
			this.pullDur = new float[n];
			this.tilt = new float[n];
			this.phaseA = new float[n];
			this.phaseB = new float[n];
			this.voidList = new int[n];
			this.voidCount = 0;
			this.eaten = 0;
			this.active = false;
			this.restoring = false;
		}
	}
}

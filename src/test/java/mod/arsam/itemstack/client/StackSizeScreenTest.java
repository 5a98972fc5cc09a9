/*
 * Drives the stack-size screen end to end with simulated input. Key K opens it in game, and the
 * mods-list config factory opens it with a parent screen; clicks, drags, backspaces and typed
 * characters then move its widgets. Each test reads three stores: the live statics in
 * LargeStackHandler, the Config values, and Config.COMMON_SPEC's saved map. Together they show
 * which actions apply at once (slider, value box, presets, intensity) and which wait for Done or
 * Esc (toggles, saving). join snapshots all three and sets fixed starting values, and restore
 * writes the snapshot back, so no test depends on another's leftovers.
 */
package mod.arsam.itemstack.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.LargeStackHandler;
import mod.arsam.itemstack.config.Config;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The stack-size screen, driven by key presses, clicks and typed characters through the stand-in's input routing. */
class StackSizeScreenTest {
    /**
     * The parent for the config-factory path; Done and Cancel must return to this exact instance,
     * which assertSame checks.
     */
    final Screen mods = new Screen(Component.m_237113_("Mods")) {};
    /**
     * Snapshots taken in join and written back in restore, one per static or Config value the
     * screen can change.
     */
    int max, configMax, configIntensity;
    boolean allow, infinity, configAllow, configInfinity;
    float intensity;
    /**
     * A copy, not the live map, so assertEquals(saved, Config.COMMON_SPEC.saved) catches any write
     * the screen makes.
     */
    Map<String, Object> saved;

    @BeforeEach
    void join() {
        StandInHost.boot();
        StandInHost.joinWorld();
        max = LargeStackHandler.MAX_STACK_SIZE;
        allow = LargeStackHandler.ALLOW_UNSTACKABLE_STACKING;
        infinity = LargeStackHandler.INFINITY_STACK;
        intensity = LargeStackHandler.INSTABILITY_INTENSITY;
        configMax = Config.MAX_STACK_SIZE.get();
        configAllow = Config.ALLOW_UNSTACKABLE_STACKING.get();
        configInfinity = Config.INFINITY_STACK.get();
        configIntensity = Config.INSTABILITY_INTENSITY.get();
        saved = new LinkedHashMap<>(Config.COMMON_SPEC.saved);
        // Fixed start: both toggles off, so one click turns each on; intensity at 1, so the
        // Instability label starts at 100%.
        LargeStackHandler.MAX_STACK_SIZE = 9999;
        LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = false;
        LargeStackHandler.INFINITY_STACK = false;
        LargeStackHandler.INSTABILITY_INTENSITY = 1f;
    }

    @AfterEach
    void restore() {
        StandInHost.minecraft.m_91152_(null);
        LargeStackHandler.MAX_STACK_SIZE = max;
        LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = allow;
        LargeStackHandler.INFINITY_STACK = infinity;
        LargeStackHandler.INSTABILITY_INTENSITY = intensity;
        Config.MAX_STACK_SIZE.set(configMax);
        Config.ALLOW_UNSTACKABLE_STACKING.set(configAllow);
        Config.INFINITY_STACK.set(configInfinity);
        Config.INSTABILITY_INTENSITY.set(configIntensity);
        // Refills the existing map in place rather than replacing it, so whatever holds
        // Config.COMMON_SPEC.saved sees the restored entries.
        Config.COMMON_SPEC.saved.clear();
        Config.COMMON_SPEC.saved.putAll(saved);
    }

    static Screen screen() {
        return StandInHost.minecraft.f_91080_;
    }

    static void pressK() {
        // The key is acted on only during a client tick, as the first test shows (no screen right
        // after the press), so a tick follows.
        StandInHost.pressKey(GLFW.GLFW_KEY_K);
        StandInHost.tick();
    }

    void openFromModsConfig() {
        StandInHost.minecraft.m_91152_(mods);
        var factory = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        StandInHost.minecraft.m_91152_(factory.screenFunction().apply(mods));
    }

    /** The widget showing this text (or "text: ..."). */
    static AbstractWidget widget(String text) {
        // Accepting either the exact text or a "text:" prefix lets "Max stack size" find the
        // slider whatever value it shows, for example "Max stack size: 250". The first match in
        // widget order wins.
        return screen().m_6702_().stream().filter(w -> {
            String m = w.m_6035_().m_6111_();
            return m.equals(text) || m.startsWith(text + ":");
        }).findFirst().orElseThrow(() -> new AssertionError("no widget " + text));
    }

    static String label(String text) {
        return widget(text).m_6035_().m_6111_();
    }

    static EditBox box() {
        // Takes the first EditBox in widget order; the tests treat it as the max-stack-size value
        // box.
        return (EditBox) screen().m_6702_().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
    }

    static void click(String text) {
        AbstractWidget w = widget(text);
        // Clicks the centre of the widget's bounds, half its width and half its height in from its
        // top-left corner.
        StandInHost.click(w.m_252754_() + w.m_5711_() / 2, w.m_252907_() + w.m_93694_() / 2);
    }

    /** Clicks into the value box, erases it and types the text. */
    static void retype(String text) {
        EditBox box = box();
        // The click 50 px right and 10 px down from the box's corner focuses it, and ten
        // backspaces clear up to ten characters, the box's limit. Each backspace is a separate
        // edit, so the live value passes through every shorter prefix. Erasing "12" briefly leaves
        // "1", which is applied; the empty box then changes nothing.
        StandInHost.click(box.m_252754_() + 50, box.m_252907_() + 10);
        for (int i = 0; i < 10; i++) StandInHost.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        type(text);
    }

    static void type(String text) {
        for (char c : text.toCharArray()) StandInHost.typeChar(c);
    }

    static List<String> drawn() {
        // Renders one frame at partial tick 0.5 and returns the texts the host's graphics
        // recorded.
        StandInHost.frame(0.5f);
        return StandInHost.graphics.texts;
    }

    static void giveSwords(int count) {
        // Sets slot 0 on the server player directly and syncs, so the client sees the stack of
        // count items before the screen opens.
        StandInHost.serverPlayer.m_150109_().m_6836_(0, new ItemStack(Items.f_42388_, count));
        StandInHost.syncToClient();
    }

    static int swordSlots() {
        // Counts slots holding that item and fails on any whose count is not 1, so a result of 5
        // after giveSwords(5) means the stack was split into five singles.
        Inventory inv = StandInHost.serverPlayer.m_150109_();
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (!inv.m_8020_(i).m_150930_(Items.f_42388_)) continue;
            assertEquals(1, inv.m_8020_(i).m_41613_());
            n++;
        }
        return n;
    }

    @Test
    void kInGameAndModsConfigOpenTheScreenWithThePreview() {
        // The held stack has a count of one, yet the preview renders it at 64 with the maximum at
        // 9999, which shows the preview's count is capped and not taken from the held stack.
        StandInHost.serverPlayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42388_));
        StandInHost.syncToClient();
        StandInHost.pressKey(GLFW.GLFW_KEY_K);
        assertNull(screen(), "opens on the client tick");
        StandInHost.tick();
        assertInstanceOf(StackSizeScreen.class, screen());
        var items = StandInHost.minecraft.m_91291_();
        drawn();
        assertTrue(items.last.m_150930_(Items.f_42388_), "the held stack is the preview");
        assertEquals(64, items.last.m_41613_(), "shown count capped at 64");
        StandInHost.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(screen());

        StandInHost.serverPlayer.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        StandInHost.syncToClient();
        openFromModsConfig();
        assertInstanceOf(StackSizeScreen.class, screen());
        // The renderer's running count is taken before the frame; if it is unchanged afterwards,
        // the frame rendered no item at all.
        int rendered = items.rendered;
        drawn();
        assertEquals(rendered, items.rendered, "nothing held: the fallback item is not shown in the compact layout");
        // "gui.cancel" is the text the widget reports, the untranslated key; the last test allows
        // keys that start with "gui.".
        click("gui.cancel");
        assertSame(mods, screen());
    }

    @Test
    void sliderBoxAndPresetsSetTheMaxStackSizeLiveInStep() {
        pressK();
        AbstractWidget slider = widget("Max stack size");
        int y = slider.m_252907_() + 10;
        // A click on the slider's left edge selects its lowest value, 1, which the label shows as
        // "One" and the box as "1".
        StandInHost.click(slider.m_252754_(), y);
        assertEquals(1, LargeStackHandler.MAX_STACK_SIZE);
        assertEquals("1", box().m_94155_());
        assertEquals("Max stack size: One", label("Max stack size"));

        // A press, two moves and a release make a drag. Moving to 300 px right of the left edge
        // reaches the far end, Integer.MAX_VALUE, labelled FINITY.
        StandInHost.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        StandInHost.moveMouse(slider.m_252754_() + 150, y);
        StandInHost.moveMouse(slider.m_252754_() + 300, y);
        StandInHost.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
        assertEquals(Integer.MAX_VALUE, LargeStackHandler.MAX_STACK_SIZE, "dragged to the right end");
        assertEquals("2147483647", box().m_94155_());
        assertEquals("Max stack size: FINITY", label("Max stack size"));

        retype("250");
        assertEquals(250, LargeStackHandler.MAX_STACK_SIZE);
        assertEquals("Max stack size: 250", label("Max stack size"));

        // Each row holds the button text, the value expected in the box, and the label suffix.
        // Default gives 9999 labelled "10 Thousand", so the label rounds: 9.999 thousand shown to
        // one decimal is 10.0, printed as 10.
        String[][] presets = {{"64", "64", "64"}, {"100", "100", "Hundred"}, {"1000", "1000", "1 Thousand"},
                {"Max", "2147483647", "FINITY"}, {"Default", "9999", "10 Thousand"}};
        for (String[] p : presets) {
            click(p[0]);
            assertEquals(Integer.parseInt(p[1]), LargeStackHandler.MAX_STACK_SIZE, p[0]);
            assertEquals(p[1], box().m_94155_(), p[0]);
            assertEquals("Max stack size: " + p[2], label("Max stack size"), p[0]);
        }
        // The slider, box and presets change LargeStackHandler at once, yet the saved map still
        // equals the snapshot.
        assertEquals(saved, Config.COMMON_SPEC.saved, "live changes are not saved");
    }

    @Test
    void theBoxTakesDigitsOnlyUpToTenAndIgnoresTextOutsideOneToIntMax() {
        pressK();
        // Letters and the minus sign are refused as typed, so "12a-" leaves "12", which applies 12
        // and keeps the plain range hint on screen.
        retype("12a-");
        assertEquals("12", box().m_94155_());
        assertEquals(12, LargeStackHandler.MAX_STACK_SIZE);
        assertTrue(drawn().contains("Enter a number from 1 to FINITY"));

        // The ten backspaces pass "12", then "1", then empty, which leaves 1 applied; "0" is
        // outside 1..int max, so it is not applied and the invalid message shows.
        retype("0");
        assertEquals(1, LargeStackHandler.MAX_STACK_SIZE, "erasing \"12\" went through \"1\"; \"0\" changes nothing");
        assertTrue(drawn().contains("Invalid: enter a whole number from 1 to FINITY"));

        // "2147483648" is int max plus one. Every prefix up to the nine-digit "214748364" was
        // applied as it was typed; the full ten digits are refused, so 214748364 stays and the
        // label reads 214.7 Million.
        retype("2147483648");
        assertEquals(214748364, LargeStackHandler.MAX_STACK_SIZE, "past int max: the last valid prefix stays");
        assertEquals("Max stack size: 214.7 Million", label("Max stack size"));
        assertTrue(drawn().contains("Invalid: enter a whole number from 1 to FINITY"));

        // One backspace leaves "214748364". Typing '7' makes "2147483647", exactly int max, and
        // the '1' is dropped at the ten-digit limit.
        StandInHost.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        type("71");
        assertEquals("2147483647", box().m_94155_(), "ten digits at most");
        assertEquals(Integer.MAX_VALUE, LargeStackHandler.MAX_STACK_SIZE);
    }

    @Test
    void togglesFlipOnScreenAndWriteNothingBeforeDone() {
        pressK();
        List<String> before = drawn();
        assertTrue(before.contains("Unstackable items (tools, armor) stay single."));
        assertTrue(before.contains("Full stacks are consumed normally."));
        // Toggle clicks change only the description lines drawn on the screen; neither
        // LargeStackHandler nor Config changes until the screen is closed.
        click("Stack unstackable items");
        click("Infinity stacks");
        List<String> after = drawn();
        assertTrue(after.contains("Unstackable items (tools, armor) can stack."));
        assertTrue(after.contains("Full stacks become infinite and never shrink."));
        assertFalse(LargeStackHandler.ALLOW_UNSTACKABLE_STACKING);
        assertFalse(LargeStackHandler.INFINITY_STACK);
        assertEquals(configAllow, Config.ALLOW_UNSTACKABLE_STACKING.get());
        assertEquals(configInfinity, Config.INFINITY_STACK.get());
        assertEquals(saved, Config.COMMON_SPEC.saved);
    }

    @Test
    void doneSavesEverythingReturnsToTheParentAndTheServerSplitsUnstackables() {
        // Allow starts on here, so the click turns it off. The five-item stack in slot 0 must then
        // be split by the server once Done is pressed.
        LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = true;
        giveSwords(5);
        openFromModsConfig();
        click("1000");
        click("Stack unstackable items");
        click("Infinity stacks");
        // The packet counter is read before Done, which must add exactly one packet, the one that
        // makes the server split the stack.
        int sent = ItemstackMod.PACKET_HANDLER.received;
        click("gui.done");
        assertSame(mods, screen());
        assertEquals(1000, LargeStackHandler.MAX_STACK_SIZE);
        assertFalse(LargeStackHandler.ALLOW_UNSTACKABLE_STACKING);
        assertTrue(LargeStackHandler.INFINITY_STACK);
        // The saved map uses its own keys: maxStackSize, allowUnstackableItemsToBeStackable and
        // infinityStack.
        assertEquals(1000, Config.COMMON_SPEC.saved.get("maxStackSize"));
        assertEquals(false, Config.COMMON_SPEC.saved.get("allowUnstackableItemsToBeStackable"));
        assertEquals(true, Config.COMMON_SPEC.saved.get("infinityStack"));
        assertEquals(sent + 1, ItemstackMod.PACKET_HANDLER.received);
        assertEquals(5, swordSlots(), "five single swords");
    }

    @Test
    void onlySwitchingUnstackablesOffTellsTheServer() {
        // Allow starts off from join, so this Done switches it on. Reopening and pressing Esc then
        // closes with it unchanged; neither close sends a packet, and slot 0 keeps its stack of
        // five.
        giveSwords(5);
        int sent = ItemstackMod.PACKET_HANDLER.received;
        pressK();
        click("Stack unstackable items");
        click("gui.done");
        assertTrue(LargeStackHandler.ALLOW_UNSTACKABLE_STACKING);
        assertEquals(true, Config.COMMON_SPEC.saved.get("allowUnstackableItemsToBeStackable"));
        pressK();
        StandInHost.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(sent, ItemstackMod.PACKET_HANDLER.received, "off->on and on->on send nothing");
        assertEquals(5, StandInHost.serverPlayer.m_150109_().m_8020_(0).m_41613_());
    }

    @Test
    void cancelRestoresTheValuesAtOpeningAndSavesNothing() {
        // Values at opening differ from join's, so Cancel must restore these rather than the
        // test's starting values.
        LargeStackHandler.MAX_STACK_SIZE = 500;
        LargeStackHandler.INSTABILITY_INTENSITY = 0.5f;
        openFromModsConfig();
        click("Max");
        click("Stack unstackable items");
        click("Infinity stacks");
        AbstractWidget intensitySlider = widget("Instability");
        // A click on the intensity slider's left edge sets it to 0, applied at once like the
        // stack-size slider.
        StandInHost.click(intensitySlider.m_252754_(), intensitySlider.m_252907_() + 10);
        assertEquals(Integer.MAX_VALUE, LargeStackHandler.MAX_STACK_SIZE);
        assertEquals(0f, LargeStackHandler.INSTABILITY_INTENSITY);
        click("gui.cancel");
        assertSame(mods, screen());
        assertEquals(500, LargeStackHandler.MAX_STACK_SIZE);
        // After Cancel, Config's value also reads the restored 500, while the saved map still
        // matches the snapshot.
        assertEquals(500, Config.MAX_STACK_SIZE.get());
        assertEquals(0.5f, LargeStackHandler.INSTABILITY_INTENSITY);
        assertFalse(LargeStackHandler.ALLOW_UNSTACKABLE_STACKING);
        assertFalse(LargeStackHandler.INFINITY_STACK);
        assertEquals(saved, Config.COMMON_SPEC.saved);
    }

    @Test
    void theIntensitySliderSitsUnderTheTogglesAndIsSavedOnEsc() {
        LargeStackHandler.INSTABILITY_INTENSITY = 1f;
        pressK();
        AbstractWidget s = widget("Instability");
        // The intensity slider sits 24 px below the Infinity stacks toggle, which this test checks
        // alongside its value.
        assertEquals(widget("Infinity stacks").m_252907_() + 24, s.m_252907_());
        assertEquals("Instability: 100%", label("Instability"));
        // The track is taken as inset 4 px on each side. The x position is left + 4 + round((width
        // − 8) × 0.4); with a width of 150 that is 4 + round(56.8) = 61 px, giving 40%.
        StandInHost.click(s.m_252754_() + 4 + Math.round((s.m_5711_() - 8) * 0.4f), s.m_252907_() + 10);
        assertEquals("Instability: 40%", label("Instability"));
        assertEquals(0.4f, LargeStackHandler.INSTABILITY_INTENSITY, "live");
        assertEquals(saved, Config.COMMON_SPEC.saved);
        StandInHost.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(screen());
        // Esc saves the intensity as a whole percentage, 40, while the handler keeps the fraction
        // 0.4.
        assertEquals(40, Config.COMMON_SPEC.saved.get("instabilityIntensity"));
        assertEquals(0.4f, LargeStackHandler.INSTABILITY_INTENSITY);
    }

    @Test
    void everyTextOnTheScreenResolvesThroughTheLangFile() {
        pressK();
        // Texts are gathered from three states: the initial screen, both toggles on with an
        // invalid "0" typed, and after the Max preset.
        List<String> texts = new ArrayList<>(drawn());
        click("Stack unstackable items");
        click("Infinity stacks");
        retype("0");
        texts.addAll(drawn());
        click("Max");
        texts.addAll(drawn());
        for (AbstractWidget w : screen().m_6702_()) {
            texts.add(w.m_6035_().m_6111_());
            // Also collects the message of each widget's m_278622_ value where one is set, so the
            // lang check covers those texts too.
            if (w.m_278622_() != null) texts.add(w.m_278622_().message.m_6111_());
        }
        assertTrue(texts.containsAll(List.of("Stack Size", "Stack size", "Instability", "STABLE", "CRITICAL", "Max stack size: FINITY",
                "Saved when the screen is closed.", "Stack unstackable items", "Infinity stacks")));
        for (String text : texts) {
            // A raw key is any text containing "itemstack." or made only of dotted lower-case
            // words, like "a.b"; texts starting with "gui." are excused.
            boolean rawKey = text.contains("itemstack.") || text.matches("[a-z0-9_]+(\\.[a-z0-9_]+)+");
            assertFalse(rawKey && !text.startsWith("gui."), "raw key on screen: " + text);
        }
    }
}

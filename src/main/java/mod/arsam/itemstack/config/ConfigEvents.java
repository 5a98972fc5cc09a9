/*
 * Copies four Config values into LargeStackHandler's static fields when Forge first loads the
 * common spec and again whenever it reloads it. Both handlers run on the mod event bus and do
 * identical work; the two QTE entries are not copied.
 */
package mod.arsam.itemstack.config;

import mod.arsam.itemstack.LargeStackHandler;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "itemstack", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ConfigEvents {
    @SubscribeEvent
    public static void onConfigLoad(ModConfigEvent.Loading event) {
        // The identity check against COMMON_SPEC skips any other config of this mod that fires the
        // same event.
        if (event.getConfig().getSpec() == Config.COMMON_SPEC) {
            LargeStackHandler.MAX_STACK_SIZE = Config.MAX_STACK_SIZE.get();
            LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = Config.ALLOW_UNSTACKABLE_STACKING.get();
            // Turns the 0..100 percentage into a 0..1 factor, e.g. 75 becomes 0.75.
            LargeStackHandler.INSTABILITY_INTENSITY = Config.INSTABILITY_INTENSITY.get() / 100f;
            LargeStackHandler.INFINITY_STACK = Config.INFINITY_STACK.get();
        }
    }

    @SubscribeEvent
    public static void onConfigReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == Config.COMMON_SPEC) {
            LargeStackHandler.MAX_STACK_SIZE = Config.MAX_STACK_SIZE.get();
            LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = Config.ALLOW_UNSTACKABLE_STACKING.get();
            LargeStackHandler.INSTABILITY_INTENSITY = Config.INSTABILITY_INTENSITY.get() / 100f;
            LargeStackHandler.INFINITY_STACK = Config.INFINITY_STACK.get();
        }
    }

    private ConfigEvents() {
    }
}

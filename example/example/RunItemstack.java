// The host's part, and no more: boots the itemstack mod through the stand-in loader, joins one player, runs a few ticks and frames and prints what loaded.
package example;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.LargeStackHandler;
import mod.arsam.itemstack.config.Config;

import mod.arsam.itemstack.client.ability.AbilityShaders;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.StandInHost;

/**
 * Nothing here asserts: every result is printed, and an absent entry is reported without stopping
 * the run.
 */
public final class RunItemstack {
    public static void main(String[] args) {
        StandInHost.boot();
        StandInHost.joinWorld();
        // Everything printed below is read after these ticks and frames, including the server game
        // time at the end.
        StandInHost.play(20);

        for (String id : new String[] {"itemstack:reality_breaker", "itemstack:glitched_reality"}) {
            ResourceLocation rl = new ResourceLocation(id);
            // Both registries are defaulted (air for an unknown id): an entry counts only under its own id.
            Object entry = rl.equals(BuiltInRegistries.f_257033_.m_7981_(BuiltInRegistries.f_257033_.m_7745_(rl))) ? BuiltInRegistries.f_257033_.m_7745_(rl)
                    : rl.equals(BuiltInRegistries.f_256975_.m_7981_(BuiltInRegistries.f_256975_.m_7745_(rl))) ? BuiltInRegistries.f_256975_.m_7745_(rl) : null;
            // MISSING is printed instead of throwing, so one absent entry does not hide the rest
            // of the report.
            System.out.println("registered " + id + " -> " + (entry == null ? "MISSING" : entry.getClass().getSimpleName()));
        }
        ModLoadingContext.get().configs().forEach(c -> System.out.println("config " + c.getModId() + " " + c.getType()));
        // Each config value is printed beside the handler's copy, so a value that was read but not
        // copied shows up as a mismatch.
        System.out.println("config maxStackSize=" + Config.MAX_STACK_SIZE.get() + " allowUnstackable="
                + Config.ALLOW_UNSTACKABLE_STACKING.get() + " instability=" + Config.INSTABILITY_INTENSITY.get()
                + " infinityStack=" + Config.INFINITY_STACK.get() + " -> LargeStackHandler.MAX_STACK_SIZE="
                + LargeStackHandler.MAX_STACK_SIZE);
        ItemstackMod.PACKET_HANDLER.messageTypes().forEach(t -> System.out.println("packet " + t.getSimpleName()));
        KeyMapping.ALL.forEach(k -> System.out.println("key mapping " + k.m_90860_() + " key " + k.keyCode()));
        StandInHost.overlays.keySet().forEach(id -> System.out.println("overlay " + id));
        System.out.println("shaders voidCore=" + (AbilityShaders.voidCore != null) + " voidAdd=" + (AbilityShaders.voidAdd != null)
                + " screenDistort=" + (AbilityShaders.screenDistort != null));
        StandInHost.minecraft.m_167973_().roots.keySet().forEach(l -> System.out.println("model layer " + l));
        // The factory is called with null, and only the class name of what it builds is printed.
        System.out.println("config screen " + ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                .screenFunction().apply(null).getClass().getSimpleName());
        StandInHost.subscribers.forEach(c -> System.out.println("subscriber " + c.getName()));
        // This counts registered targets, not individual listener methods.
        System.out.println("forge bus listeners from " + MinecraftForge.EVENT_BUS.registered().size() + " targets; "
                + "server game time " + StandInHost.serverLevel.m_46467_());
    }
}

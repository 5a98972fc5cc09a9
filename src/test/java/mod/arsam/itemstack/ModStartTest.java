/*
 * Checks that booting and joining a world leaves the mod fully wired: its item and block are
 * registered, its COMMON config is present, its two packet types are registered in order, and each
 * of its event subscribers is on the bus its annotation names. It also checks that config load and
 * reload events copy the Config values into LargeStackHandler's statics only for the mod's own
 * spec. A third test checks that server work queued with a delay runs exactly once, on its tick.
 * Boot and join run once for the whole class, so the tests share one world.
 */
package mod.arsam.itemstack;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import mod.arsam.itemstack.client.ClientSetup;
import mod.arsam.itemstack.config.Config;
import mod.arsam.itemstack.config.ConfigEvents;
import mod.arsam.itemstack.network.AbilityTriggerPacket;
import mod.arsam.itemstack.network.UnstackableRulePacket;
import mod.arsam.itemstack.server.AbilityServerHandler;
import mod.arsam.itemstack.server.RecipeUnlockHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @BeforeAll
    static void boot() {
        StandInHost.boot();
        StandInHost.joinWorld();
    }

    @Test
    void modLoadsWithItsRegistriesConfigPacketsAndSubscribers() {
        assertInstanceOf(RealityBreaker.class, BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("itemstack:reality_breaker")));
        assertInstanceOf(GlitchedRealityBlock.class, BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("itemstack:glitched_reality")));
        assertEquals(1, ItemstackMod.REALITY_BREAKER.get().m_41459_());
        assertTrue(ModLoadingContext.get().configs().stream()
                .anyMatch(c -> c.getType() == ModConfig.Type.COMMON && c.getSpec() == Config.COMMON_SPEC));
        List<Class<?>> packets = new ArrayList<>();
        ItemstackMod.PACKET_HANDLER.messageTypes().forEach(packets::add);
        // The packet types are compared as a list, so their registration order is part of the
        // check.
        assertEquals(List.of(AbilityTriggerPacket.class, UnstackableRulePacket.class), packets);
        assertTrue(StandInHost.subscribers.containsAll(List.of(ConfigEvents.class, AbilityServerHandler.class, RecipeUnlockHandler.class,
                ClientSetup.class, ClientSetup.ClientForgeEvents.class)));
        // Exactly 14 subscriber classes are expected; adding or removing one changes this count.
        assertEquals(14, StandInHost.subscribers.size());
        for (Class<?> c : StandInHost.subscribers) {
            // The annotation's bus decides which bus must hold the class: MOD subscribers go on
            // StandInHost.MOD_BUS and all others on the Forge bus. A class without the annotation
            // would make getAnnotation return null and throw here.
            boolean mod = c.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD;
            assertTrue((mod ? StandInHost.MOD_BUS : MinecraftForge.EVENT_BUS).registered().contains(c), c.getName());
        }
        // The mod instance itself must also be registered on the Forge bus.
        assertTrue(MinecraftForge.EVENT_BUS.registered().contains(StandInHost.mod));
    }

    @Test
    void configEventsCopyTheCommonSpecOnly() {
        // MAX_STACK_SIZE is saved here and put back in the finally block, because the posted
        // events overwrite this shared static.
        int max = LargeStackHandler.MAX_STACK_SIZE;
        try {
            Config.MAX_STACK_SIZE.set(4242);
            Config.ALLOW_UNSTACKABLE_STACKING.set(true);
            Config.INSTABILITY_INTENSITY.set(40);
            Config.INFINITY_STACK.set(true);
            ForgeConfigSpec other = new ForgeConfigSpec.Builder().build();
            // A COMMON config event that carries a different spec changes nothing, even under the
            // itemstack id: the handler's maximum stays as it was.
            StandInHost.MOD_BUS.post(new ModConfigEvent.Reloading(new ModConfig(ModConfig.Type.COMMON, other, "itemstack")));
            assertEquals(max, LargeStackHandler.MAX_STACK_SIZE);

            StandInHost.MOD_BUS.post(new ModConfigEvent.Reloading(new ModConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC, "itemstack")));
            assertEquals(4242, LargeStackHandler.MAX_STACK_SIZE);
            assertTrue(LargeStackHandler.ALLOW_UNSTACKABLE_STACKING);
            // The intensity is set as a percent and copied as a fraction, so 40 becomes 0.4 here
            // and 100 becomes 1.0 below.
            assertEquals(0.4f, LargeStackHandler.INSTABILITY_INTENSITY, 1e-6);
            assertTrue(LargeStackHandler.INFINITY_STACK);

            Config.MAX_STACK_SIZE.set(9999);
            Config.ALLOW_UNSTACKABLE_STACKING.set(false);
            Config.INSTABILITY_INTENSITY.set(100);
            Config.INFINITY_STACK.set(false);
            // A Loading event copies the values the same way a Reloading event does.
            StandInHost.MOD_BUS.post(new ModConfigEvent.Loading(new ModConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC, "itemstack")));
            assertEquals(9999, LargeStackHandler.MAX_STACK_SIZE);
            assertFalse(LargeStackHandler.ALLOW_UNSTACKABLE_STACKING);
            assertEquals(1f, LargeStackHandler.INSTABILITY_INTENSITY, 1e-6);
            assertFalse(LargeStackHandler.INFINITY_STACK);
        } finally {
            LargeStackHandler.MAX_STACK_SIZE = max;
        }
    }

    @Test
    void queuedServerWorkRunsOnceOnItsTick() {
        // A one-element array lets the lambda increment a counter, since a captured local variable
        // cannot be reassigned.
        int[] runs = new int[1];
        // With a delay of 3, nothing has run after 2 ticks and the work runs on the third. It is
        // then dropped, so five more ticks leave the count at 1.
        ItemstackMod.queueServerWork(3, () -> runs[0]++);
        StandInHost.runTicks(2);
        assertEquals(0, runs[0]);
        StandInHost.tick();
        assertEquals(1, runs[0]);
        StandInHost.runTicks(5);
        assertEquals(1, runs[0]);
    }
}

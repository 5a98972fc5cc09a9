/*
 * Sets up the client side: two key bindings and a config screen factory on the mod bus, and a tick
 * handler on the Forge bus that reacts to key presses. The bindings must be registered through
 * RegisterKeyMappingsEvent before they report any presses. Both the config screen and the K
 * binding open StackSizeScreen with the current screen as its parent. A press of the K binding may
 * also pass along the stack in the hovered container slot.
 */
package mod.arsam.itemstack.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Subscribes to the mod bus for lifecycle and registration events; the nested class below listens
 * on the default Forge bus instead.
 */
@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    private static final String KEY_CATEGORY = "key.itemstack.category";

    public static final KeyMapping OPEN_STACK_SIZE_SCREEN =
        new KeyMapping("key.itemstack.open_screen", GLFW.GLFW_KEY_K, KEY_CATEGORY);

    public static final KeyMapping VOID_PULL =
        new KeyMapping("key.itemstack.void_pull", GLFW.GLFW_KEY_R, KEY_CATEGORY);

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_STACK_SIZE_SCREEN);
        event.register(VOID_PULL);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the registration on the main thread rather than during the parallel
        // setup dispatch.
        event.enqueueWork(() -> ModLoadingContext.get().registerExtensionPoint(
            ConfigScreenHandler.ConfigScreenFactory.class,
            () -> new ConfigScreenHandler.ConfigScreenFactory(
                parent -> new StackSizeScreen(parent))));
    }

    private ClientSetup() {}

    @Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT)
    public static final class ClientForgeEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Client tick events fire in both START and END phases, so this check makes the
            // handler run once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();

            // Loops until the mapping stops reporting presses, so several presses queued within
            // one tick each trigger a separate pull.
            while (VOID_PULL.m_90859_()) {
                mod.arsam.itemstack.client.ability.AbilityController.tryVoidPull();
            }

            while (OPEN_STACK_SIZE_SCREEN.m_90859_()) {
                ItemStack preview = ItemStack.f_41583_;
                // If the open screen is not a container screen, the preview keeps the constant
                // stack assigned above.
                if (mc.f_91080_ instanceof AbstractContainerScreen<?> cs) {
                    Slot slot = cs.getSlotUnderMouse();
                    if (slot != null && slot.m_6657_()) preview = slot.m_7993_();
                }
                // The previous screen is passed along as the parent of the new screen.
                mc.m_91152_(new StackSizeScreen(mc.f_91080_, preview));
            }
        }

        private ClientForgeEvents() {}
    }
}

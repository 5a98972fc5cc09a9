/*
 * Subscribes to player login events for the itemstack mod, but the login handler takes no action.
 */
package mod.arsam.itemstack.server;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "itemstack")
public final class RecipeUnlockHandler {
    private static final boolean REALITY_BREAKER_ENABLED = false;
    private static final ResourceLocation REALITY_BREAKER_RECIPE = new ResourceLocation("itemstack", "reality_breaker");

    /**
     * All members are static, so no instance is ever made.
     */
    private RecipeUnlockHandler() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
    }
}

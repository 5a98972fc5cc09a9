/*
 * Static accessor for the creative inventory screen's selectedTab field.
 */
package mod.arsam.itemstack.mixin;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Expose the creative screen's selected tab.
 */
@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeTabAccessor {

    @Accessor("selectedTab")
    static CreativeModeTab getSelectedTab() {
        // Mixin supplies the real body; this throw is only reached if the accessor was not
        // applied.
        throw new AssertionError();
    }
}

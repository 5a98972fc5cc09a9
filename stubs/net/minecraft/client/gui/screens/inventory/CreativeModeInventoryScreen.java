// Stand-in for net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen of Minecraft 1.20.1, not the real code: a container screen over the player's inventory menu, named as a mixin target.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public CreativeModeInventoryScreen(Player player) {
        super(new InventoryMenu(player.m_150109_()), player.m_150109_(), Component.m_237119_());
    }
}

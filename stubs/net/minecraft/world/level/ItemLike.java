// Stand-in for net.minecraft.world.level.ItemLike of Minecraft 1.20.1, not the real code: what an ItemStack can be made of.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}

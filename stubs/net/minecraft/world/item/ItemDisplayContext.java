// Stand-in for net.minecraft.world.item.ItemDisplayContext of Minecraft 1.20.1, not the real code: the display contexts the mod renders items in.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, FIXED
}

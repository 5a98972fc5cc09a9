// Stand-in for net.minecraft.world.item.CreativeModeTab of Minecraft 1.20.1, not the real code: only named by a mixin accessor.
package net.minecraft.world.item;

public class CreativeModeTab {
}

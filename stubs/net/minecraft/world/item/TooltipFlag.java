// Stand-in for net.minecraft.world.item.TooltipFlag of Minecraft 1.20.1, not the real code: only named in a mixin's parameters.
package net.minecraft.world.item;

public interface TooltipFlag {
}

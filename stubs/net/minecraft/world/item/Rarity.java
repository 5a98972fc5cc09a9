// Stand-in for net.minecraft.world.item.Rarity of Minecraft 1.20.1, not the real code: the four rarities.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }

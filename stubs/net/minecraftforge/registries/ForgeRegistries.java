// Stand-in for net.minecraftforge.registries.ForgeRegistries of Forge 47, not the real code: the item and block registries.
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = BuiltInRegistries.f_257033_;
    public static final IForgeRegistry<Block> BLOCKS = BuiltInRegistries.f_256975_;

    private ForgeRegistries() {}
}

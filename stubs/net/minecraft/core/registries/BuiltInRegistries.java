// Stand-in for net.minecraft.core.registries.BuiltInRegistries of Minecraft 1.20.1, not the real code: the item and block registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = new Registry<>();
    public static final Registry<Block> f_256975_ = new Registry<>();

    private BuiltInRegistries() {}
}

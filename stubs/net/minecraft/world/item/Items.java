// Stand-in for net.minecraft.world.item.Items of Minecraft 1.20.1, not the real code: a few vanilla items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item f_41852_ = block("air", Blocks.f_50016_);
    public static final Item f_41905_ = block("stone", Blocks.f_50069_);
    public static final Item f_42329_ = block("dirt", Blocks.f_50493_);
    public static final Item f_42415_ = item("diamond", 64);
    public static final Item f_42398_ = item("stick", 64);
    public static final Item f_42388_ = item("diamond_sword", 1);

    private Items() {}

    private static Item item(String id, int maxStack) {
        return BuiltInRegistries.f_257033_.register(id, new Item(new Item.Properties().m_41487_(maxStack)));
    }

    /**
     * Block items are plain Items here, whereas Minecraft makes stone and dirt BlockItem
     * instances, which add themselves to this block map.
     */
    private static Item block(String id, Block block) {
        Item item = item(id, 64);
        Item.f_41373_.put(block, item);
        return item;
    }
}

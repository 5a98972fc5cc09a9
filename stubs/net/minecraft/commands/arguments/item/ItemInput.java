// Stand-in for net.minecraft.commands.arguments.item.ItemInput of Minecraft 1.20.1, not the real code: an item and tag parsed from a command, made into stacks.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemInput {
    private final Item item;
    private final CompoundTag tag;

    public ItemInput(Item item, CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    public ItemStack m_120980_(int count, boolean allowOversizedStacks) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag.m_6426_());
        if (allowOversizedStacks && count > stack.m_41741_()) throw new CommandSyntaxException("Can't give more than " + stack.m_41741_());
        return stack;
    }
}

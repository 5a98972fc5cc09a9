// Stand-in for net.minecraftforge.registries.IForgeRegistry of Forge 47, not the real code: register and look up by id.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    void register(ResourceLocation id, T value);
    T getValue(ResourceLocation id);
    ResourceLocation getKey(T value);
}

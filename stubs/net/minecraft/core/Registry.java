// Stand-in for net.minecraft.core.Registry of Minecraft 1.20.1, not the real code: ids to values and back.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public class Registry<T> implements IForgeRegistry<T>, Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public <V extends T> V register(String id, V value) {
        register(new ResourceLocation(id), value);
        return value;
    }

    /**
     * Registering an id twice replaces the value here, whereas Minecraft's registries reject a
     * duplicate key.
     */
    @Override public void register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override public java.util.Iterator<T> iterator() { return byId.values().iterator(); }
    @Override public T getValue(ResourceLocation id) { return byId.get(id); }
    @Override public ResourceLocation getKey(T value) { return byValue.get(value); }
    public int m_7447_(T value) { return new java.util.ArrayList<>(byValue.keySet()).indexOf(value); }
    public ResourceLocation m_7981_(T value) { return getKey(value); }
    public T m_7745_(ResourceLocation id) { return getValue(id); }
}

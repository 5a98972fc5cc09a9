// Stand-in for net.minecraft.client.model.geom.ModelLayerLocation of Minecraft 1.20.1, not the real code: a model id and layer name, equal by value.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override public String toString() { return model + "#" + layer; }
}

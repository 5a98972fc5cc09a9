/*
 * Exposes ModelPart's String-keyed children map and its cubes list through two accessor methods
 * prefixed itemstack$.
 */
package mod.arsam.itemstack.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelPart.class)
public interface ModelPartAccessor {

    @Accessor("children")
    Map<String, ModelPart> itemstack$children();

    @Accessor("cubes")
    List<ModelPart.Cube> itemstack$cubes();
}

// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer of Minecraft 1.20.1, not the real code: item models are blank placeholders; rendering only counts itself and keeps the last stack.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final BakedModel BLANK = new BakedModel() {};
    public int rendered;
    public ItemStack last;

    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) { return BLANK; }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
            MultiBufferSource buffers, Level level, int seed) { rendered++; last = stack; }
}

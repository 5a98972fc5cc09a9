package mod.arsam.itemstack.client.cinematic;

import mod.arsam.itemstack.client.cinematic.generated.BlockbenchModelLayer;
import mod.arsam.itemstack.client.cinematic.generated.GlathiBlockLayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Model layers for the cinematic: the player rig ({@link BlockbenchModelLayer}) and the black hole prop
 * ({@link GlathiBlockLayer}). Each has a create/bake pair; swap a rig by changing its create method.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CinematicModelLayers {

    /**
     * onRegisterLayers registers this location, and bake looks the rig up by this same value.
     */
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(
            new ResourceLocation("itemstack", "cinematic_player"), "main");

    /** The black hole prop rig. */
    public static final ModelLayerLocation BLACK_HOLE = new ModelLayerLocation(
            new ResourceLocation("itemstack", "cinematic_black_hole"), "main");

    private CinematicModelLayers() {
    }

    /**
     * This runs on the mod bus. Both locations must be registered here before bake or
     * bakeBlackHole can find them.
     */
    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(PLAYER, CinematicModelLayers::createBodyLayer);
        event.registerLayerDefinition(BLACK_HOLE, CinematicModelLayers::createBlackHoleBodyLayer);
    }

    /** The body model, exported from the Blockbench project ({@link BlockbenchModelLayer}). Swap the rig here. */
    public static LayerDefinition createBodyLayer() {
        // Changing this delegate swaps the player rig wherever bake is used, because bake reads
        // whatever is registered under PLAYER.
        return BlockbenchModelLayer.createBodyLayer();
    }

    /** The baked, mutable root part the renderer poses + draws. Swap the rig by changing {@link #createBodyLayer()}. */
    public static ModelPart bake() {
        // Any bone that posing code looks up by name must exist in the rig that createBodyLayer
        // returns.
        return Minecraft.m_91087_().m_167973_().m_171103_(PLAYER);
    }

    /** The black hole prop rig definition. */
    public static LayerDefinition createBlackHoleBodyLayer() {
        return GlathiBlockLayer.createBodyLayer();
    }

    /** The baked, mutable black hole {@link ModelPart}. */
    public static ModelPart bakeBlackHole() {
        return Minecraft.m_91087_().m_167973_().m_171103_(BLACK_HOLE);
    }
}

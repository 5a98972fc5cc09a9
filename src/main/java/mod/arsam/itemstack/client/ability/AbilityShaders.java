package mod.arsam.itemstack.client.ability;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the ability core shaders. Resources the shader loader requests under the
 * "minecraft" namespace are looked up under "itemstack" instead, so the shader sources
 * and their includes are read from this mod's assets.
 */
@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AbilityShaders {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbilityShaders.class);

    /**
     * These stay null until their registration callback has run.
     */
    public static ShaderInstance voidCore;
    public static ShaderInstance voidAdd;
    public static ShaderInstance screenDistort;

    // Each flag is set from the registration callback once its shader has loaded.
    public static boolean voidCoreLoaded;
    public static boolean voidAddLoaded;
    public static boolean screenDistortLoaded;

    private AbilityShaders() {
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // Only lookups in the "minecraft" namespace are redirected, keeping the same path; any
        // other namespace passes through unchanged.
        ResourceProvider withFallback = new ResourceProvider() {
            @Override
            public Optional<Resource> m_213713_(ResourceLocation location) {
                if (location.m_135827_().equals("minecraft")) {
                    return event.getResourceProvider().m_213713_(new ResourceLocation("itemstack", location.m_135815_()));
                }
                return event.getResourceProvider().m_213713_(location);
            }
        };

        // A shader that fails to build on this load keeps no instance released by the last one.
        voidCore = voidAdd = screenDistort = null;
        // The flags are cleared along with the instances, so a shader that fails on this load
        // reads as not loaded.
        voidCoreLoaded = voidAddLoaded = screenDistortLoaded = false;
        // Each callback sets the instance before its flag, so a true flag never sits beside a
        // field still cleared by this load.
        register(event, withFallback, "void_core", s -> {
            voidCore = s;
            voidCoreLoaded = true;
        });
        register(event, withFallback, "void_add", s -> {
            voidAdd = s;
            voidAddLoaded = true;
        });
        register(event, withFallback, "screen_distort", s -> {
            screenDistort = s;
            screenDistortLoaded = true;
        });
    }

    /** Registers one shader under the itemstack namespace; failures are logged. */
    private static void register(RegisterShadersEvent event, ResourceProvider provider, String name,
                                 Consumer<ShaderInstance> onLoaded) {
        // Only IOException is caught, so one shader that fails to read still lets the remaining
        // ones register.
        try {
            event.registerShader(new ShaderInstance(provider,
                    new ResourceLocation("itemstack", name), DefaultVertexFormat.f_85819_), onLoaded);
        } catch (IOException e) {
            LOGGER.error("Failed to register shader itemstack:{}", name, e);
        }
    }
}

/*
 * Checks the client half after boot and join: the two key mappings and their keys in order, the
 * config screen factory giving a StackSizeScreen, the three overlays in registration order, the
 * baked cinematic model layers with their named bones, and the three ability shaders loaded. A
 * second test holds the Breaker in the main hand and a 5000 stack in the off hand, plays 400
 * ticks, and checks that the Breaker is still held and that the client's game time is 400.
 */
package mod.arsam.itemstack.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.ability.AbilityShaders;
import mod.arsam.itemstack.client.cinematic.CinematicModelLayers;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ClientStartTest {
    @BeforeAll
    static void boot() {
        StandInHost.boot();
        StandInHost.joinWorld();
    }

    @Test
    void clientSideLoads() {
        // The mappings are compared as an ordered list, so both their registration order and the K
        // and R key codes are part of the check.
        assertEquals(List.of("key.itemstack.open_screen:" + GLFW.GLFW_KEY_K, "key.itemstack.void_pull:" + GLFW.GLFW_KEY_R),
                StandInHost.keyMappings.stream().map(k -> k.m_90860_() + ":" + k.keyCode()).toList());
        var factory = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        assertInstanceOf(StackSizeScreen.class, factory.screenFunction().apply(null));
        // Copying the key set into a list makes the overlays' order part of the check.
        assertEquals(List.of("qte", "cine_screenfx", "cine_reality_vfx"), List.copyOf(StandInHost.overlays.keySet()));
        var models = StandInHost.minecraft.m_167973_();
        // The bones are looked up by name, so these lookups fail if a layer definition renames or
        // drops a part.
        ModelPart player = models.m_171103_(CinematicModelLayers.PLAYER);
        assertNotNull(player.m_171324_("face_camera"));
        assertNotNull(player.m_171324_("reality_break_item"));
        ModelPart hole = models.m_171103_(CinematicModelLayers.BLACK_HOLE);
        for (String bone : new String[] {"white", "red", "blue", "black_hole", "push_back"}) assertNotNull(hole.m_171324_(bone));
        assertNotNull(AbilityShaders.voidCore);
        assertNotNull(AbilityShaders.voidAdd);
        assertNotNull(AbilityShaders.screenDistort);
    }

    @Test
    void gameLoopRunsTheClientSideWithTheBreakerHeld() {
        // The check that game time is 400 after 400 ticks is made after this fresh join.
        StandInHost.joinWorld();
        StandInHost.serverPlayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemstackMod.REALITY_BREAKER.get()));
        // A 5000 stack in the off hand keeps a large stack present while the 400 ticks run.
        StandInHost.serverPlayer.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42415_, 5000));
        StandInHost.syncToClient();
        StandInHost.play(400);
        assertTrue(StandInHost.minecraft.f_91074_.m_21205_().m_150930_(ItemstackMod.REALITY_BREAKER.get()));
        assertEquals(400, StandInHost.minecraft.f_91073_.m_46467_());
    }
}

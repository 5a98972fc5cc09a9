/*
 * Sets the mod up when Forge constructs it: one item and one block go to deferred registers tied
 * to the mod event bus, two message types join a network channel, a common config is registered,
 * and the instance joins the game event bus. At the end of each server tick it counts down the
 * delayed actions added through queueServerWork and runs those that reach zero.
 */
package mod.arsam.itemstack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import mod.arsam.itemstack.config.Config;
import mod.arsam.itemstack.network.AbilityTriggerPacket;
import mod.arsam.itemstack.network.UnstackableRulePacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ItemstackMod.MODID)
public class ItemstackMod {
    public static final String MODID = "itemstack";
    public static final Logger LOGGER = LoggerFactory.getLogger(ItemstackMod.class);

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);

    public static final RegistryObject<Item> REALITY_BREAKER = ITEMS.register("reality_breaker",
            () -> new RealityBreaker(new Item.Properties().m_41487_(1).m_41497_(RealityBreaker.RARITY)));
    public static final RegistryObject<Block> GLITCHED_REALITY = BLOCKS.register("glitched_reality", GlitchedRealityBlock::new);

    private static final String PROTOCOL_VERSION = "1";
    /**
     * Client and server each accept the other only if its protocol string equals "1", so changing
     * PROTOCOL_VERSION makes peers that still have the old value refuse the channel.
     */
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    /** Delayed server work: each entry is an action and the ticks left before it runs. */
    private static final ConcurrentLinkedQueue<Object[]> workQueue = new ConcurrentLinkedQueue<>();

    public ItemstackMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // The registers must be attached to the mod bus here, in the constructor; the
        // RegistryObject fields above resolve only after Forge fires the registry events.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        // Discriminators 0 and 1 identify the messages on the wire, so both sides must register
        // them with the same numbers.
        PACKET_HANDLER.registerMessage(0, AbilityTriggerPacket.class, AbilityTriggerPacket::encode,
                AbilityTriggerPacket::decode, AbilityTriggerPacket::handle);
        PACKET_HANDLER.registerMessage(1, UnstackableRulePacket.class, UnstackableRulePacket::encode,
                UnstackableRulePacket::decode, UnstackableRulePacket::handle);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC);
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Ticks are counted down before the check, so ticks 1 runs the action at the end of the next
     * server tick and ticks 3 at the end of the third; 0 or less also runs on the next tick.
     */
    public static void queueServerWork(int ticks, Runnable action) {
        workQueue.add(new Object[] {action, ticks});
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The event fires in both the START and END phases; handling only END makes each entry
        // lose exactly one per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Due entries are removed before any of them runs, so work queued by a running action
        // waits at least until the next tick.
        List<Object[]> due = new ArrayList<>();
        for (Object[] work : workQueue) {
            work[1] = (Integer) work[1] - 1;
            if ((Integer) work[1] <= 0) due.add(work);
        }
        workQueue.removeAll(due);
        due.forEach(work -> ((Runnable) work[0]).run());
    }
}

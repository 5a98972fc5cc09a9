/*
 * A message with no payload: encode writes nothing, decode makes a new instance, and handle
 * schedules StackRuleServerHandler.enforceUnstackableRule for the sender on the main thread.
 */
package mod.arsam.itemstack.network;

import java.util.function.Supplier;

import net.minecraftforge.network.NetworkEvent;

public class UnstackableRulePacket {
    public UnstackableRulePacket() {
    }

    public static void encode(UnstackableRulePacket msg, net.minecraft.network.FriendlyByteBuf buf) {
    }

    public static UnstackableRulePacket decode(net.minecraft.network.FriendlyByteBuf buf) {
        return new UnstackableRulePacket();
    }

    public static void handle(UnstackableRulePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is deferred with enqueueWork because the handler runs on a network thread;
        // getSender is null when the message arrives on a client.
        ctx.get().enqueueWork(() -> mod.arsam.itemstack.server.StackRuleServerHandler.enforceUnstackableRule(ctx.get().getSender()));
        ctx.get().setPacketHandled(true);
    }
}

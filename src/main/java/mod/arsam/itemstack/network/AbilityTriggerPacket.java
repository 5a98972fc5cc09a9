/*
 * Carries an ability name and an optional block position in a network message whose handler acts
 * on the sending player. The position is stored as a long next to a flag that says whether it
 * exists. Encode writes name, flag, then the long only when flagged, and decode reads in that same
 * order. Handling queues a call to AbilityServerHandler.trigger, passing null when there is no
 * target.
 */
package mod.arsam.itemstack.network;

import java.util.function.Supplier;

import net.minecraftforge.network.NetworkEvent;

public class AbilityTriggerPacket {
    private final String ability;
    private final boolean hasTarget;
    private final long packedTarget;

    /**
     * Without a target the long stays 0 and is never sent.
     */
    public AbilityTriggerPacket(String ability) {
        this(ability, false, 0L);
    }

    public AbilityTriggerPacket(String ability, net.minecraft.core.BlockPos target) {
        this(ability, target != null, target != null ? target.m_121878_() : 0L);
    }

    private AbilityTriggerPacket(String ability, boolean hasTarget, long packedTarget) {
        this.ability = ability;
        this.hasTarget = hasTarget;
        this.packedTarget = packedTarget;
    }

    public static void encode(AbilityTriggerPacket msg, net.minecraft.network.FriendlyByteBuf buf) {
        buf.m_130070_(msg.ability);
        buf.writeBoolean(msg.hasTarget);
        // The long is optional on the wire, so decode must read the flag first; any change to this
        // order must match in both methods or later bytes misalign.
        if (msg.hasTarget) {
            buf.writeLong(msg.packedTarget);
        }
    }

    public static AbilityTriggerPacket decode(net.minecraft.network.FriendlyByteBuf buf) {
        String ability = buf.m_130277_();
        boolean hasTarget = buf.readBoolean();
        long packed = hasTarget ? buf.readLong() : 0L;
        return new AbilityTriggerPacket(ability, hasTarget, packed);
    }

    public static void handle(AbilityTriggerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The trigger runs as queued work instead of inside this method, and a null sender is
        // ignored.
        ctx.get().enqueueWork(() -> {
            net.minecraft.world.entity.player.Player player = ctx.get().getSender();
            if (player != null) {
                mod.arsam.itemstack.server.AbilityServerHandler.trigger(player, msg.ability,
                        msg.hasTarget ? net.minecraft.core.BlockPos.m_122022_(msg.packedTarget) : null);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

// Stand-in for net.minecraftforge.network.simple.SimpleChannel of Forge 47, not the real code: a message sent to the server is encoded, decoded and handled there, with the server player as its sender.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new LinkedHashMap<>();
    /** How many messages have reached the server. */
    public int received;

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        codecs.put(type, new Codec<>(index, encoder, decoder, handler));
    }

    public Iterable<Class<?>> messageTypes() { return codecs.keySet(); }

    @SuppressWarnings("unchecked")
    public <M> void sendToServer(M message) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("unregistered message on " + name + ": " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encoder.accept(message, buf);
        // Decoded in the same process with no connection; Forge sends the bytes to the server and
        // decodes them there.
        M decoded = codec.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(StandInHost.serverPlayer);
        received++;
        // The handler runs on the calling thread before sendToServer returns, unlike Forge.
        codec.handler.accept(decoded, () -> ctx);
        StandInHost.syncToClient();
    }
}

// Stand-in for net.minecraft.network.FriendlyByteBuf of Minecraft 1.20.1, not the real code: a Netty ByteBuf with Minecraft's string encoding.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf m_130070_(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // A fixed four-byte int length prefix is written, whereas Minecraft writes a VarInt and
        // enforces a maximum length.
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130277_() {
        byte[] bytes = new byte[source.readInt()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void writeBoolean(boolean b) { source.writeBoolean(b); }
    public boolean readBoolean() { return source.readBoolean(); }
    public void writeLong(long l) { source.writeLong(l); }
    public long readLong() { return source.readLong(); }
}

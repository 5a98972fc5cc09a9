// Stand-in for net.minecraft.network.chat.Component of Minecraft 1.20.1, not the real code: literal and translatable text (resolved through assets/<namespace>/lang/en_us.json on the classpath, else its key).
package net.minecraft.network.chat;

public interface Component {
    String m_6111_();
    Style m_7383_();
    MutableComponent m_6881_();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237119_() { return m_237113_(""); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
}

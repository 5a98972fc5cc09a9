// Stand-in for net.minecraft.network.chat.MutableComponent of Minecraft 1.20.1, not the real code: a literal text or a translation key with arguments, and a style.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.minecraft.ChatFormatting;
import net.minecraftforge.fml.StandInHost;

public final class MutableComponent implements Component {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> language;

    private final String text, key;
    private final Object[] args;
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The literal text, or the translation with its arguments filled in; the key when there is none or it doesn't fit. */
    @Override public String m_6111_() {
        if (key == null) return text;
        String template = language().get(key);
        if (template == null) return key;
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) values[i] = args[i] instanceof Component c ? c.m_6111_() : args[i];
        try {
            // String.format honours any Java format specifier, whereas Minecraft substitutes only
            // %s, numbered %n$s and %%.
            return String.format(template, values);
        } catch (IllegalFormatException e) {
            return key;
        }
    }

    @Override public Style m_7383_() { return style; }
    @Override public MutableComponent m_6881_() { return new MutableComponent(text, key, args).styled(style); }

    private MutableComponent styled(Style style) { this.style = style; return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> change) { return styled(change.apply(style)); }
    public MutableComponent m_130940_(ChatFormatting format) { return styled(style.m_131157_(format)); }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting format : formats) m_130940_(format);
        return this;
    }

    @Override public String toString() { return m_6111_(); }

    /** Every assets/<namespace>/lang/en_us.json of the mods on the classpath, read once. */
    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            // Only en_us files are read, so the selected language has no effect, unlike Minecraft,
            // which loads the chosen language over en_us.
            for (String name : StandInHost.modEntries()) {
                if (!LANG_FILE.matcher(name).matches()) continue;
                for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(name))) {
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) { read(r); }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("reading the lang files", e);
        }
        return language;
    }

    private static void read(Reader reader) {
        JsonObject json = new Gson().fromJson(reader, JsonObject.class);
        if (json != null) json.entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
    }
}

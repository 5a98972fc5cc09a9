// Stand-in for net.minecraft.client.KeyMapping of Minecraft 1.20.1, not the real code: a named key that counts its presses (every mapping made is listed in ALL, for routing key presses).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private int clicks;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        // Duplicates both kept; Minecraft's name-keyed map keeps the last.
        ALL.add(this);
    }

    public String m_90860_() { return name; }
    public int keyCode() { return key; }

    /** consumeClick: true once per press not yet consumed. */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** The key goes down: one more click to consume. */
    public void press() { clicks++; }
}

// Stand-in for net.minecraft.world.item.ItemCooldowns of Minecraft 1.20.1, not the real code: per-item cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) { return m_41521_(item, 0f) > 0f; }

    public float m_41521_(Item item, float partialTick) {
        int[] cd = cooldowns.get(item);
        if (cd == null) return 0f;
        float left = cd[1] - (tickCount + partialTick);
        // Not capped at 1, unlike the game, which clamps the result to 0..1.
        return Math.max(0f, left / (cd[1] - cd[0]));
    }

    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new int[] {tickCount, tickCount + ticks}); }

    /** The server's cooldowns, as its packets give them to the client. */
    public void copyFrom(ItemCooldowns server) {
        cooldowns.clear();
        server.cooldowns.forEach((item, cd) -> cooldowns.put(item,
                new int[] {tickCount - (server.tickCount - cd[0]), tickCount + (cd[1] - server.tickCount)}));
    }

    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(cd -> cd[1] <= tickCount);
    }
}

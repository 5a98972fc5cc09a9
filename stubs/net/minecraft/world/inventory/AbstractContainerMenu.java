// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu of Minecraft 1.20.1, not the real code: its slots in order (no client to send changes to).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();

    protected Slot m_38897_(Slot slot) { f_38839_.add(slot); return slot; }
    public void m_38946_() {}
}

// Stand-in for net.minecraft.world.entity.AnimationState of Minecraft 1.20.1, not the real code: whether a clip runs, and from which tick.
package net.minecraft.world.entity;

public class AnimationState {
    private long startMillis = Long.MAX_VALUE;

    public void m_216977_(int tickCount) { startMillis = tickCount * 50L; }
    public void m_216973_() { startMillis = Long.MAX_VALUE; }
    public boolean m_216984_() { return startMillis != Long.MAX_VALUE; }
}

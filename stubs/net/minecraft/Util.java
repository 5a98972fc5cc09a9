// Stand-in for net.minecraft.Util of Minecraft 1.20.1, not the real code: the millisecond clock.
package net.minecraft;

public final class Util {
    private Util() {}

    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
}

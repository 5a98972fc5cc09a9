// Stand-in for net.minecraft.util.RandomSource of Minecraft 1.20.1, not the real code: a java.util.Random behind Minecraft's names.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    Random random();

    static RandomSource m_216327_() { return m_216335_(System.nanoTime()); }
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return () -> r;
    }

    default int m_188503_(int bound) { return random().nextInt(bound); }
    default double m_188500_() { return random().nextDouble(); }
    default float m_188501_() { return random().nextFloat(); }
}

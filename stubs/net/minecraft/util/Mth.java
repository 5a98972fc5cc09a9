// Stand-in for net.minecraft.util.Mth of Minecraft 1.20.1, not the real code: the maths helpers that the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return Math.min(Math.max(v, min), max); }
    public static double m_14008_(double v, double min, double max) { return Math.min(Math.max(v, min), max); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    /** Lerp between two angles in degrees the short way round. */
    public static float m_14189_(float t, float a, float b) { return a + t * (((b - a) % 360f + 540f) % 360f - 180f); }
    /**
     * AWT rounds each channel and the game truncates, so the game can give one less.
     */
    public static int m_14169_(float h, float s, float v) {
        return java.awt.Color.HSBtoRGB(h, s, v) & 0xFFFFFF;
    }
    public static int m_14143_(float v) { return (int) Math.floor(v); }
    public static int m_14107_(double v) { return (int) Math.floor(v); }
}

// Stand-in for com.mojang.blaze3d.shaders.Uniform of Minecraft 1.20.1, not the real code: a declared uniform (name, type, count) that stores the values set.
package com.mojang.blaze3d.shaders;

public class Uniform {
    public final String name, type;
    public final int count;
    public final float[] floats;
    public final int[] ints;

    public Uniform(String name, String type, int count) {
        this.name = name; this.type = type; this.count = count;
        floats = new float[count];
        ints = new int[count];
    }

    public void m_5985_(float x) { floats[0] = x; }
    public void m_7971_(float x, float y) { floats[0] = x; floats[1] = y; }
    public void m_142617_(int x) { ints[0] = x; }
}

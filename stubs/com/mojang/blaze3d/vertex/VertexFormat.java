// Stand-in for com.mojang.blaze3d.vertex.VertexFormat of Minecraft 1.20.1, not the real code: a named format and the draw modes used.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    VertexFormat(String name) { this.name = name; }

    @Override public String toString() { return name; }

    public enum Mode { QUADS }
}

// Stand-in for net.minecraft.client.Options of Minecraft 1.20.1, not the real code: the field of view (70 degrees).
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> m_231837_() { return fov; }
}

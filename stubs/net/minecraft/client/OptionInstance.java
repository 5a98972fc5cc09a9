// Stand-in for net.minecraft.client.OptionInstance of Minecraft 1.20.1, not the real code: one option's value.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; }
}

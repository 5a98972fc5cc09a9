// Stand-in for net.minecraft.core.Holder of Minecraft 1.20.1 / Forge 47, not the real code: a holder of a registered value.
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> extends Supplier<T> {
    final class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) { this.value = value; }

        @Override public T get() { return value; }
    }
}

// Stand-in for net.minecraftforge.common.ForgeConfigSpec of Forge 47, not the real code: named values with defaults and ranges, and a save that writes them to the spec's store.
package net.minecraftforge.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class ForgeConfigSpec {
    /** What has been saved: the config file's contents. */
    public final Map<String, Object> saved = new LinkedHashMap<>();
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
        values.values().forEach(v -> v.spec = this);
    }

    public void save() { values.forEach((k, v) -> saved.put(k, v.get())); }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * The lines are dropped here, while Forge attaches them to the next defined value.
         */
        public Builder comment(String... lines) { return this; }

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue v = new BooleanValue(defaultValue);
            values.put(name, v);
            return v;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            IntValue v = new IntValue(defaultValue, min, max);
            values.put(name, v);
            return v;
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }
    }

    public static class ConfigValue<T> {
        ForgeConfigSpec spec;
        protected T value;

        ConfigValue(T value) { this.value = value; }

        public T get() { return value; }
        public void set(T value) { this.value = value; }
        public void save() { spec.save(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean value) { super(value); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(int value, int min, int max) {
            super(value);
            this.min = min;
            this.max = max;
        }

        /**
         * Clamps on set, while Forge stores the value as given and checks its range only when the
         * config is loaded or corrected.
         */
        @Override public void set(Integer value) { super.set(Math.max(min, Math.min(max, value))); }
    }
}

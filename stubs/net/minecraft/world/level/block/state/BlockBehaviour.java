// Stand-in for net.minecraft.world.level.block.state.BlockBehaviour of Minecraft 1.20.1, not the real code: block properties (hardness, light, random ticks).
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        public float hardness;
        public float resistance;
        public boolean randomTicks;
        public boolean occludes = true;
        public ToIntFunction<BlockState> light = s -> 0;
        public MapColor mapColor = MapColor.f_283808_;
        public SoundType sound = SoundType.f_56742_;

        public static Properties m_284310_() { return new Properties(); }
        public Properties m_284180_(MapColor color) { this.mapColor = color; return this; }
        /**
         * Resistance is stored as given, negatives included, while Minecraft clamps it to at least
         * zero, so bedrock's -1 stays -1 here.
         */
        public Properties m_60913_(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }
        public Properties m_222994_() { this.randomTicks = true; return this; }
        public Properties m_60918_(SoundType sound) { this.sound = sound; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.light = light; return this; }
        public Properties m_60955_() { this.occludes = false; return this; }
    }
}

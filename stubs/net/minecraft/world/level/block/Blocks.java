// Stand-in for net.minecraft.world.level.block.Blocks of Minecraft 1.20.1, not the real code: a few vanilla blocks with their hardness.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block f_50016_ = block("air", 0f);
    public static final Block f_50069_ = block("stone", 1.5f);
    public static final Block f_50493_ = block("dirt", 0.5f);
    public static final Block f_50080_ = block("obsidian", 50f);
    public static final Block f_50752_ = block("bedrock", -1f);

    private Blocks() {}

    private static Block block(String id, float hardness) {
        return BuiltInRegistries.f_256975_.register(id, new Block(BlockBehaviour.Properties.m_284310_().m_60913_(hardness, hardness)));
    }
}

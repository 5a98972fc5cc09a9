// Stand-in for net.minecraft.world.effect.MobEffect of Minecraft 1.20.1, not the real code: an effect kind.
package net.minecraft.world.effect;

public class MobEffect {
}

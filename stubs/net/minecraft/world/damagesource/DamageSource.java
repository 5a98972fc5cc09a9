// Stand-in for net.minecraft.world.damagesource.DamageSource of Minecraft 1.20.1, not the real code: the kind of damage.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}

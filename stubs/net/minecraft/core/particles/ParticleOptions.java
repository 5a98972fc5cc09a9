// Stand-in for net.minecraft.core.particles.ParticleOptions of Minecraft 1.20.1, not the real code: what a particle is.
package net.minecraft.core.particles;

public interface ParticleOptions {
}

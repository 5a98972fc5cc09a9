// Stand-in for net.minecraft.core.particles.ParticleTypes of Minecraft 1.20.1, not the real code: the particles that the mod spawns, named by their field.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions f_123759_ = new ParticleOptions() {};
    public static final ParticleOptions f_123760_ = new ParticleOptions() {};
    public static final ParticleOptions f_123799_ = new ParticleOptions() {};
    public static final ParticleOptions f_123809_ = new ParticleOptions() {};
    public static final ParticleOptions f_123813_ = new ParticleOptions() {};
    public static final ParticleOptions f_235898_ = new ParticleOptions() {};

    private ParticleTypes() {}
}

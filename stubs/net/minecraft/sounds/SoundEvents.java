// Stand-in for net.minecraft.sounds.SoundEvents of Minecraft 1.20.1, not the real code: the vanilla sounds that the mod plays, named by their field.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11700_ = sound("f_11700_");
    public static final SoundEvent f_11736_ = sound("f_11736_");
    public static final SoundEvent f_11738_ = sound("f_11738_");
    public static final SoundEvent f_11739_ = sound("f_11739_");
    public static final SoundEvent f_11852_ = sound("f_11852_");
    public static final SoundEvent f_11859_ = sound("f_11859_");
    public static final SoundEvent f_11860_ = sound("f_11860_");
    public static final SoundEvent f_11913_ = sound("f_11913_");
    public static final SoundEvent f_11936_ = sound("f_11936_");
    public static final SoundEvent f_11983_ = sound("f_11983_");
    public static final SoundEvent f_12019_ = sound("f_12019_");
    public static final SoundEvent f_12376_ = sound("f_12376_");
    public static final SoundEvent f_12410_ = sound("f_12410_");
    public static final SoundEvent f_12558_ = sound("f_12558_");
    public static final SoundEvent f_144243_ = sound("f_144243_");
    public static final SoundEvent f_215762_ = sound("f_215762_");
    public static final Holder.Reference<SoundEvent> f_11689_ = new Holder.Reference<>(sound("f_11689_"));
    public static final Holder.Reference<SoundEvent> f_12170_ = new Holder.Reference<>(sound("f_12170_"));
    public static final Holder.Reference<SoundEvent> f_12214_ = new Holder.Reference<>(sound("f_12214_"));
    public static final Holder.Reference<SoundEvent> f_12216_ = new Holder.Reference<>(sound("f_12216_"));

    private SoundEvents() {}

    /**
     * Each id's path is the field name rather than the sound name Minecraft registers, so these
     * ids never equal vanilla sound ids.
     */
    private static SoundEvent sound(String field) { return new SoundEvent(new ResourceLocation("minecraft", field)); }
}

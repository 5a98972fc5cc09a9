// Stand-in for org.spongepowered.asm.mixin.Mixin of Mixin, not the real code: the annotation naming a mixin's target classes (no Mixin runtime applies it).
package org.spongepowered.asm.mixin;

public @interface Mixin {
    Class<?>[] value();
}

// Stand-in for org.spongepowered.asm.mixin.gen.Accessor of Mixin, not the real code: the annotation naming the target field.
package org.spongepowered.asm.mixin.gen;

public @interface Accessor {
    String value();
}

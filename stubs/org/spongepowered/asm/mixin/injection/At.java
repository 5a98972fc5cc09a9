// Stand-in for org.spongepowered.asm.mixin.injection.At of Mixin, not the real code: an injection point (HEAD, RETURN, TAIL, INVOKE with its target).
package org.spongepowered.asm.mixin.injection;

public @interface At {
    String value();
    String target() default "";
}

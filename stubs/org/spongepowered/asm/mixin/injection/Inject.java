// Stand-in for org.spongepowered.asm.mixin.injection.Inject of Mixin, not the real code: the target method, injection points and whether it may cancel.
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
    String[] method();
    At[] at();
    boolean cancellable() default false;
}

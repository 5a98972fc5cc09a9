// Stand-in for org.spongepowered.asm.mixin.gen.Invoker of Mixin, not the real code: the annotation naming the target method.
package org.spongepowered.asm.mixin.gen;

public @interface Invoker {
    String value();
}

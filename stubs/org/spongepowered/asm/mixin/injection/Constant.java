// Stand-in for org.spongepowered.asm.mixin.injection.Constant of Mixin, not the real code: an int constant to match.
package org.spongepowered.asm.mixin.injection;

public @interface Constant {
    int intValue();
}

// Stand-in for org.spongepowered.asm.mixin.injection.ModifyConstant of Mixin, not the real code: the target method and the constants it replaces.
package org.spongepowered.asm.mixin.injection;

public @interface ModifyConstant {
    String[] method();
    Constant[] constant();
}

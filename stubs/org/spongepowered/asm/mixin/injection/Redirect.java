// Stand-in for org.spongepowered.asm.mixin.injection.Redirect of Mixin, not the real code: the target method and the call it redirects.
package org.spongepowered.asm.mixin.injection;

public @interface Redirect {
    String[] method();
    At at();
}

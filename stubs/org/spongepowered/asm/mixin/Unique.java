// Stand-in for org.spongepowered.asm.mixin.Unique of Mixin, not the real code: the marker for a mixin's own members.
package org.spongepowered.asm.mixin;

public @interface Unique {
}

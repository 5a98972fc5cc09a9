// Stand-in for net.minecraftforge.api.distmarker.OnlyIn of Forge 47, not the real code: the side marker.
package net.minecraftforge.api.distmarker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface OnlyIn {
    Dist value();
}

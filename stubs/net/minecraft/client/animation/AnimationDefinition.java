// Stand-in for net.minecraft.client.animation.AnimationDefinition of Minecraft 1.20.1, not the real code: a clip's length in seconds and its channels by bone name.
package net.minecraft.client.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public record AnimationDefinition(float f_232255_, Map<String, List<AnimationChannel>> f_232257_) {

    public static class Builder {
        private final float length;

        private Builder(float length) { this.length = length; }

        public static Builder m_232275_(float lengthInSeconds) { return new Builder(lengthInSeconds); }

        /**
         * Always empty here, unlike Minecraft's builder.
         */
        public AnimationDefinition m_232278_() { return new AnimationDefinition(length, new HashMap<>()); }
    }
}

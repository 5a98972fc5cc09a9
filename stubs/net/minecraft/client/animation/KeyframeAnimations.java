// Stand-in for net.minecraft.client.animation.KeyframeAnimations of Minecraft 1.20.1, not the real code: applies each channel's keyframes, linearly interpolated, to the bone of that name.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

public class KeyframeAnimations {
    public static void m_232319_(HierarchicalModel<?> model, AnimationDefinition definition, long elapsedMillis, float scale, Vector3f cache) {
        // Elapsed time is never wrapped here, unlike Minecraft, which takes it modulo the
        // animation length for a looping definition.
        float seconds = elapsedMillis / 1000.0F;
        for (Map.Entry<String, List<AnimationChannel>> bone : definition.f_232257_().entrySet()) {
            ModelPart part = model.m_142109_().m_171331_().filter(p -> p.m_233562_(bone.getKey()))
                    .findFirst().map(p -> p.m_171324_(bone.getKey())).orElse(null);
            if (part == null) continue;
            for (AnimationChannel channel : bone.getValue()) {
                Keyframe[] k = channel.keyframes();
                if (k.length == 0) continue;
                int i = 0;
                while (i < k.length - 1 && k[i + 1].timestamp() <= seconds) i++;
                Keyframe a = k[i], b = k[Math.min(i + 1, k.length - 1)];
                float span = b.timestamp() - a.timestamp();
                float t = span > 0.0F ? Math.max(0.0F, Math.min(1.0F, (seconds - a.timestamp()) / span)) : 0.0F;
                // This stub always interpolates linearly, unlike Minecraft, which applies each
                // keyframe's own interpolation, linear or Catmull-Rom.
                channel.target().apply(part, a.target().lerp(b.target(), t, cache).mul(scale));
            }
        }
    }
}

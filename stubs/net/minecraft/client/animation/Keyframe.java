// Stand-in for net.minecraft.client.animation.Keyframe of Minecraft 1.20.1, not the real code: a value at a time, eased linearly to the next.
package net.minecraft.client.animation;

import org.joml.Vector3f;

public record Keyframe(float timestamp, Vector3f target) {
}

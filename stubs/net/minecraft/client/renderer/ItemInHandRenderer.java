// Stand-in for net.minecraft.client.renderer.ItemInHandRenderer of Minecraft 1.20.1, not the real code: only the held-item mixin's target.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}

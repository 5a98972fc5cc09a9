// Stand-in for net.minecraft.client.renderer.entity.ItemEntityRenderer of Minecraft 1.20.1, not the real code: only the type, as a mixin target.
package net.minecraft.client.renderer.entity;

public class ItemEntityRenderer {}

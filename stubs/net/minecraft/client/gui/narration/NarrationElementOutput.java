// Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput of Minecraft 1.20.1, not the real code: there is no narrator here, so it takes nothing.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}

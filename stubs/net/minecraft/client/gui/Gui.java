// Stand-in for net.minecraft.client.gui.Gui of Minecraft 1.20.1, not the real code: the in-game HUD, only named here as a mixin target and as ForgeGui's base.
package net.minecraft.client.gui;

public class Gui {
}

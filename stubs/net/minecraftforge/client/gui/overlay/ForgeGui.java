// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui of Forge 47, not the real code: the HUD handed to overlays (the mod reads nothing from it).
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}

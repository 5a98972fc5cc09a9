// Stand-in for net.minecraftforge.client.ConfigScreenHandler of Forge 47, not the real code: the config screen extension point, a factory from the parent screen.
package net.minecraftforge.client;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler {
    public record ConfigScreenFactory(Function<Screen, Screen> screenFunction) {}
}

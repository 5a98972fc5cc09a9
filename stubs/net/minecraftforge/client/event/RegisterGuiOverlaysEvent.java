// Stand-in for net.minecraftforge.client.event.RegisterGuiOverlaysEvent of Forge 47, not the real code: collects the overlays drawn above the HUD, in order.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    public final Map<String, IGuiOverlay> aboveAll = new LinkedHashMap<>();

    public void registerAboveAll(String id, IGuiOverlay overlay) { aboveAll.put(id, overlay); }
}

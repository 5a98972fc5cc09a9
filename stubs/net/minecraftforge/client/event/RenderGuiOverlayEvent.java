// Stand-in for net.minecraftforge.client.event.RenderGuiOverlayEvent of Forge 47, not the real code: fired before a HUD overlay draws; cancelling skips it.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    public static class Pre extends RenderGuiOverlayEvent {
    }
}

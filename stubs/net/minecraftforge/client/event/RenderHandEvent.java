// Stand-in for net.minecraftforge.client.event.RenderHandEvent of Forge 47, not the real code: fired before the first-person hand draws; cancelling hides it.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderHandEvent extends Event {
}

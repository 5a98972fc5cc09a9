// Stand-in for net.minecraftforge.eventbus.api.IEventBus of Forge 47, not the real code: register listeners, post events.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** A class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    /** Calls every listener whose parameter type the event is; true when the event ends cancelled. */
    boolean post(Event event);
}

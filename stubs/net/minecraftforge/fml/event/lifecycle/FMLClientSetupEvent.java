// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent of Forge 47, not the real code: client setup, whose queued work runs at once.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    /**
     * Runs the work at once; Forge defers it and returns a future.
     */
    public void enqueueWork(Runnable work) { work.run(); }
}

package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Stand-in for Forge 47: a setup event; work enqueued here runs at once on the loading thread. */
public class ParallelDispatchEvent extends Event implements IModBusEvent {
}

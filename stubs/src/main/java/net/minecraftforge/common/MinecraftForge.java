package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

/** Stand-in for Forge 47: the game-wide event bus that the host fires its events on. */
public class MinecraftForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}

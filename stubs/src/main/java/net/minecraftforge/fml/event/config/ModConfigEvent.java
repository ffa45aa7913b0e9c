package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.IModBusEvent;

/** Stand-in for Forge 47: fired on the mod bus when one of its configs is loaded or reloaded. */
public class ModConfigEvent extends Event implements IModBusEvent {
    ModConfigEvent(ModConfig config) {
    }

    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }
}

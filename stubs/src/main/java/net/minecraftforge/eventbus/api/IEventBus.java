package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Stand-in for Forge 47's event bus interface. */
public interface IEventBus {
    /** Registers every static (for a Class) or instance @SubscribeEvent method of the target. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Runs the listeners for the event's class and its supertypes, by priority; true if cancelled. */
    boolean post(Event event);
}

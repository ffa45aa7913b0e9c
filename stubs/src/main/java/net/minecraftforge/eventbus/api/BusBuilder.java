package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/** Stand-in for Forge 47's bus builder: builds the plain in-process bus. */
public final class BusBuilder {
    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public IEventBus build() {
        return new Bus();
    }

    private record Listener(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<Event> handler, long order) {}

    private static final class Bus implements IEventBus {
        private final List<Listener> listeners = new ArrayList<>();
        private long order;

        @Override
        public synchronized void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> type = statics ? (Class<?>) target : target.getClass();
            for (Method method : type.getMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics
                        || method.getParameterCount() != 1) continue;
                Class<?> eventType = method.getParameterTypes()[0];
                Object receiver = statics ? null : target;
                add(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (ReflectiveOperationException e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        if (cause instanceof RuntimeException runtime) throw runtime;
                        if (cause instanceof Error error) throw error;
                        throw new IllegalStateException(cause);
                    }
                });
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
            add(priority, receiveCancelled, eventType, event -> consumer.accept((T) event));
        }

        private void add(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<Event> handler) {
            listeners.add(new Listener(priority, receiveCancelled, type, handler, order++));
            listeners.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        }

        @Override
        public boolean post(Event event) {
            List<Listener> snapshot;
            synchronized (this) {
                snapshot = List.copyOf(listeners);
            }
            for (Listener listener : snapshot) {
                if (!listener.type().isInstance(event) || event.isCanceled() && !listener.receiveCancelled()) continue;
                listener.handler().accept(event);
            }
            return event.isCanceled();
        }

    }
}

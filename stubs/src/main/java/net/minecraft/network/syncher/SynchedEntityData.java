package net.minecraft.network.syncher;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. An entity's synced fields: set marks
 * the field dirty and calls the entity's onSyncedDataUpdated; the in-process client mirror takes packDirty()
 * (or getNonDefaultValues() for a new entity) and hands it to assignValues on the client copy.
 */
public class SynchedEntityData {
    private static final Object2IntOpenHashMap<Class<? extends Entity>> ENTITY_ID_POOL = new Object2IntOpenHashMap<>();
    private static final int MAX_ID_VALUE = 254;

    private final Entity entity;
    private final Int2ObjectLinkedOpenHashMap<DataItem<?>> itemsById = new Int2ObjectLinkedOpenHashMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /**
     * defineId: ids are counted per class, continuing after the nearest superclass that defined any, so a
     * subclass never reuses an id of its parents (superclasses are initialised first).
     */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ENTITY_ID_POOL) {
            int id;
            if (ENTITY_ID_POOL.containsKey(clazz)) {
                id = ENTITY_ID_POOL.getInt(clazz) + 1;
            } else {
                int next = 0;
                Class<?> current = clazz;
                while (current != Entity.class && current != null) {
                    current = current.getSuperclass();
                    if (ENTITY_ID_POOL.containsKey(current)) {
                        next = ENTITY_ID_POOL.getInt(current) + 1;
                        break;
                    }
                }
                id = next;
            }
            if (id > MAX_ID_VALUE) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
            }
            ENTITY_ID_POOL.put(clazz, id);
            return serializer.m_135021_(id);
        }
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (id > MAX_ID_VALUE) {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
        }
        if (itemsById.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        }
        itemsById.put(id, new DataItem<>(key, value));
    }

    /** hasItem */
    public <T> boolean m_285897_(EntityDataAccessor<T> key) {
        return itemsById.containsKey(key.m_135015_());
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> key) {
        DataItem<T> item = (DataItem<T>) itemsById.get(key.m_135015_());
        if (item == null) {
            throw new IllegalArgumentException("Unknown data " + key + " for " + entity.getClass().getSimpleName());
        }
        return item;
    }

    /** get */
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return getItem(key).m_135403_();
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_276349_(key, value, false);
    }

    /** set(key, value, force) */
    public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = getItem(key);
        if (force || !Objects.equals(value, item.m_135403_())) {
            item.m_135397_(value);
            entity.m_7350_(key);
            item.m_135401_(true);
            isDirty = true;
        }
    }

    /** packDirty: the changed values (copied), clearing the dirty marks; null when nothing changed. */
    public List<DataValue<?>> m_135378_() {
        List<DataValue<?>> values = null;
        if (isDirty) {
            for (DataItem<?> item : itemsById.values()) {
                if (item.m_135406_()) {
                    item.m_135401_(false);
                    if (values == null) values = new ArrayList<>();
                    values.add(item.m_253123_());
                }
            }
        }
        isDirty = false;
        return values;
    }

    /** getNonDefaultValues: the values that differ from their defined default (copied), or null. */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> values = null;
        for (DataItem<?> item : itemsById.values()) {
            if (!item.m_252838_()) {
                if (values == null) values = new ArrayList<>();
                values.add(item.m_253123_());
            }
        }
        return values;
    }

    /** assignValues: takes values packed by another copy of the entity, calling onSyncedDataUpdated for each. */
    public void m_135356_(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            DataItem<?> item = itemsById.get(value.id());
            if (item != null) {
                assignValue(item, value);
                entity.m_7350_(item.m_135396_());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void assignValue(DataItem<T> item, DataValue<?> value) {
        if (!Objects.equals(value.serializer(), item.accessor.m_135016_())) {
            throw new IllegalStateException("Invalid entity data item type for field " + item.accessor.m_135015_()
                    + " on entity " + entity + ": old=" + item.m_135403_() + ", new=" + value.value());
        }
        item.m_135397_((T) value.value());
    }

    /** One defined field: accessor, current value, default value and dirty mark. */
    public static class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private T value;
        private final T initialValue;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        /** getAccessor */
        public EntityDataAccessor<T> m_135396_() {
            return accessor;
        }

        /** setValue */
        public void m_135397_(T value) {
            this.value = value;
        }

        /** getValue */
        public T m_135403_() {
            return value;
        }

        /** isDirty */
        public boolean m_135406_() {
            return dirty;
        }

        /** setDirty */
        public void m_135401_(boolean dirty) {
            this.dirty = dirty;
        }

        /** isSetToDefault */
        public boolean m_252838_() {
            return Objects.equals(initialValue, value);
        }

        /** value: a DataValue holding a copy of the current value. */
        public DataValue<T> m_253123_() {
            return DataValue.m_252847_(accessor, value);
        }
    }

    /** One packed value: id, serializer and a copy of the value. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        /** create */
        public static <T> DataValue<T> m_252847_(EntityDataAccessor<T> accessor, T value) {
            EntityDataSerializer<T> serializer = accessor.m_135016_();
            return new DataValue<>(accessor.m_135015_(), serializer, serializer.m_7020_(value));
        }
    }
}

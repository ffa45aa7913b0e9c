package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft 1.20.1 (SRG names): a level that can be read, written and asked for entities. */
public interface LevelAccessor extends LevelReader {
    /** getEntitiesOfClass(class, box, filter) */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    /** getEntitiesOfClass(class, box) */
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }
}

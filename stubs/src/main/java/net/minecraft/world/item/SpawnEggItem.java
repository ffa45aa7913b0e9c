package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names) with Forge 47's getDefaultType: plain. Used on a block it spawns its
 * type (MobSpawnType.SPAWN_EGG) in the clicked block when that has no collision, else next to the clicked face.
 */
public class SpawnEggItem extends Item {
    @Nullable
    private final EntityType<?> defaultType;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor,
                        Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
    }

    /** useOn */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        ItemStack stack = context.m_43722_();
        BlockPos clicked = context.m_8083_();
        Direction face = context.m_43719_();
        BlockPos spawnAt = level.m_8055_(clicked).m_60812_(level, clicked).m_83281_() ? clicked : clicked.m_121945_(face);
        EntityType<?> type = m_43228_(stack.m_41783_());
        Entity spawned = type.m_20592_(serverLevel, stack, context.m_43723_(), spawnAt, MobSpawnType.SPAWN_EGG, true,
                !clicked.equals(spawnAt) && face == Direction.UP);
        if (spawned != null) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    /** getType: the type named in the stack's EntityTag id, else the default. */
    public EntityType<?> m_43228_(@Nullable CompoundTag tag) {
        if (tag != null && tag.m_128425_("EntityTag", 10)) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            if (entityTag.m_128425_("id", 8)) {
                Optional<EntityType<?>> named = EntityType.m_20632_(entityTag.m_128461_("id"));
                if (named.isPresent()) return named.get();
            }
        }
        return getDefaultType();
    }

    /** Forge: the type this egg spawns when its stack names none. */
    protected EntityType<?> getDefaultType() {
        return defaultType;
    }
}

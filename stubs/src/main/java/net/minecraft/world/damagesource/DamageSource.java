package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1 (SRG names): a damage type with the entities (or position) it came from. */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    /** getEntity: the entity responsible (the shooter for an arrow). */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getDirectEntity: the entity that hit (the arrow). */
    public Entity m_7640_() {
        return directEntity;
    }

    /** Plain (scalesWithDifficulty). */
    public boolean scalesWithDifficulty() {
        return switch (type().scaling()) {
            case NEVER -> false;
            case WHEN_CAUSED_BY_LIVING_NON_PLAYER -> causingEntity instanceof LivingEntity && !(causingEntity instanceof Player);
            case ALWAYS -> true;
        };
    }

    /** Plain (isCreativePlayer). */
    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.m_150110_().f_35937_;
    }

    /** getSourcePosition */
    public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    /** is(ResourceKey) */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.m_203565_(key);
    }

    /** Plain (type). */
    public DamageType type() {
        return type.m_203334_();
    }

    /** Plain: the type's registry id (or its message id when it has no key), for host reports. */
    public String typeId() {
        return type.m_203543_().map(key -> key.m_135782_().toString()).orElse(type().msgId());
    }

    @Override
    public String toString() {
        return "DamageSource (" + type().msgId() + ")";
    }
}

package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): makes damage sources from the level's DAMAGE_TYPE registry
 * (Level.m_269111_ damageSources). Only mobAttack is called by the mod (m_269333_); the others, used by the
 * stand-in itself, carry plain names.
 */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.m_175515_(Registries.f_268580_);
    }

    /** source(key) */
    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.m_246971_(key));
    }

    /** source(key, entity) */
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(damageTypes.m_246971_(key), entity);
    }

    /**
     * Each call here builds a new DamageSource; the game instead makes fixed sources such as
     * generic, fall, drown and magic once in its constructor and returns that same object every
     * time.
     */
    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource fall() {
        return source(DamageTypes.f_268671_);
    }

    public DamageSource drown() {
        return source(DamageTypes.f_268722_);
    }

    public DamageSource inWall() {
        return source(DamageTypes.f_268612_);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.f_268724_);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }
}

package net.minecraft.world.damagesource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the vanilla damage type keys. The four the mod names carry their
 * SRG names; the others the stand-in itself uses carry plain names. VANILLA (plain) holds the vanilla types for
 * the host's DAMAGE_TYPE registry.
 */
public interface DamageTypes {
    /** DROWN */
    ResourceKey<DamageType> f_268722_ = key("drown");
    /** OUT_OF_WORLD */
    ResourceKey<DamageType> f_268724_ = key("out_of_world");
    /** IN_WALL */
    ResourceKey<DamageType> f_268612_ = key("in_wall");
    /** FALL */
    ResourceKey<DamageType> f_268671_ = key("fall");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> CRAMMING = key("cramming");
    ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> CACTUS = key("cactus");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> THORNS = key("thorns");

    /** Plain: the vanilla types above with their values, in registration order. */
    Map<ResourceKey<DamageType>, DamageType> VANILLA = Collections.unmodifiableMap(vanilla());

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }

    /**
     * Only some vanilla damage types are listed here. The game registers more, such as
     * lightning_bolt, hot_floor, freeze and sonic_boom, so a registry filled from this map holds
     * fewer entries than the game's.
     */
    private static Map<ResourceKey<DamageType>, DamageType> vanilla() {
        Map<ResourceKey<DamageType>, DamageType> map = new LinkedHashMap<>();
        map.put(IN_FIRE, new DamageType("inFire", 0.1F, DamageEffects.BURNING));
        map.put(ON_FIRE, new DamageType("onFire", 0.0F, DamageEffects.BURNING));
        map.put(LAVA, new DamageType("lava", 0.1F, DamageEffects.BURNING));
        map.put(f_268612_, new DamageType("inWall", 0.0F));
        map.put(CRAMMING, new DamageType("cramming", 0.0F));
        map.put(f_268722_, new DamageType("drown", 0.0F, DamageEffects.DROWNING));
        map.put(STARVE, new DamageType("starve", 0.0F));
        map.put(CACTUS, new DamageType("cactus", 0.1F));
        map.put(f_268671_, new DamageType("fall", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F,
                DamageEffects.HURT, DeathMessageType.FALL_VARIANTS));
        map.put(FLY_INTO_WALL, new DamageType("flyIntoWall", 0.0F));
        map.put(f_268724_, new DamageType("outOfWorld", 0.0F));
        map.put(GENERIC, new DamageType("generic", 0.0F));
        map.put(MAGIC, new DamageType("magic", 0.0F));
        map.put(WITHER, new DamageType("wither", 0.0F));
        map.put(MOB_ATTACK, new DamageType("mob", 0.1F));
        map.put(MOB_ATTACK_NO_AGGRO, new DamageType("mob", 0.1F));
        map.put(PLAYER_ATTACK, new DamageType("player", 0.1F));
        map.put(ARROW, new DamageType("arrow", 0.1F));
        map.put(THROWN, new DamageType("thrown", 0.1F));
        map.put(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        map.put(THORNS, new DamageType("thorns", 0.1F, DamageEffects.THORNS));
        map.put(EXPLOSION, new DamageType("explosion", DamageScaling.ALWAYS, 0.1F));
        map.put(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        return map;
    }
}

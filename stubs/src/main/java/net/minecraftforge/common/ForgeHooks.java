package net.minecraftforge.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

/** Stand-in for Forge 47: the attribute suppliers mods gave in EntityAttributeCreationEvent (DefaultAttributes reads them). */
public class ForgeHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();

    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        return Collections.unmodifiableMap(FORGE_ATTRIBUTES);
    }

    /** The map the loader hands to EntityAttributeCreationEvent (Forge fills it the same way). */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributesForLoading() {
        return FORGE_ATTRIBUTES;
    }
}

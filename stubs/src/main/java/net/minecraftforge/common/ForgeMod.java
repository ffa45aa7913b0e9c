package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Stand-in for Forge 47: Forge's own entity attributes, registered in ForgeRegistries.ATTRIBUTES when first used. */
public class ForgeMod {
    public static final RegistryObject<Attribute> SWIM_SPEED = attribute("swim_speed", new RangedAttribute("forge.swimSpeed", 1.0D, 0.0D, 1024.0D));
    public static final RegistryObject<Attribute> ENTITY_GRAVITY = attribute("entity_gravity", new RangedAttribute("forge.entity_gravity", 0.08D, -8.0D, 8.0D));
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = attribute("step_height_addition", new RangedAttribute("forge.stepHeight", 0.0D, -512.0D, 512.0D));

    /**
     * Registers each attribute as soon as ForgeMod is first loaded, unlike Forge, which registers
     * them through a DeferredRegister during the registry event.
     */
    private static RegistryObject<Attribute> attribute(String name, Attribute attribute) {
        ResourceLocation id = new ResourceLocation("forge", name);
        ForgeRegistries.ATTRIBUTES.register(id, attribute);
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }
}

/*
 * Registers the Corvus spawn egg on a deferred item register that TheCorvus attaches to the mod
 * bus.
 */
package com.ralronor.thecorvus.registry;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "thecorvus");

    /**
     * The egg takes the entity RegistryObject rather than the type itself, so it can be built
     * before the type resolves; the two hex values are the egg's base and spot colors.
     */
    public static final RegistryObject<Item> CORVUS_SPAWN_EGG = ITEMS.register("corvus_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntityTypes.corvus, 0x1B1A1D, 0x8C2F39, new Item.Properties()));

    private ModItems() {
    }
}

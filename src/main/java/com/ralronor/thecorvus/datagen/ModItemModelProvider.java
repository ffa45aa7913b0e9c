/*
 * Generates the item model for the Corvus spawn egg during data generation, using the vanilla
 * spawn-egg template model as its parent.
 */
package com.ralronor.thecorvus.datagen;

import com.ralronor.thecorvus.registry.ModItems;

import net.minecraft.data.PackOutput;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.common.data.ExistingFileHelper;

public class ModItemModelProvider extends ItemModelProvider {

    public ModItemModelProvider(PackOutput packOutput, String modId, ExistingFileHelper existingFileHelper) {
        super(packOutput, modId, existingFileHelper);
    }

    @Override
    protected void registerModels() {
        // The model file is named after the registered item's path, so renaming the registry entry
        // renames the generated model.
        withExistingParent(ModItems.CORVUS_SPAWN_EGG.getId().m_135815_(),
                mcLoc("item/template_spawn_egg"));
    }
}

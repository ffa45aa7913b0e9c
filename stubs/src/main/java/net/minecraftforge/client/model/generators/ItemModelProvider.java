/*
 * Item models go into the provider's item folder.
 */
package net.minecraftforge.client.model.generators;

import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;

/** Stand-in for Forge 47: item models, written under assets/<modid>/models/item/. */
public abstract class ItemModelProvider extends ModelProvider<ItemModelBuilder> {
    public ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        super(output, modid, ITEM_FOLDER, ItemModelBuilder::new, existingFileHelper);
    }

    @Override
    public String getName() {
        return "Item Models: " + modid;
    }
}

/*
 * Stores and writes only the parent; Forge's builder also writes textures, elements and display
 * transforms.
 */
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

/** Stand-in for Forge 47: a generated model; only the parent is written. */
public class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {
    protected ModelFile parent;

    protected ModelBuilder(ResourceLocation outputLocation, ExistingFileHelper existingFileHelper) {
        super(outputLocation);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    @Override
    protected boolean exists() {
        return true;
    }

    public T parent(ModelFile parent) {
        if (parent == null) throw new NullPointerException("Parent must not be null");
        parent.assertExistence();
        this.parent = parent;
        return self();
    }

    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        if (parent != null) root.addProperty("parent", parent.getLocation().toString());
        return root;
    }
}

/*
 * Reads a model's location after checking exists(); getUncheckedLocation skips that check.
 */
package net.minecraftforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraftforge.common.data.ExistingFileHelper;

/** Stand-in for Forge 47: a model referred to by location. */
public abstract class ModelFile {
    protected ResourceLocation location;

    protected ModelFile(ResourceLocation location) {
        this.location = location;
    }

    protected abstract boolean exists();

    public ResourceLocation getLocation() {
        assertExistence();
        return location;
    }

    public ResourceLocation getUncheckedLocation() {
        return location;
    }

    public void assertExistence() {
        if (!exists()) throw new IllegalStateException("Model at " + location + " does not exist");
    }

    /** A model that must already exist (in a pack, a mod's resources or among the generated files). */
    public static class ExistingModelFile extends ModelFile {
        private final ExistingFileHelper existingHelper;

        public ExistingModelFile(ResourceLocation location, ExistingFileHelper existingHelper) {
            super(location);
            this.existingHelper = existingHelper;
        }

        @Override
        protected boolean exists() {
            if (getUncheckedLocation().m_135815_().contains(".")) {
                return existingHelper.exists(getUncheckedLocation(), PackType.CLIENT_RESOURCES, "", "models");
            }
            return existingHelper.exists(getUncheckedLocation(), PackType.CLIENT_RESOURCES, ".json", "models");
        }
    }
}

package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft 1.20.1 (SRG names): a fluid kind; it declares its own tags. */
public class Fluid {
    private final ResourceLocation id;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    protected Fluid(ResourceLocation id, Set<TagKey<Fluid>> tags) {
        this.id = id;
        this.tags = Set.copyOf(tags);
        this.defaultState = new FluidState(this, 0, false);
    }

    /** defaultFluidState */
    public FluidState m_76145_() {
        return defaultState;
    }

    /** isSame: the same fluid, source or flowing */
    public boolean m_6212_(Fluid other) {
        return other == this;
    }

    /** is(TagKey) */
    public boolean m_205067_(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}

package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

/** Stand-in for Minecraft 1.20.1 (SRG names): the vanilla fluids. */
public class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = new Fluid(new ResourceLocation("minecraft", "empty"), Set.of());
    private static final FlowingFluid[] WATERS = FlowingFluid.pair("water", Set.of(FluidTags.f_13131_));
    /** WATER */
    public static final FlowingFluid f_76193_ = WATERS[0];
}

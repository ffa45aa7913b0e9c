package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

/** Stand-in for Minecraft 1.20.1 (SRG names): the vanilla fluids. */
public class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = new Fluid(new ResourceLocation("minecraft", "empty"), Set.of());
    private static final FlowingFluid[] WATERS = FlowingFluid.pair("water", Set.of(FluidTags.f_13131_));
    private static final FlowingFluid[] LAVAS = FlowingFluid.pair("lava", Set.of(FluidTags.f_13132_));
    /** FLOWING_WATER */
    public static final FlowingFluid f_76192_ = WATERS[1];
    /** WATER */
    public static final FlowingFluid f_76193_ = WATERS[0];
    /** FLOWING_LAVA */
    public static final FlowingFluid f_76194_ = LAVAS[1];
    /** LAVA */
    public static final FlowingFluid f_76195_ = LAVAS[0];
}

/*
 * Declares client-side rendering and effects options for the mod as Forge config entries, all
 * added to one shared builder and then frozen into SPEC. Static fields initialize from top to
 * bottom, so entries land in the spec in the order written here, and SPEC must be built after
 * every define.
 */
package com.ralronor.thecorvus.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ClientConfig {
    /**
     * Allowed values for effects_quality; the config file stores the constant's name, such as
     * AUTO.
     */
    public enum Effects { AUTO, FULL, LOW }
    /**
     * Every define call below appends its entry to this one builder.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Typed as a generic ConfigValue<Boolean> rather than BooleanValue, but it is read through
     * get() the same way and defaults to true.
     */
    public static ForgeConfigSpec.ConfigValue<Boolean> USE_UPDATED_TEXTURES = BUILDER
            .comment("Use updated textures by the user '...'")
            .define("use_updated_textures", true);

    /** Render the unchanged skeletal mesh on the GPU. */
    public static final ForgeConfigSpec.BooleanValue GPU_MESH = BUILDER
            .comment("Transform the unchanged skeletal mesh on the GPU. Vanilla passes only; shader mods, outlines and portal/death clipping keep the compatible CPU renderer.")
            .define("gpu_mesh", true);

    public static final ForgeConfigSpec.BooleanValue PACK_VERTICES = BUILDER
            .comment("Bulk-write the standard entity vertex layout in Corvus's own material buffers. Custom/outline/clipped consumers retain the standard path.")
            .define("pack_vertices", true);

    public static final ForgeConfigSpec.BooleanValue BATCH_MATERIALS = BUILDER
            .comment("Batch the unchanged body and hair geometry by material. Special outline/custom buffer passes keep the original renderer path.")
            .define("batch_materials", true);

    public static final ForgeConfigSpec.BooleanValue CULL_BACK_FACES = BUILDER
            .comment("Use GPU back-face culling for closed opaque body cubes, preserving front-face UVs. Disable for transparent body resource packs. Flat hair and clipping modes stay double-sided.")
            .define("cull_back_faces", true);

    public static final ForgeConfigSpec.BooleanValue RENDER_DIAGNOSTICS = BUILDER
            .comment("Opt-in: log actual visible Corvus CPU submission time and FPS every five seconds. Does not measure GPU time.")
            .define("render_diagnostics", false);

    public static final ForgeConfigSpec.BooleanValue CULL_INTERIOR = BUILDER
            .comment("Skip cube faces strictly inside another closed cube of the same animated bone. Disable for resource packs that make the body material transparent. Portal/death clipping always uses full geometry.")
            .define("cull_interior_faces", true);

    /**
     * Defaults to AUTO; only the three Effects constants are valid values.
     */
    public static final ForgeConfigSpec.EnumValue<Effects> EFFECTS = BUILDER
            .comment("AUTO reduces distant decorative blood detail after sustained low FPS and restores it after recovery. FULL always uses full effects. LOW always uses economical distant effects. Corvus geometry and animations are unchanged.")
            .defineEnum("effects_quality", Effects.AUTO);

    /**
     * Must stay the last entry, because a define placed after this line would not be part of the
     * built spec.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

}

package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft 1.20.1 (SRG names): a ray for Level.clip: ends, which block shape, which fluids. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    /**
     * The entity is ignored here, unlike Minecraft, which turns it into the collision context used
     * for shapes.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    /** getTo */
    public Vec3 m_45693_() {
        return to;
    }

    /** getFrom */
    public Vec3 m_45702_() {
        return from;
    }

    /** getBlockShape */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (block) {
            // VISUAL gives the collision shape here, unlike Minecraft, which asks for the visual
            // shape.
            case COLLIDER, VISUAL -> state.m_60812_(level, pos);
            case OUTLINE -> state.m_60808_(level, pos);
            // Always empty here, unlike Minecraft, which gives a full cube for blocks tagged as
            // fall-damage resetting.
            case FALLDAMAGE_RESETTING -> Shapes.m_83040_();
        };
    }

    /** getFluidShape */
    public VoxelShape m_45698_(FluidState state, BlockGetter level, BlockPos pos) {
        return fluid.m_45731_(state) ? state.m_76183_(level, pos) : Shapes.m_83040_();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        /** canPick */
        public boolean m_45731_(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.m_76170_();
                case ANY -> !state.m_76178_();
                case WATER -> state.m_205070_(FluidTags.f_13131_);
            };
        }
    }
}

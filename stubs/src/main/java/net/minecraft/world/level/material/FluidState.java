package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft 1.20.1 (SRG names): the fluid in a block: kind, amount (1..8) and falling. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    /** getType */
    public Fluid m_76152_() {
        return type;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return type == Fluids.f_76191_;
    }

    /** isSource */
    public boolean m_76170_() {
        return type instanceof FlowingFluid flowing && flowing.isSourceFluid();
    }

    /** getOwnHeight */
    public float m_76182_() {
        return amount / 9.0F;
    }

    /** getHeight: a full block when the same fluid is above */
    public float m_76155_(BlockGetter level, BlockPos pos) {
        return type.m_6212_(level.m_6425_(pos.m_7494_()).m_76152_()) ? 1.0F : m_76182_();
    }

    /** getShape */
    public VoxelShape m_76183_(BlockGetter level, BlockPos pos) {
        if (m_76178_()) return Shapes.m_83040_();
        float height = m_76155_(level, pos);
        return height >= 1.0F ? Shapes.m_83144_() : Shapes.m_83048_(0.0D, 0.0D, 0.0D, 1.0D, height, 1.0D);
    }

    /** is(TagKey) */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return type.m_205067_(tag);
    }

    /** createLegacyBlock: the liquid block with the matching level, or air */
    public BlockState m_76188_() {
        if (!(type instanceof FlowingFluid flowing) || flowing.legacyBlock() == null) return Blocks.f_50016_.m_49966_();
        // Falling gives 8 here, even for a source; the game gives a source 0 and a falling flow 16
        // - amount, so amount 5 gives 11.
        int level = falling ? 8 : (m_76170_() ? 0 : 8 - amount);
        return flowing.legacyBlock().m_49966_().m_61124_(LiquidBlock.f_54688_, Math.max(0, Math.min(15, level)));
    }

    @Override
    public boolean equals(Object o) {
        // Compares values because each call here builds a new state; the game shares one instance
        // per state.
        return o instanceof FluidState other && other.type == type && other.amount == amount && other.falling == falling;
    }

    @Override
    public int hashCode() {
        return (type.hashCode() * 31 + amount) * 2 + (falling ? 1 : 0);
    }

    @Override
    public String toString() {
        return type + "{amount=" + amount + (falling ? ",falling" : "") + "}";
    }
}

package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): water or lava, as a source fluid and its flowing partner.
 * Plain: nothing flows; the states only carry amount and falling.
 */
public class FlowingFluid extends Fluid {
    private final boolean source;
    private FlowingFluid partner;
    private Block legacyBlock;

    /** A source fluid and its flowing partner (internal; used by Fluids). */
    public static FlowingFluid[] pair(String name, Set<TagKey<Fluid>> tags) {
        FlowingFluid still = new FlowingFluid(new ResourceLocation("minecraft", name), tags, true);
        FlowingFluid flowing = new FlowingFluid(new ResourceLocation("minecraft", "flowing_" + name), tags, false);
        still.partner = flowing;
        flowing.partner = still;
        return new FlowingFluid[]{still, flowing};
    }

    protected FlowingFluid(ResourceLocation id, Set<TagKey<Fluid>> tags, boolean source) {
        super(id, tags);
        this.source = source;
    }

    /** getSource(falling) */
    public FluidState m_76068_(boolean falling) {
        FlowingFluid still = source ? this : partner;
        return new FluidState(still, 8, falling);
    }

    /** getFlowing(amount, falling) */
    public FluidState m_75953_(int amount, boolean falling) {
        FlowingFluid moving = source ? partner : this;
        return new FluidState(moving, amount, falling);
    }

    @Override
    public boolean m_6212_(Fluid other) {
        return other == this || other == partner;
    }

    @Override
    public FluidState m_76145_() {
        return source ? m_76068_(false) : m_75953_(8, false);
    }

    /** The block this fluid stands in (internal; set by LiquidBlock's registration in Blocks). */
    public Block legacyBlock() {
        return source ? legacyBlock : partner.legacyBlock;
    }

    /** Sets the block this fluid stands in (internal). */
    public void setLegacyBlock(Block block) {
        if (source) this.legacyBlock = block; else partner.legacyBlock = block;
    }

    boolean isSourceFluid() {
        return source;
    }
}

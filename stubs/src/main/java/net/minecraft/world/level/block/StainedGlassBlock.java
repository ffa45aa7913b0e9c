package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1 (SRG names): coloured glass. */
public class StainedGlassBlock extends AbstractGlassBlock {
    public StainedGlassBlock(Properties properties) {
        super(properties);
    }
}

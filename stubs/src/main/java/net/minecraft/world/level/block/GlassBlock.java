package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1 (SRG names): clear glass. */
public class GlassBlock extends AbstractGlassBlock {
    public GlassBlock(Properties properties) {
        super(properties);
    }
}

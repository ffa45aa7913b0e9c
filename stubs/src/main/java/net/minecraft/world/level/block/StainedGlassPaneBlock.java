package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1 (SRG names): a coloured glass pane. */
public class StainedGlassPaneBlock extends IronBarsBlock {
    public StainedGlassPaneBlock(Properties properties) {
        super(properties);
    }
}

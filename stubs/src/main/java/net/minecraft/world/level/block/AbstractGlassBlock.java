package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1 (SRG names): full glass blocks (clear and stained). */
public abstract class AbstractGlassBlock extends Block {
    protected AbstractGlassBlock(Properties properties) {
        super(properties);
    }
}

package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public interface SpriteSet {
    /** get(random) */
    TextureAtlasSprite m_213979_(RandomSource random);
}

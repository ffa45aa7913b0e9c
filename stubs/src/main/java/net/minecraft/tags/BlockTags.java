package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Block tag keys (membership lives with the blocks). */
public final class BlockTags {
    /** WALLS. */
    public static final TagKey<Block> f_13032_ = create("walls");
    /** LEAVES. */
    public static final TagKey<Block> f_13035_ = create("leaves");
    /** FENCES. */
    public static final TagKey<Block> f_13039_ = create("fences");
    /** BASE_STONE_OVERWORLD. */
    public static final TagKey<Block> f_13061_ = create("base_stone_overworld");
    /** BASE_STONE_NETHER. */
    public static final TagKey<Block> f_13062_ = create("base_stone_nether");
    /** LOGS. */
    public static final TagKey<Block> f_13106_ = create("logs");
    /** DEEPSLATE_ORE_REPLACEABLES. */
    public static final TagKey<Block> f_144258_ = create("deepslate_ore_replaceables");
    /** STONE_ORE_REPLACEABLES. */
    public static final TagKey<Block> f_144262_ = create("stone_ore_replaceables");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
    }
}

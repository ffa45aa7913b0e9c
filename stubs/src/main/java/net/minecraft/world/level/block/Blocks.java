/*
 * Fire, soul fire, magma block, sweet berry bush, wither rose and powder snow are plain Block
 * instances here, so they lack the behaviour their own block classes give them in the game.
 */
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluids;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the blocks the mod names plus what a small world needs.
 * Fields the mod names carry their SRG names; the others their plain names (CONTRACT.md, internal members).
 */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_().m_60996_().replaceable()));
    /** STONE */
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)), BlockTags.f_13061_);
    /** GRASS_BLOCK */
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_().m_60978_(0.6F)));
    /** DIRT */
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_60978_(0.5F)));
    /** BEDROCK */
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    /** OAK_PLANKS */
    public static final Block f_50705_ = register("oak_planks", new Block(Properties.m_284310_().m_60913_(2.0F, 3.0F)));
    /** GLASS */
    public static final Block f_50058_ = register("glass", new GlassBlock(glass()));
    /** GLASS_PANE */
    public static final Block f_50185_ = register("glass_pane", new IronBarsBlock(glass()));
    /** IRON_DOOR */
    public static final Block f_50166_ = register("iron_door", new DoorBlock(Properties.m_284310_().m_60978_(5.0F).m_60955_(), BlockSetType.IRON));
    /** TORCH */
    public static final Block f_50081_ = register("torch", new TorchBlock(torch(14)));
    /** SOUL_TORCH */
    public static final Block f_50139_ = register("soul_torch", new TorchBlock(torch(10)));
    /** FIRE */
    public static final Block f_50083_ = register("fire", new Block(Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 15).replaceable()));
    /** SOUL_FIRE */
    public static final Block f_50084_ = register("soul_fire", new Block(Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 10).replaceable()));
    /** WATER */
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, Properties.m_284310_().m_60910_().m_60978_(100.0F).replaceable()));
    public static final Block RED_BED = register("red_bed", new BedBlock(bed()));
    /** OAK_FENCE */
    public static final Block f_50132_ = register("oak_fence", new FenceBlock(Properties.m_284310_().m_60913_(2.0F, 3.0F)), BlockTags.f_13039_);
    /** MAGMA_BLOCK */
    public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().m_60978_(0.5F).m_60953_(s -> 3)));
    /** BONE_BLOCK */
    public static final Block f_50453_ = register("bone_block", new Block(Properties.m_284310_().m_60978_(2.0F)));
    /** CACTUS */
    public static final Block f_50128_ = register("cactus", new CactusBlock(Properties.m_284310_().m_60978_(0.4F).m_60955_()));
    /** CAMPFIRE */
    public static final Block f_50683_ = register("campfire", new CampfireBlock(campfire(15)));
    /** SOUL_CAMPFIRE */
    public static final Block f_50684_ = register("soul_campfire", new CampfireBlock(campfire(10)));
    /** SWEET_BERRY_BUSH */
    public static final Block f_50685_ = register("sweet_berry_bush", new Block(Properties.m_284310_().m_60910_().m_60966_()));
    /** WITHER_ROSE */
    public static final Block f_50070_ = register("wither_rose", new Block(Properties.m_284310_().m_60910_().m_60966_()));
    /** POWDER_SNOW */
    public static final Block f_152499_ = register("powder_snow", new Block(Properties.m_284310_().m_60978_(0.25F).m_60910_()));

    private static Properties glass() {
        return Properties.m_284310_().m_60978_(0.3F).m_60955_();
    }

    private static Properties torch(int light) {
        return Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> light);
    }

    private static Properties bed() {
        return Properties.m_284310_().m_60978_(0.2F).m_60955_();
    }

    private static Properties campfire(int light) {
        return Properties.m_284310_().m_60978_(2.0F).m_60955_().m_60953_(s -> s.m_61143_(CampfireBlock.f_51227_) ? light : 0);
    }

    /**
     * Unlike the game, which adds each block to the built-in block registry and takes block tags
     * from data packs, this only records the name and the given tags on the block itself.
     */
    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        block.register(id, Set.of(tags));
        return block;
    }
}

package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The built-in model layers the stand-in defines. */
public class ModelLayers {
    /** PLAYER */
    public static final ModelLayerLocation f_171162_ = register("player");
    /** PLAYER_INNER_ARMOR */
    public static final ModelLayerLocation f_171164_ = register("player", "inner_armor");
    /** PLAYER_OUTER_ARMOR */
    public static final ModelLayerLocation f_171165_ = register("player", "outer_armor");
    /** PLAYER_SLIM */
    public static final ModelLayerLocation f_171166_ = register("player_slim");
    /** PLAYER_SLIM_INNER_ARMOR */
    public static final ModelLayerLocation f_171167_ = register("player_slim", "inner_armor");
    /** PLAYER_SLIM_OUTER_ARMOR */
    public static final ModelLayerLocation f_171168_ = register("player_slim", "outer_armor");
    /** ZOMBIE: the humanoid body the stand-in draws for mobs without a renderer of their own. */
    public static final ModelLayerLocation ZOMBIE = register("zombie");

    private static ModelLayerLocation register(String path) {
        return register(path, "main");
    }

    private static ModelLayerLocation register(String path, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", path), layer);
    }
}

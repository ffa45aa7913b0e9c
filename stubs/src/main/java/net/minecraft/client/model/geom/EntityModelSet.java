package net.minecraft.client.model.geom;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The layer definitions models are baked from. */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots;

    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> roots) {
        this.roots = roots;
    }

    /** The built-in layers: player (wide and slim), player armour and the plain humanoid body. */
    public static EntityModelSet createDefault() {
        // The game's EntityModelSet has no such factory and fills its map with every built-in
        // layer on resource reload. This stub knows only these seven layers, so baking any other
        // one throws.
        LayerDefinition inner = LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F), 64, 32);
        LayerDefinition outer = LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F), 64, 32);
        return new EntityModelSet(ImmutableMap.<ModelLayerLocation, LayerDefinition>builder()
                .put(ModelLayers.f_171162_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64))
                .put(ModelLayers.f_171166_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, true), 64, 64))
                .put(ModelLayers.f_171164_, inner)
                .put(ModelLayers.f_171165_, outer)
                .put(ModelLayers.f_171167_, inner)
                .put(ModelLayers.f_171168_, outer)
                .put(ModelLayers.ZOMBIE, LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 64))
                .build());
    }

    /** bakeLayer */
    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.m_171564_();
    }
}

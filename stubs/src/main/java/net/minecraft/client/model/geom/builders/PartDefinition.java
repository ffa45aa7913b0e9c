package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A part's boxes, pose and named children, before baking. */
public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose partPose;
    /**
     * Children keep insertion order here and when baked; the game's PartDefinition holds them in a
     * HashMap with no set order.
     */
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    /** addOrReplaceChild */
    public PartDefinition m_171599_(String name, CubeListBuilder builder, PartPose pose) {
        PartDefinition child = new PartDefinition(builder.m_171557_(), pose);
        PartDefinition old = children.put(name, child);
        if (old != null) child.children.putAll(old.children);
        return child;
    }

    /** bake */
    public ModelPart m_171583_(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(texWidth, texHeight)));
        List<ModelPart.Cube> bakedCubes = cubes.stream().map(cube -> cube.m_171455_(texWidth, texHeight)).toList();
        ModelPart part = new ModelPart(bakedCubes, baked);
        part.setInitialPose(partPose);
        part.m_171322_(partPose);
        return part;
    }
}

package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public abstract class EntityModel<T extends Entity> extends Model {
    /**
     * The stub lacks the game's no-argument constructor, which uses entityCutoutNoCull.
     */
    protected EntityModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }

    /** setupAnim */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    /** prepareMobModel */
    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
    }
}

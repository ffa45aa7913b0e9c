/*
 * Renders each skull shard as a small bone-textured cube that tumbles with its age while moving
 * and freezes at a stored angle once resting. The entity id varies each shard's starting yaw,
 * scale and whether it is tinted red, and the shard's fade value sets its alpha.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralronor.thecorvus.entities.SkullShardEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** A small tumbling chip of bone. */
public class SkullShardRenderer extends EntityRenderer<SkullShardEntity> {

    public static final ResourceLocation BONE =
        new ResourceLocation("minecraft", "textures/block/bone_block_side.png");

    private final ModelPart chip;
    /**
     * Each shard keeps the angle it had when it came to rest, so resting shards do not all
     * keep turning in step.
     */
    private final Map<SkullShardEntity, Float> restSpins = new WeakHashMap<>();

    public SkullShardRenderer(EntityRendererProvider.Context context) {
        super(context);
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("chip",
            CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-1.0F, -0.6F, -0.8F, 2.0F, 1.2F, 1.6F),
            PartPose.f_171404_);
        // The chip is the root of a 16x16 layer holding one cube 2 by 1.2 by 1.6 units.
        chip = LayerDefinition.m_171565_(mesh, 16, 16).m_171564_();

        // Small shadow to match the chip.
        this.f_114477_ = 0.055F;
    }

    @Override
    public ResourceLocation m_5478_(SkullShardEntity shard) { return BONE; }

    @Override
    public void m_7392_(SkullShardEntity shard, float yaw, float partial,
                        PoseStack poses, MultiBufferSource buffers, int light) {
        float spin;
        if (shard.resting()) {
            // Frozen at the first frame rendered at rest.
            spin = restSpins.computeIfAbsent(shard, s -> s.f_19797_ + partial);
        } else {
            spin = shard.f_19797_ + partial;
        }

        poses.m_85836_();
        // Lift the chip slightly off its origin.
        poses.m_85837_(0.0, 0.065, 0.0);
        // Yaw is id times 47 plus 8 degrees per spin tick, and the pitch is 13 degrees per tick;
        // id 2 at spin 10 gives 174 degrees of yaw and 130 of pitch.
        poses.m_252781_(Axis.f_252436_.m_252977_(shard.m_19879_() * 47 + spin * 8.0F));
        poses.m_252781_(Axis.f_252529_.m_252977_(spin * 13.0F));
        // Scale steps by id modulo 5 from 0.7 to 1.1, so id 3 gives 1.0.
        float size = 0.7F + (shard.m_19879_() % 5) * 0.1F;
        poses.m_85841_(size, size, size);

        // Every third id gets a dark red tint; the others get a pale bone tint.
        boolean stained = shard.m_19879_() % 3 == 0;
        chip.m_104306_(poses, buffers.m_6299_(RenderType.m_110473_(BONE)), light, OverlayTexture.f_118083_,
            stained ? 0.65F : 1.0F, stained ? 0.09F : 0.92F, stained ? 0.07F : 0.80F,
            shard.fade(partial));
        poses.m_85849_();
        // Called after the pose is popped, so the base renderer sees none of the chip's
        // transforms.
        super.m_7392_(shard, yaw, partial, poses, buffers, light);
    }
}

/*
 * Draws a fragment entity as pieces of a player model in its owner's skin, in one of two modes.
 * While the fragment is held, the scene tick from its anchor places both halves around a waist
 * point, and a row of vertebra cubes spans the gap during the tear window. Once released, the one
 * part the entity carries is drawn with its own interpolated yaw, roll and pitch and its stored
 * joint values. drawHalf builds either the upper half (head, torso, arms) or the lower half
 * (torso, legs), then draws equipment overlays and a wound cap over it. The vertex consumer is
 * fetched again after any draw that goes through another render type.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralronor.thecorvus.entities.BodyFragmentEntity;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.util.CaptureMotion;
import com.ralronor.thecorvus.util.FinisherSequence;
import com.ralronor.thecorvus.util.FragmentMotion;
import com.ralronor.thecorvus.util.HeadBreakage;
import com.ralronor.thecorvus.util.HeldBodyRig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Renders player-skinned body halves and limbs. */
public class BodyFragmentRenderer extends EntityRenderer<BodyFragmentEntity> {
    /**
     * Draws armour and other overlays after each body piece, and supplies the cut inflation used
     * to size the wound cap.
     */
    private final FragmentEquipmentRenderer equipment;
    /**
     * Only the head and hat parts of these two player models are drawn; the torso and limbs come
     * from the custom parts below.
     */
    private final PlayerModel<LivingEntity> regular;
    private final PlayerModel<LivingEntity> slim;
    /**
     * The torso halves are 8x6x4 cubes. The upper one samples the body texture from row 16 and the
     * lower one from row 22, six pixels down, so together they cover the full 12-pixel body. Each
     * jacket layer sits 16 rows lower.
     */
    private final ModelPart upperTorso = torso(16);
    private final ModelPart lowerTorso = torso(22);
    /**
     * Arguments are base UV, overlay UV and width. Slim-skin arms are 3 pixels wide instead of 4.
     */
    private final ModelPart rightArm = limb(40, 16, 40, 32, 4);
    private final ModelPart leftArm = limb(32, 48, 48, 48, 4);
    private final ModelPart slimRightArm = limb(40, 16, 40, 32, 3);
    private final ModelPart slimLeftArm = limb(32, 48, 48, 48, 3);
    private final ModelPart rightLeg = limb(0, 16, 0, 32, 4);
    private final ModelPart leftLeg = limb(16, 48, 0, 48, 4);
    /**
     * Texture shared by the wound cap and the vertebra cubes.
     */
    private static final ResourceLocation ANATOMY =
            new ResourceLocation("thecorvus", "textures/effect/anatomy.png");
    /**
     * The wound part is a cut plate with four bones, and the vertebra part is a single bone.
     */
    private final ModelPart wound = anatomy(false);
    private final ModelPart vertebra = anatomy(true);

    /**
     * Bundles the entity, partial tick, scene tick and buffer source that drawHalf and its helpers
     * all need.
     */
    private record Frame(BodyFragmentEntity source, float partial, float tick,
                         MultiBufferSource buffers) {}

    public BodyFragmentRenderer(EntityRendererProvider.Context context) {
        super(context);
        equipment = new FragmentEquipmentRenderer(context);
        regular = new PlayerModel<>(
                context.m_174023_(ModelLayers.f_171162_), false);
        slim = new PlayerModel<>(
                context.m_174023_(ModelLayers.f_171166_), true);
        f_114477_ = 0.12F;
    }

    /**
     * Builds a skin cube and a jacket cube inflated by 0.25, both centred on the origin (-4..4,
     * -3..3, -2..2). It returns the baked root at a 64x64 texture size.
     */
    private static ModelPart torso(int v) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("skin", CubeListBuilder.m_171558_()
                        .m_171514_(16, v).m_171481_(-4F, -3F, -2F, 8F, 6F, 4F),
                PartPose.f_171404_);
        mesh.m_171576_().m_171599_("jacket", CubeListBuilder.m_171558_()
                        .m_171514_(16, v + 16)
                        .m_171488_(-4F, -3F, -2F, 8F, 6F, 4F,
                                new CubeDeformation(0.25F)),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    /**
     * Builds a two-segment limb, each segment 6 pixels long, with the lower segment a child
     * pivoting 6 pixels down. x = -w/2 centres the limb: for w=3 the cube spans -1.5..1.5. The
     * "upper" child is returned, so posing it carries the lower segment along.
     */
    private static ModelPart limb(int u, int v, int ou, int ov, int w) {
        MeshDefinition mesh = new MeshDefinition();
        float x = -w / 2.0F;
        PartDefinition upper = mesh.m_171576_()
                .m_171599_("upper", CubeListBuilder.m_171558_()
                                .m_171514_(u, v).m_171481_(x, 0F, -2F, w, 6F, 4F)
                                .m_171514_(ou, ov)
                                .m_171488_(x, 0F, -2F, w, 6F, 4F,
                                        new CubeDeformation(0.2F)),
                        PartPose.f_171404_);
        upper.m_171599_("lower", CubeListBuilder.m_171558_()
                        .m_171514_(u, v + 6).m_171481_(x, 0F, -2F, w, 6F, 4F)
                        .m_171514_(ou, ov + 6)
                        .m_171488_(x, 0F, -2F, w, 6F, 4F,
                                new CubeDeformation(0.2F)),
                PartPose.m_171419_(0F, 6F, 0F));
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_().m_171324_("upper");
    }

    /**
     * The cut plate is 8.5x4.5, slightly wider than the 8x4 torso. Bones are stacked at y = i*0.9
     * (0, 0.9, 1.8, 2.7), each 0.7 tall, leaving 0.2 gaps, and every bone is offset 1 along z.
     */
    private static ModelPart anatomy(boolean singleBone) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        if (!singleBone) {
            root.m_171599_("cut", CubeListBuilder.m_171558_()
                    .m_171514_(0, 0)
                    .m_171481_(-4.25F, -0.08F, -2.25F, 8.5F, 0.16F, 4.5F),
                    PartPose.f_171404_);
        }
        for (int i = 0; i < (singleBone ? 1 : 4); i++) {
            root.m_171599_("bone" + i, CubeListBuilder.m_171558_()
                            .m_171514_(0, 32)
                            .m_171481_(-0.8F, i * 0.9F, -0.8F,
                                    1.6F, 0.7F, 1.6F),
                    PartPose.m_171419_(0, 0, 1));
        }
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    private record Skin(ResourceLocation texture, boolean slim) {}

    /**
     * Keeps entries in insertion order and drops the oldest once a 129th owner is added. Putting
     * an existing owner again does not move it to the newest position.
     */
    private final Map<UUID, Skin> skinCache =
            new LinkedHashMap<>() {
                @Override protected boolean removeEldestEntry(
                        Map.Entry<UUID, Skin> eldest) {
                    return size() > 128;
                }
            };

    /**
     * A null owner maps to the all-zero UUID key. When player info is available the cache entry is
     * overwritten on every call, so a changed skin or model type is picked up. The default-skin
     * fallback is never stored.
     */
    private Skin skin(BodyFragmentEntity entity) {
        UUID owner = entity.getOwnerUuid() == null
                ? new UUID(0, 0) : entity.getOwnerUuid();
        PlayerInfo info = info(entity);
        if (info != null) {
            skinCache.put(owner, new Skin(info.m_105337_(),
                    "slim".equals(info.m_105336_())));
        }
        // With no player info and no cached entry, the default skin derived from the owner id is
        // used, with that skin's arm model.
        return skinCache.getOrDefault(owner, new Skin(
                DefaultPlayerSkin.m_118627_(owner), "slim".equals(DefaultPlayerSkin.m_118629_(owner))));
    }

    /**
     * Returns null when there is no connection or no owner, which sends skin() to its cached or
     * default path.
     */
    private PlayerInfo info(BodyFragmentEntity entity) {
        ClientPacketListener connection =
                Minecraft.m_91087_().m_91403_();
        return connection != null && entity.getOwnerUuid() != null
                ? connection.m_104949_(entity.getOwnerUuid()) : null;
    }

    @Override public ResourceLocation m_5478_(
            BodyFragmentEntity entity) {
        return skin(entity).texture();
    }

    @Override public void m_7392_(BodyFragmentEntity entity, float yaw,
                                 float partialTick, PoseStack poses,
                                 MultiBufferSource buffers, int light) {
        // A held part-1 entity draws nothing, because the held part-0 entity draws both halves in
        // its loop below. Nothing held is drawn while the scene tick is still negative.
        if (!entity.isReleased()
                && (entity.getPart() == 1 || entity.getSceneTick() < 0)) {
            return;
        }
        PlayerModel<LivingEntity> model =
                skin(entity).slim() ? slim : regular;
        VertexConsumer vertices = buffers.m_6299_(
                RenderType.m_110458_(m_5478_(entity)));
        poses.m_85836_();
        if (!entity.isReleased()) {
            Entity sceneAnchor = entity.m_9236_()
                    .m_6815_(entity.getAnchor());
            // Taking the tick from a CorvusEntity anchor keeps the halves in step with that
            // actor's animation. Otherwise the fragment's own scene tick is used.
            float tick = sceneAnchor instanceof CorvusEntity actor
                    ? actor.getSceneRenderTick(partialTick)
                    : entity.getSceneRenderTick(partialTick);
            float bodyYaw = entity.m_146908_();
            // Builds a horizontal forward vector from the yaw turned by 180 degrees, and a right
            // vector perpendicular to it. For bodyYaw 180, mobYaw is 0, forward is (0,0,1) and
            // right is (1,0,0).
            float mobYaw = bodyYaw - 180.0F;
            Vec3 forward = new Vec3(
                    -Math.sin(mobYaw * 0.017453292F), 0,
                    Math.cos(mobYaw * 0.017453292F));
            Vec3 right = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
            // Interpolates between the previous and current position, so offsets below can be made
            // relative to where the entity is drawn this frame.
            Vec3 renderPosition = new Vec3(
                    Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                    Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                    Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
            Entity anchor = entity.m_9236_()
                    .m_6815_(entity.getAnchor());
            Vec3 waist;
            // The capture rig root is expressed in body space: index 0 along right, 1 up, 2 along
            // forward.
            if (anchor != null) {
                // Waist follows the anchor, offset by the capture rig root.
                Vec3 start = entity.grabOffset();
                double[] rigRoot = CaptureMotion.root(tick,
                        new double[] { start.f_82479_, start.f_82480_, start.f_82481_ },
                        entity.startYaw());
                waist = new Vec3(
                                Mth.m_14139_(partialTick, anchor.f_19790_,
                                        anchor.m_20185_()),
                                Mth.m_14139_(partialTick, anchor.f_19791_,
                                        anchor.m_20186_()),
                                Mth.m_14139_(partialTick, anchor.f_19792_,
                                        anchor.m_20189_()))
                        .m_82549_(right.m_82490_(rigRoot[0]))
                        .m_82549_(forward.m_82490_(rigRoot[2]))
                        .m_82520_(0, rigRoot[1], 0);
            } else {
                // Without an anchor, the waist is the entity's mid-height point minus the finisher
                // offset of part 0, mapped through the same right/up/forward axes.
                double[] center = FinisherSequence.partOffset(0, tick);
                waist = renderPosition
                        .m_82520_(0, entity.m_20206_() / 2.0F, 0)
                        .m_82546_(right.m_82490_(center[0]))
                        .m_82546_(forward.m_82490_(center[2]))
                        .m_82520_(0, -center[1], 0);
            }
            // The pose stack is already at the interpolated entity position, so only the
            // difference to the waist is applied.
            Vec3 origin = waist.m_82546_(renderPosition);
            poses.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            // Both halves are drawn inside their own pose push, so the translation and rotations
            // of one do not leak into the other.
            for (int half = 0; half < 2; half++) {
                float introYaw = CaptureMotion.yaw(tick,
                        entity.startYaw());
                double[] offset =
                        HeldBodyRig.offset(half, tick, introYaw);
                Vec3 center = right.m_82490_(offset[0])
                        .m_82549_(forward.m_82490_(offset[2]))
                        .m_82520_(0, offset[1], 0);
                poses.m_85836_();
                poses.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
                // The rig pitch is negated before use. The final yaw adds the intro turn from
                // CaptureMotion to the entity yaw.
                drawHalf(half, model, bodyYaw + introYaw,
                        FinisherSequence.partRoll(half, tick),
                        -HeldBodyRig.pitch(half, tick), poses,
                        vertices, light, new Frame(entity, partialTick, tick, buffers));
                poses.m_85849_();
            }
            // Thirteen vertebrae run from -gap to +gap along the right vector and sag up to 0.06
            // at the middle. At full blend the gap is 0.75: i=0 sits at x=-0.75, y=0, and i=6 sits
            // at x=0, y=-0.06.
            if (tick >= FinisherSequence.TEAR_TICK
                    && tick < 124.0F) {
                float gap = 0.75F
                        * FinisherSequence.tearBlend(tick);
                VertexConsumer boneVertices = buffers.m_6299_(
                        RenderType.m_110458_(ANATOMY));
                for (int i = 0; i <= 12; i++) {
                    double t = i / 12.0;
                    double x = (t * 2.0 - 1.0) * gap;
                    poses.m_85836_();
                    poses.m_85837_(right.f_82479_ * x,
                            -0.06 * Math.sin(Math.PI * t),
                            right.f_82481_ * x);
                    vertebra.m_104301_(poses, boneVertices, light,
                            OverlayTexture.f_118083_);
                    poses.m_85849_();
                }
            }
        } else {
            // Released branch. The draw origin is raised by the second extent FragmentMotion
            // reports for this part at the current pitch and roll.
            float roll = entity.getRenderRoll(partialTick);
            float pitch = Mth.m_14189_(partialTick,
                    entity.f_19860_, entity.m_146909_());
            double height =
                    FragmentMotion.extents(entity.getPart(), pitch, roll)[1];
            poses.m_85837_(0, height, 0);
            // The tick is fixed at THROW_TICK, so the tick-driven choices in drawHalf (wound cap,
            // broken-head scale) use that value for released fragments.
            drawHalf(entity.getPart(), model, Mth.m_14189_(
                            partialTick, entity.f_19859_, entity.m_146908_()),
                    roll, pitch, poses, vertices, light,
                    new Frame(entity, partialTick,
                            FinisherSequence.THROW_TICK, buffers));
        }
        poses.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poses, buffers, light);
    }

    private void drawHalf(int half, PlayerModel<LivingEntity> model,
                          float yaw, float roll, float pitch,
                          PoseStack poses, VertexConsumer vertices,
                          int light, Frame frame) {
        // The passed-in consumer is replaced by a fresh one for the skin texture.
        vertices = frame.buffers().m_6299_(
                RenderType.m_110458_(m_5478_(frame.source())));
        // Rotations apply as yaw, then roll, then pitch. The x and y flip turns the y-down model
        // space into the world orientation.
        poses.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poses.m_252781_(Axis.f_252403_.m_252977_(-roll));
        poses.m_252781_(Axis.f_252529_.m_252977_(pitch));
        poses.m_85841_(-1, -1, 1);
        if (half == 0) {
            // Joint slot 8 holds the head pitch of a released fragment. While held, the pitch
            // comes from the rig tick.
            float headPitch = frame.source().isReleased()
                    ? frame.source().joints.render(8, frame.partial())
                    : HeldBodyRig.headPitch(frame.tick());
            // The head pivots 2 pixels above the origin, and the hat copies the head's pose.
            model.f_102808_.m_104227_(0, -2, 0);
            model.f_102808_.f_104203_ = headPitch;
            model.f_102808_.f_104204_ = 0;
            model.f_102808_.f_104205_ = 0;
            model.f_102809_.m_104315_(model.f_102808_);
            // An undamaged head is drawn from the player model. A damaged head is drawn by
            // BrokenHeadRenderer, which gets its pivot (-2/16, the same 2 pixels in block units)
            // and pitch applied by hand here, plus a height squash from HeadBreakage.
            if (frame.source().headDamage() == 0) {
                model.f_102808_.m_104301_(poses, vertices, light,
                        OverlayTexture.f_118083_);
                model.f_102809_.m_104301_(poses, vertices, light,
                        OverlayTexture.f_118083_);
            } else {
                poses.m_85836_();
                poses.m_85837_(0, -2 / 16.0F, 0);
                poses.m_252781_(Axis.f_252529_.m_252961_(headPitch));
                poses.m_85841_(1, HeadBreakage.heightScale(frame.tick()), 1);
                BrokenHeadRenderer.render(frame.source().headDamage(),
                        m_5478_(frame.source()), poses,
                        frame.buffers(), light);
                poses.m_85849_();
                // BrokenHeadRenderer draws through its own buffers, so a skin consumer is fetched
                // again before the torso.
                vertices = frame.buffers().m_6299_(
                        RenderType.m_110458_(
                                m_5478_(frame.source())));
            }
            // With y pointing down in model space, the 1-pixel shift moves the upper torso from
            // -3..3 to -2..4, so its top meets the head pivot at -2.
            poses.m_85836_();
            poses.m_85837_(0, 1 / 16.0F,
                    0);
            upperTorso.m_104301_(poses, vertices, light,
                    OverlayTexture.f_118083_);
            poses.m_85849_();
            // The head equipment follows the head part's current pose.
            equipment.head(frame.source(),
                    model.f_102808_, frame.tick(), poses, frame.buffers(), light);
            equipment.torso(0, frame.source(), poses, frame.buffers(), light);
            vertices = frame.buffers().m_6299_(RenderType.m_110458_(m_5478_(frame.source())));
            // Side 0 is the right arm at x -6 (or -5.5 for slim) and side 1 is the left arm at +6
            // (or 5.5). Each arm gets a fresh consumer because the equipment drawn before it may
            // use other render types.
            drawArm(model == slim ? slimRightArm : rightArm,
                    model == slim ? -5.5F : -6.0F, 0, frame, poses,
                    vertices, light);
            vertices = frame.buffers().m_6299_(
                    RenderType.m_110458_(m_5478_(frame.source())));
            drawArm(model == slim ? slimLeftArm : leftArm,
                    model == slim ? 5.5F : 6.0F, 1, frame, poses,
                    vertices, light);
        } else {
            // The -6 pixel shift moves the lower torso to -9..-3, on the far side of the origin
            // from the upper torso.
            poses.m_85836_();
            poses.m_85837_(0, -6 / 16.0F,
                    0);
            lowerTorso.m_104301_(poses, vertices, light,
                    OverlayTexture.f_118083_);
            poses.m_85849_();
            equipment.torso(1, frame.source(), poses, frame.buffers(), light);
            vertices = frame.buffers().m_6299_(RenderType.m_110458_(m_5478_(frame.source())));
            // Each leg pose holds hip pitch, knee bend and sideways spread, driven by the rig tick
            // and the run phase and speed.
            double[] rightPose = HeldBodyRig.leg(
                    0, frame.tick(), frame.source().runPhase(),
                    frame.source().runSpeed());
            double[] leftPose = HeldBodyRig.leg(
                    1, frame.tick(), frame.source().runPhase(),
                    frame.source().runSpeed());
            boolean released = frame.source().isReleased();
            // The blend runs (ticks since clientReleaseTick + partial) / 8 through smooth, so the
            // held spread fades out over the first eight ticks after release. A held fragment
            // keeps the full rig spread.
            float releaseBlend = released ? FinisherSequence.smooth(
                    (frame.source().f_19797_
                            - frame.source().clientReleaseTick
                            + frame.partial()) / 8.0F)
                    : 0.0F;
            // A released fragment reads its joints from slots 4 and 6 (right hip, knee) and 5 and
            // 7 (left hip, knee). Legs pivot 1.9 pixels either side of centre and 3 pixels up.
            drawLimb(rightLeg, -1.9F, -3.0F,
                    released ? frame.source().joints.render(
                            4, frame.partial())
                            : (float) rightPose[0],
                    released ? frame.source().joints.render(
                            6, frame.partial())
                            : (float) rightPose[1],
                    true, (float) rightPose[2]
                            * (1F - releaseBlend), poses,
                    vertices, light);
            equipment.limb(frame.source(), rightLeg, true, 0, poses, frame.buffers(), light);
            vertices = frame.buffers().m_6299_(
                    RenderType.m_110458_(m_5478_(frame.source())));
            drawLimb(leftLeg, 1.9F, -3.0F,
                    released ? frame.source().joints.render(
                            5, frame.partial())
                            : (float) leftPose[0],
                    released ? frame.source().joints.render(
                            7, frame.partial())
                            : (float) leftPose[1],
                    true, (float) leftPose[2]
                            * (1F - releaseBlend), poses,
                    vertices, light);
            equipment.limb(frame.source(), leftLeg, true, 1, poses, frame.buffers(), light);
        }
        // The cap appears once the tick reaches TEAR_TICK. Released fragments pass THROW_TICK, so
        // for them it depends on how the two constants compare.
        if (frame.tick() >= FinisherSequence.TEAR_TICK) {
            poses.m_85836_();
            woundTransform(half,
                    equipment.cutInflation(half, frame.source()), poses);
            wound.m_104301_(poses, frame.buffers().m_6299_(
                    RenderType.m_110458_(ANATOMY)),
                    light, OverlayTexture.f_118083_);
            poses.m_85849_();
        }
    }

    /** Positions and scales the wound cap at the cut face of the given half. */
    static void woundTransform(int half, float inflation,
                               PoseStack poses) {
        // Only inflation above 0.25 pushes the cap further from the torso. The scale fits the
        // 8.5x4.5 plate to the inflated torso. At inflation 0.25 both scale factors are 1. At 0.5,
        // x scales by 4.5/4.25 and the upper cap sits at 4.8/16.
        float extra = Math.max(0F, inflation - 0.25F);
        poses.m_85837_(0, (half == 0 ? 4.55 + extra
                : -(9.55 + extra)) / 16.0, 0);
        // The lower half's cap is mirrored in y so it faces its own cut.
        if (half == 1) {
            poses.m_85841_(1, -1, 1);
        }
        poses.m_85841_((4 + inflation) / 4.25F, 1,
                (2 + inflation) / 2.25F);
    }

    /**
     * For a leg, shoulder drives the x rotation and spread drives z. Otherwise the x rotation is
     * fixed at 0.08 and shoulder drives z. The knee bend is negated for legs. Both callers shown
     * pass leg=true.
     */
    private void drawLimb(ModelPart limb, float x, float y,
                          float shoulder, float elbow, boolean leg,
                          float spread,
                          PoseStack poses, VertexConsumer vertices, int light) {
        limb.m_104227_(x, y, 0);
        limb.f_104203_ = leg ? shoulder : 0.08F;
        limb.f_104204_ = 0;
        limb.f_104205_ = leg ? spread : shoulder;
        ModelPart lower = limb.m_171324_("lower");
        lower.f_104203_ = leg ? -elbow : elbow;
        lower.f_104205_ = 0;
        lower.f_104204_ = 0;
        limb.m_104301_(poses, vertices, light, OverlayTexture.f_118083_);
    }

    private void drawArm(ModelPart limb, float x, int side, Frame frame,
                         PoseStack poses, VertexConsumer vertices, int light) {
        // The arm array holds upper x, lower x, upper z and lower z rotations. A released arm uses
        // a fixed 0.08 upper x, joint slot 2+side for the elbow and slot side for the upper z. A
        // held arm passes those same joint values into CaptureMotion.arm.
        double[] arm = frame.source().isReleased()
                ? new double[] { 0.08,
                frame.source().joints.render(2 + side,
                        frame.partial()),
                frame.source().joints.render(side, frame.partial()), 0 }
                : CaptureMotion.arm(side, frame.tick(),
                frame.source().runPhase(),
                frame.source().runSpeed(),
                frame.source().joints.render(side,
                        frame.partial()),
                frame.source().joints.render(2 + side,
                        frame.partial()));
        // Arms pivot 2 pixels above the origin, at the x chosen by drawHalf for the skin type.
        limb.m_104227_(x, -2, 0);
        limb.f_104203_ = (float) arm[0];
        limb.f_104204_ = 0;
        limb.f_104205_ = (float) arm[2];
        ModelPart lower = limb.m_171324_("lower");
        lower.f_104203_ = (float) arm[1];
        lower.f_104204_ = 0;
        lower.f_104205_ = (float) arm[3];
        limb.m_104301_(poses, vertices, light,
                OverlayTexture.f_118083_);
        equipment.limb(frame.source(), limb, false, side, poses, frame.buffers(), light);
    }

    private void draw(ModelPart part, float x, float y,
                      PoseStack poses, VertexConsumer vertices, int light) {
        part.m_104227_(x, y, 0);
        part.f_104205_ = 0;
        part.f_104204_ = 0;
        part.f_104203_ = 0;
        part.m_104301_(poses, vertices, light, OverlayTexture.f_118083_);
    }
}

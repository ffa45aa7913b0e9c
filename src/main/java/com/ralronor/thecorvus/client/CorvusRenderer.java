/*
 * Renders the entity through GeckoLib's bone walk. For each bone it picks a render type, a
 * back-face cull flag and a material slot. The cubes are then either drawn straight from per-bone
 * meshes or captured into one GPU mesh that is drawn once after the walk. m_7392_ resets the
 * per-frame clip state, chooses the batched and GPU paths from config, then calls the superclass,
 * which calls renderRecursively for each bone and renderCubesOfBone for its cubes. Mesh caches are
 * keyed by bone identity and are thrown away whenever a different fullbody root bone appears. A
 * portal ring may be drawn after the walk while the entity is in the PORTAL activity.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralronor.thecorvus.TheCorvus;
import com.ralronor.thecorvus.config.ClientConfig;
import com.ralronor.thecorvus.entities.CorvusActivity;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusPart;
import com.ralronor.thecorvus.util.CorvusActionMotion;
import com.ralronor.thecorvus.util.CorvusRig;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CorvusRenderer extends GeoEntityRenderer<CorvusEntity> {
    /**
     * Texture behind the SOLID and BODY material types; the HAIR type and the direct-path fallback
     * for non-solid bones use CorvusModel.TEXTURE instead.
     */
    private static final ResourceLocation LEG_TEXTURE = new ResourceLocation("thecorvus", "textures/entity/corvus_leg_material.png");

    /**
     * Created on the first batched frame and then reused; m_7392_ routes the frame's buffer source
     * through it and calls finish in its finally block.
     */
    private CorvusRenderBuffers materialBuffers;
    /** Set while a trunk bone is re-rendered: its own cubes are skipped. */
    private boolean skipOwnMaterialCubes;
    /** True when the camera sits inside one of the entity's part hitboxes. */
    private boolean cameraInsideRig;
    /** True when the current bone may cull its back faces. */
    private boolean backFaceCulling;
    /**
     * Created during the bone walk when a GPU frame needs it, begun again every frame, drawn after
     * the superclass render, and closed and dropped when the root bone changes.
     */
    private CorvusGpuMesh gpuMesh;
    /**
     * Set each frame from config and the support check, forced false while the bone budget is
     * exceeded, and reset to false in the finally block at frame end.
     */
    private boolean gpuFrame;
    /**
     * Scoped to the current bone: while set, renderCubesOfBone records cubes into gpuMesh instead
     * of drawing them.
     */
    private boolean gpuCapture;
    /**
     * Slot for captured cubes: 0 for culled solid bones, 1 for other solid bones, 2 for the rest;
     * the draw call receives the SOLID, BODY and HAIR types in that same order.
     */
    private int gpuMaterial;
    /** False when the model has too many mesh bones for the GPU path. */
    private boolean gpuBoneBudget = true;
    /**
     * Makes the path log line appear only on the first render of this renderer instance.
     */
    private boolean pathLogged;
    /**
     * Cleared at the start of each frame and set only after gpuMesh.draw has run.
     */
    private boolean lastGpu;
    /**
     * Identity of the last fullbody bone seen; any other instance with that name resets both
     * caches.
     */
    private GeoBone meshRoot;
    /**
     * Keyed by object identity, so two bones from different model instances never share a mesh,
     * even when their names match.
     */
    private final IdentityHashMap<GeoBone, CorvusBoneMesh> meshes = new IdentityHashMap<>();
    private final IdentityHashMap<GeoBone, GpuBone> gpuBones = new IdentityHashMap<>();
    /** Cached info of the bone currently being rendered on the GPU path. */
    private GpuBone currentGpuBone;
    /**
     * solid and trunk come from the bone-name rules; closed comes from the mesh's closedOpaque
     * check and is false when the bone has no cubes.
     */
    private record GpuBone(GeoBone bone, CorvusBoneMesh mesh, boolean solid, boolean trunk, boolean closed) {}
    /** Clip plane of the current frame in the root bone's local space, or null. */
    private Vector4f clipPlane;
    /** Clipping wrappers per target consumer; cleared every frame. */
    private final Map<VertexConsumer, CorvusClipConsumer> clipped = new IdentityHashMap<>();

    /** Whether the last frame was drawn through the GPU mesh path. */
    public boolean usedGpuLastFrame() {
        return lastGpu;
    }

    /**
     * Counts cube-bearing bones in the subtree; a root without cubes whose two children both have
     * cubes gives 2. The loop stops once the count passes MATRIX_COUNT, so a result above the
     * limit may be below the true count, but it still stays above the limit for every caller up
     * the tree.
     */
    private static int meshBones(GeoBone bone) {
        int n = bone.getCubes().isEmpty() ? 0 : 1;
        for (GeoBone child : bone.getChildBones()) {
            n += meshBones(child);
            if (n > CorvusGpuMesh.MATRIX_COUNT) break;
        }
        return n;
    }

    /**
     * Classifies a bone once and caches the result. Trunk bones and the skipEyeSubtree bones count
     * as solid, except hair_ bones, which skipEyeSubtree includes and this check removes.
     */
    private GpuBone gpuBone(GeoBone bone) {
        GpuBone info = gpuBones.get(bone);
        if (info != null) return info;
        String name = bone.getName();
        boolean trunk = skipEyeCubes(name);
        boolean solid = !name.startsWith("hair_") && (skipEyeSubtree(name) || trunk);
        CorvusBoneMesh boneMesh = bone.getCubes().isEmpty() ? null
                : meshes.computeIfAbsent(bone, CorvusBoneMesh::new);
        info = new GpuBone(bone, boneMesh, solid, trunk,
                boneMesh != null && boneMesh.closedOpaque());
        gpuBones.put(bone, info);
        return info;
    }

    /** Bones of the arm chain, hands and fingers. */
    public static boolean isArmBone(String name) {
        // Single-character names from '1' to '8' also match, alongside the exact and prefixed
        // names.
        return name.equals("rightarm") || name.equals("leftarm") ||
                name.equals("lowerright") || name.equals("lowerleftarm") ||
                name.equals("righthand") || name.equals("lefthand") ||
                name.length() == 1 && name.charAt(0) >= '1' && name.charAt(0) <= '8' ||
                name.startsWith("finger_") ||
                name.startsWith("thumb_base_");
    }

    /** Bones whose whole subtree is skipped on re-render passes. */
    public static boolean skipEyeSubtree(String name) {
        // Because renderRecursively returns before drawing these on a re-render, none of their
        // descendants are drawn in that pass either.
        return name.equals("rightleg") || name.equals("leftleg") ||
                name.equals("rightlow") || name.equals("leftlow") ||
                name.equals("rightfoot") || name.equals("leftfoot") ||
                name.startsWith("leg_toe_") || isArmBone(name) ||
                name.equals("HEAD") || name.equals("JAW") ||
                name.startsWith("hair_") || name.startsWith("tail_");
    }

    /** Trunk bones whose own cubes are skipped on re-render passes. */
    public static boolean skipEyeCubes(String name) {
        // These three names are the trunk (hollow) bones; on a re-render only their children are
        // drawn.
        return name.equals("torso") || name.equals("lowtorso") || name.equals("neck");
    }

    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        // skipOwnMaterialCubes is set only for trunk bones during a re-render, so their children
        // still draw but their own cubes do not.
        if (skipOwnMaterialCubes || bone.isHidden() || bone.getCubes().isEmpty()) return;
        // Reuses the cached GpuBone mesh only when it belongs to this very bone; otherwise the
        // mesh is looked up or built by identity.
        CorvusBoneMesh mesh = currentGpuBone != null && currentGpuBone.bone == bone && currentGpuBone.mesh != null
                ? currentGpuBone.mesh : meshes.computeIfAbsent(bone, CorvusBoneMesh::new);
        // In capture mode the cubes are stored with the current pose, material slot and colors,
        // and are drawn later by gpuMesh.draw, so nothing reaches the buffer here.
        if (gpuCapture) {
            gpuMesh.capture(bone, mesh, poseStack.m_85850_(), gpuMaterial, packedLight, packedOverlay,
                    red, green, blue, alpha);
            return;
        }
        // Interior faces may only be culled for opaque, unclipped bones seen from outside.
        boolean closed = clipPlane == null && !cameraInsideRig
                && alpha >= 1f && !bone.getName().startsWith("hair_")
                && ClientConfig.CULL_INTERIOR.get();
        // closed turns on interior face culling; backFaceCulling carries this bone's decision from
        // renderRecursively.
        mesh.render(poseStack.m_85850_(), buffer, packedLight, packedOverlay, red, green, blue, alpha,
                closed, backFaceCulling);
    }

    /**
     * Runs for each bone before the superclass draws it and its children. Every bone-scoped field
     * is saved, set for this bone and restored in finally, so a child's settings never leak to its
     * siblings or parent, even when drawing throws.
     */
    @Override
    public void renderRecursively(PoseStack poseStack, CorvusEntity animatable, GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                  float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        String name = bone.getName();
        // A new root bone means a new model: every cached bone entry is stale.
        if (name.equals("fullbody") && meshRoot != bone) {
            meshes.clear();
            gpuBones.clear();
            meshRoot = bone;
            // A model with more cube-bearing bones than MATRIX_COUNT disables the GPU path for as
            // long as this root stays.
            gpuBoneBudget = meshBones(bone) <= CorvusGpuMesh.MATRIX_COUNT;
            // The old mesh is closed and dropped, so a new one is created below on the next GPU
            // frame.
            if (gpuMesh != null) { gpuMesh.close(); gpuMesh = null; }
        }
        // Checked on every bone, so an over-budget model falls back to direct drawing from the
        // root onward.
        if (!gpuBoneBudget) gpuFrame = false;
        // The mesh is begun here because m_7392_ begins only a mesh that already exists at frame
        // start.
        if (gpuFrame && gpuMesh == null) {
            gpuMesh = new CorvusGpuMesh();
            gpuMesh.begin();
        }

        if (name.equals("fullbody")) {
            // Test the camera against every part hitbox before the cull decisions below use the flag.
            cameraInsideRig = false;
            Vec3 eye = f_114476_.f_114358_.m_90583_();
            for (CorvusPart part : animatable.getParts()) {
                if (part.m_20191_().m_82400_(0.15).m_82390_(eye)) {
                    cameraInsideRig = true;
                    break;
                }
            }
        }
        // Computed at most once per frame, on the first fullbody bone: only in PORTAL mode or when
        // deathPose is 1 to 3. Later bones keep the plane, and m_7392_ clears it when the frame
        // ends.
        if (name.equals("fullbody") && clipPlane == null
                && (animatable.instinctMode() == CorvusActivity.PORTAL
                || animatable.deathPose() > 0 && animatable.deathPose() <= 3)) {
            // The plane is taken from the inverse root transform, so it is expressed in the root's local space.
            Matrix4f inv = new Matrix4f(poseStack.m_85850_().m_252922_()).invert();
            // With M the pose matrix at this bone and a point p = M * local, the first plane gives
            // local z + 1.6153846 and the second gives local y. The clip planes therefore sit at
            // local z = -1.6153846 or at local y = 0.
            clipPlane = animatable.m_6084_()
                    ? new Vector4f(inv.m02(), inv.m12(), inv.m22(), inv.m32() + 1.6153846f)
                    : new Vector4f(inv.m01(), inv.m11(), inv.m21(), inv.m31());
        }

        // On the GPU path a bone's classification is cached together with its mesh.
        GpuBone info = gpuFrame && !isReRender ? gpuBone(bone) : null;
        boolean solid, hollow;
        // Both branches classify alike: the recomputed set equals gpuBone's rule, because hair_
        // names are left out of it here too.
        if (info != null) {
            solid = info.solid; hollow = info.trunk;
        } else {
            boolean legs = name.equals("rightleg") || name.equals("leftleg") ||
                    name.equals("rightlow") || name.equals("leftlow");
            boolean feet = name.equals("rightfoot") || name.equals("leftfoot") || name.startsWith("leg_toe_");
            hollow = name.equals("torso") || name.equals("lowtorso") || name.equals("neck");
            boolean head = name.equals("HEAD") || name.equals("JAW");
            boolean tail = name.startsWith("tail_");
            boolean arms = isArmBone(name);
            solid = legs || feet || hollow || arms || head || tail;
        }
        // The return comes after classification but before the superclass call, so the bone and
        // its whole subtree are skipped in re-render passes.
        if (isReRender && skipEyeSubtree(name)) return;
        // Culling needs a first-pass, solid, opaque, unclipped bone seen from outside. It also
        // needs a positive 3x3 determinant, since a mirroring scale would flip the winding, plus
        // the config switch and a closed opaque mesh.
        boolean cullBackFaces = !isReRender && solid && clipPlane == null && !cameraInsideRig
                && alpha >= 1f
                && poseStack.m_85850_().m_252922_().determinant3x3() > 0f
                && ClientConfig.CULL_BACK_FACES.get()
                && (info != null ? info.closed : meshes.computeIfAbsent(bone, CorvusBoneMesh::new).closedOpaque());
        // Re-renders keep the caller's type. Non-solid bones use HAIR on the GPU path; otherwise
        // they get a type built from the entity texture by the same factory as BODY and HAIR.
        RenderType batchType = isReRender ? renderType
                : solid ? (cullBackFaces ? Materials.SOLID_TYPE : Materials.BODY_TYPE)
                : info != null ? Materials.HAIR_TYPE : RenderType.m_110458_(m_5478_(animatable));

        // Previous bone-scoped values, restored in finally once this bone's children are done.
        boolean wasSkipping = skipOwnMaterialCubes;
        boolean wasCulling = backFaceCulling;
        boolean wasCapture = gpuCapture;
        int wasMaterial = gpuMaterial;
        GpuBone wasBone = currentGpuBone;
        currentGpuBone = info;
        gpuCapture = gpuFrame && !isReRender;
        // For example, a culled solid torso gets 0, an unculled arm 1 and a hair bone 2.
        gpuMaterial = solid ? (cullBackFaces ? 0 : 1) : 2;
        skipOwnMaterialCubes = isReRender && hollow;
        backFaceCulling = cullBackFaces;
        try {
            // When capturing with no render layers, the incoming buffer passes through unchanged,
            // since renderCubesOfBone sends the cubes to the GPU mesh anyway; otherwise the
            // material's buffer is fetched from the source.
            VertexConsumer routed = gpuCapture && getRenderLayers().isEmpty()
                    ? buffer : bufferSource.m_6299_(batchType);
            // Direct draws are wrapped to apply the clip plane; GPU capture gets the plane at draw time.
            if (clipPlane != null && !gpuCapture)
                routed = clipped.computeIfAbsent(routed, c -> new CorvusClipConsumer(c, clipPlane));
            super.renderRecursively(poseStack, animatable, bone, batchType, bufferSource, routed,
                    isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        } finally {
            skipOwnMaterialCubes = wasSkipping;
            backFaceCulling = wasCulling;
            gpuCapture = wasCapture;
            gpuMaterial = wasMaterial;
            currentGpuBone = wasBone;
        }
    }

    @Override
    protected float getDeathMaxRotation(CorvusEntity entity) {
        // Zero means the superclass's death rotation turns the model by nothing.
        return 0.0f;
    }

    public CorvusRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new CorvusModel());

        this.f_114477_ = 0.3f;
    }

    @Override
    public boolean m_5523_(CorvusEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Accepts the entity if the superclass does; otherwise the entity's own camera-position
        // check must pass and the frustum must accept its box with 4.5 applied.
        return super.m_5523_(entity, frustum, camX, camY, camZ) || (entity.m_6000_(camX, camY, camZ) && frustum.m_113029_(entity.m_20191_().m_82400_(4.5)));
    }

    @Override
    public @NotNull ResourceLocation m_5478_(@NotNull CorvusEntity instance) {
        return CorvusModel.TEXTURE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_7392_(CorvusEntity entity, float entityYaw, float partialTicks, @NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {
        // Stays zero when diagnostics are off.
        long diagnosticStartNs = ClientConfig.RENDER_DIAGNOSTICS.get() ? System.nanoTime() : 0L;
        // Must be reset before the walk, because the fullbody bone builds a plane only while the
        // field is null.
        clipPlane = null;
        clipped.clear();
        entity.f_20883_ = entity.m_146908_();
        entity.f_20884_ = entity.f_19859_;
        entity.m_5616_(entity.m_146908_());
        entity.f_20886_ = entity.f_19859_;
        poseStack.m_85836_();
        // The chosen scale applies to everything drawn after it, including the portal, which
        // divides its coordinates by 1.3.
        if (entity.m_6162_()) {
            poseStack.m_85841_(0.1f, 0.1f, 0.1f);
        } else {
            poseStack.m_85841_(1.3f, 1.3f, 1.3f);
        }

        // The GPU path requires batching plus its own config switch and the support check.
        boolean batch = ClientConfig.BATCH_MATERIALS.get()
                && CorvusRenderCompatibility.ordinaryBuffers(bufferSource);
        gpuFrame = batch && ClientConfig.GPU_MESH.get() && CorvusGpuMesh.supported();
        lastGpu = false;
        if (!pathLogged) {
            pathLogged = true;
            TheCorvus.LOG.info("Corvus first visible render: gpu={}, shaders_active={}, buffers={}",
                    gpuFrame, CorvusRenderCompatibility.shadersActive(),
                    bufferSource.getClass().getName());
        }
        // An existing mesh is begun fresh here; a mesh created during the walk is begun where it
        // is made.
        if (gpuMesh != null) gpuMesh.begin();
        if (batch && materialBuffers == null) {
            materialBuffers = new CorvusRenderBuffers(
                    Materials.SOLID_TYPE, Materials.BODY_TYPE, Materials.HAIR_TYPE);
        }
        try {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack,
                    batch ? materialBuffers.route(bufferSource) : bufferSource, packedLight);
            // Runs only after the whole walk has captured every bone. Interior culling uses the
            // same camera and clip rules as the direct path, and the plane found during the walk
            // is passed in.
            if (gpuFrame && gpuMesh != null) {
                gpuMesh.draw(Materials.SOLID_TYPE, Materials.BODY_TYPE, Materials.HAIR_TYPE,
                        clipPlane == null && !cameraInsideRig && ClientConfig.CULL_INTERIOR.get(),
                        clipPlane);
                lastGpu = true;
            }
        } finally {
            // In finally, so the batch buffers get finished and capture is switched off even if
            // rendering throws, and the next render never starts mid-capture.
            if (batch) materialBuffers.finish();
            gpuFrame = false;
            gpuCapture = false;
        }
        if (entity.m_6084_() && entity.instinctMode() == CorvusActivity.PORTAL) {
            renderPortal(entity, partialTicks, poseStack, bufferSource, packedLight);
        }
        poseStack.m_85849_();
        // Cleared again, so no plane or wrapper outlives this frame.
        clipPlane = null;
        clipped.clear();
        // Records the start time together with the rig's canSampleVisual result for the current
        // state, with each blend sampled at 1.
        ClientRenderDiagnostics.record(diagnosticStartNs, CorvusRig.canSampleVisual(
                entity.movement(1f),
                entity.getExecutionTick(),
                entity.instinctMode(),
                entity.actionKind(),
                entity.surfaceMode(),
                entity.swim(1f),
                entity.socialBlend(1f)));
    }

    /** Draws a slightly wavy ring of quads that grows in over the first ticks and shrinks away at the end. */
    private void renderPortal(CorvusEntity entity, float partialTicks, PoseStack poseStack,
                              MultiBufferSource bufferSource, int packedLight) {
        // grow is the product of an ease-in factor on t/28 and an ease-out factor on (t-108)/16.
        // At t = 14, for example, the inputs are 0.5 and -5.875.
        float t = entity.instinctTime(partialTicks);
        float grow = CorvusActionMotion.smooth(t / 28f)
                * (1f - CorvusActionMotion.smooth((t - 108f) / 16f));
        // A ring under 0.001 is skipped before any pose push, so there is nothing to pop.
        if (grow < 1.0E-3f) return;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - entity.m_146908_()));
        VertexConsumer buffer = bufferSource.m_6299_(Materials.BODY_TYPE);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Ring depth; each segment is drawn at this z offset by ±0.035.
        float face = -1.6153846f;
        // 32 segments of π/16 each cover the full 2π circle.
        int segments = 32;
        for (int j = 0; j < segments; j++) {
            float a = (float) (j * Math.PI / 16.0);
            float b = (float) ((j + 1) * Math.PI / 16.0);
            // The rim radius wobbles by up to 0.035 around 1.35; j = 0 gives exactly 1.35.
            float rimA = 1.35f + 0.035f * (float) Math.sin(j * 2.4);
            float rimB = 1.35f + 0.035f * (float) Math.sin((j + 1) * 2.4);
            // Outer edge points a/b and inner edge points of the ring segment, undoing the 1.3 render scale.
            float outerAx = (float) Math.cos(a) * rimA * grow / 1.3f;
            // The ring is centered 2.4 up with a taller vertical radius; at a = π/2 and grow = 1,
            // outer y is (2.4 + 2.42) / 1.3 ≈ 3.708.
            float outerAy = (2.4f + (float) Math.sin(a) * 2.42f * grow) / 1.3f;
            float outerBx = (float) Math.cos(b) * rimB * grow / 1.3f;
            float outerBy = (2.4f + (float) Math.sin(b) * 2.42f * grow) / 1.3f;
            // The inner edge sits 0.09 inside the outer one both horizontally (rim - 0.09) and
            // vertically (2.33 vs 2.42).
            float innerAx = (float) Math.cos(a) * (rimA - 0.09f) * grow / 1.3f;
            float innerAy = (2.4f + (float) Math.sin(a) * 2.33f * grow) / 1.3f;
            float innerBx = (float) Math.cos(b) * (rimB - 0.09f) * grow / 1.3f;
            float innerBy = (2.4f + (float) Math.sin(b) * 2.33f * grow) / 1.3f;
            // Each segment is emitted twice, 0.07 apart in depth.
            for (float depth : new float[]{-0.035f, 0.035f}) {
                // The order outer A, outer B, inner B, inner A traces the quad's outline; every
                // vertex is opaque white, shares one normal and samples a 0.006-wide UV square.
                buffer.m_252986_(pose, outerAx, outerAy, face + depth).m_6122_(255, 255, 255, 255).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0f, 0f, -1f).m_5752_();
                buffer.m_252986_(pose, outerBx, outerBy, face + depth).m_6122_(255, 255, 255, 255).m_7421_(0.006f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0f, 0f, -1f).m_5752_();
                buffer.m_252986_(pose, innerBx, innerBy, face + depth).m_6122_(255, 255, 255, 255).m_7421_(0.006f, 0.006f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0f, 0f, -1f).m_5752_();
                buffer.m_252986_(pose, innerAx, innerAy, face + depth).m_6122_(255, 255, 255, 255).m_7421_(0f, 0.006f).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0f, 0f, -1f).m_5752_();
            }
        }
        poseStack.m_85849_();
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull GeoAnimatable animatable) {
        return m_5478_((CorvusEntity) animatable);
    }

    /**
     * Being a nested class, it builds the three types on first access to Materials, not when the
     * renderer class loads.
     */
    private static final class Materials {
        static final RenderType BODY_TYPE = RenderType.m_110458_(LEG_TEXTURE);
        /**
         * SOLID uses a different RenderType factory from BODY, over the same leg texture.
         */
        static final RenderType SOLID_TYPE = RenderType.m_110452_(LEG_TEXTURE);
        static final RenderType HAIR_TYPE = RenderType.m_110458_(CorvusModel.TEXTURE);

    }
}

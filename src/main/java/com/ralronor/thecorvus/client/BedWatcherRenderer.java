/*
 * Draws the bedside watcher as only the Corvus head and neck, rising out of the floor. prepare()
 * builds a tree of Node records from the baked GeckoLib model plus rest rotations read straight
 * from the model's JSON, and rebuilds it only when the baked HEAD bone instance changes. Each
 * frame the render override sets up a rise, sway and nod, then walks the neck and head trees with
 * draw(). Meshes go to a GPU mesh, a batched material buffer, or the plain buffer with a clip
 * plane, depending on config and buffer support.
 */
package com.ralronor.thecorvus.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralronor.thecorvus.config.ClientConfig;
import com.ralronor.thecorvus.entities.BedWatcherEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public final class BedWatcherRenderer extends EntityRenderer<BedWatcherEntity> {
    /**
     * Shared texture for both skin render types; hair uses the model's own texture.
     */
    private static final ResourceLocation BODY =
            new ResourceLocation("thecorvus", "textures/entity/corvus_leg_material.png");
    private static final RenderType SOLID = RenderType.m_110452_(BODY);
    private static final RenderType SKIN = RenderType.m_110458_(BODY);
    private static final RenderType HAIR = RenderType.m_110458_(CorvusModel.TEXTURE);

    /**
     * One baked bone: its mesh, or null when the bone has no cubes, its rest rotation in degrees
     * per axis, and its already baked children.
     */
    private record Node(GeoBone bone, CorvusBoneMesh mesh, float x, float y,
                        float z, Node[] children) {
    }

    private final CorvusModel model = new CorvusModel();
    /**
     * Identity of the HEAD bone the current trees were baked from; prepare() compares against it
     * to detect a model reload.
     */
    private GeoBone bakedHead;
    private Node head;
    private Node neck;
    /**
     * Created lazily in the render override and closed in prepare() when the model is rebaked, so
     * its captured layout always matches the current trees.
     */
    private CorvusGpuMesh gpu;
    private CorvusRenderBuffers materialBuffers;
    /**
     * Wraps each buffer consumer in a clip consumer at most once per frame; keyed by identity and
     * cleared at the end of every render call, since the clip plane changes per frame.
     */
    private final IdentityHashMap<VertexConsumer, CorvusClipConsumer> clipped =
            new IdentityHashMap<>();
    /**
     * Number of baked bones that carry a mesh, across head and neck; the GPU path is only chosen
     * when this fits CorvusGpuMesh.MATRIX_COUNT.
     */
    private int meshBones;

    public BedWatcherRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    private Node bake(GeoBone bone, Map<String, float[]> rotations) {
        return bake(bone, rotations, true);
    }

    /**
     * Counts mesh bones as it goes, so callers must reset meshBones first. Children named "eyes"
     * are dropped together with their whole subtree, and recursion always uses the two-argument
     * form, so includeChildren only limits the top bone. Bones absent from the rotation map get
     * zero rotation.
     */
    private Node bake(GeoBone bone, Map<String, float[]> rotations, boolean includeChildren) {
        if (!bone.getCubes().isEmpty()) {
            this.meshBones++;
        }
        var r = rotations.getOrDefault(bone.getName(), new float[3]);
        return new Node(
                bone,
                bone.getCubes().isEmpty() ? null : new CorvusBoneMesh(bone),
                r[0],
                r[1],
                r[2],
                includeChildren ? bone.getChildBones().stream()
                .filter(child -> !child.getName().equals("eyes"))
                .map(child -> bake(child, rotations))
                .toArray(Node[]::new) : new Node[0]
        );
    }

    /**
     * Cheap when nothing changed: the early return fires while the baked HEAD bone is the same
     * instance. A missing HEAD bone throws from orElseThrow.
     */
    private void prepare() {
        var baked = this.model.getBakedModel(this.model.getModelResource(null));
        var bone = baked.getBone("HEAD").orElseThrow();
        if (bone == this.bakedHead) {
            return;
        }
        if (this.gpu != null) {
            this.gpu.close();
            this.gpu = null;
        }

        // Rest rotations are read from the raw model JSON, first geometry entry only. X and Y are
        // negated and Z kept, so a file rotation of [10, 20, 30] becomes {-10, -20, 30}. Bones
        // without a "rotation" array are left out and later default to zero.
        var rotations = new HashMap<String, float[]>();
        try (var reader = Minecraft.m_91087_()
                .m_91098_()
                .m_215593_(this.model.getModelResource(null))
                .m_215508_()) {
            var bones = JsonParser.parseReader(reader)
                    .getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry")
                    .get(0)
                    .getAsJsonObject()
                    .getAsJsonArray("bones");
            for (JsonElement entry : bones) {
                var object = entry.getAsJsonObject();
                var arr = object.getAsJsonArray("rotation");
                if (arr != null) {
                    rotations.put(object.get("name").getAsString(), new float[]{
                            -arr.get(0).getAsFloat(),
                            -arr.get(1).getAsFloat(),
                            arr.get(2).getAsFloat()
                    });
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot load Corvus bedside pose", exception);
        }

        this.bakedHead = bone;
        // Reset before baking, since both bake calls add to it.
        this.meshBones = 0;
        this.head = bake(bone, rotations);
        // The neck is baked alone, without children; it is drawn separately before the head.
        this.neck = baked.getBone("neck")
                .map(child -> bake(child, rotations, false))
                .orElse(null);
    }

    @Override
    public void m_7392_(
            BedWatcherEntity entity,
            float yaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        // Below this threshold nothing is drawn and prepare() is not even called.
        float emergence = entity.emergence(partialTick);
        if (emergence <= 0.001F) {
            return;
        }
        prepare();
        poseStack.m_85836_();
        // The clip vector is row 1 of the inverted pose taken before any of the rise transforms,
        // so dotting it with a view-space point gives that point's height above the entity origin
        // minus 0.015. The plane therefore stays at the entity's base while the head rises through
        // it.
        var viewInverse = new Matrix4f(poseStack.m_85850_().m_252922_()).invert();
        var clip = new Vector4f(
                viewInverse.m01(),
                viewInverse.m11(),
                viewInverse.m21(),
                viewInverse.m31() - 0.015F
        );

        float age = entity.age(partialTick);

        // Rise from -0.85 at emergence 0 to 0.6 at emergence 1; at 0.5 it is -0.125.
        poseStack.m_85837_(0.0, -0.85 + 1.45 * emergence, 0.0);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        // Side sway of up to 3 degrees, scaled by emergence so it grows as the head comes up.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(
                (float) Math.sin(age * 0.025) * 3.0F * emergence
        ));
        // Slow nod between -4 and 0 degrees.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(
                -2.0F + 2.0F * (float) Math.sin(age * 0.018)
        ));
        poseStack.m_85841_(1.3F, 1.3F, 1.3F);
        // Moves the HEAD pivot, given in model pixels at 16 per block, to the origin, so the scale
        // and rotations above act around it.
        poseStack.m_252880_(
                -this.bakedHead.getPivotX() / 16.0F,
                -this.bakedHead.getPivotY() / 16.0F,
                -this.bakedHead.getPivotZ() / 16.0F
        );

        // The GPU path needs the mesh count to fit, both config switches on, ordinary buffers, and
        // hardware support; batching is used only when the GPU path is not.
        boolean gpuMesh = this.meshBones <= CorvusGpuMesh.MATRIX_COUNT
                && ClientConfig.GPU_MESH.get()
                && ClientConfig.BATCH_MATERIALS.get()
                && CorvusRenderCompatibility.ordinaryBuffers(buffer)
                && CorvusGpuMesh.supported();
        if (gpuMesh) {
            if (this.gpu == null) {
                this.gpu = new CorvusGpuMesh();
            }
            this.gpu.begin();
        }
        boolean useBatches = !gpuMesh
                && ClientConfig.BATCH_MATERIALS.get()
                && CorvusRenderCompatibility.ordinaryBuffers(buffer);
        if (useBatches && this.materialBuffers == null) {
            this.materialBuffers = new CorvusRenderBuffers(SKIN, HAIR);
        }
        MultiBufferSource source = useBatches ? this.materialBuffers.route(buffer) : buffer;
        try {
            if (this.neck != null) {
                draw(this.neck, poseStack, packedLight, age, emergence, gpuMesh, source, clip);
            }
            // Neck first, then head; the captured GPU mesh is drawn only after both trees have
            // been captured.
            draw(this.head, poseStack, packedLight, age, emergence, gpuMesh, source, clip);
            if (gpuMesh) {
                this.gpu.draw(SOLID, SKIN, HAIR, false, clip);
            }
        } finally {
            // Runs even if drawing throws, so batches are flushed, per-frame clip wrappers
            // dropped, and the pose stack stays balanced.
            if (useBatches) {
                this.materialBuffers.finish();
            }
            this.clipped.clear();
            poseStack.m_85849_();
        }
    }

    /**
     * Renders one node and its subtree inside a single pose push, so children inherit the parent's
     * transform and the pop restores it.
     */
    private void draw(
            Node node,
            PoseStack poseStack,
            int packedLight,
            float age,
            float emergence,
            boolean gpuMesh,
            MultiBufferSource buffer,
            Vector4f clip
    ) {
        var bone = node.bone;
        var name = bone.getName();
        poseStack.m_85836_();
        // Rotation happens about the bone pivot: translate to it, rotate Z, then Y, then X, then
        // translate back.
        float px = bone.getPivotX() / 16.0F;
        float py = bone.getPivotY() / 16.0F;
        float pz = bone.getPivotZ() / 16.0F;
        poseStack.m_252880_(px, py, pz);
        // The jaw gets an extra open angle of 6 to 10 degrees on top of its rest X rotation.
        float jaw = name.equals("JAW")
                ? 8.0F + 2.0F * (float) Math.sin(age * 0.065)
                : 0.0F;
        if (node.z != 0.0F) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(node.z));
        }
        if (node.y != 0.0F) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(node.y));
        }
        if (node.x + jaw != 0.0F) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(node.x + jaw));
        }
        poseStack.m_252880_(-px, -py, -pz);
        if (node.mesh != null) {
            // Bones whose names start with "hair_" use the hair texture, material slot 2 on the
            // GPU path; all others use skin, slot 1.
            boolean hair = name.startsWith("hair_");
            if (gpuMesh) {
                this.gpu.capture(
                        bone,
                        node.mesh,
                        poseStack.m_85850_(),
                        hair ? 2 : 1,
                        packedLight,
                        OverlayTexture.f_118083_,
                        1.0F,
                        1.0F,
                        1.0F,
                        1.0F
                );
            } else {
                var vertices = buffer.m_6299_(hair ? HAIR : SKIN);
                // Wrapping is cached per underlying consumer, so bones sharing a render type share
                // one clip wrapper.
                var clipped = this.clipped.computeIfAbsent(
                        vertices,
                        source -> new CorvusClipConsumer(source, clip)
                );
                node.mesh.render(
                        poseStack.m_85850_(),
                        clipped,
                        packedLight,
                        OverlayTexture.f_118083_,
                        1.0F,
                        1.0F,
                        1.0F,
                        1.0F,
                        false,
                        false
                );
            }
        }
        for (var child : node.children) {
            draw(child, poseStack, packedLight, age, emergence, gpuMesh, buffer, clip);
        }
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(BedWatcherEntity entity) {
        return BODY;
    }
}

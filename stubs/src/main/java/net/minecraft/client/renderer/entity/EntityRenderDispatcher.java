package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. One renderer per entity type (and per
 * player model). A type nobody registered a renderer for gets a plain one: living entities a humanoid body
 * (LivingEntityRenderer, so RenderLivingEvent fires), others nothing. No shadows, flames or hit boxes are drawn.
 */
public class EntityRenderDispatcher {
    /** camera */
    public Camera f_114358_;
    private Quaternionf cameraOrientation = new Quaternionf();
    private final ItemRenderer itemRenderer;
    private final ResourceManager resourceManager;
    private final EntityModelSet entityModels;
    private EntityRendererProvider.Context context;
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<String, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    private final Map<EntityType<?>, EntityRenderer<?>> fallbackRenderers = new HashMap<>();

    public EntityRenderDispatcher(ItemRenderer itemRenderer, ResourceManager resourceManager, EntityModelSet entityModels) {
        this.itemRenderer = itemRenderer;
        this.resourceManager = resourceManager;
        this.entityModels = entityModels;
        this.context = new EntityRendererProvider.Context(this, itemRenderer, resourceManager, entityModels);
    }

    /** Makes the renderers from the providers registered so far (as a resource reload does). */
    public void createRenderers() {
        context = new EntityRendererProvider.Context(this, itemRenderer, resourceManager, entityModels);
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = EntityRenderers.createPlayerRenderers(context);
        fallbackRenderers.clear();
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get("default"));
        }
        EntityRenderer<?> renderer = renderers.get(entity.m_6095_());
        if (renderer == null) {
            renderer = fallbackRenderers.computeIfAbsent(entity.m_6095_(), type -> entity instanceof LivingEntity
                    ? new HumanoidBody<>(context, texture(type)) : new NoopRenderer<>(context));
        }
        return (EntityRenderer<? super T>) renderer;
    }

    private static ResourceLocation texture(EntityType<?> type) {
        ResourceLocation id = EntityType.m_20613_(type);
        return id == null ? new ResourceLocation("minecraft", "textures/entity/steve.png")
                : new ResourceLocation(id.m_135827_(), "textures/entity/" + id.m_135815_() + ".png");
    }

    /** prepare: the level and camera of this frame. */
    public void m_114408_(Level level, Camera camera, Entity crosshairPick) {
        this.f_114358_ = camera;
        this.cameraOrientation = camera.m_253121_();
    }

    /** cameraOrientation */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    /** shouldRender */
    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
        return m_114382_(entity).m_5523_(entity, frustum, camX, camY, camZ);
    }

    /** render: at (x, y, z) relative to the camera, plus the renderer's offset. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        Vec3 offset = renderer.m_7860_(entity, partialTick);
        poseStack.m_85836_();
        poseStack.m_85837_(x + offset.f_82479_, y + offset.f_82480_, z + offset.f_82481_);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.m_85849_();
    }

    /** The plain renderer for a living entity type without its own: a biped body with the type's texture. */
    static final class HumanoidBody<T extends LivingEntity> extends LivingEntityRenderer<T, HumanoidModel<T>> {
        private final ResourceLocation texture;

        HumanoidBody(EntityRendererProvider.Context context, ResourceLocation texture) {
            super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.ZOMBIE)), 0.5F);
            this.texture = texture;
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return texture;
        }
    }
}

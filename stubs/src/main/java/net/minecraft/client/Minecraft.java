package net.minecraft.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The integrated client, without a
 * window: {@code new Minecraft()} becomes the instance; {@link #createRenderers()} after the renderers are registered;
 * {@link #joinLevel} mirrors a server level and player; {@link #tick()} once per server tick; {@link #renderFrame}
 * draws every visible entity once into the recording buffer source and the particles; {@link #leaveLevel()}.
 */
public class Minecraft {
    private static Minecraft instance;
    /** fps: frames drawn in the last wall-clock second. */
    private static int f_91021_;

    /** level */
    @Nullable
    public ClientLevel f_91073_;
    /** player */
    @Nullable
    public LocalPlayer f_91074_;
    /** particleEngine */
    public final ParticleEngine f_91061_;
    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** fpsString */
    public String f_90977_ = "0 fps";

    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager;
    private final EntityModelSet entityModels = EntityModelSet.createDefault();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final MultiBufferSource.BufferSource bufferSource;
    private ClientPacketListener connection;
    @Nullable
    private ServerLevel source;
    @Nullable
    private ServerPlayer serverPlayer;
    private boolean cullEntities = true;
    private int frames;
    private long fpsWindowStart = System.nanoTime();

    public Minecraft() {
        instance = this;
        this.resourceManager = ResourceManager.fromClasspath(Minecraft.class.getClassLoader());
        this.f_91061_ = new ParticleEngine();
        this.f_91063_ = new GameRenderer();
        this.entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, resourceManager, entityModels);
        Map<RenderType, BufferBuilder> fixed = new LinkedHashMap<>();
        fixed.put(RenderType.armorEntityGlint(), new BufferBuilder(RenderType.armorEntityGlint().m_110507_()));
        this.bufferSource = MultiBufferSource.m_109900_(fixed, new BufferBuilder(256));
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** Makes the entity renderers from the providers registered so far (after EntityRenderersEvent.RegisterRenderers). */
    public void createRenderers() {
        entityRenderDispatcher.createRenderers();
    }

    /** Enters the server player's level as that player: a client level and local player mirroring them. */
    public void joinLevel(ServerPlayer player) {
        this.serverPlayer = player;
        this.connection = new ClientPacketListener();
        setLevel((ServerLevel) player.m_9236_());
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    private void setLevel(ServerLevel level) {
        this.source = level;
        this.f_91073_ = new ClientLevel(this, level);
        this.f_91074_ = new LocalPlayer(f_91073_, serverPlayer.m_36316_());
        f_91061_.m_107342_(f_91073_);
        f_91073_.mirror(level);
        f_91063_.m_109153_().setup(f_91074_, 1.0F);
    }

    /** Leaves the level: ClientPlayerNetworkEvent.LoggingOut, then no level or player. */
    public void leaveLevel() {
        if (f_91073_ == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        f_91073_ = null;
        f_91074_ = null;
        source = null;
        serverPlayer = null;
        connection = null;
        f_91061_.m_107342_(null);
    }

    /** The entities added on the server since the last tick come to the client before the packets sent after them (internal). */
    public void mirrorAddedEntities() {
        if (f_91073_ != null && serverPlayer != null && serverPlayer.m_9236_() == source) f_91073_.mirrorAdded(source);
    }

    /** One client tick: ClientTickEvent START, the level mirrored (and its entities ticked), particles, sounds, END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null && serverPlayer != null) {
            if (serverPlayer.m_9236_() != source && serverPlayer.m_9236_() instanceof ServerLevel moved) setLevel(moved);
            syncPlayerList();
            f_91073_.mirror(source);
            f_91061_.m_107388_();
        }
        soundManager.m_120389_(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void syncPlayerList() {
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : source.m_7654_().m_6846_().m_11314_()) {
            online.add(player.m_20148_());
            connection.addPlayer(player.m_20148_(), player.m_7755_().getString());
        }
        for (var info : connection.m_105142_()) {
            if (!online.contains(info.getId())) connection.removePlayer(info.getId());
        }
    }

    /**
     * Draws one frame: the camera at the local player's eyes, every entity that passes its renderer's shouldRender
     * against the view frustum (70 degree field of view, 16:9) into the recording buffer source, ended at the end, then
     * the particles. The camera's own entity is not drawn.
     */
    public void renderFrame(float partialTick) {
        if (f_91073_ == null || f_91074_ == null) return;
        Camera camera = f_91063_.m_109153_();
        camera.setup(f_91074_, partialTick);
        entityRenderDispatcher.m_114408_(f_91073_, camera, null);
        double camX = camera.m_90583_().f_82479_, camY = camera.m_90583_().f_82480_, camZ = camera.m_90583_().f_82481_;
        Matrix4f view = new Matrix4f().rotateX(camera.getXRot() * (float) Math.PI / 180.0F)
                .rotateY((camera.getYRot() + 180.0F) * (float) Math.PI / 180.0F);
        Matrix4f projection = new Matrix4f().perspective(70.0F * (float) Math.PI / 180.0F, 16.0F / 9.0F, 0.05F, 768.0F);
        Frustum frustum = new Frustum(view, projection);
        frustum.m_113002_(camX, camY, camZ);
        PoseStack poseStack = new PoseStack();
        for (Entity entity : f_91073_.entityList()) {
            if (entity.m_213877_() || entity == camera.getEntity()) continue;
            if (cullEntities && !entityRenderDispatcher.m_114397_(entity, frustum, camX, camY, camZ)) continue;
            double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
            double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
            double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
            float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
            entityRenderDispatcher.m_114384_(entity, x - camX, y - camY, z - camZ, yaw, partialTick, poseStack, bufferSource,
                    entityRenderDispatcher.m_114382_(entity).m_114505_(entity, partialTick));
        }
        bufferSource.m_109911_();
        f_91061_.render(camera, partialTick);
        frames++;
        long now = System.nanoTime();
        if (now - fpsWindowStart >= 1_000_000_000L) {
            f_91021_ = frames;
            f_90977_ = f_91021_ + " fps";
            frames = 0;
            fpsWindowStart = now;
        }
    }

    /** Whether renderFrame skips entities outside the view frustum (default true). */
    public void setCullEntities(boolean cull) {
        this.cullEntities = cull;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getConnection */
    @Nullable
    public ClientPacketListener m_91403_() {
        return connection;
    }
}

package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The client's copy of a server level,
 * brought up to date by {@link #mirror(ServerLevel)} once per client tick (in place of the game's packets): time,
 * blocks, and entities (made by type with the server's id and UUID, synced data assigned, position and rotations
 * copied, ticked client-side, removed when the server removed them). Sounds played here go to the SoundManager,
 * particles to the particle engine.
 */
public class ClientLevel extends Level {
    private final Minecraft minecraft;
    /** Server entity behind each mirrored id. */
    private final Map<Integer, Entity> sources = new HashMap<>();
    /** Client entity made for each mirrored id (kept when it removed itself, so it is not made again). */
    private final Map<Integer, Entity> clients = new HashMap<>();

    public ClientLevel(Minecraft minecraft, ServerLevel source) {
        super(source.m_46472_(), source.m_9598_(), true, RandomSource.m_216327_());
        this.minecraft = minecraft;
    }

    /** Brings this level up to the server level's state, then ticks the client entities. */
    public void mirror(ServerLevel source) {
        gameTime = source.m_46467_();
        dayTime = source.m_46468_();
        mirrorBlocks(source);
        Set<Integer> alive = new HashSet<>();
        for (Entity serverEntity : source.entityList()) {
            if (serverEntity.m_213877_()) continue;
            int id = serverEntity.m_19879_();
            alive.add(id);
            if (sources.get(id) != serverEntity) {
                dropMirrored(id, Entity.RemovalReason.DISCARDED);
                addMirrored(serverEntity);
                continue;
            }
            Entity client = clients.get(id);
            if (client.m_213877_()) continue;
            List<SynchedEntityData.DataValue<?>> dirty = serverEntity.m_20088_().m_135378_();
            if (dirty != null) client.m_20088_().m_135356_(dirty);
            copyState(serverEntity, client);
        }
        for (Map.Entry<Integer, Entity> entry : new ArrayList<>(sources.entrySet())) {
            if (!alive.contains(entry.getKey())) {
                Entity.RemovalReason reason = entry.getValue().m_146911_();
                dropMirrored(entry.getKey(), reason == null ? Entity.RemovalReason.DISCARDED : reason);
            }
        }
        for (Entity entity : new ArrayList<>(entityList())) {
            if (entity.m_213877_()) continue;
            entity.f_19797_++;
            entity.m_8119_();
            Entity serverEntity = sources.get(entity.m_19879_());
            if (serverEntity != null && clients.get(entity.m_19879_()) == entity && !entity.m_213877_()) copyState(serverEntity, entity);
        }
        dropRemovedEntities();
    }

    /** Makes the copies of the server entities not mirrored yet, as the game's add packets do (internal). */
    public void mirrorAdded(ServerLevel source) {
        for (Entity serverEntity : source.entityList()) {
            int id = serverEntity.m_19879_();
            if (serverEntity.m_213877_() || sources.get(id) == serverEntity) continue;
            dropMirrored(id, Entity.RemovalReason.DISCARDED);
            addMirrored(serverEntity);
        }
    }

    private int mirroredChanges = -1;

    private void mirrorBlocks(ServerLevel source) {
        if (source.blockChanges() == mirroredChanges) return;
        mirroredChanges = source.blockChanges();
        Map<BlockPos, BlockState> server = source.blockStates();
        for (BlockPos pos : new ArrayList<>(blockStates().keySet())) {
            if (!server.containsKey(pos)) m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        }
        for (Map.Entry<BlockPos, BlockState> entry : server.entrySet()) {
            if (m_8055_(entry.getKey()) != entry.getValue()) m_7731_(entry.getKey(), entry.getValue(), 3);
        }
    }

    private void addMirrored(Entity serverEntity) {
        Entity client = create(serverEntity);
        if (client == null) return;
        client.m_20234_(serverEntity.m_19879_());
        client.m_20084_(serverEntity.m_20148_());
        client.m_7678_(serverEntity.m_20185_(), serverEntity.m_20186_(), serverEntity.m_20189_(),
                serverEntity.m_146908_(), serverEntity.m_146909_());
        List<SynchedEntityData.DataValue<?>> values = serverEntity.m_20088_().m_252804_();
        if (values != null) client.m_20088_().m_135356_(values);
        copyState(serverEntity, client);
        sources.put(client.m_19879_(), serverEntity);
        clients.put(client.m_19879_(), client);
        if (!addEntity(client)) client.m_142467_(Entity.RemovalReason.DISCARDED);
    }

    @Nullable
    private Entity create(Entity serverEntity) {
        if (serverEntity instanceof Player player) {
            if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20148_().equals(player.m_20148_())) return minecraft.f_91074_;
            return new RemotePlayer(this, player.m_36316_());
        }
        return serverEntity.m_6095_().m_20615_(this);
    }

    /** Adds an entity made on the client: EntityJoinLevelEvent first (cancel: not added). */
    public boolean addEntity(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        storeEntity(entity);
        entity.onAddedToWorld();
        return true;
    }

    private void dropMirrored(int id, Entity.RemovalReason reason) {
        sources.remove(id);
        Entity client = clients.remove(id);
        if (client == null || !entityList().contains(client)) return;
        if (!client.m_213877_()) client.m_142467_(reason);
        dropEntity(client);
        client.onRemovedFromWorld();
    }

    /** Position (with the previous one for interpolation), rotations, motion and ground contact, as the server has them. */
    private static void copyState(Entity from, Entity to) {
        to.m_6034_(from.m_20185_(), from.m_20186_(), from.m_20189_());
        to.f_19854_ = from.f_19854_;
        to.f_19855_ = from.f_19855_;
        to.f_19856_ = from.f_19856_;
        to.f_19790_ = from.f_19854_;
        to.f_19791_ = from.f_19855_;
        to.f_19792_ = from.f_19856_;
        to.m_146922_(from.m_146908_());
        to.m_146926_(from.m_146909_());
        to.f_19859_ = from.f_19859_;
        to.f_19860_ = from.f_19860_;
        to.m_20256_(from.m_20184_());
        to.m_6853_(from.m_20096_());
        if (from instanceof Player source && to instanceof AbstractClientPlayer target) {
            target.setGameMode(source.m_7500_(), source.m_5833_());
        }
        if (from instanceof LivingEntity source && to instanceof LivingEntity target) {
            target.f_20883_ = source.f_20883_;
            target.f_20884_ = source.f_20884_;
            target.f_20885_ = source.f_20885_;
            target.f_20886_ = source.f_20886_;
        }
    }

    /** playSound: heard only when the local player made it (other sounds come from the server). */
    @Override
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except != null && except == minecraft.f_91074_) m_7785_(x, y, z, sound, source, volume, pitch, false);
    }

    /** playLocalSound: to the sound manager, delayed by distance (40 blocks a second) when asked. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        SimpleSoundInstance instance = new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216335_(f_46441_.m_188505_()), x, y, z);
        double distanceSqr = minecraft.f_91063_.m_109153_().m_90583_().m_82531_(x, y, z);
        if (distanceDelay && distanceSqr > 100.0D) {
            minecraft.m_91106_().m_120369_(instance, (int) (Math.sqrt(distanceSqr) / 40.0D * 20.0D));
        } else {
            minecraft.m_91106_().m_120367_(instance);
        }
    }

    /** addParticle: made by the particle engine unless farther than 32 blocks from the camera. */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        if (!particle.m_6012_().m_123742_() && camera.m_82531_(x, y, z) > 1024.0D) return;
        minecraft.f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }
}

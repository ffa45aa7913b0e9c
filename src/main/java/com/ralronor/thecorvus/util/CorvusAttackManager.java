/*
 * Runs a server-side grab-and-finish scene in which a CorvusEntity seizes a player, replaces them
 * with two body fragment entities and deals a killing hit when the sequence ends. tryStart checks
 * the mob and player, records the player's prior state in an Attack and registers it under the
 * player's UUID. serverTick then advances every registered attack by one tick through tickGrab and
 * tickBodyScene, which drive the camera, fragments, effects and sounds from the grab tick. An
 * attack leaves the map by completing, which deals the finishing damage, or through cancel on
 * invalid state, logout or server stop, and both paths run cleanup to restore the saved state.
 */
package com.ralronor.thecorvus.util;

import com.ralronor.thecorvus.entities.BodyFragmentEntity;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.SkullShardEntity;
import com.ralronor.thecorvus.network.CaptureSceneSound;
import com.ralronor.thecorvus.network.NetworkHandler;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class CorvusAttackManager {
    /**
     * Holds the state of one grab. The was* flags keep the values seen before the grab so cleanup
     * can write them back, and completed decides which fragments survive cleanup.
     */
    private static final class Attack {
        final CorvusEntity corvusEntity;
        final UUID playerUuid;
        /**
         * A random id per attack lets every sound packet of this scene, including the stop packet,
         * refer to the same scene.
         */
        final UUID soundScene = UUID.randomUUID();
        /**
         * Every player sent a scene sound is recorded here so stopSceneSounds can still reach them
         * after they move out of range.
         */
        final Set<UUID> soundListeners = new HashSet<>();
        final List<BodyFragmentEntity> fragments = new ArrayList<>();
        int grabTick;
        Vec3 holdOrigin;
        Vec3 holdForward;
        Vec3 initialPlayerPosition;
        float initialMobYaw;
        float initialPlayerYaw;
        float initialPlayerPitch;
        float holdYaw;
        float runPhase;
        float runSpeed;
        boolean bodyHidden;
        boolean wasNoGravity;
        boolean wasInvulnerable;
        boolean wasInvisible;
        boolean wasNoAi;
        boolean completed;

        Attack(CorvusEntity corvusEntity, ServerPlayer player) {
            this.corvusEntity = corvusEntity;
            this.playerUuid = player.m_20148_();
        }
    }

    /**
     * Holds at most one attack per player key. It is a ConcurrentHashMap so putIfAbsent and
     * remove(key, value) each act as one step, and loops iterate over a copy because cancel
     * removes entries mid-loop.
     */
    private static final Map<UUID, Attack> ACTIVE_ATTACKS = new ConcurrentHashMap<>();

    public static boolean isGrabbed(UUID playerUuid) {
        return ACTIVE_ATTACKS.containsKey(playerUuid);
    }

    public static boolean isGrabbed(ServerPlayer player) {
        return isGrabbed(player.m_20148_());
    }

    /**
     * True only while the attack exists and none of the conditions that make serverTick cancel it
     * hold, so callers get the same verdict the next tick would reach.
     */
    public static boolean controlsCamera(ServerPlayer player) {
        Attack exec = ACTIVE_ATTACKS.get(player.m_20148_());
        return exec != null && player.m_6084_() && !player.m_7500_() && !player.m_5833_()
                && exec.corvusEntity.m_6084_() && !exec.corvusEntity.m_213877_()
                && player.m_9236_() == exec.corvusEntity.m_9236_();
    }

    private static void clearCameraFloating(ServerPlayer player) {
        ((CaptureFlightGuard) player.f_8906_).corvus$clearCaptureFloating();
    }

    /**
     * Returns true only when a new attack is registered. Every failed check returns false,
     * sometimes after switching the mob to a shield bite or melee instead.
     */
    public static boolean tryStart(CorvusEntity mob, ServerPlayer player) {
        if (mob.m_9236_().m_5776_() || mob.m_20194_() == null || !mob.m_6084_()
                || mob.getExecutionTick() > 0 || mob.actions().busy() || mob.instincts().busy()
                || mob.social().busy() || mob.m_20069_() || !mob.canHunt(player)
                || player.m_9236_() != mob.m_9236_() || mob.m_20280_(player) > 5.5
                || !mob.m_142582_(player)) return false;
        // A player who passes the first checks still gets no grab when m_21254_ is true (shield
        // bite), when m_21223_ exceeds 4.0, or when there is no finisher room or fit; the last two
        // fall back to melee.
        if (player.m_21254_()) { mob.actions().beginShieldBite(player); return false; }
        if (player.m_21223_() > 4.0F) { mob.instincts().startMelee(); return false; }
        if (!mob.hasFinisherRoom() || !mob.fitsAt(player.m_20182_(), 4.7F)) {
            mob.instincts().startMelee();
            return false;
        }
        Attack exec = new Attack(mob, player);
        // putIfAbsent makes the check and the insert one step, so a second mob grabbing an already
        // held player gets false and its Attack is dropped.
        if (ACTIVE_ATTACKS.putIfAbsent(player.m_20148_(), exec) != null) return false;
        // The starting angles, position and flags are read before anything below changes them,
        // because cleanup restores exactly these values.
        exec.initialMobYaw = mob.f_20883_;
        exec.initialPlayerYaw = player.m_146908_();
        exec.initialPlayerPitch = player.m_146909_();
        exec.initialPlayerPosition = player.m_20182_();
        // The phase is shifted by a quarter turn, since 1.5707964 is π/2.
        exec.runPhase = player.f_267362_.m_267756_() * 0.6662F + 1.5707964F;
        // The scaled value is clamped to [0.35, 1.0]: 0.1 gives 0.4, 0.05 gives 0.2 which rises to
        // 0.35, and 0.5 gives 2.0 which drops to 1.0.
        exec.runSpeed = (float) Math.max(0.35, Math.min(1.0, player.m_20184_().m_165924_() * 4.0));
        // holdYaw is the angle in degrees of the mob-to-player direction minus 90. A player due
        // east of the mob (dz 0, dx positive) gives atan2 0° and holdYaw -90°.
        exec.holdYaw = (float) (Mth.m_14136_(player.m_20189_() - mob.m_20189_(), player.m_20185_() - mob.m_20185_()) * 180.0 / Math.PI) - 90.0F;
        exec.holdForward = new Vec3(-Mth.m_14031_(exec.holdYaw * 0.017453292F), 0.0, Mth.m_14089_(exec.holdYaw * 0.017453292F));
        exec.holdOrigin = mob.m_20182_();
        exec.wasNoGravity = player.m_20068_();
        exec.wasInvulnerable = player.m_20147_();
        exec.wasInvisible = player.m_20145_();
        exec.wasNoAi = mob.m_21525_();
        player.m_8127_();
        player.m_5810_();
        player.m_20242_(true);
        player.m_20331_(true);
        clearCameraFloating(player);
        mob.m_6710_(player);
        mob.pleaseStopMoving = true;
        mob.m_21557_(true);
        mob.m_21573_().m_26573_();
        // Rewrites the player's start offset from holdOrigin in a local frame of side, height and
        // holdForward, where side is holdForward turned a quarter turn in the horizontal plane.
        // tickBodyScene and waistOrigin build the same frame with the same 1.125 lift, so all
        // three must change together.
        Vec3 offset = exec.initialPlayerPosition.m_82546_(exec.holdOrigin);
        Vec3 side = new Vec3(exec.holdForward.f_82481_, 0.0, -exec.holdForward.f_82479_);
        mob.configureCapture(new Vec3(
                offset.m_82526_(side),
                offset.f_82480_ + 1.125,
                offset.m_82526_(exec.holdForward)),
                Mth.m_14177_(exec.initialPlayerYaw - exec.holdYaw),
                exec.runPhase, exec.runSpeed);
        mob.m_20256_(Vec3.f_82478_);
        // Starts the mob's execution counter at 1. From here on tickGrab keeps it one ahead of
        // grabTick.
        mob.setExecutionTick(1);
        mob.beginCaptureVoice();
        playSceneSound(exec, player, ModSounds.ROAR.get(), 3);
        return true;
    }

    /**
     * Checks each attack against the cancel conditions, advances it one tick, then finishes it
     * once the fragments count as landed or grabTick reaches DURATION.
     */
    public static void serverTick(MinecraftServer server) {
        for (Attack exec : List.copyOf(ACTIVE_ATTACKS.values())) {
            ServerPlayer player = server.m_6846_().m_11259_(exec.playerUuid);
            CorvusEntity mob = exec.corvusEntity;
            if (player == null || !player.m_6084_() || player.m_7500_() || player.m_5833_() || !mob.m_6084_()
                    || mob.m_213877_() || player.m_9236_() != mob.m_9236_()) { cancel(exec, player); continue; }
            tickGrab(exec, player);
            // Counts the fragments that report hasSettled and passes that with the fragment count,
            // so FinisherSequence can judge whether the throw has landed.
            int landed = (int) exec.fragments.stream().filter(BodyFragmentEntity::hasSettled).count();
            if (!FinisherSequence.hasLanded(exec.grabTick, landed, exec.fragments.size())
                    && exec.grabTick < FinisherSequence.DURATION) continue;
            // completed is set before cleanup so that released, settled fragments stay in the
            // world. remove(key, value) drops the entry only if it still maps to this attack.
            exec.completed = true;
            ACTIVE_ATTACKS.remove(exec.playerUuid, exec);
            cleanup(exec, player);
            // The hit comes after cleanup has restored the player's flags. With a total of 30 the
            // amount is max(1024, 120) = 1024, and with 500000 it is 2000000, capped to 1000000.
            player.m_5810_();
            player.f_19802_ = 0;
            // Damage large enough to kill through health and absorption
            player.m_6469_(finisherDamage(mob), (float) Math.min(1000000.0,
                    Math.max(1024.0, 4.0 * (player.m_21223_() + player.m_6103_()))));
        }
    }

    /**
     * Looks up the thecorvus:finisher damage type in the level's registry and attributes the
     * damage to the mob.
     */
    private static DamageSource finisherDamage(CorvusEntity mob) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("thecorvus", "finisher"));
        return new DamageSource(mob.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(key), mob);
    }

    /**
     * Advances one attack by one tick. It pins the mob at holdOrigin while it turns toward
     * holdYaw, freezes the player, updates the fragments, moves the camera, and on impact ticks
     * breaks the head and spawns effects.
     */
    private static void tickGrab(Attack exec, ServerPlayer player) {
        CorvusEntity mob = exec.corvusEntity;
        // The pre-increment makes the first tick 1, and the mob's counter is then set to tick + 1.
        int tick = ++exec.grabTick;
        mob.setExecutionTick(tick + 1);
        mob.m_146884_(exec.holdOrigin);
        mob.m_20256_(Vec3.f_82478_);
        float blend = CaptureMotion.align(tick);
        // CaptureMotion.align(tick) weights the mob's turn from its starting yaw toward holdYaw.
        float mobYaw = Mth.m_14189_(blend, exec.initialMobYaw, exec.holdYaw);
        mob.m_146922_(mobYaw);
        mob.m_5618_(mobYaw);
        mob.m_5616_(mobYaw);
        player.m_8127_();
        player.m_5810_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        tickBodyScene(exec, player, tick);
        // The camera eases from the player's start position to a side view of the grab
        float cameraBlend = FinisherSequence.smooth(tick / 18.0F);
        // The viewpoint lies 3.8 along holdForward, 2.6 along side and 1.4 up from holdOrigin. The
        // camera slides from the player's start toward it as tick / 18 reaches 1 at tick 18.
        Vec3 side = new Vec3(exec.holdForward.f_82481_, 0.0, -exec.holdForward.f_82479_);
        Vec3 viewpoint = exec.holdOrigin.m_82549_(exec.holdForward.m_82490_(3.8)).m_82549_(side.m_82490_(2.6))
                .m_82520_(0.0, 1.4, 0.0);
        Vec3 hold = exec.initialPlayerPosition.m_165921_(viewpoint, cameraBlend);
        Vec3 focus = waistOrigin(exec, tick);
        double dx = focus.f_82479_ - hold.f_82479_;
        double dz = focus.f_82481_ - hold.f_82481_;
        // Uses the same atan2-minus-90 convention as holdYaw, so the view turns to face the waist.
        // The pitch is positive while hold plus m_20192_ lies above the focus.
        float viewYaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float viewPitch = (float) Math.toDegrees(Math.atan2(hold.f_82480_ + player.m_20192_() - focus.f_82480_,
                Math.hypot(dx, dz)));
        float playerYaw = Mth.m_14189_(cameraBlend, exec.initialPlayerYaw, viewYaw);
        float playerPitch = Mth.m_14179_(cameraBlend, exec.initialPlayerPitch, viewPitch);
        // The view moves because the player is placed at hold with the blended yaw and pitch every
        // tick. cleanup puts them back at the start.
        player.f_8906_.m_9774_(hold.f_82479_, hold.f_82480_, hold.f_82481_, playerYaw, playerPitch);
        if (FinisherSequence.isImpact(tick)) {
            ServerLevel level = player.m_284548_();
            // Converts part 0's roll from degrees to radians (0.017453292 per degree). The impact
            // point sits 0.625 out from the waist along that rolled up direction.
            double angle = FinisherSequence.partRoll(0, tick) * 0.017453292F;
            Vec3 rightAxis = new Vec3(exec.holdForward.f_82481_, 0.0, -exec.holdForward.f_82479_);
            Vec3 waist = waistOrigin(exec, tick);
            Vec3 impact = waist.m_82549_(rightAxis.m_82490_(0.625 * -Math.sin(angle)))
                    .m_82520_(0.0, 0.625 * Math.cos(angle), 0.0);
            int stage = HeadBreakage.stage(tick);
            for (BodyFragmentEntity fragment : exec.fragments) {
                // Only part 0 carries head damage. previous is read before damageHead raises the
                // damage to the current stage, so the loop below can tell which cells are new.
                if (fragment.getPart() != 0) continue;
                int previous = fragment.headDamage();
                fragment.damageHead(stage);
                fragment.bleed(level, true, 0.85F);
                BloodEffects.flow(level, fragment.getHeadBleedPosition(), Vec3.f_82478_, 3, 0.1);
                // Spawn a shard for each skull cell broken off by this stage
                for (int cell = 0; cell < HeadBreakage.CELLS; cell++) {
                    // Only cells first removed after the previous stage and no later than the
                    // current one spawn a shard. With previous 1 and stage 2, a cell removed at 2
                    // spawns one, and cells at 1 or 3 do not.
                    if (HeadBreakage.removedAt(cell) <= previous || HeadBreakage.removedAt(cell) > stage) continue;
                    double[] point = HeadBreakage.center(cell);
                    double up = point[1] + FinisherSequence.halfCenter(0);
                    // Rotates the cell point by angle in the side-up plane, giving it the same
                    // roll as the head. At angle 0, r is point[0] and y is up.
                    double r = point[0] * Math.cos(angle) - up * Math.sin(angle);
                    double y = point[0] * Math.sin(angle) + up * Math.cos(angle);
                    SkullShardEntity shard = ModEntityTypes.SKULL_SHARD.get().m_20615_(level);
                    if (shard == null) continue;
                    shard.m_146884_(waist.m_82549_(rightAxis.m_82490_(r)).m_82549_(exec.holdForward.m_82490_(point[2]))
                            .m_82520_(0.0, y, 0.0));
                    shard.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.32,
                            0.12 + level.f_46441_.m_188500_() * 0.16,
                            (level.f_46441_.m_188500_() - 0.5) * 0.32);
                    level.m_7967_(shard);
                }
            }
            BloodEffects.impact(level, impact, rightAxis, stage);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            Blocks.f_50453_.m_49966_()),
                    impact.f_82479_, impact.f_82480_ - 0.1, impact.f_82481_, 8 + stage * 4, 0.16, 0.09, 0.16, 0.1);
            // Samples the block just below holdOrigin's height, under the impact point, so the
            // second particle burst uses the block found there.
            BlockPos ground = BlockPos.m_274561_(impact.f_82479_, exec.holdOrigin.f_82480_ - 0.1, impact.f_82481_);
            BlockState state = level.m_8055_(ground);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    impact.f_82479_, exec.holdOrigin.f_82480_ + 0.15, impact.f_82481_, 45, 0.5, 0.12, 0.5, 0.15);
            level.m_5594_(null, ground, ModSounds.HEAD_IMPACT.get(), SoundSource.HOSTILE, 1.1F, 1.0F);
            player.f_20916_ = 10;
        }
    }

    /**
     * Spawns the fragments on the first call, holds them on the rig until THROW_TICK and releases
     * them on that tick. It adds bleeding and sounds on fixed ticks.
     */
    private static void tickBodyScene(Attack exec, ServerPlayer player, int tick) {
        ServerLevel level = player.m_284548_();
        player.m_6842_(true);
        // bodyHidden makes the spawn happen once per attack. If entity creation returns null, that
        // part is skipped and the scene goes on with fewer fragments.
        if (!exec.bodyHidden) {
            exec.bodyHidden = true;
            player.m_6842_(true);
            // Spawns two fragments, parts 0 and 1, each copying the player's equipment and
            // anchored to the mob's m_19879_.
            for (int part = 0; part < 2; part++) {
                BodyFragmentEntity fragment = ModEntityTypes.BODY_FRAGMENT.get().m_20615_(level);
                if (fragment == null) continue;
                fragment.configure(player.m_20148_(), part);
                fragment.copyEquipment(player);
                fragment.setAnchor(exec.corvusEntity.m_19879_());
                Vec3 offset = exec.initialPlayerPosition.m_82546_(exec.holdOrigin);
                Vec3 side = new Vec3(exec.holdForward.f_82481_, 0.0, -exec.holdForward.f_82479_);
                fragment.setGrabOffset((float) offset.m_82526_(side), (float) offset.m_82526_(exec.holdForward),
                        (float) (offset.f_82480_ + 1.125));
                fragment.setCaptureMotion(Mth.m_14177_(exec.initialPlayerYaw - exec.holdYaw),
                        exec.runPhase, exec.runSpeed);
                positionPart(exec, fragment, tick);
                level.m_7967_(fragment);
                exec.fragments.add(fragment);
            }
        }
        // Before THROW_TICK each fragment is re-placed every tick, and on THROW_TICK it is placed
        // once more and released. After that this method no longer moves the fragments.
        if (tick < FinisherSequence.THROW_TICK) {
            for (BodyFragmentEntity fragment : exec.fragments) positionPart(exec, fragment, tick);
            for (BodyFragmentEntity fragment : exec.fragments) {
                // Head bleeding runs on even ticks once the head is damaged. The extra flow runs
                // on every sixth tick, which is always even too.
                if (fragment.getPart() == 0 && fragment.headDamage() > 0 && tick % 2 == 0) {
                    fragment.bleed(level, true, 0.65F);
                    if (tick % 6 == 0) {
                        BloodEffects.flow(level, fragment.getHeadBleedPosition(), Vec3.f_82478_, 1, 0.06);
                    }
                }
                // From TEAR_TICK on, each wound bleeds on even ticks with a jet along -side for
                // part 0 and +side for part 1 (0.12 each), tilted slightly down.
                if (tick >= FinisherSequence.TEAR_TICK && tick % 2 == 0) {
                    Vec3 jet = new Vec3(exec.holdForward.f_82481_, 0.0, -exec.holdForward.f_82479_)
                            .m_82490_(fragment.getPart() == 0 ? -0.12 : 0.12);
                    fragment.bleed(level, false, 1.1F);
                    BloodEffects.flow(level, fragment.getWoundPosition(),
                            jet.m_82520_(0.0, -0.04, 0.0), 4, 0.12);
                }
            }
        } else if (tick == FinisherSequence.THROW_TICK) {
            Vec3 side = new Vec3(exec.holdForward.f_82481_, 0.0, -exec.holdForward.f_82479_);
            for (BodyFragmentEntity fragment : exec.fragments) {
                positionPart(exec, fragment, tick);
                int part = fragment.getPart();
                // Part 0 is thrown +0.22 along side, 0.12 forward and 0.2 up. Part 1 is thrown
                // -0.255 along side, 0.15 forward and 0.225 up.
                double sideways = (part == 0 ? 1.0 : -1.0) * (0.22 + part * 0.035);
                fragment.release(side.m_82490_(sideways)
                        .m_82549_(exec.holdForward.m_82490_(0.12 + (part % 3) * 0.03))
                        .m_82520_(0.0, 0.2 + part * 0.025, 0.0));
            }
        }
        if (tick == 112) {
            level.m_5594_(null, exec.corvusEntity.m_20183_(),
                    ModSounds.BONE_CRACK.get(), SoundSource.HOSTILE, 0.8F, 1.0F);
        }
        if (tick == FinisherSequence.TEAR_TICK) {
            for (BodyFragmentEntity fragment : exec.fragments) {
                BloodEffects.burst(level, fragment.getWoundPosition());
            }
            level.m_5594_(null, exec.corvusEntity.m_20183_(),
                    ModSounds.BODY_TEAR.get(), SoundSource.HOSTILE, 1.1F, 1.0F);
        }
    }

    /**
     * Converts CaptureMotion.root's local waist position for this tick back to world space. It
     * uses the same start offset and relative yaw that tryStart passed to configureCapture.
     */
    private static Vec3 waistOrigin(Attack exec, float tick) {
        Vec3 side = new Vec3(exec.holdForward.f_82481_, 0.0, -exec.holdForward.f_82479_);
        Vec3 start = exec.initialPlayerPosition.m_82546_(exec.holdOrigin);
        double[] root = CaptureMotion.root(tick, new double[]{start.m_82526_(side),
                        start.f_82480_ + 1.125, start.m_82526_(exec.holdForward)},
                Mth.m_14177_(exec.initialPlayerYaw - exec.holdYaw));
        return exec.holdOrigin.m_82549_(side.m_82490_(root[0]))
                .m_82549_(exec.holdForward.m_82490_(root[2])).m_82520_(0.0, root[1], 0.0);
    }

    /**
     * HeldBodyRig gives the part's local offset from the waist, which is turned into world space.
     * The result is lowered by half of m_20206_ for both holdAt and the entity position, and the
     * fragment is told the scene tick.
     */
    private static void positionPart(Attack exec, BodyFragmentEntity fragment, int tick) {
        Vec3 side = new Vec3(exec.holdForward.f_82481_, 0.0, -exec.holdForward.f_82479_);
        double[] offset = HeldBodyRig.offset(fragment.getPart(), tick,
                CaptureMotion.yaw(tick, fragment.startYaw()));
        Vec3 root = waistOrigin(exec, tick);
        Vec3 position = root.m_82549_(side.m_82490_(offset[0])).m_82520_(0.0, offset[1], 0.0)
                .m_82549_(exec.holdForward.m_82490_(offset[2]));
        fragment.holdAt(position.m_82520_(0.0, -fragment.m_20206_() / 2.0F, 0.0),
                exec.holdYaw + 180.0F,
                FinisherSequence.partRoll(fragment.getPart(), tick));
        fragment.m_146884_(position.m_82520_(0.0, -fragment.m_20206_() / 2.0F, 0.0));
        fragment.setSceneTick(tick);
    }

    /**
     * Sends the sound to the victim and to every player whose squared distance from the source is
     * under 128 squared. The victim's position is the source when there is no mob.
     */
    private static void playSceneSound(Attack exec, ServerPlayer victim, SoundEvent sound, int phase) {
        Vec3 source = exec.corvusEntity != null ? exec.corvusEntity.m_20182_() : victim.m_20182_();
        for (ServerPlayer listener : victim.m_284548_().m_8795_(near ->
                near.m_20238_(source) < 128.0 * 128.0 || near.m_20148_().equals(exec.playerUuid))) {
            exec.soundListeners.add(listener.m_20148_());
            CaptureSceneSound packet = new CaptureSceneSound(exec.playerUuid, exec.soundScene,
                    phase, sound.m_11660_(), BlockPos.m_274446_(source));
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> listener), packet);
        }
    }

    /**
     * Sends nothing when there is no server. Listeners no longer online are skipped and never get
     * the stop packet.
     */
    private static void stopSceneSounds(Attack exec, MinecraftServer server) {
        if (server == null) return;
        for (UUID id : exec.soundListeners) {
            ServerPlayer listener = server.m_6846_().m_11259_(id);
            if (listener == null) continue;
            // Phase -1 stops the scene's sound on the client
            CaptureSceneSound packet = new CaptureSceneSound(exec.playerUuid, exec.soundScene,
                    -1, ModSounds.IDLE_BREATH.get().m_11660_(),
                    listener.m_20183_());
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> listener), packet);
        }
    }

    /**
     * Restores the saved player flags and position, and discards each fragment unless the attack
     * completed and that fragment was released and settled. It resets the mob only if the mob has
     * not been removed.
     */
    private static void cleanup(Attack exec, ServerPlayer player) {
        CorvusEntity mob = exec.corvusEntity;
        // Takes the server from the player when known, otherwise from the mob, so sounds still
        // stop after the player is gone.
        stopSceneSounds(exec, player != null ? player.m_20194_() : mob.m_20194_());
        if (player != null) {
            player.m_20242_(exec.wasNoGravity);
            player.m_20331_(exec.wasInvulnerable);
            player.m_6842_(exec.wasInvisible);
            if (exec.initialPlayerPosition != null) {
                player.f_8906_.m_9774_(exec.initialPlayerPosition.f_82479_, exec.initialPlayerPosition.f_82480_,
                        exec.initialPlayerPosition.f_82481_, exec.initialPlayerYaw, exec.initialPlayerPitch);
            }
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            clearCameraFloating(player);
        }
        // In a cancelled attack completed is false, so every fragment is discarded.
        for (BodyFragmentEntity fragment : exec.fragments) {
            if (exec.completed && fragment.isReleased() && fragment.hasSettled()) continue;
            fragment.m_146870_();
        }
        // Restores the flag saved as wasNoAi, along with the other mob state tryStart changed.
        if (!mob.m_213877_()) {
            mob.setExecutionTick(0);
            mob.m_21557_(exec.wasNoAi);
            mob.pleaseStopMoving = false;
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * Removes the entry only if it is still this attack, then cleans up with whatever player
     * object the caller has, which may be null.
     */
    private static void cancel(Attack exec, ServerPlayer player) {
        ACTIVE_ATTACKS.remove(exec.playerUuid, exec);
        cleanup(exec, player);
    }

    /**
     * Cancelling here, while the player object is still given, lets their flags and position be
     * restored before they leave.
     */
    public static void onPlayerLoggedOut(ServerPlayer player) {
        Attack exec = ACTIVE_ATTACKS.get(player.m_20148_());
        if (exec != null) cancel(exec, player);
    }

    /**
     * Cancels each attack from a snapshot, looking players up by UUID so that absent players get
     * cleanup with null. The final clear empties anything left.
     */
    public static void onServerStopping(MinecraftServer server) {
        for (Attack exec : List.copyOf(ACTIVE_ATTACKS.values())) {
            cancel(exec, server.m_6846_().m_11259_(exec.playerUuid));
        }
        ACTIVE_ATTACKS.clear();
    }
}

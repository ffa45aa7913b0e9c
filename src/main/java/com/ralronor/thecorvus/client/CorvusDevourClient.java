/*
 * Client-side tracking of which entity a devouring CorvusEntity currently holds, plus render hooks
 * that move, scale or suppress that entity's drawing. Each tick of a Corvus refreshes its entry in
 * VICTIMS, keyed by victim id, and OWNERS, keyed by captor, then spawns capped particles around
 * the victim's visual root. Render-time lookups go through owner(), which drops any binding that
 * no longer matches the captor's live state. The Pre render hook makes a pose-stack call and
 * applies the transform for a held victim, and the Post hook makes the matching call; logout and
 * leave events clear bindings.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusRivals;
import com.ralronor.thecorvus.registry.ModParticles;
import com.ralronor.thecorvus.util.CorvusRig;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Carries only the victim's visual root; its real interpolated box stays untouched. */
@Mod.EventBusSubscriber(modid = "thecorvus", value = Dist.CLIENT)
public final class CorvusDevourClient {
    /**
     * Both ends are weak references, so a binding never keeps either entity alive; owner() treats
     * a cleared reference as stale.
     */
    private record Binding(WeakReference<CorvusEntity> captor, WeakReference<Entity> victim) {}

    private static final Int2ObjectOpenHashMap<Binding> VICTIMS = new Int2ObjectOpenHashMap<>();
    // Last victim id per captor, so the old binding can be removed when the victim
    // changes or when the captor leaves.
    private static final Map<CorvusEntity, Integer> OWNERS = new WeakHashMap<>();
    // At most eight devour particles per client tick, shared by all captors.
    private static long particleTick = -1L; private static int particlesThisTick;

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Non-Corvus entities, and levels that fail the level check, are skipped.
        if (!(event.getEntity() instanceof CorvusEntity corvus) || !corvus.m_9236_().m_5776_()) return;
        register(corvus);
        particles(corvus);
    }

    public static void particles(CorvusEntity corvus) {
        float age = corvus.instinctTime(0.0f);
        // Particles only run while the rival state is active, instinct time lies between 18 and
        // SWALLOW, and f_19797_ is a multiple of 3.
        if (!corvus.rivals().active() || age < 18.0f || age > CorvusRivals.SWALLOW || corvus.f_19797_ % 3 != 0) return;
        Binding binding = VICTIMS.get(corvus.devourVictimId());
        Entity victim = binding == null ? null : binding.victim.get();
        if (victim == null) return;
        // Captors farther from the camera than the limit are skipped; the check compares against
        // 48 * 48 = 2304.
        if (Minecraft.m_91087_().f_91063_.m_109153_().m_90583_()
                .m_82557_(corvus.m_20182_()) > 48.0 * 48.0) return;
        long tick = corvus.m_9236_().m_46467_();
        // The budget resets whenever the level's tick value changes; each captor that gets this
        // far takes two, so at most four captors emit in one tick.
        if (particleTick != tick) { particleTick = tick; particlesThisTick = 0; }
        if (particlesThisTick >= 8) return;
        particlesThisTick += 2;
        Vec3 root = visualRoot(corvus, victim, 1.0f);
        float scale = CorvusRig.devourScale(age);
        for (int i = 0; i < 2; i++) {
            // The two motes sit half a turn apart on a circle turning with age; radius is at least
            // 0.18, and a victim m_20205_ of 0.6 at scale 0.5 gives 0.24.
            double angle = age * 0.32d + i * Math.PI;
            double radius = Math.max(0.18d, victim.m_20205_() * scale * 0.8d);
            corvus.m_9236_().m_7106_(ModParticles.DEVOUR_MOTE.get(), root.f_82479_ + Math.cos(angle) * radius,
                    root.f_82480_ + victim.m_20206_() * scale * (0.30d + i * 0.35d), root.f_82481_ + Math.sin(angle) * radius,
                    0.0d, 0.015d, 0.0d);
        }
    }

    public static void register(CorvusEntity actor) {
        // An inactive captor is treated as holding id -1, which clears its previous binding below.
        int victimId = actor.rivals().active() ? actor.devourVictimId() : -1;
        Integer previous = OWNERS.get(actor);
        // When the devoured id changes, the old victim binding and owner entry are removed before
        // a new one can be made.
        if (previous != null && previous != victimId) { VICTIMS.remove(previous); OWNERS.remove(actor); }
        if (victimId < 0) return;
        Entity victim = actor.m_9236_().m_6815_(victimId);
        // track runs for a first binding or when this id's entry was dropped elsewhere, for
        // example by owner(); an id that resolves to no entity records nothing.
        if (victim != null && (previous == null || !VICTIMS.containsKey(victimId))) track(actor, victim);
    }

    public static void track(CorvusEntity corvus, Entity victim) {
        // Only non-player living entities other than another Corvus can be held, and only by
        // the captor currently devouring that exact id.
        if (victim instanceof LivingEntity && !(victim instanceof Player) && !(victim instanceof CorvusEntity)
                && corvus.rivals().active() && corvus.devourVictimId() == victim.m_19879_()) {
            // A new binding for the same victim id replaces any existing one, so the latest captor
            // wins.
            VICTIMS.put(victim.m_19879_(), new Binding(new WeakReference<>(corvus), new WeakReference<>(victim)));
            OWNERS.put(corvus, victim.m_19879_());
        }
    }

    private static CorvusEntity owner(Entity victim) {
        // Returns null at once when nothing is bound at all.
        if (VICTIMS.isEmpty()) return null;
        Binding binding = VICTIMS.get(victim.m_19879_());
        if (binding == null) return null;
        CorvusEntity corvus = binding.captor.get();
        // The binding only holds for the same victim instance and a live captor in the same
        // level that is still devouring it; anything else drops the binding.
        if (binding.victim.get() == victim && corvus != null && !corvus.m_213877_() && corvus.m_6084_()
                && corvus.m_9236_() == victim.m_9236_() && corvus.rivals().active()
                && corvus.devourVictimId() == victim.m_19879_()) return corvus;
        // Only the VICTIMS entry is removed; the OWNERS entry stays, so register() rebuilds the
        // binding next tick if the captor still devours this id.
        VICTIMS.remove(victim.m_19879_());
        return null;
    }

    /** True once the captor's devour instinct has reached the point where the victim is no longer drawn. */
    public static boolean hidden(Entity victim, float partial) {
        CorvusEntity corvus = owner(victim);
        return corvus != null && corvus.instinctTime(partial) >= CorvusRivals.SWALLOW;
    }

    public static boolean held(Entity victim) { return owner(victim) != null; }

    public static Vec3 visualRoot(CorvusEntity corvus, Entity victim, float partial) {
        Vector3f jaw = CorvusRig.actionLocal(corvus, corvus.instinctPoint());
        Vec3 local = CorvusRig.devourRoot(corvus.rig(partial), corvus.instinctTime(partial), jaw, victim.m_20206_());
        // The jaw-relative root is rotated by 180 minus the value interpolated between f_20884_
        // and f_20883_, converted from degrees with 0.017453292, then offset by the captor's
        // interpolated position.
        return local.m_82524_((180.0f - Mth.m_14189_(partial, corvus.f_20884_, corvus.f_20883_)) * 0.017453292f)
                .m_82520_(Mth.m_14139_(partial, corvus.f_19854_, corvus.m_20185_()),
                        Mth.m_14139_(partial, corvus.f_19855_, corvus.m_20186_()),
                        Mth.m_14139_(partial, corvus.f_19856_, corvus.m_20189_()));
    }

    public static void transform(Entity victim, PoseStack pose, float partial) {
        CorvusEntity corvus = owner(victim);
        if (corvus == null) return;
        Vec3 root = visualRoot(corvus, victim, partial);
        float scale = CorvusRig.devourScale(corvus.instinctTime(partial));
        // Translates by the root minus the victim's own interpolated position so its model lands
        // on the root, then scales about that point.
        pose.m_85837_(root.f_82479_ - Mth.m_14139_(partial, victim.f_19854_, victim.m_20185_()),
                root.f_82480_ - Mth.m_14139_(partial, victim.f_19855_, victim.m_20186_()),
                root.f_82481_ - Mth.m_14139_(partial, victim.f_19856_, victim.m_20189_()));
        pose.m_85841_(scale, scale, scale);
    }

    /** A hidden victim is not drawn; a held one is drawn at the jaw. */
    @SubscribeEvent
    public static void renderVictim(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity victim = event.getEntity();
        // A cancelled Pre event skips the matching Post, so hidden victims get no pose-stack call.
        if (hidden(victim, event.getPartialTick())) event.setCanceled(true);
        else if (held(victim)) {
            event.getPoseStack().m_85836_();
            transform(victim, event.getPoseStack(), event.getPartialTick());
        }
    }

    @SubscribeEvent
    public static void renderedVictim(RenderLivingEvent.Post<?, ?> event) {
        // Makes the pose-stack call matching the one renderVictim made for a held victim.
        if (held(event.getEntity())) event.getPoseStack().m_85849_();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { VICTIMS.clear(); OWNERS.clear(); }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof CorvusEntity corvus) {
            // A leaving captor releases its victim; any other leaving entity drops a binding keyed
            // by its own id.
            Integer victim = OWNERS.remove(corvus); if (victim != null) VICTIMS.remove(victim);
            return;
        }
        VICTIMS.remove(event.getEntity().m_19879_());
    }
}

/*
 * Client handlers for three sound packets, all sharing static maps that clearSceneSounds empties
 * together. Personal sounds are one-shot and deduplicated by event id; scene sounds keep at most
 * one sound per victim, filtered by a gate on scene and phase; voice sounds keep one sound per
 * owner, ordered by sequence number and filtered by a limiter. Both maps drop their oldest entry,
 * stopping its sound, once they pass 256 entries.
 */
package com.ralronor.thecorvus.client;

import com.ralronor.thecorvus.network.CaptureSceneSound;
import com.ralronor.thecorvus.network.CorvusSound;
import com.ralronor.thecorvus.network.PersonalHorrorSound;
import com.ralronor.thecorvus.util.CorvusAudioRoles;
import com.ralronor.thecorvus.util.PersonalHorror;
import com.ralronor.thecorvus.util.SceneSoundGate;
import com.ralronor.thecorvus.util.VoiceLimiter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public class HandleSound {

    /**
     * Event ids of personal sounds already handled, in insertion order so the oldest can be
     * dropped once 128 are kept.
     */
    private static final Set<UUID> PERSONAL_EVENTS = new LinkedHashSet<>();
    public static void handlePersonal(PersonalHorrorSound packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The event id is added only after the world, sound and volume checks pass, and a repeated
        // id fails the add and returns.
        if (minecraft.f_91073_ == null || !PersonalHorror.allowed(packet.sound())
            || !Float.isFinite(packet.volume()) || !PERSONAL_EVENTS.add(packet.event())) return;
        // At 129 entries the first inserted id is removed, keeping the set at 128.
        if (PERSONAL_EVENTS.size() > 128) PERSONAL_EVENTS.remove(PERSONAL_EVENTS.iterator().next());
        SoundEvent event = ForgeRegistries.SOUND_EVENTS.getValue(packet.sound());
        // An unknown sound still leaves its event id recorded, so a resend of the same event is
        // ignored.
        if (event == null) return;

        // Played relative to the listener with no attenuation.
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(event.m_11660_(), SoundSource.AMBIENT,
            Mth.m_14036_(packet.volume(), 0.0F, 1.0F), 1.0F, RandomSource.m_216327_(), false, 0,
            SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }

    /** One scene sound per victim, so a replayed cue never doubles the audio. */
    private record Active(UUID scene, SoundInstance sound) {
    }

    private static final SceneSoundGate SCENE_GATE = new SceneSoundGate();
    /**
     * Keyed by victim, so a new scene sound for a victim replaces the previous one.
     */
    private static final Map<UUID, Active> SCENE_SOUNDS = new LinkedHashMap<>();

    /** Stops and forgets every tracked scene and voice sound. */
    public static void clearSceneSounds() {
        // Clearing the personal event ids as well lets previously seen events play again.
        PERSONAL_EVENTS.clear();
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        SCENE_SOUNDS.values().forEach(sound -> manager.m_120399_(sound.sound()));
        SCENE_SOUNDS.clear();
        SCENE_GATE.clear();
        VOICES.values().forEach(active -> manager.m_120399_(active.instance()));
        VOICES.clear();
        VOICE_LIMITER.clear();
    }

    /** Starts or ends a capture scene and its sound for one victim. */
    public static void handleScene(CaptureSceneSound packet) {
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        // An end (negative phase) skips the gate and stops the victim's sound only when it belongs
        // to the same scene, so a late end from an earlier scene leaves a newer sound playing.
        if (packet.phase() < 0) {
            CaptureSceneClientEvents.endScene(packet.victim(), packet.scene());
            Active active = SCENE_SOUNDS.get(packet.victim());
            if (active != null && active.scene().equals(packet.scene())) {
                manager.m_120399_(active.sound());
                SCENE_SOUNDS.remove(packet.victim());
            }
            return;
        }

        // Drop stale or out-of-order scene updates.
        if (!SCENE_GATE.accept(packet.victim(), packet.scene(), packet.phase())) return;

        CaptureSceneClientEvents.beginScene(packet.victim(), packet.scene());
        if (packet.phase() == 3) return;    // Phase 3 starts the scene without a new sound.

        // The old sound is stopped before the new event is looked up, so an unknown event leaves
        // the victim with no sound.
        Active old = SCENE_SOUNDS.remove(packet.victim());
        if (old != null) manager.m_120399_(old.sound());
        SoundEvent event = ForgeRegistries.SOUND_EVENTS.getValue(packet.sound());
        if (event == null) return;
        SimpleSoundInstance instance = new SimpleSoundInstance(event, SoundSource.HOSTILE,
            5.0F, 1.0F, RandomSource.m_216327_(), packet.position());
        manager.m_120367_(instance);
        // Removing and then putting the victim moves its entry to the end of the insertion order,
        // so eviction takes the victim least recently given a sound.
        SCENE_SOUNDS.put(packet.victim(), new Active(packet.scene(), instance));
        if (SCENE_SOUNDS.size() > 256) {
            Iterator<Map.Entry<UUID, Active>> iterator = SCENE_SOUNDS.entrySet().iterator();
            manager.m_120399_(iterator.next().getValue().sound());
            iterator.remove();
        }
    }

    /**
     * The sequence is kept with each owner's sound so later packets can be ordered against it.
     */
    private record Voice(int sequence, SoundInstance instance) {
    }
    private static final Map<UUID, Voice> VOICES = new LinkedHashMap<>();
    private static final VoiceLimiter VOICE_LIMITER = new VoiceLimiter();

    public static void handle(CorvusSound packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        // Only voice sounds may be started.
        if (!packet.stop && !CorvusAudioRoles.voice(packet.soundResource.m_135815_())) return;
        SoundManager manager = minecraft.m_91106_();
        // Read before the limiter and the ambience handling, which may both change the maps.
        Voice old = VOICES.get(packet.owner);
        // Stops skip the voice-role check above but still pass the limiter, which also receives
        // the game time and whether the packet is ambience (negative entity id).
        if (!VOICE_LIMITER.accept(packet.owner, packet.sequence, packet.soundResource.m_135815_(),
            minecraft.f_91073_.m_46467_(), packet.stop, packet.entityId < 0)) return;
        boolean ambient = packet.entityId < 0;
        // Ambience is kept under a nil owner and waits while any other voice is still playing.
        UUID ambienceId = new UUID(0L, 0L);
        // Ambience is dropped while any sound kept under another owner is still playing.
        if (ambient && VOICES.entrySet().stream().anyMatch(entry -> !entry.getKey().equals(ambienceId)
            && manager.m_120403_(entry.getValue().instance()))) return;
        // A real voice replaces any ambience.
        if (!ambient) {
            Voice background = VOICES.remove(ambienceId);
            if (background != null) manager.m_120399_(background.instance());
        }
        if (old != null) {
            // Ambience never cuts a sound that is still playing.
            if (ambient && manager.m_120403_(old.instance())) return;
            // A voice only replaces an older sequence.
            if (!ambient && packet.sequence <= old.sequence()) return;
            manager.m_120399_(old.instance());
        }
        // Reaching this point means any old sound was already stopped above; with no old sound
        // nothing is recorded.
        if (packet.stop) {
            // Keep the stop's sequence so a delayed older start cannot play again.
            if (old != null) VOICES.put(packet.owner, new Voice(packet.sequence, old.instance()));
            return;
        }
        SoundEvent event = ForgeRegistries.SOUND_EVENTS.getValue(packet.soundResource);
        if (event == null) return;
        Entity entity = minecraft.f_91073_.m_6815_(packet.entityId);
        // The sound follows the entity only when the entity id resolves to an entity whose UUID is
        // the owner; otherwise it plays at the packet's fixed player position.
        SoundInstance sound = entity != null && entity.m_20148_().equals(packet.owner)
            ? new CorvusVoiceInstance(event, entity, packet.volume, packet.pitch)
            : new SimpleSoundInstance(event, SoundSource.HOSTILE, packet.volume, packet.pitch,
                RandomSource.m_216327_(), packet.playerPosition);
        manager.m_120367_(sound);
        VOICES.put(packet.owner, new Voice(packet.sequence, sound));
        // Over 256 owners, the first inserted owner's sound is stopped and removed.
        if (VOICES.size() > 256) {
            Iterator<Voice> iterator = VOICES.values().iterator();
            manager.m_120399_(iterator.next().instance());
            iterator.remove();
        }
    }
}

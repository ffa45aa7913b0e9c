/*
 * Drives the mod's sound messages from end to end on a started Launcher. Each test sends
 * CorvusSound, CaptureSceneSound or PersonalHorrorSound messages to the host player and ticks so
 * the client handles them. It then compares the new entries in the SoundManager's played and
 * stopped logs with what should be heard. Log sizes are taken before sending and only later
 * entries are read, so sounds from startup or earlier steps don't count. The cases cover sequence
 * and phase order, duplicate and refused messages, cry spacing, voices that follow their entity,
 * and the clearing of that state on logout.
 */
package com.ralronor.thecorvus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.network.CaptureSceneSound;
import com.ralronor.thecorvus.network.CorvusSound;
import com.ralronor.thecorvus.network.NetworkHandler;
import com.ralronor.thecorvus.network.PersonalHorrorSound;
import com.ralronor.thecorvus.registry.ModEntityTypes;
import com.ralronor.thecorvus.util.PersonalHorror;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Messages sent on the server side reach the in-process client through NetworkHandler.CHANNEL, where HandleSound plays them. */
class NetworkSoundTest {
    /**
     * Fixed send position for scene sounds and ownerless voices; played sounds are checked against
     * it plus half a block on each compared axis.
     */
    private static final BlockPos POS = new BlockPos(3, -60, -7);
    /**
     * Owner used with entity id -1 for the ambience voices in criesAreSpaced.
     */
    private static final UUID AMBIENCE = new UUID(0L, 0L);

    private static ResourceLocation rl(String path) {
        // Bare paths get the mod namespace, so "roar" becomes thecorvus:roar, while
        // "minecraft:alert" keeps its own namespace.
        return new ResourceLocation(path.contains(":") ? path : "thecorvus:" + path);
    }

    private static void send(Launcher host, Object message) {
        // Routes the message to the host's player alone, as a server-side send to one player
        // would.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), message);
    }

    /** A Corvus voice of an owner with no entity on the client (played at POS); a negative id is ambience. */
    private static CorvusSound voice(UUID owner, int entityId, int sequence, boolean stop, String sound) {
        // The 0.8F and 1.1F are fixed here and reappear on the played instance as m_7769_ and
        // m_7783_, checked in voicesKeepSequenceOrderStopAndRefuseOtherRoles.
        return new CorvusSound(owner, entityId, sequence, stop, rl(sound), POS, 0.8F, 1.1F);
    }

    private static List<SoundInstance> playedSince(SoundManager sounds, int from) {
        // from must not exceed the log's size; toList copies the slice, so later plays don't
        // change a list already taken.
        return sounds.played().subList(from, sounds.played().size()).stream().map(SoundManager.Event::sound).toList();
    }

    private static List<SoundInstance> stoppedSince(SoundManager sounds, int from) {
        return sounds.stopped().subList(from, sounds.stopped().size()).stream().map(SoundManager.Event::sound).toList();
    }

    private static List<String> names(List<SoundInstance> sounds) {
        // Identifiers print as namespace:path, the form every expected list uses.
        return sounds.stream().map(sound -> sound.m_7904_().toString()).toList();
    }

    @Test
    void personalHorrorReachesClientOncePerEventAndOnlyForBackgroundSounds() {
        Launcher host = Launcher.start();
        try {
            SoundManager sounds = host.mc.m_91106_();
            int played = sounds.played().size();
            // PersonalHorror.send turns a voice away at once and returns false, so nothing reaches
            // the client for it.
            assertFalse(PersonalHorror.send(host.player, rl("roar"), 1F), "a voice is no background sound");
            assertTrue(PersonalHorror.send(host.player, rl("cave_1"), 0.7F));
            // One tick is enough for the message to reach the client and start playing.
            host.tick();
            List<SoundInstance> heard = playedSince(sounds, played);
            assertEquals(List.of("thecorvus:cave_1"), names(heard));
            SoundInstance cave = heard.get(0);
            // The volume given to send arrives unchanged, and the sound is placed at the listener
            // with no attenuation.
            assertEquals(0.7F, cave.m_7769_(), 1e-6);
            assertTrue(cave.m_7796_(), "played relative to the listener");
            assertEquals(SoundInstance.Attenuation.NONE, cave.m_7438_());

            UUID event = UUID.randomUUID();
            // The same event id is sent twice; the client plays the first and drops the second.
            send(host, new PersonalHorrorSound(event, rl("cave_2"), 0.5F));
            send(host, new PersonalHorrorSound(event, rl("cave_2"), 0.5F));
            // Neither hiss nor minecraft:alert is played, as the expected list below shows.
            send(host, new PersonalHorrorSound(UUID.randomUUID(), rl("hiss"), 0.5F));
            send(host, new PersonalHorrorSound(UUID.randomUUID(), rl("minecraft:alert"), 0.5F));
            // A volume of 2F is over the limit and plays at 1F.
            send(host, new PersonalHorrorSound(UUID.randomUUID(), rl("distant_scream"), 2F));
            host.tick();
            // Starting one past the earlier count skips cave_1, leaving only this batch: cave_2
            // once, then distant_scream.
            heard = playedSince(sounds, played + 1);
            assertEquals(List.of("thecorvus:cave_2", "thecorvus:distant_scream"), names(heard));
            assertEquals(1F, heard.get(1).m_7769_(), 1e-6);
        } finally {
            host.stop();
        }
    }

    @Test
    void corvusVoiceFollowsItAndItsDeathVoiceOutlivesIt() {
        Launcher host = Launcher.start();
        try {
            SoundManager sounds = host.mc.m_91106_();
            int played = sounds.played().size(), stopped = sounds.stopped().size();
            CorvusEntity corvus = (CorvusEntity) ModEntityTypes.corvus.get().m_262496_(host.level, new BlockPos(6, -60, 6), MobSpawnType.MOB_SUMMONED);
            CorvusEntity other = (CorvusEntity) ModEntityTypes.corvus.get().m_262496_(host.level, new BlockPos(-6, -60, 6), MobSpawnType.MOB_SUMMONED);
            corvus.m_217043_().m_188584_(1L);
            other.m_217043_().m_188584_(2L);
            // Up to 120 ticks for both to voice their spawn sound; the loop ends as soon as two
            // plays are logged.
            for (int i = 0; i < 120 && playedSince(sounds, played).size() < 2; i++) host.tick();
            List<SoundInstance> voices = playedSince(sounds, played);
            assertEquals(List.of("thecorvus:spawn", "thecorvus:spawn"), names(voices));
            // The client copy with the same entity id, whose position the voice should track.
            Entity mirrored = host.mc.f_91073_.m_6815_(corvus.m_19879_());
            assertNotNull(mirrored);
            // The two spawn voices are told apart by which one sits at the tracked Corvus's client
            // position; the other belongs to the second Corvus.
            SoundInstance spawn = voices.stream().filter(v -> Math.abs(v.m_7772_() - mirrored.m_20185_()) < 1e-6).findFirst().orElseThrow();
            SoundInstance otherSpawn = voices.get(voices.get(0) == spawn ? 1 : 0);
            // The server Corvus moves by 3 on one axis and -2 on another; after one tick the spawn
            // voice already playing must report the copy's new coordinates.
            corvus.m_6021_(corvus.m_20185_() + 3.0D, corvus.m_20186_(), corvus.m_20189_() - 2.0D);
            host.tick();
            assertEquals(mirrored.m_20185_(), spawn.m_7772_(), 1e-6, "the first-tick voice follows its Corvus");
            assertEquals(mirrored.m_20189_(), spawn.m_7778_(), 1e-6, "the first-tick voice follows its Corvus");

            // Plays logged from here on belong to the death.
            int killedAt = sounds.played().size();
            corvus.m_6074_();
            other.m_146870_();
            // Waits, for up to 130 ticks, until the server Corvus is removed and its client copy
            // is gone too.
            for (int i = 0; i < 130 && !(corvus.m_213877_() && host.mc.f_91073_.m_6815_(corvus.m_19879_()) == null); i++) host.tick();
            assertTrue(corvus.m_213877_(), "the dead Corvus is removed");
            // The death voice is found by its path "death"; exactly one must play.
            List<SoundInstance> death = playedSince(sounds, killedAt).stream().filter(v -> v.m_7904_().m_135815_().equals("death")).toList();
            assertEquals(1, death.size());
            List<SoundInstance> ended = stoppedSince(sounds, stopped);
            assertTrue(ended.contains(spawn), "the death voice replaces the spawn voice");
            assertTrue(ended.contains(otherSpawn), "a voice stops when its Corvus is removed");
            assertTrue(sounds.playing().contains(death.get(0)), "the death voice outlives its Corvus");
        } finally {
            host.stop();
        }
    }

    @Test
    void captureSceneBeginsAtPhaseThreePlaysLaterPhasesInOrderAndEndsForItsSceneOnly() {
        Launcher host = Launcher.start();
        try {
            SoundManager sounds = host.mc.m_91106_();
            int played = sounds.played().size(), stopped = sounds.stopped().size();
            // The victim is the host player, so the scene targets the listener.
            UUID victim = host.player.m_20148_(), scene = UUID.randomUUID();
            send(host, new CaptureSceneSound(victim, scene, 3, rl("roar"), POS));
            send(host, new CaptureSceneSound(victim, scene, 2, rl("hiss"), POS));
            send(host, new CaptureSceneSound(victim, scene, 5, rl("bite_a"), POS));
            send(host, new CaptureSceneSound(victim, scene, 4, rl("hiss"), POS));
            send(host, new CaptureSceneSound(victim, scene, 5, rl("hiss"), POS));
            send(host, new CaptureSceneSound(victim, scene, 6, rl("body_tear"), POS));
            send(host, new CaptureSceneSound(victim, UUID.randomUUID(), -1, rl("idle_breath"), POS));
            host.tick();
            List<SoundInstance> heard = playedSince(sounds, played);
            // Only phases 5 and 6 are heard: phases 2 and 4 arrive after a higher phase, the
            // second phase 5 repeats one already played, the phase-3 roar is not among the played
            // sounds, and the phase -1 belongs to another scene.
            assertEquals(List.of("thecorvus:bite_a", "thecorvus:body_tear"), names(heard));
            // Starting body_tear stops bite_a, and that is the only stop.
            assertEquals(List.of(heard.get(0)), stoppedSince(sounds, stopped), "a later phase replaces the sound");
            // Scene sounds play at the sent block position plus half a block on both compared
            // axes.
            assertEquals(POS.m_123341_() + 0.5, heard.get(1).m_7772_(), 1e-6);
            assertEquals(POS.m_123343_() + 0.5, heard.get(1).m_7778_(), 1e-6);
            assertTrue(sounds.playing().contains(heard.get(1)), "the end of another scene leaves it playing");

            // Phase -1 for this scene ends it and stops body_tear.
            send(host, new CaptureSceneSound(victim, scene, -1, rl("idle_breath"), POS));
            host.tick();
            // Both scene sounds are now in the stopped log, in the order they played.
            assertEquals(heard, stoppedSince(sounds, stopped));
        } finally {
            host.stop();
        }
    }

    @Test
    void voicesKeepSequenceOrderStopAndRefuseOtherRoles() {
        Launcher host = Launcher.start();
        try {
            SoundManager sounds = host.mc.m_91106_();
            int played = sounds.played().size(), stopped = sounds.stopped().size();
            UUID owner = UUID.randomUUID();
            // Entity id 9999 has no client copy, so these voices play at POS. Sequence 5 plays, 4
            // is older, the second 5 repeats it, alert at 6 is refused without using up 6, so the
            // later hiss at 6 plays.
            send(host, voice(owner, 9999, 5, false, "idle_breath"));
            send(host, voice(owner, 9999, 4, false, "hiss"));
            send(host, voice(owner, 9999, 5, false, "hiss"));
            send(host, voice(owner, 9999, 6, false, "alert"));
            send(host, voice(owner, 9999, 6, false, "hiss"));
            host.tick();
            List<SoundInstance> heard = playedSince(sounds, played);
            assertEquals(List.of("thecorvus:idle_breath", "thecorvus:hiss"), names(heard));
            SoundInstance hiss = heard.get(1);
            assertEquals(0.8F, hiss.m_7769_(), 1e-6);
            assertEquals(1.1F, hiss.m_7783_(), 1e-6);
            assertEquals(POS.m_123342_() + 0.5, hiss.m_7780_(), 1e-6, "no Corvus on the client: played at the sent position");
            // hiss replacing idle_breath stops it.
            assertEquals(List.of(heard.get(0)), stoppedSince(sounds, stopped));

            // The stop flag at sequence 8 stops the current voice and plays nothing; sequence 7,
            // arriving after it, is older and is dropped.
            send(host, voice(owner, 9999, 8, true, "idle_exhale"));
            send(host, voice(owner, 9999, 7, false, "roar"));
            host.tick();
            assertEquals(heard, playedSince(sounds, played), "nothing older than the stop plays");
            assertEquals(heard, stoppedSince(sounds, stopped), "the stop stops the voice");
        } finally {
            host.stop();
        }
    }

    @Test
    void criesAreSpaced() {
        Launcher host = Launcher.start();
        try {
            SoundManager sounds = host.mc.m_91106_();
            int played = sounds.played().size();
            UUID owner = UUID.randomUUID();
            // The second roar comes within the spacing and is dropped, hiss plays, the stop at 4
            // plays nothing, the ambience roar is not heard either, and the ambience idle_breath
            // plays.
            send(host, voice(owner, 9999, 1, false, "roar"));
            send(host, voice(owner, 9999, 2, false, "roar"));
            send(host, voice(owner, 9999, 3, false, "hiss"));
            send(host, voice(owner, 9999, 4, true, "idle_exhale"));
            send(host, voice(AMBIENCE, -1, 0, false, "roar"));
            send(host, voice(AMBIENCE, -1, 0, false, "idle_breath"));
            host.tick();
            assertEquals(List.of("thecorvus:roar", "thecorvus:hiss", "thecorvus:idle_breath"), names(playedSince(sounds, played)));
            // After 20 more ticks the same cry is allowed again, so the roar at sequence 5 plays.
            host.tick(20);
            send(host, voice(owner, 9999, 5, false, "roar"));
            host.tick();
            assertEquals(List.of("thecorvus:roar", "thecorvus:hiss", "thecorvus:idle_breath", "thecorvus:roar"),
                    names(playedSince(sounds, played)), "the same cry again after 20 ticks");
        } finally {
            host.stop();
        }
    }

    @Test
    void loggingOutClearsSceneAndVoiceState() {
        // Ids are made before the first host so the same owner, scene and event can be sent again
        // after the restart.
        UUID owner = UUID.randomUUID(), scene = UUID.randomUUID(), event = UUID.randomUUID();
        Launcher host = Launcher.start();
        // sounds comes from the first host and is read again after the restart, so the later
        // checks rely on the second host logging into this same SoundManager.
        SoundManager sounds = host.mc.m_91106_();
        int played = sounds.played().size(), stopped = sounds.stopped().size();
        List<SoundInstance> before;
        try {
            send(host, voice(owner, 9999, 10, false, "hiss"));
            send(host, new CaptureSceneSound(host.player.m_20148_(), scene, 5, rl("bite_a"), POS));
            send(host, new PersonalHorrorSound(event, rl("cave_3"), 1F));
            host.tick();
            before = playedSince(sounds, played);
            assertEquals(List.of("thecorvus:hiss", "thecorvus:bite_a", "thecorvus:cave_3"), names(before));
        } finally {
            // Stopping the host logs the player out.
            host.stop();
        }
        // Logout stops the scene sound first, then the voice; cave_3 is not in the stop log.
        assertEquals(List.of(before.get(1), before.get(0)), stoppedSince(sounds, stopped), "logout stops the voice and the scene sound");
        host = Launcher.start();
        try {
            // Only played is taken again; stopped is not read after the restart.
            played = sounds.played().size();
            // Each message would be refused if the old state survived: sequence 3 is below 10,
            // phase 4 is below 5, and the event id was already played.
            send(host, voice(owner, 9999, 3, false, "hiss"));
            send(host, new CaptureSceneSound(host.player.m_20148_(), scene, 4, rl("bite_b"), POS));
            send(host, new PersonalHorrorSound(event, rl("cave_3"), 1F));
            host.tick();
            assertEquals(List.of("thecorvus:hiss", "thecorvus:bite_b", "thecorvus:cave_3"), names(playedSince(sounds, played)));
        } finally {
            host.stop();
        }
    }
}

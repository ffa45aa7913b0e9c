package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Plays nothing aloud: it keeps the
 * sounds that are playing, ticks the tickable ones, and records every play and stop ({@link #played()},
 * {@link #stopped()}). A sound plays until stopped.
 */
public class SoundManager {
    /** One play or stop, with the client tick it happened on. */
    public record Event(SoundInstance sound, long tick) {
    }

    private long tickCount;
    /** Playing sounds and the tick they finish on (Long.MAX_VALUE: until stopped). */
    private final Map<SoundInstance, Long> playing = new LinkedHashMap<>();
    private final Map<SoundInstance, Long> queued = new LinkedHashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private final List<Event> played = new ArrayList<>();
    private final List<Event> stopped = new ArrayList<>();
    private final Map<ResourceLocation, Integer> lengths = new HashMap<>();
    private int defaultLength;

    /** play: skipped when the sound cannot play or is silent and may not start silent. */
    public void m_120367_(SoundInstance sound) {
        if (!sound.m_7784_()) return;
        if (sound.m_7769_() <= 0.0F && !sound.m_7767_()) return;
        int length = lengths.getOrDefault(sound.m_7904_(), defaultLength);
        playing.put(sound, sound.m_7775_() || length <= 0 ? Long.MAX_VALUE : tickCount + length);
        if (sound instanceof TickableSoundInstance tickable && !tickingSounds.contains(tickable)) tickingSounds.add(tickable);
        played.add(new Event(sound, tickCount));
    }

    /** playDelayed: starts after the given number of ticks. */
    public void m_120369_(SoundInstance sound, int delay) {
        queued.put(sound, tickCount + delay);
    }

    /** stop(SoundInstance) */
    public void m_120399_(SoundInstance sound) {
        queued.remove(sound);
        if (playing.remove(sound) != null) {
            stopped.add(new Event(sound, tickCount));
        }
        if (sound instanceof TickableSoundInstance tickable) tickingSounds.remove(tickable);
    }

    /** isActive: playing now. */
    public boolean m_120403_(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    /** tick: ticks the tickable sounds, ends finished ones and starts delayed ones. */
    public void m_120389_(boolean paused) {
        if (paused) return;
        tickCount++;
        for (TickableSoundInstance sound : new ArrayList<>(tickingSounds)) {
            if (!sound.m_7784_()) m_120399_(sound);
            sound.m_7788_();
            if (sound.m_7801_()) m_120399_(sound);
        }
        for (Iterator<Map.Entry<SoundInstance, Long>> it = playing.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Long> entry = it.next();
            if (entry.getValue() <= tickCount) {
                it.remove();
                if (entry.getKey() instanceof TickableSoundInstance tickable) tickingSounds.remove(tickable);
            }
        }
        for (Iterator<Map.Entry<SoundInstance, Long>> it = queued.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Long> entry = it.next();
            if (entry.getValue() <= tickCount) {
                it.remove();
                m_120367_(entry.getKey());
            }
        }
    }

    /** Every sound started, in order. */
    public List<Event> played() {
        return List.copyOf(played);
    }

    /** Every playing sound that was stopped, in order. */
    public List<Event> stopped() {
        return List.copyOf(stopped);
    }

    /** The sounds playing now. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing.keySet());
    }

    /** Forgets the record of played and stopped sounds. */
    public void clearRecord() {
        played.clear();
        stopped.clear();
    }
}

/*
 * Filters voice events before playback. Non-ambient events must carry a strictly increasing
 * sequence per owner, and then stop events and sounds outside CRIES pass. Cries are rate-limited:
 * ambient ones globally and per sound, and others per owner.
 */
package com.ralronor.thecorvus.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class VoiceLimiter {
    private static final Set<String> CRIES = Set.of("roar", "spawn", "flee", "search_call", "ceiling_lure");
    private record Cry(String sound, long tick) {}
    private final Map<UUID, Integer> sequences = new LinkedHashMap<>();
    private final Map<String, Long> repeats = new HashMap<>();
    private final Map<UUID, Cry> cries = new LinkedHashMap<>();
    private long nextCry = Long.MIN_VALUE, nextAmbientCry = Long.MIN_VALUE;

    public boolean accept(UUID owner, int sequence, String sound, long now, boolean stop, boolean ambient) {
        if (!ambient) {
            // Duplicate or out-of-order sequences are rejected; the new sequence is stored even if
            // the cry check below later rejects the event.
            if (sequence <= sequences.getOrDefault(owner, Integer.MIN_VALUE)) return false;
            sequences.put(owner, sequence);
            // Putting an existing owner again keeps its insertion position, so past 512 entries
            // the first-inserted owner is evicted, not the least recent one.
            if (sequences.size() > 512) {
                Iterator<UUID> i = sequences.keySet().iterator();
                i.next();
                i.remove();
            }
        }
        if (stop || !CRIES.contains(sound)) return true;
        if (ambient) {
            // An ambient cry waits 200 after any owner cry or ambient cry, and 600 after the same
            // sound; repeats holds at most the five CRIES keys.
            if (now < nextCry || now < nextAmbientCry || now < repeats.getOrDefault(sound, Long.MIN_VALUE)) return false;
            repeats.put(sound, now + 600);
            nextAmbientCry = now + 200;
            return true;
        }
        Cry previous = cries.get(owner);
        // The same owner repeating one cry within 20 is dropped, for example at 100 and then at
        // 115.
        if (previous != null && sound.equals(previous.sound) && now - previous.tick < 20) return false;
        cries.put(owner, new Cry(sound, now));
        if (cries.size() > 512) {
            Iterator<UUID> i = cries.keySet().iterator();
            i.next();
            i.remove();
        }
        // Each accepted owner cry also holds off ambient cries for 200.
        nextCry = now + 200;
        return true;
    }

    public void clear() {
        sequences.clear();
        repeats.clear();
        cries.clear();
        nextAmbientCry = nextCry = Long.MIN_VALUE;
    }
}

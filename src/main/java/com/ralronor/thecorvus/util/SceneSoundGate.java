/*
 * Stores, per victim, the scene and highest phase accepted. accept passes a phase only once and
 * only in rising order within one scene, and a different scene replaces the entry. At most 256
 * victims are kept; the earliest inserted is dropped first.
 */
package com.ralronor.thecorvus.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class SceneSoundGate {
    private record Phase(UUID scene,int phase) {}

    private final Map<UUID,Phase> phases =new LinkedHashMap<>(){
        @Override protected boolean removeEldestEntry(Map.Entry<UUID,Phase> oldest) {return size()>256;}
    };

    public boolean accept(UUID victim,UUID scene,int phase) {
        Phase old= phases.get(victim);
        if(old!=null&&old.scene().equals(scene)&&phase<=old.phase()) return false;
        phases.put(victim,new Phase(scene,phase));
        return true;
    }

    public boolean current(UUID victim,UUID scene) {
        Phase phase= phases.get(victim);
        return phase!=null&&phase.scene().equals(scene);
    }

    public void clear() { phases.clear(); }
}

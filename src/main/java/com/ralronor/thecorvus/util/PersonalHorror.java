/*
 * Sends a private sound packet to one player and rate-limits such sounds per player. send rejects
 * a sound that fails allowed, a player that fails Utils.isValidTarget, or a player whose UUID
 * lookup on f_8924_ returns a different object. It also rejects while the player's gap or that
 * sound's repeat time is still running. Rejected calls record nothing.
 */
package com.ralronor.thecorvus.util;

import com.ralronor.thecorvus.network.NetworkHandler;
import com.ralronor.thecorvus.network.PersonalHorrorSound;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.network.PacketDistributor;

public final class PersonalHorror {
    /**
     * The gap is MIN_GAP plus m_188503_(SPREAD); a given sound is held back for REPEAT; an entry
     * is dropped WINDOW after its gap ends.
     */
    private static final long WINDOW=12_000L,MIN_GAP=900L,SPREAD=901L,REPEAT=3_600L,MAX=256;
    private static final Map<UUID,Listener> cooldowns=new LinkedHashMap<>();

    private static final class Listener {
        long until;
        final Map<String,Long> repeats=new HashMap<>();
    }

    public static boolean allowed(ResourceLocation sound) {
        return sound.m_135827_().equals("thecorvus") && CorvusAudioRoles.background(sound.m_135815_());
    }

    public static boolean send(ServerPlayer player,ResourceLocation sound,float volume) {
        long now=player.m_284548_().m_46467_();
        // Pruning happens only inside send.
        cooldowns.entrySet().removeIf(entry->entry.getValue().until+WINDOW<=now);
        Listener listener=cooldowns.get(player.m_20148_());
        if(!allowed(sound)||!Utils.isValidTarget(player)||
                player.f_8924_.m_6846_().m_11259_(player.m_20148_())!=player||
                listener!=null&&(listener.until>now||
                listener.repeats.getOrDefault(sound.m_135815_(),0L)>now))return false;
        // At MAX entries, the earliest inserted listener is evicted to make room.
        if(listener==null&&cooldowns.size()>=MAX)
            cooldowns.remove(cooldowns.keySet().iterator().next());
        if(listener==null) cooldowns.put(player.m_20148_(),listener=new Listener());
        listener.until=now+MIN_GAP+player.m_217043_().m_188503_((int)SPREAD);
        listener.repeats.put(sound.m_135815_(),now+REPEAT);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(()->player),
                new PersonalHorrorSound(UUID.randomUUID(),sound,Mth.m_14036_(volume,0F,1F)));
        return true;
    }

    public static void logout(UUID player) {cooldowns.remove(player);}

    public static void clear() {cooldowns.clear();}
}

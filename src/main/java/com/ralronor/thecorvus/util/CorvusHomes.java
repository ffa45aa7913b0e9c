/*
 * Persists a bed home and recently visited chunk cells for each player as server saved data. slept
 * confirms a bed after repeated nights. observed samples positions into at most 24 cells. home
 * prefers a still-valid bed in the asking level's dimension, or else the most-sampled qualifying
 * cell. visitReady and visited gate visits by a stored NextVisit time, and each write marks the
 * data dirty so it gets saved.
 */
package com.ralronor.thecorvus.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.saveddata.SavedData;

public final class CorvusHomes extends SavedData {
    /**
     * record creates an empty tag on first write, while the read methods use get and treat a
     * missing player as having no data.
     */
    private final Map<UUID, CompoundTag> players = new HashMap<>();

    public static CorvusHomes get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(CorvusHomes::load, CorvusHomes::new,
                "thecorvus_player_homes");
    }

    private CompoundTag record(UUID player) {
        return players.computeIfAbsent(player, ignored -> new CompoundTag());
    }

    public static CorvusHomes load(CompoundTag tag) {
        CorvusHomes homes = new CorvusHomes();
        for (Tag value : tag.m_128437_("Players", 10)) {
            CompoundTag item = (CompoundTag) value;
            if (item.m_128403_("Player")) {
                // Items without a Player UUID are dropped. The copy keeps its Player key, which
                // save overwrites with the map key.
                homes.players.put(item.m_128342_("Player"), item.m_6426_());
            }
        }
        return homes;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag values = new ListTag();
        players.forEach((player, entry) -> {
            // Copying adds the UUID only to the saved item and leaves the live entry unchanged.
            CompoundTag item = entry.m_6426_();
            item.m_128362_("Player", player);
            values.add(item);
        });
        tag.m_128365_("Players", values);
        return tag;
    }

    public void slept(UUID player, String dimension, BlockPos bed, long day) {
        CompoundTag entry = record(player);
        // Only the first sleep on a given day counts toward a streak.
        if (entry.m_128441_("SleepDay") && entry.m_128454_("SleepDay") == day) {
            return;
        }
        entry.m_128356_("SleepDay", day);
        // A night extends the streak only at the same bed position in the same dimension.
        // Otherwise the streak restarts at 1.
        boolean same = dimension.equals(entry.m_128461_("CandidateDimension")) && entry.m_128454_("CandidateBed") == bed.m_121878_()
                && entry.m_128441_("CandidateBed");
        int count = same ? entry.m_128451_("CandidateNights") + 1 : 1;
        entry.m_128359_("CandidateDimension", dimension);
        entry.m_128356_("CandidateBed", bed.m_121878_());
        entry.m_128405_("CandidateNights", count);
        // A first home needs two matching nights in a row, and replacing an existing one needs
        // three. With a Bed already set, nights at a new bed count 1, 2, 3, and only the third
        // moves the home.
        int needed = entry.m_128441_("Bed") ? 3 : 2;
        if (count >= needed) {
            entry.m_128359_("Dimension", dimension);
            entry.m_128356_("Bed", bed.m_121878_());
        }
        m_77762_();
    }

    public void observed(UUID player, String dimension, BlockPos position, long gameTime) {
        CompoundTag entry = record(player);
        // Cells are 16-block columns keyed by dimension and by x and z shifted right by 4, and y
        // is ignored. For example, x of -1 lands in cell -1.
        String key = dimension + ":" + (position.m_123341_() >> 4) + ":" + (position.m_123343_() >> 4);
        ListTag places = entry.m_128437_("Places", 10);
        CompoundTag place = null;
        for (Tag value : places) {
            if (((CompoundTag) value).m_128461_("Cell").equals(key)) {
                place = (CompoundTag) value;
                break;
            }
        }
        if (place == null) {
            // At 24 cells, the cell with the oldest Last time is evicted before the new one is
            // added.
            if (places.size() >= 24) {
                int old = 0;
                for (int i = 1; i < places.size(); i++) {
                    if (places.m_128728_(i).m_128454_("Last") < places.m_128728_(old).m_128454_("Last")) {
                        old = i;
                    }
                }
                places.remove(old);
            }
            place = new CompoundTag();
            place.m_128359_("Cell", key);
            place.m_128359_("Dimension", dimension);
            // Position keeps the first block seen in the cell and is never updated afterwards.
            place.m_128356_("Position", position.m_121878_());
            places.add(place);
        }
        // A visit counts only on entering from another cell, and only if this cell was last seen
        // at least 1200 time units earlier. Samples grows on every call.
        if (!key.equals(entry.m_128461_("CurrentCell")) && (!place.m_128441_("Last") || gameTime - place.m_128454_("Last") >= 1200L)) {
            place.m_128405_("Visits", place.m_128451_("Visits") + 1);
        }
        place.m_128405_("Samples", place.m_128451_("Samples") + 1);
        place.m_128356_("Last", gameTime);
        entry.m_128359_("CurrentCell", key);
        entry.m_128365_("Places", places);
        m_77762_();
    }

    public BlockPos home(UUID player, ServerLevel level) {
        CompoundTag entry = players.get(player);
        if (entry == null) {
            return null;
        }
        String dimension = level.m_46472_().m_135782_().toString();
        if (entry.m_128441_("Bed") && dimension.equals(entry.m_128461_("Dimension"))) {
            BlockPos bed = BlockPos.m_122022_(entry.m_128454_("Bed"));
            // An unloaded bed position is kept as the home. A loaded one that is no longer a bed
            // clears the home, and the search falls through to places.
            if (!level.m_46805_(bed) || level.m_8055_(bed).m_60734_() instanceof BedBlock) {
                return bed;
            }
            entry.m_128473_("Bed");
            entry.m_128473_("Dimension");
            m_77762_();
        }
        CompoundTag best = null;
        for (Tag value : entry.m_128437_("Places", 10)) {
            CompoundTag place = (CompoundTag) value;
            // A cell qualifies with at least 60 samples and 3 visits. Among qualifying cells the
            // highest Samples wins, and the earlier cell wins ties.
            if (dimension.equals(place.m_128461_("Dimension")) && place.m_128451_("Samples") >= 60 && place.m_128451_("Visits") >= 3
                    && (best == null || place.m_128451_("Samples") > best.m_128451_("Samples"))) {
                best = place;
            }
        }
        return best == null ? null : BlockPos.m_122022_(best.m_128454_("Position"));
    }

    public boolean visitReady(UUID player, long gameTime) {
        CompoundTag entry = players.get(player);
        // A missing NextVisit reads as 0, so once the player has a record any non-negative time is
        // ready.
        return entry != null && gameTime >= entry.m_128454_("NextVisit");
    }

    public void visited(UUID player, long gameTime, int days) {
        // Each day is 24000 time units, so days of 2 sets the next visit 48000 after gameTime.
        record(player).m_128356_("NextVisit", gameTime + 24000L * days);
        m_77762_();
    }
}

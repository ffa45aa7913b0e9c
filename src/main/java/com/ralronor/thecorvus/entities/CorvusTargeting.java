/*
 * Keeps a per-player memory for one Corvus mob and uses it to pick, keep or drop a player to
 * pursue. tick drives the cycle: it refreshes the sight check on the current target every 5 time
 * units and makes a decision every 16 to 19. It prunes memories older than 24000, and when no
 * target is kept it scores up to eight nearby players and hands the best to consider. consider and
 * attacked both write into the shared memory map and set intents. save and load carry that map and
 * any deferred attacker across reloads.
 */
package com.ralronor.thecorvus.entities;

import com.ralronor.thecorvus.entities.goals.Roll;
import com.ralronor.thecorvus.registry.ModSounds;
import com.ralronor.thecorvus.util.CorvusActionMotion;
import com.ralronor.thecorvus.util.PersonalHorror;
import com.ralronor.thecorvus.util.Utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class CorvusTargeting {
    /**
     * With HUNT, consider takes the player as target. WATCH and PLAY try a social action only when
     * the player is seen, and otherwise fall back to strolling. ROAM always strolls.
     */
    public enum Intent { HUNT, ROAM, WATCH, PLAY }
    private static final class Memory {
        /**
         * Times are stamps from now(). lastKnown returns null while dimension is still empty,
         * which lasts until remember has stored a position.
         */
        Vec3 position = Vec3.f_82478_; String dimension = ""; long seen, encounter, attacked,unreachableUntil,intentUntil;
        /**
         * aggression and attention are kept between 0 and 20.
         */
        int aggression,attention;Intent intent;
    }
    private final CorvusEntity mob;
    private final Map<UUID, Memory> memories = new HashMap<>();
    private UUID pendingAttacker;
    /**
     * visible caches the last sight check on the current target, and nextVision limits that check
     * to once every 5.
     */
    private long nextDecision, nextPrune, nextPersonal,nextVision;private boolean visible;

    public CorvusTargeting(CorvusEntity mob) { this.mob = mob; }
    private long now() { return mob.m_9236_().m_46467_(); }
    private boolean valid(LivingEntity player) { return present(player) && mob.canHunt(player); }
    // A server player only counts while the player list still holds this exact instance
    private boolean present(LivingEntity player) {
        return player != null && player.m_6084_() && !player.m_213877_() && player.m_9236_() == mob.m_9236_()
            && (!(player instanceof ServerPlayer p)||p.f_8924_.m_6846_().m_11259_(p.m_20148_()) == p);
    }
    // When full, forget the least recently encountered player other than the current target
    private Memory memory(UUID id) {
        // For example, a 65th player arriving with 64 entries stored evicts the entry with the
        // smallest encounter stamp.
        if(!memories.containsKey(id)&&memories.size()>=64)memories.entrySet().stream().filter(e->mob.m_5448_()==null||!e.getKey().equals(mob.m_5448_().m_20148_())).min(Comparator.comparingLong(e->e.getValue().encounter)).ifPresent(e->memories.remove(e.getKey()));
        return memories.computeIfAbsent(id, ignored -> new Memory());
    }
    /**
     * Returns null both when the player has no memory and when no position has been stored yet.
     */
    public Vec3 lastKnown(LivingEntity player) { Memory m=memories.get(player.m_20148_());return m==null||m.dimension.isEmpty()?null:m.position; }
    /**
     * Answers true only for the current target, because visible is refreshed for that entity
     * alone.
     */
    public boolean visible(LivingEntity player){return player==mob.m_5448_()&&visible;}
    public int memorySize(){return memories.size();}
    /**
     * Each call raises attention by one, up to 20. Refreshing encounter also protects the entry
     * from pruning and eviction.
     */
    public void noticed(LivingEntity player) { Memory m=memory(player.m_20148_());m.attention=Math.min(20,m.attention+1);m.encounter=now(); }
    /**
     * An unseen player only gets its encounter time refreshed once a position exists. The very
     * first call stores a position even when the player is unseen.
     */
    private void remember(LivingEntity player, boolean seen) { Memory m=memory(player.m_20148_());m.encounter=now();if(!seen&&!m.dimension.isEmpty())return;m.position=player.m_20182_();m.dimension=player.m_9236_().m_46472_().m_135782_().toString();m.seen=now(); }
    /**
     * Hostility or meals above zero force HUNT for 600. autonomyDelayed returns HUNT without
     * changing the stored intent. An expired intent is rerolled: a roll under 65 gives HUNT, under
     * 85 ROAM, under 95 WATCH, and PLAY otherwise. HUNT lasts 800 plus a random draw below 801,
     * and the others last 240 plus a draw below 361; for example, a roll of 90 gives WATCH.
     */
    private Intent intent(LivingEntity player, Memory m){if(mob.actions().hostile(player)||mob.hunger().meals()>0){m.intent=Intent.HUNT;m.intentUntil=now()+600L;}if(mob.social().autonomyDelayed()){return Intent.HUNT;}if(m.intent==null||now()>=m.intentUntil){int roll=mob.m_217043_().m_188503_(100);m.intent=roll<65?Intent.HUNT:roll<85?Intent.ROAM:roll<95?Intent.WATCH:Intent.PLAY;m.intentUntil=now()+(m.intent==Intent.HUNT?800+mob.m_217043_().m_188503_(801):240+mob.m_217043_().m_188503_(361));}return m.intent;}
    /**
     * May create a memory entry as a side effect, which can evict another entry.
     */
    public Intent encounterIntent(LivingEntity player){return intent(player,memory(player.m_20148_()));}

    /**
     * Returns true only when the mob commits, either by targeting the player or by starting a
     * social action. A busy controller makes it refuse outright.
     */
    public boolean consider(LivingEntity player) {
        if (!valid(player) || mob.actions().busy() || mob.social().busy() || mob.instincts().busy()) return false;
        // remember runs before intent, so a first unseen sighting still records a position.
        // Setting nextVision makes tick repeat the sight check 5 later.
        boolean seen = mob.m_142582_(player);remember(player, seen);switch(intent(player,memory(player.m_20148_()))){case HUNT->{visible=seen;nextVision=now()+5;mob.m_6710_(player);mob.currentRoll=Roll.CHASE;return true;}case WATCH->{if(seen&&mob.social().startCurious(player))return true;}case PLAY->{if(seen&&mob.social().startPlay(player))return true;}case ROAM->{}}mob.currentRoll=Roll.STROLL;mob.m_21561_(false);return false;
    }

    /**
     * Setting nextVision to 0 forces a fresh sight check on the next tick after the rival fight.
     */
    public void suspendForRival(){pendingAttacker=null;visible=false;nextVision=0L;}

    public void attacked(Entity attacker) {
        if (mob.m_9236_().m_5776_()||!(attacker instanceof LivingEntity player)) return;
        if(mob.rivals().engaged()&&!mob.rivals().allowsTarget(player)){
            // Even when a rival fight blocks this player as a target, the hit is recorded. The
            // aggression bonus then raises the player's score once selection resumes.
            if(player instanceof ServerPlayer&&present(player)&&Utils.isValidTarget(player)){remember(player,true);Memory m=memory(player.m_20148_());m.attacked=now();m.aggression=Math.min(20,m.aggression+3);}
            return;
        }
        // This runs before the validity check, so it also happens for players the mob cannot hunt.
        mob.hunger().retaliate();
        if (!valid(player)) return;
        // The hit forces HUNT for 600, so consider and scoring treat the attacker as prey.
        mob.actions().provoke(player);remember(player, true);var m=memory(player.m_20148_());m.intent=Intent.HUNT;m.intentUntil=now()+600L;m.attacked=now();m.aggression=Math.min(20,m.aggression+3);
        // Retaliation is deferred until the execution animation ends
        if(mob.getExecutionTick()>0){pendingAttacker=player.m_20148_();return;}
        mob.rivals().retaliateAgainst(player);
        // When already targeting this attacker during one of these attacks, the attack is left
        // running and only m_21561_(true) is set.
        if (mob.m_5448_() == player&&(mob.instinctMode()==CorvusInstinctController.TAIL||mob.instinctMode()==CorvusInstinctController.CLAW||mob.instinctMode()==CorvusActivity.KICK||mob.actionKind()==CorvusActionMotion.BITE||mob.actionKind()==CorvusActionMotion.SCRATCH)) { mob.m_21561_(true);return; }
        mob.social().onHurt(player);
        mob.actions().interruptForRetaliation();mob.social().cancel();mob.instincts().interruptAttack();
        // nextDecision keeps tick from re-choosing a target for the next 20.
        mob.m_6710_(player); mob.m_21561_(true);visible=mob.m_142582_(player);nextDecision=now()+20;
    }

    public void tick() {
        // Nothing runs on the client or while the mob is dead, hunger is busy, m_21525_ holds, or
        // the execution animation is playing.
        if (!(mob.m_9236_() instanceof ServerLevel level) || !mob.m_6084_() || mob.hunger().busy() || mob.m_21525_() || mob.getExecutionTick() > 0) return;
        // During a rival fight, only the rival's sight and position are refreshed, and selection
        // is skipped.
        if(mob.rivals().engaged()){LivingEntity rival=mob.m_5448_();if(valid(rival)&&now()>=nextVision){nextVision=now()+5L;visible=mob.m_142582_(rival);remember(rival,visible);}return;}
        if(mob.actions().subject()!=null&&!present(mob.actions().subject()))mob.actions().cancel();
        if(mob.social().subject()!=null&&!present(mob.social().subject()))mob.social().cancel();
        // The deferred attacker is cleared before it is replayed, so it is handled at most once.
        if (pendingAttacker != null) { Player p=level.m_46003_(pendingAttacker);pendingAttacker=null;if(valid(p)){attacked(p);return;} }
        LivingEntity current = mob.m_5448_();
        // An invalid target is dropped and nextDecision reset, so a new choice happens on this
        // same tick.
        if (current != null && !valid(current)) { mob.actions().cancel();mob.social().cancel();mob.instincts().interruptAttack();mob.m_6710_(null);current=null;nextDecision=0L; }
        if(current!=null&&now()>=nextVision){nextVision=now()+5L;visible=mob.m_142582_(current);remember(current,visible);}
        if (now() < nextDecision) return;
        // Stagger decisions between mobs by entity id
        nextDecision = now() + 16 + Math.floorMod(mob.m_19879_(), 4);
        // Pruning runs at most every 1200 and removes memories not encountered within 24000.
        if (now() >= nextPrune) { nextPrune = now() + 1200;memories.entrySet().removeIf(e -> now() - e.getValue().encounter > 24000);}
        // The target is dropped when m_20280_ exceeds 25600 (160 squared), or when it is not
        // visible and unseen for over 400. unreachableUntil then makes selection skip it for 200
        // unless it is seen. When the target is kept, at most every 200 there is a one-in-eight
        // chance to send a random sound at 0.3. This happens only if the player's own m_142582_
        // check fails and m_20280_ lies between 144 and 2304.
        if (current != null) { Memory m=memory(current.m_20148_());boolean occupied=mob.actions().busy()||mob.social().busy()||mob.instincts().busy();if (!occupied&&(mob.m_20280_(current) > 25600||!visible&&now()-m.seen>400)) { m.unreachableUntil=now()+200;mob.m_6710_(null); } else { if(current instanceof ServerPlayer p&&(now()>=nextPersonal&&!occupied)){nextPersonal=now()+200;if(!p.m_142582_(mob)&&mob.m_20280_(p) > 144 && mob.m_20280_(p) < 2304 && mob.m_217043_().m_188503_(8) == 0)PersonalHorror.send(p,(switch(mob.m_217043_().m_188503_(3)){case 0->ModSounds.ALERT;case 1->ModSounds.CHASE_A;default->ModSounds.AMBIENCE;}).get().m_11660_(),0.3F);} return; }}
        if (mob.actions().busy() || mob.social().busy() || mob.instincts().busy()) return;
        // Candidates are limited to m_20280_ up to 16384 (128 squared), and only the nearest eight
        // are kept.
        List<ServerPlayer> candidates = level.m_6907_().stream().filter(this::valid)
            .filter(p -> mob.m_20280_(p) <= 16384).sorted(Comparator.comparingDouble(mob::m_20280_)).limit(8).toList();
        LivingEntity best = null; double bestScore = -Double.MAX_VALUE;
        for (ServerPlayer p : candidates) {
            // Base score is 128 minus the distance, plus 35 when seen, minus caution. For example,
            // a seen player 20 away with no memory scores 128 - 20 + 35 = 143.
            boolean seen = mob.m_142582_(p);Memory m=memories.get(p.m_20148_());if(m!=null&&m.unreachableUntil>now()&&!seen)continue;double score = 128 - Math.sqrt(mob.m_20280_(p)) + (seen ? 35 : 0);score-=mob.actions().caution(p.m_20148_());
            // Path probes only for the three closest candidates the mob would hunt
            if(m!=null)score+=m.attention+Math.min(20,m.aggression)+(now()-m.attacked<400&&m.aggression>0?70:0)+(now()-m.encounter<600?15:0);boolean hunting=m==null||m.intent==null||m.intent==Intent.HUNT||now()>=m.intentUntil||mob.actions().hostile(p)||mob.hunger().meals()>0||mob.social().autonomyDelayed();if(hunting&&candidates.indexOf(p)<3){Path path=((CorvusNavigation)mob.m_21573_()).selectionProbe(p.m_20183_());score+=path!=null&&path.m_77403_()?12:-8;}
            if (score > bestScore) { bestScore = score;best = p; }
        }
        // consider may still decline, in which case the mob stays without a target until the next
        // decision.
        if (best != null) consider(best);
    }

    /**
     * Only memories encountered within 24000 are written, and the intent fields only when an
     * intent is set.
     */
    public void save(CompoundTag root) {
        ListTag list=new ListTag();memories.forEach((id,m)->{if(now()-m.encounter<=24000){CompoundTag e=new CompoundTag();e.m_128362_("Player",id);e.m_128359_("Dimension",m.dimension);e.m_128347_("X",m.position.f_82479_);e.m_128347_("Y",m.position.f_82480_);e.m_128347_("Z",m.position.f_82481_);e.m_128356_("Seen",m.seen);e.m_128356_("Encounter",m.encounter);e.m_128356_("Attacked",m.attacked);e.m_128405_("Aggression",m.aggression);e.m_128405_("Attention",m.attention);if(m.intent!=null){e.m_128359_("Intent",m.intent.name());e.m_128356_("IntentUntil",m.intentUntil);}list.add(e);}});root.m_128365_("CorvusSearchMemory", list);if(pendingAttacker!=null)root.m_128362_("CorvusPendingAttacker",pendingAttacker);
    }
    public void load(CompoundTag root) {
        // Entries missing Player, beyond 64, or older than 24000 are skipped, and counters are
        // clamped to 0..20. An unknown intent name leaves intent null, so it gets rerolled later.
        memories.clear();for(Tag t:root.m_128437_("CorvusSearchMemory",10)){CompoundTag e=(CompoundTag)t;if(e.m_128403_("Player")&&memories.size()<64&&now()-e.m_128454_("Encounter")<=24000){Memory m=new Memory();m.dimension=e.m_128461_("Dimension");m.position=new Vec3(e.m_128459_("X"),e.m_128459_("Y"),e.m_128459_("Z"));m.seen=e.m_128454_("Seen");m.encounter=e.m_128454_("Encounter");m.attacked=e.m_128454_("Attacked");m.aggression=Math.max(0,Math.min(20,e.m_128451_("Aggression")));m.attention=Math.max(0,Math.min(20,e.m_128451_("Attention")));if(e.m_128441_("Intent")){try{m.intent=Intent.valueOf(e.m_128461_("Intent"));m.intentUntil=e.m_128454_("IntentUntil");}catch(IllegalArgumentException ignored){}}memories.put(e.m_128342_("Player"),m);}}pendingAttacker=root.m_128403_("CorvusPendingAttacker")?root.m_128342_("CorvusPendingAttacker"):null;}
}

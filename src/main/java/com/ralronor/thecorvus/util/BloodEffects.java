/*
 * Spawns blood drop entities and ground pools for a server level, rationing them through budget.
 * Every new entity first passes budget, which keeps one Frame per level for the current tick: it
 * allows at most 8 new entities per tick and refuses once the cached drop count near the origin
 * reaches 64. impact chains burst, flow and three stain calls. stain casts a ray down to find a
 * floor, and either grows a matching landed pool or spawns a new one.
 */
package com.ralronor.thecorvus.util;

import com.ralronor.thecorvus.entities.BloodDropEntity;
import com.ralronor.thecorvus.registry.ModEntityTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BloodEffects {
	private BloodEffects() {
	}

	/**
	 * Accounting for one tick of one level: how many entities were created, and cached nearby-drop
	 * counts keyed by chunk.
	 */
	private static final class Frame {
		final long tick;
		int created;
		final Map<Long, Integer> nearby = new HashMap<>();

		Frame(long tick) {
			this.tick = tick;
		}
	}
	/**
	 * Weak keys let a level's entry go once nothing else references that level.
	 */
	private static final Map<ServerLevel, Frame> BUDGET = new WeakHashMap<>();
	// Limits drops created per level tick and drops near the origin.
	private static boolean budget(ServerLevel level, Vec3 origin) {
		Frame f = BUDGET.get(level);
		// A changed tick value starts a fresh Frame, which resets both counters.
		if (f == null || f.tick != level.m_46467_()) {
			BUDGET.put(level, f = new Frame(level.m_46467_()));
		}
		if (f.created >= 8) {
			return false;
		}
		// Chunk key from floored coordinates shifted by 4; x = -1.5 floors to -2, giving chunk -1.
		long key = ChunkPos.m_45589_(Mth.m_14107_(origin.f_82479_) >> 4, Mth.m_14107_(origin.f_82481_) >> 4);
		// The 32-block entity query runs only once per chunk key per tick; later calls reuse the
		// cached count.
		int near = f.nearby.computeIfAbsent(key, c -> level.m_45976_(BloodDropEntity.class, new AABB(origin, origin).m_82400_(32.0)).size());
		if (near >= 64) {
			return false;
		}
		f.created++;
		// Each cached count grows by one, whatever the chunk, so later checks this tick include
		// the new drop.
		f.nearby.replaceAll((c, n) -> n + 1);
		return true;
	}

	public static void drops(ServerLevel level, Vec3 origin, int count, double force) {
		flow(level, origin, Vec3.f_82478_, count, force);
	}

	/** Spawns about a third of count drops around origin with randomized velocity. */
	public static void flow(ServerLevel level, Vec3 origin, Vec3 inherited, int count, double force) {
		// Divides by three, rounding up, with at least one: 10 gives 4, and 0 gives 1.
		count = Math.max(1, (count + 2) / 3);
		for (int i = 0; i < count; i++) {
			// A refusal ends the whole loop, not just this drop.
			if (!budget(level, origin)) {
				return;
			}
			BloodDropEntity drop = ModEntityTypes.BLOOD_DROP.get().m_20615_(level);
			// The budget slot is already spent even when no entity is created.
			if (drop == null) {
				continue;
			}
			// Only a modest spawn jitter is applied.
			drop.m_146884_(origin.m_82520_((level.f_46441_.m_188500_() - 0.5) * 0.12, 0.0, (level.f_46441_.m_188500_() - 0.5) * 0.12));
			// Sizes range from 0.07 to just under 0.19.
			drop.setSize(0.07f + level.f_46441_.m_188501_() * 0.12f);
			// Added to inherited: horizontal up to ±force/2, vertical from -0.025 up to
			// 0.4·force-0.025; force 0.48 gives ±0.24 and up to about 0.167.
			drop.m_20256_(inherited.m_82520_(
				(level.f_46441_.m_188500_() - .5) * force,
				level.f_46441_.m_188500_() * force * 0.4 - 0.025,
				(level.f_46441_.m_188500_() - .5) * force));
			drop.refreshBlood();
			level.m_7967_(drop);
		}
	}

	/** Creates a pool on the ground below source, or grows a nearby landed one. */
	public static void stain(ServerLevel level, Vec3 source, float scale, float shape, float angle) {
		// The ray runs from 0.35 above to 8 below source, and only an upward-facing block face is
		// accepted.
		BlockHitResult hit = level.m_45547_(new ClipContext(source.m_82520_(0, .35, 0), source.m_82520_(0, -8, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
		if (hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82434_() != Direction.UP) {
			return;
		}
		Vec3 impact = hit.m_82450_();
		// An overlapping landed pool at the same height absorbs the new stain.
		List<BloodDropEntity> near = level.m_6443_(BloodDropEntity.class,
			new AABB(impact, impact).m_82377_(1.15, .06, 1.15),
			p -> p.landed() && Math.abs(p.m_20186_() - impact.f_82480_) < .04
				&& p.m_20182_().m_82557_(impact) < Math.pow(p.size() * 0.75 + scale * 0.6, 2));
		// Merging into an existing pool spends no budget.
		if (!near.isEmpty()) {
			near.get(0).absorb(scale);
			return;
		}
		if (!budget(level, impact)) {
			return;
		}

		BloodDropEntity pool = ModEntityTypes.BLOOD_DROP.get().m_20615_(level);
		if (pool == null) {
			return;
		}
		pool.m_146884_(impact);
		pool.setSize(scale);
		pool.settle(shape, angle);
		level.m_7967_(pool);
	}

	public static void impact(ServerLevel level, Vec3 center, Vec3 smear, int severity) {
		burst(level, center);
		// Severity 2 asks for 9, which flow turns into 3 drops.
		flow(level, center, new Vec3(0, 0.08, 0),
			5 + severity * 2, 0.65);
		// Three stains in a short line along the smear direction.
		float yaw = (float) Math.toDegrees(Math.atan2(smear.f_82481_, smear.f_82479_));
		Vec3 n = smear.m_82541_();
		for (int i = 0; i < 3; i++) {
			// Offsets of -0.22, 0 and +0.22 along the normalized smear; stain scale grows 0.035
			// per severity.
			stain(level, center.m_82549_(n.m_82490_((i - 1) * 0.22)), 0.20f + severity * 0.035f, 1.25f, yaw);
		}
	}

	public static void burst(ServerLevel level, Vec3 center) {
		// 10 requested becomes 4 drops at force 0.48.
		drops(level, center, 10, 0.48);
	}
}

/*
 * Holds the integer action kinds and pure timing curves for them. Knock timing comes from the beat
 * tables through knockTick, which both duration and reach use. reach, jaw and lunge build
 * rise-and-fall pulses from smooth and contact.
 */
package com.ralronor.thecorvus.util;

/** Timing curves for Corvus actions. */
public final class CorvusActionMotion {
	private static final int[] DOOR_BEATS = {10, 16, 22, 28, 35};
	private static final int[] GLASS_BEATS = {10, 13, 16, 20, 23, 26, 29, 33, 35};
	public static final int NONE = 0, APPROACH = 1, KNOCK_DOOR = 2, KNOCK_GLASS = 3,
		WATCH = 4, BREAK_DOOR = 5, BREAK_GLASS = 6, SCRATCH = 7, BITE = 8,
		HOLE = 9, FREEZE = 10, STARTLE = 11, FLEE = 12, RAGE = 13, RETURN = 14,
		QUIET_WATCH = 15;

	public static int hit(int kind) {
		return kind == BITE ? 12 : kind == SCRATCH ? 16 : 14;
	}

	public static int duration(int kind, int variant) {
		if (kind == KNOCK_DOOR || kind == KNOCK_GLASS) {
			// Last requested knock plus 18, or a fixed floor; KNOCK_DOOR with variant 5 gives
			// max(35+18, 48) = 53, and with variant 0 gives 48.
			return Math.max(knockTick(kind, Math.max(0, variant - 1)) + 18,
				10 + (kind == KNOCK_DOOR ? 38 : 36));
		}
		return kind == BITE ? 28 : kind == SCRATCH ? 34 : 30;
	}

	/** Tick of the index-th knock; beats past the pattern continue every 6 ticks. */
	public static int knockTick(int kind, int index) {
		int[] pattern = kind == KNOCK_DOOR ? DOOR_BEATS : GLASS_BEATS;
		// For glass, index 10 gives 35 + 2·6 = 47.
		return index < pattern.length ? pattern[index]
			: pattern[pattern.length - 1] + (index - pattern.length + 1) * 6;
	}

	public static boolean knock(int kind) {
		return kind == KNOCK_DOOR || kind == KNOCK_GLASS;
	}

	public static boolean fist(int kind) {
		return knock(kind) || kind == APPROACH || kind == WATCH || kind == BREAK_DOOR || kind == BREAK_GLASS;
	}

	public static float smooth(float value) {
		value = Math.max(0, Math.min(1, value));
		return value * value * (3 - 2 * value);
	}

	/**
	 * Rises over the before ticks up to center, where it reaches 1, then falls to 0 over the after
	 * ticks.
	 */
	private static float contact(float tick, float center, float before, float after) {
		return smooth((tick - center + before) / before) * (1 - smooth((tick - center) / after));
	}

	/** Arm reach weight for the action at the given tick. */
	public static float reach(int kind, float tick, int variant) {
		if (knock(kind)) {
			float strongest = 0;
			// variant is the number of knocks, and the weight is the strongest pulse at this tick.
			for (int i = 0; i < variant; i++) {
				strongest = Math.max(strongest, contact(tick, knockTick(kind, i), 4, 3));
			}
			return strongest;
		}
		if (kind == SCRATCH) {
			return contact(tick, 16, 12, 14);
		}
		return kind == BREAK_DOOR || kind == BREAK_GLASS ? contact(tick, 14, 11, 13) : 0;
	}

	public static float jaw(float tick) {
		// Moves from -0.30 up to 0.22 by tick 7, then back to -0.30 by tick 13.
		return -.30f + .52f * smooth(tick / 7f) * (1 - smooth((tick - 10f) / 3f));
	}

	public static float lunge(float tick) {
		return contact(tick, 12, 6, 13);
	}
}

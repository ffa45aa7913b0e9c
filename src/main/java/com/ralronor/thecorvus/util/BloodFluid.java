package com.ralronor.thecorvus.util;

public final class BloodFluid {
	public static final int SIDES = 24;
	public static final double GRAVITY = 0.045;

	private BloodFluid() {
	}

	public static float advance(float age, float lifetime) {
		// The step is 5.5% of the remaining lifetime, capped at 0.016, so age approaches lifetime
		// and never passes it.
		return age + Math.max(0, Math.min(0.016f, (lifetime - age) * 0.055f));
	}

	public static double edge(double angle, int id) {
		// Radius factor stays within about 0.822 to 0.978.
		return 0.90 + 0.035 * Math.sin(angle * 3.0 + id * .71) + 0.025 * Math.sin(angle * 7.0 - id * .39) + 0.018 * Math.cos(angle * 11.0 + id);
	}

	/** Vertical offset after the given ticks under GRAVITY. */
	public static double fall(double age) {
		// For example, age 10 gives -0.045/2*100 = -2.25.
		return -GRAVITY / 2 * age * age;
	}

	public static boolean visible(double squaredDistance) {
		// 4096 is 64 squared, so drops render within distance 64.
		return squaredDistance < 4096.0;
	}

	public static double thickness(double fall, double span, float hue, int id) {
		double speed = 0.5 + 0.5 * Math.sin(span * 3.1 + id * .73);
		// After a short delay the thread pinches off except near pulse peaks,
		// and it thins as it ages.
		double formation = Math.max(0, Math.min(1, (fall - 1.5) / 2.0));
		double neck = 1 - formation + formation * Math.max(0, (speed - 0.82) / 0.18);
		if (neck < 0.035) {
			return 0;
		}
		return (0.017 + 0.02 * hue) * (0.5 + 1.1 * speed) * neck / Math.sqrt(1 + fall * 0.32);
	}
}

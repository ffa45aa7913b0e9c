package com.ralronor.thecorvus.util;

/** Maps points of a cut body half into its held or released orientation. */
public final class BleedingGeometry {
	private BleedingGeometry() {
	}

	/**
	 * Unlike released, the rotation here is delegated to the held rig; only the center offset is
	 * applied first.
	 */
	public static double[] held(double[] point, int half, float tick, float introYaw) {
		// Offset by the half's center, then apply the held rig transform.
		return HeldBodyRig.transform(new double[] {point[0], point[1] - FinisherSequence.halfCenter(half), point[2]}, half, tick, introYaw);
	}

	public static double[] released(double[] point, int half, float pitch, float roll) {
		// Pitch about X, then roll about Z, relative to the half's center.
		double p = Math.toRadians(pitch), r = Math.toRadians(roll);
		double y = point[1] - FinisherSequence.halfCenter(half);
		double y1 = y * Math.cos(p) + point[2] * Math.sin(p);
		double z1 = point[2] * Math.cos(p) - y * Math.sin(p);
		// With pitch and roll both 0 this returns (x, y minus the half center, z), so the result
		// stays relative to the half's center.
		return new double[] {point[0] * Math.cos(r) - y1 * Math.sin(r), point[0] * Math.sin(r) + y1 * Math.cos(r), z1};
	}
}

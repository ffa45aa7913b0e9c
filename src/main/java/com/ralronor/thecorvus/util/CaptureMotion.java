package com.ralronor.thecorvus.util;

/**
 * Blends a captured body from its arrival pose into the held rig.
 */
public final class CaptureMotion {
	private CaptureMotion() {
	}

	public static float align(float tick) {
		// 0 at tick 0, eased to 1 from tick 10 onward.
		return FinisherSequence.smooth(tick / 10f);
	}

	public static float yaw(float tick, float initialDelta) {
		// Wrap to [-180, 180) and fade out as alignment completes.
		double delta = (initialDelta - 180f + 540.0) % 360.0 - 180.0;
		return (float) delta * (1f - align(tick));
	}

	/** Weight of the arm support pose; rises from tick 3 and fades after tick 18. */
	public static float armSupport(float tick) {
		// 0 up to tick 3, 1 from tick 10 to 18, 0 again from tick 32.
		return FinisherSequence.smooth((tick - 3f) / 7f)
			* (1f - FinisherSequence.smooth((tick - 18f) / 14f));
	}

	public static double[] root(float tick, double[] initial) {
		return root(tick, initial, 0f);
	}

	public static double[] root(float tick, double[] initial, float initialDelta) {
		double[] target = HeldBodyRig.waist(tick);
		double t = align(tick);
		// Forward step that fades as alignment completes.
		double forward = .28 * FinisherSequence.smooth(tick / 8f) * (1.0 - t);
		// Adding 180 back means the step heads along initialDelta at tick 0.
		double angle = (180f + yaw(tick, initialDelta)) * Math.PI / 180.0;
		return new double[] {
			initial[0] * (1 - t) + target[0] * t - forward * Math.sin(angle),
			initial[1] * (1 - t) + target[1] * t,
			initial[2] * (1 - t) + target[2] * t + forward * Math.cos(angle)
		};
	}

	/** Grip position: follows the blended root and ankle until tick 18, then the held rig. */
	public static double[] grip(int side, float tick, double[] initial, float initialDelta, float swing, float speed) {
		// From tick 18 the held rig grip is used as is; initial, swing and speed are ignored.
		if (tick >= 18f) {
			return HeldBodyRig.grip(side, tick);
		}
		double[] root = root(tick, initial, initialDelta), ankle = HeldBodyRig
			.transform(HeldBodyRig.ankleLocal(side, tick, swing, speed), 1, tick, yaw(tick, initialDelta));
		return new double[] {root[0] + ankle[0], root[1] + ankle[1], root[2] + ankle[2]};
	}

	/** Running arm swing blending into the hanging and then supporting arm pose. */
	public static double[] arm(int side, float tick, float stride, float speed, double shoulderZ, double elbow) {
		double t = 1f - align(tick);
		double swing = Math.sin(stride + tick * .62 + side * Math.PI);
		double xRun = .08 - .80 * swing * Math.max(.30, Math.min(1f, speed));
		// Hanging arm angle follows the held body's pitch and roll.
		double bodyPitch = HeldBodyRig.pitch(0, tick) * Math.PI / 180.0;
		double bodyRoll = HeldBodyRig.roll(0, tick) * Math.PI / 180.0;
		// The asin argument is a product of a cosine and a sine, so it stays within [-1, 1].
		double carriedXBase = .08 - Math.asin(Math.cos(bodyRoll) * Math.sin(bodyPitch));
		double xUpright = carriedXBase * (1 - t) + xRun * t;
		double yUpright = elbow * (1 - t) + (.30 + .20 * Math.max(0, swing)) * t;
		double carry = armSupport(tick);
		// Small decaying wobble after the support pose is reached.
		double recoil = Math.exp(-Math.max(0, tick - 10f) * .16)
			* Math.sin((tick - 10f) * .65) * .025;
		double held = side == 0 ? Math.PI / 2 + recoil : -Math.PI / 2 - recoil;
		return new double[] {
			xUpright * (1 - carry), yUpright * (1 - carry),
			shoulderZ * (1 - carry) + held * carry, (side == 0 ? 1.0 : -1.0) * Math.PI / 2 * carry
		};
	}
}

package com.ralronor.thecorvus.util;

/**
 * Damped spring joints for a body: each joint is pulled toward a target derived
 * from the body roll and pull, then clamped to its limits.
 */
public final class BodyJoints {
	/** 0/1 arms, 2/3 bend, 4-7 legs (first and second pose angle per side), 8 tilt. */
	public final float[] previous = new float[9];
	public final float[] angle = new float[9];
	public final float[] velocity = new float[9];

	public void impulse(float value) {
		for (int i = 0; i < velocity.length; i++) {
			// Even indices, tilt included, get the full push; odd indices get -0.8 of it.
			velocity[i] += value * (i % 2 == 0 ? 1f : -.8f);
		}
	}

	/** Copies the held leg pose into the leg joints and stops their motion. */
	public void releaseLegs(float tick) {
		for (int side = 0; side < 2; side++) {
			double[] leg = HeldBodyRig.leg(side, tick);
			// Setting previous equal to angle stops render from interpolating out of the old leg
			// pose.
			previous[4 + side] = angle[4 + side] = (float) leg[0];
			previous[6 + side] = angle[6 + side] = (float) leg[1];
			velocity[6 + side] = velocity[4 + side] = 0f;
		}
	}

	public void tick(float roll, float counter, boolean activeCounter) {
		tick(roll, counter, activeCounter, false);
	}

	/** @param suspendedLegs holds the leg joints near a passive hanging pose. */
	public void tick(float rollDegrees, float counter, boolean activeCounter, boolean suspendedLegs) {
		float roll = rollDegrees * (float) Math.PI / 180f;
		// Wrap to [-PI, PI] before choosing the arm branches.
		float wrapped = (float) Math.atan2(Math.sin(roll), Math.cos(roll));
		// Positive roll lifts arm 0 directly; below -90 degrees it eases back to 3.05 at -180, so
		// both branches meet at the wrap. Arm 1 mirrors this.
		float down = wrapped >= 0f ? Math.min(3.05f, wrapped)
			: wrapped < -(float) Math.PI / 2f ? 3.05f *
					FinisherSequence.smooth((-wrapped - (float) Math.PI / 2f) / ((float) Math.PI / 2f)) : 0f;
		float up = wrapped <= 0f ? Math.max(-3.05f, wrapped)
			: wrapped > (float) Math.PI / 2f ? -3.05f *
					FinisherSequence.smooth((wrapped - (float) Math.PI / 2f) / ((float) Math.PI / 2f)) : 0f;
		float[] target = new float[] {
			down, up, .20f + counter * .40f, .25f + counter * .35f, (float) Math.sin(roll) * .18f,
			(float) Math.sin(roll) * .15f,
			.12f + counter * .45f, .16f + counter * .35f, (float) Math.sin(roll) * .18f
		};
		if (suspendedLegs) {
			// Force the leg targets to a passive hanging pose.
			target[5] = 0f; target[4] = 0f;
			target[7] = .02f; target[6] = .02f;
		}
		for (int i = 0; i < angle.length; i++) {
			// The pre-step angle is kept for render interpolation.
			previous[i] = angle[i];
			float stiffness = activeCounter ? .065f : .10f;
			// Damped spring: velocity keeps 80% of itself each tick; a countering joint is softer.
			velocity[i] = (velocity[i] + (target[i] - angle[i]) * stiffness) * .80f;
			angle[i] += velocity[i];
			float min = i == 2 || i == 3 || i == 6 || i == 7 ? 0f : -1.65f, max = i == 8 ? .30f : 1.65f;
			if (i == 0) {
				min = 0f; max = 3.05f;
			}
			if (i == 1) {
				min = -3.05f; max = 0f;
			}
			if (i == 2 || i == 3) {
				max = activeCounter ? 1.40f : .90f;
			}
			if (i == 8) {
				min = -.30f; max = .30f;
			}
			if (suspendedLegs && i >= 4 && i <= 7) {
				min = i >= 6 ? 0f : -.04f;
				max = .06f;
			}
			// Hitting a limit clamps the angle and reverses velocity at 15% strength.
			if (angle[i] < min || angle[i] > max) {
				angle[i] = Math.max(min, Math.min(max, angle[i]));
				velocity[i] *= -.15f;
			}
		}
	}

	public float render(int index, float partial) {
		// partial runs from 0 at the previous tick to 1 at the current one.
		return previous[index] + (angle[index] - previous[index]) * partial;
	}
}

/*
 * Finds joint angles for a two-bone arm so that its palm reaches a target, plus a similar bend for
 * a crouching leg. solve and solve3d give closed-form law-of-cosines angles, palmLocal turns
 * angles back into a palm position from fixed per-side offsets, and palmWorld places that point in
 * world space. solveGrip refines angles iteratively through solveGripSeed, starting either from a
 * caller's seed or from the solve3d estimate. Every angle array uses the order shoulder pitch,
 * yaw, elbow.
 */
package com.ralronor.thecorvus.util;

public final class CorvusArmPose {
    public static final double UPPER = 1.04;
    public static final double LOWER = 0.99;
    private static final double SCALE = 0.08125;
    private CorvusArmPose() {}

    // Two-bone planar solve: returns shoulder and elbow angles for a target offset.
    public static double[] solve(double dy, double forward) {
        // Capping the reach just under UPPER + LOWER keeps the triangle valid; a target at dy =
        // -3, forward = 0 gives d = 2.029.
        double d = Math.min(Math.hypot(dy, forward), UPPER + LOWER - 0.001);
        double cs = (UPPER * UPPER + d * d - LOWER * LOWER) / (2 * UPPER * d);
        // cu is the cosine of the inner elbow angle, so PI minus its arccosine makes a straight
        // arm 0; at d = 2.029, cu is about -0.998 and the elbow is about 0.063 rad.
        double cu = (UPPER * UPPER + LOWER * LOWER - d * d) / (2 * UPPER * LOWER);
        // The shoulder angle is the direction to the target, measured from straight down, minus
        // the triangle's angle at the shoulder.
        return new double[]{Math.atan2(forward, -dy) - Math.acos(clamp(cs)), Math.PI - Math.acos(clamp(cu))};
    }

    /**
     * Rounding can push a cosine slightly past ±1, which would make acos return NaN.
     */
    private static double clamp(double v) { return Math.max(-1, Math.min(1, v)); }

    public static double[] solve3d(double shoulderX, double targetX, double dy, double forward) {
        double x = targetX - shoulderX;
        // Sideways and forward offsets merge into one horizontal reach, and the yaw then turns the
        // plane toward the target.
        double[] p = solve(dy, Math.hypot(x, forward));
        return new double[]{p[0], -Math.atan2(x, forward), p[1]};
    }

    private static final double[][] SHOULDER = {{-0.58387225, 3.3504445000000005, 0.0}, {0.63843975, 3.295877, 0.0}};
    private static final double[][] ELBOW = {{0.03411525, -1.0609015625, 0.0}, {-0.0545675, -1.0204122500000001, -0.02728375}};
    private static final double[][] PALM = {{-0.006831500000000001, -0.9853796875, -0.019098625}, {0.08185125000000001, -0.9713015, 0.008185125}};


    private static double[] rx(double[] v, double a) {
        return new double[]{v[0], v[1]*Math.cos(a) - v[2]*Math.sin(a), v[1]*Math.sin(a) + v[2]*Math.cos(a)};
    }

    private static double[] ry(double[] v, double a) {
        return new double[]{v[0]*Math.cos(a) + v[2]*Math.sin(a), v[1], -v[0]*Math.sin(a) + v[2]*Math.cos(a)};
    }

    /**
     * Applies the elbow bend to the palm offset, adds the elbow offset, then applies pitch and yaw
     * before adding the shoulder position.
     */
    public static double[] palmLocal(int side, double[] q) {
        double[] e = rx(PALM[side], q[2]);
        double[] w = {ELBOW[side][0]+e[0], ELBOW[side][1]+e[1], ELBOW[side][2]+e[2]};
        double[] h = ry(rx(w, q[0]), q[1]);
        return new double[]{SHOULDER[side][0]+h[0], SHOULDER[side][1]+h[1], SHOULDER[side][2]+h[2]};
    }

    /**
     * Leans about the pivot (0, py, pz) around x, mirrors x and z, and lowers the result by dip.
     */
    public static double[] palmWorld(int side, double[] q, double dip, double lean) {
        double[] p = palmLocal(side, q);
        double py = 2.42825375;
        double pz = -0.0545675;
        double[] r = rx(new double[]{p[0], p[1] - py, p[2] - pz}, lean);
        return new double[]{-r[0], r[1] + py - dip, -(r[2] + pz)};
    }

    public static double[] solveGrip(int side, double[] t, double dip, double lean, double[] seed) {
        double[] q = solveGripSeed(side, t, dip, lean, seed);
        // A squared error above 0.0009 (0.03 distance) from the seed triggers a retry from the
        // analytic start, and the closer result is kept.
        if (seed != null && contactError(side, q, t, dip, lean) > 0.0009) {
            double[] fresh = solveGripSeed(side, t, dip, lean, null);
            if (contactError(side, fresh, t, dip, lean) < contactError(side, q, t, dip, lean)) q = fresh;
        }
        return q;
    }

    private static double contactError(int side, double[] q, double[] t, double dip, double lean) {
        double[] p = palmWorld(side, q, dip, lean);
        double e = 0;
        for (int i = 0; i < 3; i++) e += (p[i] - t[i]) * (p[i] - t[i]);
        return e;
    }

    // Damped least-squares iteration with a numeric Jacobian and a halving line search.
    private static double[] solveGripSeed(int side, double[] t, double dip, double lean, double[] seed) {
        double py = 2.42825375;
        double pz = -0.0545675;
        // Undoes palmWorld's mirror, dip and lean so the iteration can work in palmLocal's frame.
        double[] u = {-t[0], t[1]+dip-py, -t[2]-pz};
        double[] v = rx(u, -lean);
        double[] target = {v[0], v[1]+py, v[2]+pz};
        // Cloning the seed leaves the caller's array untouched.
        double[] q = seed == null
            ? solve3d(SHOULDER[side][0], target[0], target[1]-SHOULDER[side][1], -(target[2]-SHOULDER[side][2]))
            : seed.clone();
        for (int it = 0; it < 64; it++) {
            double[] p = palmLocal(side, q);
            double[] e = {target[0]-p[0], target[1]-p[1], target[2]-p[2]};
            // Stops once the palm is within 0.002 of the target.
            if (e[0]*e[0] + e[1]*e[1] + e[2]*e[2] < 4e-06) break;
            double[][] j = new double[3][3];
            for (int k = 0; k < 3; k++) {
                // Each Jacobian column is a forward difference with a 0.0005 rad step.
                double[] q2 = q.clone(); q2[k] += 0.0005;
                double[] p2 = palmLocal(side, q2);
                for (int r = 0; r < 3; r++) j[r][k] = (p2[r] - p[r]) / 0.0005;
            }
            // Builds the normal equations JᵀJ·dq = Jᵀe, and the 0.0003 damping added to the
            // diagonal keeps them solvable near straight or folded poses.
            double[][] a = new double[3][4];
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) for (int i = 0; i < 3; i++) a[r][c] += j[i][r] * j[i][c];
                a[r][3] = 0;
                for (int i = 0; i < 3; i++) a[r][3] += j[i][r] * e[i];
            }
            for (int k = 0; k < 3; k++) a[k][k] += 0.0003;
            // Gauss-Jordan elimination with partial pivoting leaves the step dq in column 3.
            for (int col = 0; col < 3; col++) {
                int pv = col;
                for (int r = col+1; r < 3; r++) if (Math.abs(a[r][col]) > Math.abs(a[pv][col])) pv = r;
                double[] sw = a[col]; a[col] = a[pv]; a[pv] = sw;
                double d = a[col][col];
                for (int c = col; c < 4; c++) a[col][c] /= d;
                for (int r = 0; r < 3; r++) {
                    if (r == col) continue;
                    double f = a[r][col];
                    for (int c = col; c < 4; c++) a[r][c] -= f * a[col][c];
                }
            }
            double sc = 1;
            // Limits each joint change to 0.22 rad, so a largest component of 0.44 gives sc = 0.5.
            for (int k = 0; k < 3; k++) sc = Math.min(sc, 0.22 / Math.max(0.22, Math.abs(a[k][3])));
            double old = e[0] * e[0] + e[1] * e[1] + e[2] * e[2];
            boolean updated = false;
            // Tries up to 8 halvings, clamping to joint limits, and accepts the first step that
            // lowers the error.
            for (int slash = 0; slash < 8 && !updated; slash++) {
                double[] n = {
                    Math.max(-0.7, Math.min(3.1, q[0] + sc * a[0][3])),
                    Math.max(-1.5, Math.min(1.5, q[1] + sc * a[1][3])),
                    Math.max(0.015, Math.min(2.95, q[2] + sc * a[2][3]))
                };
                double[] np = palmLocal(side, n);
                double err = 0;
                for (int k = 0; k < 3; k++) err += (np[k] - target[k]) * (np[k] - target[k]);
                if (err < old) {
                    q = n;
                    updated = true;
                } else sc *= 0.5;
            }
            // If no step helps, further iterations would repeat the same failure.
            if (!updated) break;
        }
        return q;
    }

    /**
     * Bends a leg with bones 0.93 and 0.88 so the hip-to-ankle distance shrinks by drop, floored
     * at 0.35. It returns the hip and knee angles and their difference.
     */
    public static double[] crouch(double drop) {
        double u = 0.93, l = 0.88, hd = u + l - drop;
        hd = Math.max(0.35, hd - 0.001);
        double ca = (u * u + hd * hd - l * l) / (2 * u * hd);
        double cb = (u * u + l * l - hd * hd) / (2 * u * l);
        double hip = Math.acos(clamp(ca)), knee = Math.PI - Math.acos(clamp(cb));
        return new double[]{hip, knee, knee - hip};
    }
}

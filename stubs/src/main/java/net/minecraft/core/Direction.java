/*
 * Each face stores its opposite as an index into values(). The horizontal faces are indexed 0 to 3
 * as SOUTH, WEST, NORTH, EAST, so m_122364_ turns a yaw into a count of quarter turns: 100 degrees
 * is nearest to 90 and gives index 1, which is WEST. The clockwise and counter-clockwise turns
 * throw for UP and DOWN.
 */
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;

import net.minecraft.util.Mth;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The six block faces. */
public enum Direction {
    DOWN(1, "down", Axis.Y, 0, -1, 0),
    UP(0, "up", Axis.Y, 0, 1, 0),
    NORTH(3, "north", Axis.Z, 0, 0, -1),
    SOUTH(2, "south", Axis.Z, 0, 0, 1),
    WEST(5, "west", Axis.X, -1, 0, 0),
    EAST(4, "east", Axis.X, 1, 0, 0);

    private static final Direction[] BY_3D = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int oppositeIndex;
    private final String name;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int oppositeIndex, String name, Axis axis, int stepX, int stepY, int stepZ) {
        this.oppositeIndex = oppositeIndex;
        this.name = name;
        this.axis = axis;
        this.normal = new Vec3i(stepX, stepY, stepZ);
    }

    /** getOpposite(). */
    public Direction m_122424_() { return BY_3D[oppositeIndex]; }

    /** getClockWise() around Y (seen from above): NORTH -> EAST -> SOUTH -> WEST. */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise() around Y. */
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST;
            case EAST -> NORTH;
            case SOUTH -> EAST;
            case WEST -> SOUTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** getStepX(). */
    public int m_122429_() { return normal.m_123341_(); }

    /** getStepY(). */
    public int m_122430_() { return normal.m_123342_(); }

    /** getStepZ(). */
    public int m_122431_() { return normal.m_123343_(); }

    /** getAxis(). */
    public Axis m_122434_() { return axis; }

    /** getNormal(). */
    public Vec3i m_122436_() { return normal; }

    /** from2DDataValue(int). */
    public static Direction m_122407_(int index) {
        return BY_2D[Math.abs(index % BY_2D.length)];
    }

    /** fromYRot(double degrees): the horizontal direction nearest to the yaw. */
    public static Direction m_122364_(double yRot) {
        return m_122407_(Mth.m_14107_(yRot / 90.0D + 0.5D) & 3);
    }

    /** fromAxisAndDirection(axis, axisDirection). */
    public static Direction m_122387_(Axis axis, AxisDirection direction) {
        return switch (axis) {
            case X -> direction == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> direction == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> direction == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    @Override
    public String toString() {
        return name;
    }

    /** Stand-in for Minecraft 1.20.1 (SRG names): the three axes. */
    public enum Axis implements Predicate<Direction> {
        X("x") {
            @Override
            public double m_6150_(double x, double y, double z) { return x; }
        },
        Y("y") {
            @Override
            public double m_6150_(double x, double y, double z) { return y; }
        },
        Z("z") {
            @Override
            public double m_6150_(double x, double y, double z) { return z; }
        };

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        /** choose(double x, double y, double z). */
        public abstract double m_6150_(double x, double y, double z);

        /** getPlane(). */
        public Plane m_122480_() { return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL; }

        @Override
        public boolean test(Direction direction) {
            return direction != null && direction.m_122434_() == this;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Stand-in for Minecraft 1.20.1 (SRG names): positive or negative along an axis. */
    public enum AxisDirection {
        POSITIVE,
        NEGATIVE;
    }

    /** Stand-in for Minecraft 1.20.1 (SRG names): horizontal (N, E, S, W) or vertical (U, D) faces. */
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[] {NORTH, EAST, SOUTH, WEST}),
        VERTICAL(new Direction[] {UP, DOWN});

        private final Direction[] faces;

        Plane(Direction[] faces) {
            this.faces = faces;
        }

        @Override
        public boolean test(Direction direction) {
            return direction != null && direction.m_122434_().m_122480_() == this;
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }
    }
}

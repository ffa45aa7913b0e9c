package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The six block faces. */
public enum Direction {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    private static final Direction[] BY_3D = values();
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis,
            int stepX, int stepY, int stepZ) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = new Vec3i(stepX, stepY, stepZ);
    }

    /** get3DDataValue(). */
    public int m_122411_() { return data3d; }

    /** get2DDataValue(): SOUTH 0, WEST 1, NORTH 2, EAST 3, vertical -1. */
    public int m_122416_() { return data2d; }

    /** getAxisDirection(). */
    public AxisDirection m_122421_() { return axisDirection; }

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

    /** getName(). */
    public String m_122433_() { return name; }

    /** toYRot(): SOUTH 0, WEST 90, NORTH 180, EAST 270. */
    public float m_122435_() { return (float) ((data2d & 3) * 90); }

    /** from3DDataValue(int). */
    public static Direction m_122376_(int index) {
        return BY_3D[Math.abs(index % BY_3D.length)];
    }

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

    /** getRandom(RandomSource). */
    public static Direction m_235672_(RandomSource random) {
        return BY_3D[random.m_188503_(BY_3D.length)];
    }

    @Override
    public String toString() {
        return name;
    }

    /** Stand-in for Minecraft 1.20.1 (SRG names): the three axes. */
    public enum Axis implements Predicate<Direction> {
        X("x") {
            @Override
            public int m_7863_(int x, int y, int z) { return x; }

            @Override
            public double m_6150_(double x, double y, double z) { return x; }
        },
        Y("y") {
            @Override
            public int m_7863_(int x, int y, int z) { return y; }

            @Override
            public double m_6150_(double x, double y, double z) { return y; }
        },
        Z("z") {
            @Override
            public int m_7863_(int x, int y, int z) { return z; }

            @Override
            public double m_6150_(double x, double y, double z) { return z; }
        };

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        /** choose(int x, int y, int z). */
        public abstract int m_7863_(int x, int y, int z);

        /** choose(double x, double y, double z). */
        public abstract double m_6150_(double x, double y, double z);

        /** isVertical(). */
        public boolean m_122479_() { return this == Y; }

        /** isHorizontal(). */
        public boolean m_122478_() { return this != Y; }

        /** getName(). */
        public String m_122477_() { return name; }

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
        POSITIVE(1),
        NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        /** getStep(). */
        public int m_122540_() { return step; }

        /** opposite(). */
        public AxisDirection m_122541_() { return this == POSITIVE ? NEGATIVE : POSITIVE; }
    }

    /** Stand-in for Minecraft 1.20.1 (SRG names): horizontal (N, E, S, W) or vertical (U, D) faces. */
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(new Direction[] {NORTH, EAST, SOUTH, WEST}, new Axis[] {Axis.X, Axis.Z}),
        VERTICAL(new Direction[] {UP, DOWN}, new Axis[] {Axis.Y});

        private final Direction[] faces;
        private final Axis[] axes;

        Plane(Direction[] faces, Axis[] axes) {
            this.faces = faces;
            this.axes = axes;
        }

        /** getRandomDirection(RandomSource). */
        public Direction m_235690_(RandomSource random) {
            return faces[random.m_188503_(faces.length)];
        }

        /** getRandomAxis(RandomSource). */
        public Axis m_235688_(RandomSource random) {
            return axes[random.m_188503_(axes.length)];
        }

        /** stream(). */
        public Stream<Direction> m_122557_() {
            return Arrays.stream(faces);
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

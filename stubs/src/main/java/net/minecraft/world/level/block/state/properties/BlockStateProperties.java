package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): the shared block state properties. The mod names none of
 * them directly, so the fields carry their plain names (see CONTRACT.md, internal members).
 */
public class BlockStateProperties {
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty OCCUPIED = BooleanProperty.m_61465_("occupied");
    public static final BooleanProperty WATERLOGGED = BooleanProperty.m_61465_("waterlogged");
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty IN_WALL = BooleanProperty.m_61465_("in_wall");
    public static final DirectionProperty HORIZONTAL_FACING =
            DirectionProperty.m_61549_("facing", d -> d.m_122434_() != Direction.Axis.Y);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    public static final EnumProperty<DoorHingeSide> DOOR_HINGE = EnumProperty.m_61587_("hinge", DoorHingeSide.class);
    public static final EnumProperty<BedPart> BED_PART = EnumProperty.m_61587_("part", BedPart.class);
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 0, 15);
}

package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableMap;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. The game's vertex elements and formats. */
public class DefaultVertexFormat {
    /** ELEMENT_POSITION */
    public static final VertexFormatElement f_85804_ = new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.POSITION, 3);
    /** ELEMENT_COLOR */
    public static final VertexFormatElement f_85805_ = new VertexFormatElement(0, VertexFormatElement.Type.UBYTE, VertexFormatElement.Usage.COLOR, 4);
    /** ELEMENT_UV0 */
    public static final VertexFormatElement f_85806_ = new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.UV, 2);
    /** ELEMENT_UV1 */
    public static final VertexFormatElement f_85807_ = new VertexFormatElement(1, VertexFormatElement.Type.SHORT, VertexFormatElement.Usage.UV, 2);
    /** ELEMENT_UV2 */
    public static final VertexFormatElement f_85808_ = new VertexFormatElement(2, VertexFormatElement.Type.SHORT, VertexFormatElement.Usage.UV, 2);
    /** ELEMENT_NORMAL */
    public static final VertexFormatElement f_85809_ = new VertexFormatElement(0, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.NORMAL, 3);
    /** ELEMENT_PADDING */
    public static final VertexFormatElement f_85810_ = new VertexFormatElement(0, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.PADDING, 1);

    /** NEW_ENTITY: 36 bytes. */
    public static final VertexFormat f_85812_ = new VertexFormat(ImmutableMap.<String, VertexFormatElement>builder()
            .put("Position", f_85804_).put("Color", f_85805_).put("UV0", f_85806_).put("UV1", f_85807_)
            .put("UV2", f_85808_).put("Normal", f_85809_).put("Padding", f_85810_).build());
    /** PARTICLE */
    public static final VertexFormat f_85813_ = new VertexFormat(ImmutableMap.of(
            "Position", f_85804_, "UV0", f_85806_, "Color", f_85805_, "UV2", f_85808_));
}

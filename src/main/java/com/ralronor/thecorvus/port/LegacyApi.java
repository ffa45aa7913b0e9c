/*
 * Provides static helpers that build a BlockPos from three doubles or a Vec3. It also defines two
 * entity data serializers, one for Vector3f and one for Long, and passes both to
 * EntityDataSerializers in a static initializer when the class loads.
 */
package com.ralronor.thecorvus.port;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class LegacyApi {
    public static BlockPos blockPos(double x, double y, double z) { return new BlockPos(x, y, z); }
    public static BlockPos blockPos(Vec3 vec) { return new BlockPos(vec); }
    /**
     * Writes x, y and z as floats in that order and reads them back in the same order. The last
     * method returns a new Vector3f built from the given one, while LONG's returns the value as
     * is.
     */
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() {
        public void m_6856_(FriendlyByteBuf buf, Vector3f value) { buf.writeFloat(value.x); buf.writeFloat(value.y); buf.writeFloat(value.z); }
        public Vector3f m_6709_(FriendlyByteBuf buf) { return new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()); }
        public Vector3f m_7020_(Vector3f value) { return new Vector3f(value); }
    };
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>() {
        public void m_6856_(FriendlyByteBuf buf, Long value) { buf.writeLong(value); }
        public Long m_6709_(FriendlyByteBuf buf) { return buf.readLong(); }
        public Long m_7020_(Long value) { return value; }
    };
    static { EntityDataSerializers.m_135050_(VECTOR3); EntityDataSerializers.m_135050_(LONG); }
}

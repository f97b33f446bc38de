// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (not the real class): the serializers
// the mod names.
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import io.netty.buffer.ByteBuf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Unlike the game's class, this stub registers none of these serializers under network ids and
 * defines only these five.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE =
            EntityDataSerializer.forValueType(StreamCodec.<ByteBuf, Byte>of((b, v) -> b.writeByte(v), ByteBuf::readByte));
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT =
            EntityDataSerializer.forValueType(StreamCodec.<ByteBuf, Float>of(ByteBuf::writeFloat, ByteBuf::readFloat));
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = EntityDataSerializer.forValueType(StreamCodec.<ByteBuf, Vector3fc>of(
            (b, v) -> b.writeFloat(v.x()).writeFloat(v.y()).writeFloat(v.z()),
            b -> new Vector3f(b.readFloat(), b.readFloat(), b.readFloat())));
}

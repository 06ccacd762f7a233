/*
 * kotlinx.serialization serializer for UnsignedLong, described as an inline value named
 * kotlin.ULong over the built-in long serializer. Encoding and decoding pass the stored long
 * through the inline encoder and decoder unchanged.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ULongSerializer implements kotlinx.serialization.KSerializer {
    @Override
    public final Object deserialize(final kotlinx.serialization.encoding.Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        return new UnsignedLong(decoder.decodeInline(ULongSerializer.descriptor).decodeLong());
    }
    
    @Override
    public final SerialDescriptor getDescriptor() {
        return ULongSerializer.descriptor;
    }
    
    @Override
    public final void serialize(final kotlinx.serialization.encoding.Encoder encoder, final Object o) {
        // The value is unpacked before the encoder check, so an argument that is not an
        // UnsignedLong fails with ClassCastException first.
        final long value = ((UnsignedLong)o).value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        encoder.encodeInline(ULongSerializer.descriptor).encodeLong(value);
    }
    
    public static final ULongSerializer INSTANCE = new ULongSerializer();
    public static final SerialDescriptor descriptor;
    
    static {
        descriptor = kotlinx.serialization.internal.InlineClassDescriptorKt.InlinePrimitiveDescriptor("kotlin.ULong", kotlinx.serialization.internal.LongSerializer.INSTANCE);
    }
}

package unnamed;

public final class ULongSerializer implements ValueSerializer {
    @Override
    public final Object deserialize(final ValueDecoder decoder) {
        KotlinChecks.checkParameterNotNull(decoder, "decoder");
        // The value travels as its raw long bits through the inline descriptor.
        return new UnsignedLong(decoder.decodeInline(ULongSerializer.descriptor).decodeLong());
    }
    
    @Override
    public final TypeDescriptor getDescriptor() {
        return ULongSerializer.descriptor;
    }
    
    @Override
    public final void serialize(final ValueEncoder encoder, final Object o) {
        // Casting before the encoder check means a wrong value type fails first.
        final long value = ((UnsignedLong)o).value;
        KotlinChecks.checkParameterNotNull(encoder, "encoder");
        encoder.encodeInline(ULongSerializer.descriptor).encodeLong(value);
    }
    
    public static final ULongSerializer INSTANCE = new ULongSerializer();
    public static final InlineTypeDescriptor descriptor;
    
    static {
        // Inline descriptor named "kotlin.ULong" over the long serializer.
        descriptor = Descriptors.inlinePrimitive("kotlin.ULong", LongValueSerializer.INSTANCE);
    }
}

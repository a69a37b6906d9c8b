/*
 * Serializes booleans for kotlinx.serialization through a shared INSTANCE. Decoding reads
 * decodeBoolean, encoding unboxes the value and calls encodeBoolean, and both report one primitive
 * descriptor named kotlin.Boolean.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.internal.PrimitiveSerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class BooleanSerializer implements KSerializer {
    public static final BooleanSerializer INSTANCE = new BooleanSerializer();
    /**
     * Built once and returned by every getDescriptor call.
     */
    public static final SerialDescriptor descriptor = new PrimitiveSerialDescriptor("kotlin.Boolean", PrimitiveKind.BOOLEAN.INSTANCE);

    @Override
    public Boolean deserialize(Decoder decoder) {
        return decoder.decodeBoolean();
    }

    public void encodeBoolean(Encoder encoder, boolean z) {
        encoder.encodeBoolean(z);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return BooleanSerializer.descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // Because of the cast and unboxing, a non-Boolean value throws ClassCastException and null
        // throws NullPointerException.
        this.encodeBoolean(encoder, ((Boolean) value).booleanValue());
    }
}

/*
 * Serializes CharSequence values for kotlinx.serialization, but only through parcel-backed
 * encoders and decoders: the text is read from or written to the wrapped parcel with the config
 * the encoder or decoder carries. Any other encoder or decoder is passed to Errors2.fail with a
 * message built from the descriptor and that object. One shared INSTANCE and a static class
 * descriptor named kotlin.CharSequence with no elements serve every call.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class CharSequenceSerializer implements KSerializer {
    public static final CharSequenceSerializer INSTANCE = new CharSequenceSerializer();
    public static final SerialDescriptor descriptor = SerialDescriptors.buildClassDescriptor("kotlin.CharSequence", new SerialDescriptor[0], null, 4, null);

    @Override
    public CharSequence deserialize(Decoder decoder) {
        if (decoder instanceof ParcelDecoder) {
            return ParcelArrays.readCharSequence(ParcelArrays.wrap(((ParcelDecoder) decoder).getParcel()), ((ParcelDecoder) decoder).getConfig());
        } else {
            Errors2.fail(SerializationUtils.decoderNotSupported(INSTANCE.getDescriptor().i(), decoder));
            return null;
        }
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    public void encodeCharSequence(Encoder encoder, CharSequence charSequence) {
        if (encoder instanceof ParcelEncoder) {
            ParcelEncoder parcelEncoder = (ParcelEncoder) encoder;
            ParcelWriter.writeCharSequence(ParcelWriter.wrap(parcelEncoder.getParcel()), parcelEncoder.getConfig(), charSequence);
        } else {
            Errors2.fail(SerializationUtils.encoderNotSupported(INSTANCE.getDescriptor().i(), encoder));
        }
    }

    // Bridge method for erased generic type
    @Override
    public void serialize(Encoder encoder, Object value) {
        // The cast comes before any encoder check, so a value that is not a CharSequence fails
        // with ClassCastException.
        encodeCharSequence(encoder, (CharSequence) value);
    }
}

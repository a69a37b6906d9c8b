/*
 * Serializes Parcelable arrays for kotlinx.serialization, but only when the encoder or decoder is
 * backed by an Android Parcel. The array is then written to or read from that parcel, using its
 * flags. Any other format is rejected through Errors2.fail, with a message built from the serial
 * name and the coder.
 */
package unnamed;

import android.os.Parcelable;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class ParcelableArraySerializer implements KSerializer {
    public static final ParcelableArraySerializer INSTANCE = new ParcelableArraySerializer();
    public static final SerialDescriptor descriptor;

    public Parcelable[] deserialize(Decoder decoder) {
        decoder.getClass();
        if (decoder instanceof ParcelDecoder) {
            ParcelDecoder parcelDecoder = (ParcelDecoder) decoder;
            // Elements are read back as Parcelable, using the decoder's flags.
            return ParcelArrays.readArray(ParcelArrays.wrap(parcelDecoder.getParcel()), parcelDecoder.getFlags(), Reflection.classOf(Parcelable.class));
        }
        Errors2.fail(SerializationUtils.deserializationError(ParcelableArraySerializer.INSTANCE.getDescriptor().getSerialName(), decoder));
        return null;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // The cast throws ClassCastException for anything but a Parcelable array, and the getClass
        // calls reject a null encoder or array.
        Parcelable[] parcelableArr = (Parcelable[]) obj;
        encoder.getClass();
        parcelableArr.getClass();
        if (encoder instanceof ParcelEncoder) {
            ParcelEncoder parcelEncoder = (ParcelEncoder) encoder;
            ParcelWriter.writeArray(ParcelWriter.wrap(parcelEncoder.getParcel()), parcelEncoder.getFlags(), parcelableArr);
            return;
        }
        Errors2.fail(SerializationUtils.serializationError(ParcelableArraySerializer.INSTANCE.getDescriptor().getSerialName(), encoder));
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        // Fixes the serial name used in the error messages, with no element descriptors.
        SerialDescriptor Array = SerialDescriptors.create("kotlin.Array<android.os.Parcelable>", new SerialDescriptor[0], null, 4, null);
        descriptor = Array;
    }
}

/*
 * A `kotlinx.serialization` serializer for `String`, shared through one instance. It reads and
 * writes values with the decoder's and encoder's primitive string calls, and describes itself as a
 * primitive `STRING` named "kotlin.String".
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.internal.PrimitiveSerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class StringSerializer implements KSerializer {
   public static final StringSerializer INSTANCE = new StringSerializer();
   public static final SerialDescriptor DESCRIPTOR;

   @Override
   public String deserialize(Decoder decoder) {
      return decoder.decodeString();
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return DESCRIPTOR;
   }

   public void serialize(Encoder encoder, String value) {
      encoder.encodeString(value);
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      this.serialize(encoder, (String)value);
   }

   static {
      DESCRIPTOR = new PrimitiveSerialDescriptor("kotlin.String", PrimitiveKind.STRING.INSTANCE);
   }
}

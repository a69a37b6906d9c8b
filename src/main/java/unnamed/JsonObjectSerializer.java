/*
 * Serializes JsonObject as a map from strings to JSON elements, delegating to the library's map
 * serializer with String keys and JsonElementSerializer values. Its descriptor forwards every
 * query to that map serializer's descriptor except the serial name, which becomes the JsonObject
 * class name. Both directions first require a JSON-specific encoder or decoder and then build a
 * fresh map serializer for the call.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonObject;
import kotlin.jvm.internal.StringCompanionObject;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialKind;
import kotlinx.serialization.json.JsonElementSerializer;
import kotlinx.serialization.json.JsonElementSerializersKt;

/**
 * Serializes [JsonObject] as a map of string keys to JSON elements.
 */
public final class JsonObjectSerializer implements KSerializer {
    /**
     * Shared singleton used wherever this serializer is needed.
     */
    public static final JsonObjectSerializer INSTANCE = new JsonObjectSerializer();

    /**
     * Points at the nested descriptor's own singleton, so every read returns the same object.
     */
    public static final SerialDescriptor descriptor = JsonObjectDescriptor.INSTANCE;



    public static final class JsonObjectDescriptor implements SerialDescriptor {
        /**
         * Descriptor of a String-to-JsonElement map; it answers every structural query such as
         * kind, element count and element names.
         */
        public final SerialDescriptor delegate;

        public static final JsonObjectDescriptor INSTANCE;

        static {
            INSTANCE = new JsonObjectDescriptor();
        }

        public JsonObjectDescriptor() {
            this.delegate = BuiltinSerializersKt.MapSerializer(
                BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE),
                JsonElementSerializer.INSTANCE
            ).getDescriptor();
        }

        @Override
        public boolean isNullable() {
            return this.delegate.isNullable();
        }

        @Override
        public int getElementIndex(String name) {
            if (name == null) throw new NullPointerException();
            return this.delegate.getElementIndex(name);
        }

        @Override
        public SerialKind getKind() {
            return this.delegate.getKind();
        }

        @Override
        public int getElementsCount() {
            return this.delegate.getElementsCount();
        }

        @Override
        public String getElementName(int index) {
            return this.delegate.getElementName(index);
        }

        @Override
        public List getElementAnnotations(int index) {
            return this.delegate.getElementAnnotations(index);
        }

        @Override
        public List getAnnotations() {
            return this.delegate.getAnnotations();
        }

        @Override
        public SerialDescriptor getElementDescriptor(int index) {
            return this.delegate.getElementDescriptor(index);
        }

        @Override
        public String getSerialName() {
            // The only member not forwarded, so formats see the JsonObject name instead of the
            // map's name.
            return JsonObjectSerializer.JsonObjectDescriptor.serialName;
        }

        @Override
        public boolean isInline() {
            return this.delegate.isInline();
        }

        @Override
        public boolean isElementOptional(int index) {
            return this.delegate.isElementOptional(index);
        }

        public static final String serialName = "kotlinx.serialization.json.JsonObject";
    }

    @Override
    public JsonObject deserialize(Decoder decoder) {
        if (decoder == null) throw new NullPointerException();
        // Called only for its check, which fails for a decoder that is not a JSON decoder. The
        // result is discarded because the map serializer reads from the same decoder.
        JsonElementSerializersKt.asJsonDecoder(decoder);
        // The decoded map is wrapped in a new JsonObject, so input {"a":1} yields a JsonObject
        // with the single key "a".
        return new JsonObject((Map)BuiltinSerializersKt.MapSerializer(
            BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE),
            JsonElementSerializer.INSTANCE
        ).deserialize(decoder)
        );
    }

    public void serializeJsonObject(Encoder encoder, JsonObject jsonObject) {
        if (encoder == null || jsonObject == null) throw new NullPointerException();
        // The same JSON-only check, on the encoding side.
        JsonElementSerializersKt.asJsonEncoder(encoder);
        // The JsonObject itself is passed as the Map, so its entries are written as key-value
        // pairs.
        BuiltinSerializersKt.MapSerializer(
            BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE),
            JsonElementSerializer.INSTANCE
        ).serialize(encoder, (Map)jsonObject);
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // A value that is not a JsonObject fails this cast with ClassCastException before anything
        // is encoded.
        JsonObject jsonObject = (JsonObject)value;
        serializeJsonObject(encoder, jsonObject);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}

/*
 * Holds a response carrying a success flag, a mode string, a limit, a count, a list of integer ids
 * and a list of BookSummary items, and converts it with kotlinx.serialization. Its one constructor
 * takes a presence mask, so instances come from the nested serializer's deserialize. That method
 * fills each absent element with its default: ok true, mode "week", zero for both ints, and empty
 * lists. write$Self$app_debug mirrors those defaults by skipping any field equal to them, so an
 * omitted field decodes back to the same value. The static Lazy array shares the two list
 * serializers at slots 4 and 5 between encoding, decoding and childSerializers.
 */
package com.priratra.chengziqipao;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class HotBooksResponse {
    public static final HotBooksResponse.Companion Companion;
    // Lazily created serializers for the list fields, indexed by element position.
    public static final Lazy[] $cachedSerializer$delegate;
    /**
     * Defaults to true when absent, so an input that omits ok reads as success.
     */
    public final boolean ok;
    /**
     * Defaults to "week" when absent.
     */
    public final String mode;
    public final int limit;
    /**
     * Defaults to 0. Nothing here checks count or limit against the sizes of ids or items.
     */
    public final int count;
    public final List<Integer> ids;
    public final List<BookSummary> items;

    /**
     * Factory for slot 4, the ids element, a list of Int. Publication mode may run it more than
     * once on a concurrent first read, but only one result is kept.
     */
    public static final KSerializer $cachedSerializer$delegate$lambda$0() {
        return (KSerializer)(new ArrayListSerializer((KSerializer)IntSerializer.INSTANCE));
    }

    public static final KSerializer $cachedSerializer$delegate$lambda$1() {
        // Factory for slot 5, the items element, built from BookSummary's companion serializer.
        return (KSerializer)(new ArrayListSerializer((KSerializer)BookSummary.Companion.serializer()));
    }

    public static final Lazy[] getSerializers() {
        return $cachedSerializer$delegate;
    }

    // Used by the serializer; each bit in mask marks a field that was present in the input.
    public HotBooksResponse(int mask, boolean ok, String mode, int limit, int count, List ids, List items, SerializationConstructorMarker marker) {
        // The default is true, not false. deserialize starts its local ok at false, but with bit 1
        // clear that placeholder is ignored here.
        if ((mask & 1) == 0) {
            this.ok = true;
        } else {
            this.ok = ok;
        }

        if ((mask & 2) == 0) {
            this.mode = "week";
        } else {
            this.mode = mode;
        }

        if ((mask & 4) == 0) {
            this.limit = 0;
        } else {
            this.limit = limit;
        }

        if ((mask & 8) == 0) {
            this.count = 0;
        } else {
            this.count = count;
        }

        // Absent lists become empty lists rather than null, so hashCode and equals can use them
        // directly.
        if ((mask & 16) == 0) {
            this.ids = CollectionsKt.emptyList();
        } else {
            this.ids = ids;
        }

        if ((mask & 32) == 0) {
            this.items = CollectionsKt.emptyList();
        } else {
            this.items = items;
        }
    }

    // Writes a field only when it differs from its default, unless the format asks for defaults.
    public static final void write$Self$app_debug(HotBooksResponse response, CompositeEncoder output, SerialDescriptor descriptor) {
        Lazy[] serializers = $cachedSerializer$delegate;
        // Because true is the default, ok is written only when it is false or when the format asks
        // for defaults. For example, ok=true with defaults off is omitted and decodes back to
        // true.
        if (output.shouldEncodeElementDefault(descriptor, 0) || !response.ok) {
            output.encodeBooleanElement(descriptor, 0, response.ok);
        }

        // Compares by string equality, so any "week" value is omitted when defaults are off.
        if (output.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(response.mode, "week")) {
            output.encodeStringElement(descriptor, 1, response.mode);
        }

        if (output.shouldEncodeElementDefault(descriptor, 2) || response.limit != 0) {
            output.encodeIntElement(descriptor, 2, response.limit);
        }

        if (output.shouldEncodeElementDefault(descriptor, 3) || response.count != 0) {
            output.encodeIntElement(descriptor, 3, response.count);
        }

        // Any empty ids list equals the default and is skipped; a non-empty list is written
        // through the slot 4 serializer.
        if (output.shouldEncodeElementDefault(descriptor, 4) || !Intrinsics.areEqual(response.ids, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(descriptor, 4, (SerializationStrategy)serializers[4].getValue(), response.ids);
        }

        if (output.shouldEncodeElementDefault(descriptor, 5) || !Intrinsics.areEqual(response.items, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(descriptor, 5, (SerializationStrategy)serializers[5].getValue(), response.items);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof HotBooksResponse)) {
            return false;
        } else {
            HotBooksResponse other = (HotBooksResponse)o;
            // The boolean and int fields are compared with !=, and the reference fields with
            // Intrinsics.areEqual, which accepts nulls.
            if (this.ok != other.ok) {
                return false;
            } else if (!Intrinsics.areEqual(this.mode, other.mode)) {
                return false;
            } else if (this.limit != other.limit) {
                return false;
            } else if (this.count != other.count) {
                return false;
            } else if (!Intrinsics.areEqual(this.ids, other.ids)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.items, other.items);
            }
        }
    }

    @Override
    public int hashCode() {
        // Calls hashCode directly on mode, ids and items, so those must be non-null. Each step
        // multiplies by 31 before adding the next field, in declaration order.
        int result = Boolean.hashCode(this.ok);
        result = result * 31 + this.mode.hashCode();
        result = result * 31 + Integer.hashCode(this.limit);
        result = result * 31 + Integer.hashCode(this.count);
        result = result * 31 + this.ids.hashCode();
        return result * 31 + this.items.hashCode();
    }

    @Override
    public String toString() {
        boolean ok = this.ok;
        String mode = this.mode;
        int limit = this.limit;
        int count = this.count;
        List ids = this.ids;
        List items = this.items;
        return "HotBooksResponse(ok=" + ok + ", mode=" + mode + ", limit=" + limit + ", count=" + count + ", ids=" + ids + ", items=" + items + ")";
    }

    static {
        Companion = new HotBooksResponse.Companion((DefaultConstructorMarker)null);
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.PUBLICATION;
        // The array length of 6 matches the descriptor's element count, so element indices double
        // as slot indices.
        $cachedSerializer$delegate = new Lazy[]{null, null, null, null, LazyKt.lazy(mode, HotBooksResponse::$cachedSerializer$delegate$lambda$0), LazyKt.lazy(mode, HotBooksResponse::$cachedSerializer$delegate$lambda$1)};
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final HotBooksResponse.$serializer INSTANCE;
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 0;
            HotBooksResponse.$serializer serializer = new HotBooksResponse.$serializer();
            INSTANCE = serializer;
            // The count 6 and the order of addElement calls fix indices 0 to 5. The true flag
            // marks every element optional, so an empty object decodes to all defaults.
            PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HotBooksResponse", serializer, 6);
            generated.addElement("ok", true);
            generated.addElement("mode", true);
            generated.addElement("limit", true);
            generated.addElement("count", true);
            generated.addElement("ids", true);
            generated.addElement("items", true);
            descriptor = (SerialDescriptor)generated;
        }

        public $serializer() {
        }

        /**
         * beginStructure and endStructure bracket write$Self$app_debug so the format can open and
         * close the object.
         */
        public final void serialize(Encoder encoder, HotBooksResponse value) {
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            HotBooksResponse.write$Self$app_debug(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (HotBooksResponse)value);
        }

        @Override
        public HotBooksResponse deserialize(Decoder decoder) {
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            Lazy[] serializers = HotBooksResponse.getSerializers();
            boolean ok;
            String mode;
            int limit;
            int count;
            List ids;
            List items;
            int mask;
            // When the format guarantees every element in order, each is read once and the mask
            // becomes 63, all six bits present.
            if (input.decodeSequentially()) {
                ok = input.decodeBooleanElement(descriptor, 0);
                mode = input.decodeStringElement(descriptor, 1);
                limit = input.decodeIntElement(descriptor, 2);
                count = input.decodeIntElement(descriptor, 3);
                ids = (List)input.decodeSerializableElement(descriptor, 4, (DeserializationStrategy)serializers[4].getValue(), null);
                items = (List)input.decodeSerializableElement(descriptor, 5, (DeserializationStrategy)serializers[5].getValue(), null);
                mask = 63;
            } else {
                // These placeholders are discarded by the constructor whenever their element's bit
                // stays clear, so their values never reach the object.
                boolean reading = true;
                ok = false;
                limit = 0;
                mask = 0;
                mode = null;
                ids = null;
                items = null;
                count = 0;

                while(reading) {
                    // -1 ends the loop; indices 0 to 5 read one element and set its bit, and any
                    // other index throws UnknownFieldException.
                    int index = input.decodeElementIndex(descriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            ok = input.decodeBooleanElement(descriptor, 0);
                            mask |= 1;
                            break;
                        case 1:
                            mode = input.decodeStringElement(descriptor, 1);
                            mask |= 2;
                            break;
                        case 2:
                            limit = input.decodeIntElement(descriptor, 2);
                            mask |= 4;
                            break;
                        case 3:
                            count = input.decodeIntElement(descriptor, 3);
                            mask |= 8;
                            break;
                        case 4:
                            ids = (List)input.decodeSerializableElement(descriptor, 4, (DeserializationStrategy)serializers[4].getValue(), ids);
                            mask |= 16;
                            break;
                        case 5:
                            items = (List)input.decodeSerializableElement(descriptor, 5, (DeserializationStrategy)serializers[5].getValue(), items);
                            mask |= 32;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }

            input.endStructure(descriptor);
            // The mask decides which read values are kept and which fields fall back to defaults.
            return new HotBooksResponse(mask, ok, mode, limit, count, ids, items, (SerializationConstructorMarker)null);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            Lazy[] serializers = HotBooksResponse.getSerializers();
            // One serializer per element in descriptor order, with no nullable wrappers because
            // none of the six fields is nullable.
            return new KSerializer[]{(KSerializer)BooleanSerializer.INSTANCE, (KSerializer)StringSerializer.INSTANCE, (KSerializer)IntSerializer.INSTANCE, (KSerializer)IntSerializer.INSTANCE, (KSerializer)serializers[4].getValue(), (KSerializer)serializers[5].getValue()};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the shared singleton, so every caller uses the same descriptor and cached list
         * serializers.
         */
        public final KSerializer<HotBooksResponse> serializer() {
            return (KSerializer)HotBooksResponse.$serializer.INSTANCE;
        }
    }
}

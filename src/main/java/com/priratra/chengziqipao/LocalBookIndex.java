/*
 * Holds a version number and a list of LocalBookRecord entries, and converts them to and from any
 * kotlinx.serialization format. Writing goes through $serializer.serialize, which opens a
 * structure and hands off to write$Self$app_debug; that method leaves out any field equal to its
 * default (version 3, empty list) unless the format asks for defaults. Reading happens in
 * $serializer.deserialize, which records the fields it found in a bitmask and passes it to the
 * four-argument constructor, so absent fields come back as those same defaults. The records
 * serializer is built lazily and shared through the static serializers array, whose slot 1 lines
 * up with element index 1.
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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;


@Serializable
public final class LocalBookIndex {
    /**
     * Any int is accepted. It becomes 3 when missing from serialized input and is left out on
     * write when it equals 3.
     */
    public final int version;
    public final List<LocalBookRecord> records;

    /**
     * A null records list fails here, because getClass() throws NullPointerException before any
     * field is assigned. The list reference is stored as given.
     */
    public LocalBookIndex(int version, List records) {
        records.getClass();
        this.version = version;
        this.records = records;
    }

    public final int getVersion() {
        return version;
    }

    public final List<LocalBookRecord> getRecords() {
        return records;
    }

    /**
     * Bit 1 of mask keeps this instance's version and bit 2 keeps its records. For example, mask 2
     * with version 5 returns a copy with version 5 and the same list. The marker argument is never
     * read.
     */
    public static LocalBookIndex copy$default(LocalBookIndex localBookIndex, int version, List records, int mask, Object marker) {
        if ((mask & 1) != 0) {
            version = localBookIndex.version;
        }
        if ((mask & 2) != 0) {
            records = localBookIndex.records;
        }
        return localBookIndex.copy(version, records);
    }

    /**
     * Runs the same null check as the constructor, so copying with a null list throws. Otherwise
     * the new index shares the passed list.
     */
    public final LocalBookIndex copy(int version, List records) {
        records.getClass();
        return new LocalBookIndex(version, records);
    }

    public String toString() {
        return "LocalBookIndex(version=" + version + ", records=" + records + ")";
    }

    /**
     * Built from the same two fields that equals compares, so equal indexes hash alike. Lists hash
     * by content.
     */
    public int hashCode() {
        return (Integer.hashCode(version) * 31) + records.hashCode();
    }

    /**
     * Version is compared first as a cheap int check. Records are then compared by content with
     * the null-safe Intrinsics.areEqual.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalBookIndex)) {
            return false;
        }
        LocalBookIndex localBookIndex = (LocalBookIndex) obj;
        if (version != localBookIndex.version) {
            return false;
        }
        return Intrinsics.areEqual(records, localBookIndex.records);
    }

    // Used by the deserializer; fields whose bit is missing from the seen mask get their defaults.
    public LocalBookIndex(int seen, int version, List records, SerializationConstructorMarker serializationConstructorMarker) {
        // If only records was present in the input, seen is 2, bit 1 is clear, and version becomes
        // 3 whatever value was passed in.
        this.version = (seen & 1) == 0 ? 3 : version;
        if ((seen & 2) == 0) {
            this.records = CollectionsKt.emptyList();
        } else {
            this.records = records;
        }
    }

    // Writes a field only if it differs from its default or the format asks for defaults.
    public static final void write$Self$app_debug(LocalBookIndex localBookIndex, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
        Lazy[] values = serializers;

        // This default must match the one in the deserializing constructor. Otherwise an omitted
        // field would read back as a different value. For example, version 3 is skipped here and
        // restored as 3 on read.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || localBookIndex.version != 3) {
            compositeEncoder.encodeIntElement(serialDescriptor, 0, localBookIndex.version);
        }
        // The check compares by content, so any empty list counts as the default and is skipped,
        // whatever the list's class.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(localBookIndex.records, CollectionsKt.emptyList())) {
            compositeEncoder.encodeSerializableElement(serialDescriptor, 1, (SerializationStrategy) values[1].getValue(), localBookIndex.records);
        }
    }

    /**
     * Each element is encoded with LocalBookRecord's serializer, and a decoded list is an
     * ArrayList.
     */
    public static final KSerializer createRecordsSerializer() {
        return new ArrayListSerializer(LocalBookRecord.$serializer.INSTANCE);
    }

    public static final Lazy[] getSerializers() {
        return serializers;
    }

    /**
     * Slots line up with descriptor element indexes. Slot 0 is null because version uses
     * IntSerializer directly. In PUBLICATION mode, concurrent first calls may each build a
     * serializer, but only one value is published and every caller gets that one.
     */
    public static final Lazy[] serializers = new Lazy[]{null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createRecordsSerializer())};

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }

        public final KSerializer serializer() {
            return LocalBookIndex.$serializer.INSTANCE;
        }
    }

    /**
     * Companion.serializer() hands out the shared $serializer.INSTANCE, so every caller uses one
     * descriptor.
     */
    public static final Companion Companion = new Companion(null);

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        public static final int $stable = 0;
        private static final SerialDescriptor descriptor;

        static {
            $serializer instance = new $serializer();
            INSTANCE = instance;
            // Declares two elements, both flagged optional, in the order that indexes 0 and 1
            // refer to everywhere else in this class. The serial name is the fully qualified class
            // name.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.LocalBookIndex", instance, 2);
            pluginGeneratedSerialDescriptor.addElement("version", true);
            pluginGeneratedSerialDescriptor.addElement("records", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        public $serializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            Lazy[] values = LocalBookIndex.getSerializers();
            // The order must match the descriptor: an int for element 0 and the list serializer
            // for element 1.
            return new KSerializer[]{IntSerializer.INSTANCE, (KSerializer) values[1].getValue()};
        }

        @Override
        public LocalBookIndex deserialize(Decoder decoder) {
            decoder.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            Lazy[] values = LocalBookIndex.getSerializers();
            int version;
            List records;
            int seen;
            // In sequential mode the decoder supplies every element in declaration order. Both are
            // read directly, and seen is 3, meaning bits 1 and 2 are both set.
            if (compositeDecoder.decodeSequentially()) {
                version = compositeDecoder.decodeIntElement(serialDescriptor, 0);
                records = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) values[1].getValue(), null);
                seen = 3;
            } else {
                boolean reading = true;
                version = 0;
                seen = 0;
                records = null;
                while (reading) {
                    // -1 is CompositeDecoder.DECODE_DONE and ends the loop. Any index other than 0
                    // or 1 ends decoding with UnknownFieldException.
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            version = compositeDecoder.decodeIntElement(serialDescriptor, 0);
                            seen |= 1;
                            break;
                        case 1:
                            // The list read so far is passed as the previous value, so a repeated
                            // records key is handed to the list serializer together with the
                            // earlier result.
                            records = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) values[1].getValue(), records);
                            seen |= 2;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure must be closed before the object is built, so the decoder can finish
            // reading its input.
            compositeDecoder.endStructure(serialDescriptor);
            // A version of 0 and a null records list are only placeholders here. The constructor
            // replaces each one with its default when its bit in seen is clear.
            return new LocalBookIndex(seen, version, records, null);
        }

        public void serialize(Encoder encoder, LocalBookIndex localBookIndex) {
            encoder.getClass();
            localBookIndex.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            // Which fields get written is decided in write$Self$app_debug, not here.
            LocalBookIndex.write$Self$app_debug(localBookIndex, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Untyped bridge for the KSerializer interface. Passing anything other than a
            // LocalBookIndex throws ClassCastException.
            serialize(encoder, (LocalBookIndex) value);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }
}

/*
 * Holds a startup snapshot made of a nullable HomeConfig, two string-keyed maps of BookSummary
 * lists and a long revision, and converts it to and from kotlinx.serialization formats. The nested
 * $serializer reads the four elements either in order or by reported index. It records which ones
 * arrived in a bit mask and passes that mask to the mask-taking constructor, which fills in null,
 * empty maps or 0 for the rest. Encoding goes through writeSelf, which skips any property still at
 * that default unless the format asks for defaults. Both writeSelf and childSerializers take the
 * map serializers from the shared lazy serializers array by element index.
 */
package com.priratra.chengziqipao;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class BookstoreStartupSnapshot {
    public final HomeConfig config;
    public final long revision;
    public final Map<String, List<BookSummary>> sectionBooks;
    public final Map<String, List<BookSummary>> tabBooks;
    public static final Companion Companion = new Companion(null);
    public static final int configStable = HomeConfig.$stable;
    // Lazily created serializers per element index; only the two map properties need one.
    public static final Lazy[] serializers = {null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> tabBooksSerializer()), LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> sectionBooksSerializer()), null};

    // Each bit of seenMask marks a property present in the input; missing ones take their defaults.
    public BookstoreStartupSnapshot(int seenMask, HomeConfig config, Map tabBooks, Map sectionBooks, long revision, SerializationConstructorMarker marker) {
        // Bit 1 is config, bit 2 tabBooks, bit 4 sectionBooks and bit 8 revision. For example, a
        // mask of 5 keeps config and sectionBooks, while tabBooks becomes an empty map and
        // revision 0.
        this.config = (seenMask & 1) == 0 ? null : config;
        if ((seenMask & 2) == 0) {
            this.tabBooks = MapsKt.emptyMap();
        } else {
            this.tabBooks = tabBooks;
        }
        if ((seenMask & 4) == 0) {
            this.sectionBooks = MapsKt.emptyMap();
        } else {
            this.sectionBooks = sectionBooks;
        }
        if ((seenMask & 8) == 0) {
            this.revision = 0L;
        } else {
            this.revision = revision;
        }
    }

    /**
     * Builds a map serializer with String keys and BookSummary list values for slot 1. With
     * PUBLICATION mode several threads may run this at once, but only the first result is kept and
     * reused.
     */
    public static final KSerializer tabBooksSerializer() {
        return new LinkedHashMapSerializer(StringSerializer.INSTANCE, new ArrayListSerializer(BookSummary.Companion.serializer()));
    }

    /**
     * Same shape as tabBooksSerializer, but it fills slot 2, so each map element has its own lazy
     * serializer.
     */
    public static final KSerializer sectionBooksSerializer() {
        return new LinkedHashMapSerializer(StringSerializer.INSTANCE, new ArrayListSerializer(BookSummary.Companion.serializer()));
    }

    /**
     * The nested $serializer uses this to reach the same lazy slots that writeSelf reads directly.
     */
    public static final Lazy[] getSerializers() {
        return serializers;
    }

    /**
     * Resolves omitted arguments for copy. Each set bit of defaultsMask replaces the passed
     * argument with the snapshot's current value. For example, a mask of 8 uses the given config
     * and maps but keeps snapshot.revision. The trailing parameter is ignored.
     */
    public static BookstoreStartupSnapshot copy$default(BookstoreStartupSnapshot snapshot, HomeConfig config, Map tabBooks, Map sectionBooks, long revision, int defaultsMask, Object unused) {
        if ((defaultsMask & 1) != 0) {
            config = snapshot.config;
        }
        if ((defaultsMask & 2) != 0) {
            tabBooks = snapshot.tabBooks;
        }
        Map resolvedTabBooks = tabBooks;
        if ((defaultsMask & 4) != 0) {
            sectionBooks = snapshot.sectionBooks;
        }
        Map resolvedSectionBooks = sectionBooks;
        if ((defaultsMask & 8) != 0) {
            revision = snapshot.revision;
        }
        return snapshot.copy(config, resolvedTabBooks, resolvedSectionBooks, revision);
    }

    /**
     * Writes elements in descriptor order 0 to 3. Each one is skipped when it equals its default
     * (null, empty map or 0) unless shouldEncodeElementDefault returns true. Decoding restores
     * those same defaults, so the result still round-trips to an equal snapshot.
     */
    public static final void writeSelf(BookstoreStartupSnapshot snapshot, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        Lazy[] lazySerializers = serializers;
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || snapshot.config != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 0, HomeConfig.$serializer.INSTANCE, snapshot.config);
        }
        // The check uses map equality, so any empty map counts as the default and is omitted, not
        // only the emptyMap instance.
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(snapshot.tabBooks, MapsKt.emptyMap())) {
            output.encodeSerializableElement(serialDescriptor, 1, (SerializationStrategy) lazySerializers[1].getValue(), snapshot.tabBooks);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || !Intrinsics.areEqual(snapshot.sectionBooks, MapsKt.emptyMap())) {
            output.encodeSerializableElement(serialDescriptor, 2, (SerializationStrategy) lazySerializers[2].getValue(), snapshot.sectionBooks);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 3) || snapshot.revision != 0) {
            output.encodeLongElement(serialDescriptor, 3, snapshot.revision);
        }
    }

    /**
     * The maps are stored as passed, so the copy shares them with the source snapshot and the
     * caller.
     */
    public final BookstoreStartupSnapshot copy(HomeConfig config, Map<String, List<BookSummary>> tabBooks, Map<String, List<BookSummary>> sectionBooks, long revision) {
        return new BookstoreStartupSnapshot(config, tabBooks, sectionBooks, revision);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BookstoreStartupSnapshot)) {
            return false;
        }
        BookstoreStartupSnapshot bookstoreStartupSnapshot = (BookstoreStartupSnapshot) other;
        // Maps compare by content through their equals, so snapshots holding different map types
        // with equal entries are equal.
        return Intrinsics.areEqual(this.config, bookstoreStartupSnapshot.config) && Intrinsics.areEqual(this.tabBooks, bookstoreStartupSnapshot.tabBooks) && Intrinsics.areEqual(this.sectionBooks, bookstoreStartupSnapshot.sectionBooks) && this.revision == bookstoreStartupSnapshot.revision;
    }

    public final HomeConfig getConfig() {
        return this.config;
    }

    /**
     * Returns true only when some tab list is non-empty. An empty map exits early on the
     * Collection check. A map like {"a": [], "b": [x]} returns true, while {"a": []} returns
     * false.
     */
    public final boolean getHasTabBooks() {
        Iterable values = this.tabBooks.values();
        if ((values instanceof Collection) && ((Collection) values).isEmpty()) {
            return false;
        }
        Iterator it = ((Iterable) values).iterator();
        while (it.hasNext()) {
            if (!((List) it.next()).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public final long getRevision() {
        return this.revision;
    }

    public final Map<String, List<BookSummary>> getSectionBooks() {
        return this.sectionBooks;
    }

    public final Map<String, List<BookSummary>> getTabBooks() {
        return this.tabBooks;
    }

    @Override
    public int hashCode() {
        HomeConfig homeConfig = this.config;
        // Folds the four property hashes with factor 31 in declaration order, using 0 for a null
        // config, which stays consistent with equals.
        return ((((((homeConfig == null ? 0 : homeConfig.hashCode()) * 31) + this.tabBooks.hashCode()) * 31) + this.sectionBooks.hashCode()) * 31) + Long.hashCode(this.revision);
    }

    @Override
    public String toString() {
        HomeConfig homeConfig = this.config;
        Map<String, List<BookSummary>> tabBooks = this.tabBooks;
        Map<String, List<BookSummary>> sectionBooks = this.sectionBooks;
        long revision = this.revision;
        return "BookstoreStartupSnapshot(config=" + homeConfig + ", tabBooks=" + tabBooks + ", sectionBooks=" + sectionBooks + ", revision=" + revision + ")";
    }

    /**
     * The maps must be non-null, because hashCode, getHasTabBooks and writeSelf call methods on
     * them directly.
     */
    public BookstoreStartupSnapshot(HomeConfig homeConfig, Map<String, List<BookSummary>> tabBooks, Map<String, List<BookSummary>> sectionBooks, long revision) {
        this.config = homeConfig;
        this.tabBooks = tabBooks;
        this.sectionBooks = sectionBooks;
        this.revision = revision;
    }

    /**
     * Bit 1 gives a null config, bits 2 and 4 give empty maps and bit 8 gives revision 0. For
     * instance, mask 14 keeps only the passed config.
     */
    public BookstoreStartupSnapshot(HomeConfig homeConfig, Map tabBooks, Map sectionBooks, long revision, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? null : homeConfig, (defaultsMask & 2) != 0 ? MapsKt.emptyMap() : tabBooks, (defaultsMask & 4) != 0 ? MapsKt.emptyMap() : sectionBooks, (defaultsMask & 8) != 0 ? 0L : revision);
    }

    /**
     * Singleton serializer. Its descriptor lists the elements in the same index order that
     * writeSelf, deserialize and the mask bits use.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final int $stable = 0;
        public static final $serializer INSTANCE;
        private static final SerialDescriptor descriptor;

        public $serializer() {
        }

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // All four elements are added as optional (true), which lets input omit any of them.
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.BookstoreStartupSnapshot", serializer, 4);
            pluginDescriptor.addElement("config", true);
            pluginDescriptor.addElement("tabBooks", true);
            pluginDescriptor.addElement("sectionBooks", true);
            pluginDescriptor.addElement("revision", true);
            descriptor = pluginDescriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer[] childSerializers() {
            Lazy[] lazySerializers = BookstoreStartupSnapshot.getSerializers();
            // Order matches element indices. Config is wrapped as nullable to match the nullable
            // encode and decode calls for index 0.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(HomeConfig.$serializer.INSTANCE), (KSerializer) lazySerializers[1].getValue(), (KSerializer) lazySerializers[2].getValue(), LongSerializer.INSTANCE};
        }

        @Override
        public final BookstoreStartupSnapshot deserialize(Decoder decoder) {
            HomeConfig homeConfig;
            Map sectionBooks;
            Map tabBooks;
            long revision;
            int seenMask;
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            Lazy[] lazySerializers = BookstoreStartupSnapshot.getSerializers();
            Map readTabBooks = null;
            // When the decoder reports that elements arrive in order with none missing, all four
            // are read by index and the mask is set to 15, meaning every property was seen.
            if (input.decodeSequentially()) {
                HomeConfig decodedConfig = (HomeConfig) input.decodeNullableSerializableElement(serialDescriptor, 0, HomeConfig.$serializer.INSTANCE, null);
                Map decodedTabBooks = (Map) input.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazySerializers[1].getValue(), null);
                Map decodedSectionBooks = (Map) input.decodeSerializableElement(serialDescriptor, 2, (DeserializationStrategy) lazySerializers[2].getValue(), null);
                homeConfig = decodedConfig;
                revision = input.decodeLongElement(serialDescriptor, 3);
                sectionBooks = decodedSectionBooks;
                seenMask = 15;
                tabBooks = decodedTabBooks;
            } else {
                Map readSectionBooks = null;
                HomeConfig readConfig = null;
                long readRevision = 0;
                int readMask = 0;
                boolean reading = true;
                // Otherwise elements are read in whatever order the decoder reports until it
                // returns -1. Each read ORs in its bit, and an index beyond 3 throws
                // UnknownFieldException.
                while (reading) {
                    int index = input.decodeElementIndex(serialDescriptor);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        // The value read so far is passed as the previous value, so a repeated
                        // element receives its earlier result rather than null.
                        readConfig = (HomeConfig) input.decodeNullableSerializableElement(serialDescriptor, 0, HomeConfig.$serializer.INSTANCE, readConfig);
                        readMask |= 1;
                    } else if (index == 1) {
                        readTabBooks = (Map) input.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazySerializers[1].getValue(), readTabBooks);
                        readMask |= 2;
                    } else if (index == 2) {
                        readSectionBooks = (Map) input.decodeSerializableElement(serialDescriptor, 2, (DeserializationStrategy) lazySerializers[2].getValue(), readSectionBooks);
                        readMask |= 4;
                    } else {
                        if (index != 3) {
                            throw new UnknownFieldException(index);
                        }
                        readRevision = input.decodeLongElement(serialDescriptor, 3);
                        readMask |= 8;
                    }
                }
                homeConfig = readConfig;
                sectionBooks = readSectionBooks;
                tabBooks = readTabBooks;
                revision = readRevision;
                seenMask = readMask;
            }
            // Closes the structure after both branches have finished reading, before the snapshot
            // is built.
            input.endStructure(serialDescriptor);
            // For example, input holding only revision gives mask 8, so config stays null and both
            // maps become empty even though the locals are null.
            return new BookstoreStartupSnapshot(seenMask, homeConfig, tabBooks, sectionBooks, revision, (SerializationConstructorMarker) null);
        }

        public final void serialize(Encoder encoder, BookstoreStartupSnapshot value) {
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            // writeSelf writes into the composite encoder opened here, so it must run between
            // beginStructure and endStructure.
            BookstoreStartupSnapshot.writeSelf(value, output, serialDescriptor);
            output.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for the untyped interface method. A value of any other type fails the cast
            // with ClassCastException.
            serialize(encoder, (BookstoreStartupSnapshot) value);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Entry point for encoding or decoding a snapshot. It returns the shared singleton.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion() {
        }
    }
}

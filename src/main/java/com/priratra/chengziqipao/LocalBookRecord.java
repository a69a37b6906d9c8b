/*
 * Describes one locally cached book: a required BookSummary, a set of bucket strings, two
 * timestamps, and cover size, cache and failure data. It is converted to and from
 * kotlinx.serialization formats. On write, $serializer.serialize delegates to
 * write$Self$app_debug, which always writes book and leaves out each other field equal to its
 * default (empty set, 0 or false) unless the format asks for defaults. On read, deserialize
 * gathers fields into locals and a nine-bit seen mask, then calls the mask-taking constructor.
 * That constructor throws if book is missing and fills every other absent field with the same
 * default used on write. A second constructor takes a bit mask of parameters that should use those
 * defaults.
 */
package com.priratra.chengziqipao;

import java.util.Set;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LinkedHashSetSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class LocalBookRecord {
    /**
     * The only required field. Deserialization throws if it is absent, and it is always written.
     */
    public final BookSummary book;
    /**
     * Defaults to an empty set. Decoded sets are LinkedHashSets, so they keep the order read and
     * collapse duplicate strings.
     */
    public final Set<String> buckets;
    /**
     * Defaults to 0, both when built through the mask-taking constructor and when absent from
     * serialized input. A value of 0 is not written unless defaults are requested.
     */
    public final long cachedAtMillis;
    public final long lastSeenAtMillis;
    /**
     * Like coverHeight and coverBytes, this defaults to 0. It is only written when it is non-zero
     * or defaults are requested.
     */
    public final int coverWidth;
    public final int coverHeight;
    public final long coverBytes;
    /**
     * Defaults to false, so it is only written when it is true or defaults are requested.
     */
    public final boolean coverCached;
    public final long coverFailedAtMillis;

    /**
     * Book and buckets must be non-null, and getClass() throws NullPointerException otherwise. The
     * numeric fields have no range checks, and the set is stored as passed.
     */
    public LocalBookRecord(BookSummary book, Set buckets, long cachedAtMillis, long lastSeenAtMillis, int coverWidth, int coverHeight, long coverBytes, boolean coverCached, long coverFailedAtMillis) {
        book.getClass();
        buckets.getClass();
        this.book = book;
        this.buckets = buckets;
        this.cachedAtMillis = cachedAtMillis;
        this.lastSeenAtMillis = lastSeenAtMillis;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.coverBytes = coverBytes;
        this.coverCached = coverCached;
        this.coverFailedAtMillis = coverFailedAtMillis;
    }

    public LocalBookRecord(BookSummary book, Set buckets, long cachedAtMillis, long lastSeenAtMillis, int coverWidth, int coverHeight, long coverBytes, boolean coverCached, long coverFailedAtMillis, int mask, DefaultConstructorMarker constructorMarker) {
        // Mask bits 2, 4, 8 … 256 stand for parameters two through nine. A set bit replaces the
        // argument with its default. Bit 1 has no effect because book has no default. For example,
        // mask 10 (2 + 8) gives an empty buckets set and a lastSeenAtMillis of 0, and keeps the
        // other arguments.
        this(book, (mask & 2) != 0 ? SetsKt.emptySet() : buckets, (mask & 4) != 0 ? 0L : cachedAtMillis, (mask & 8) == 0 ? lastSeenAtMillis : 0L, (mask & 16) != 0 ? 0 : coverWidth, (mask & 32) != 0 ? 0 : coverHeight, (mask & 64) != 0 ? 0L : coverBytes, (mask & 128) != 0 ? false : coverCached, (mask & 256) != 0 ? 0L : coverFailedAtMillis);
    }

    public final BookSummary getBook() {
        return book;
    }

    public final Set<String> getBuckets() {
        return buckets;
    }

    public final long getCachedAtMillis() {
        return cachedAtMillis;
    }

    public final long getLastSeenAtMillis() {
        return lastSeenAtMillis;
    }

    public final int getCoverWidth() {
        return coverWidth;
    }

    public final int getCoverHeight() {
        return coverHeight;
    }

    public final long getCoverBytes() {
        return coverBytes;
    }

    public final boolean getCoverCached() {
        return coverCached;
    }

    public final long getCoverFailedAtMillis() {
        return coverFailedAtMillis;
    }

    /**
     * Each set mask bit keeps this record's own value for that parameter, using the same bit order
     * as the defaulting constructor. For example, mask 511 ignores every argument and copies all
     * nine fields. The marker argument is never read.
     */
    public static LocalBookRecord copy$default(LocalBookRecord localBookRecord, BookSummary book, Set buckets, long cachedAtMillis, long lastSeenAtMillis, int coverWidth, int coverHeight, long coverBytes, boolean coverCached, long coverFailedAtMillis, int mask, Object marker) {
        if ((mask & 1) != 0) {
            book = localBookRecord.book;
        }
        if ((mask & 2) != 0) {
            buckets = localBookRecord.buckets;
        }
        if ((mask & 4) != 0) {
            cachedAtMillis = localBookRecord.cachedAtMillis;
        }
        if ((mask & 8) != 0) {
            lastSeenAtMillis = localBookRecord.lastSeenAtMillis;
        }
        if ((mask & 16) != 0) {
            coverWidth = localBookRecord.coverWidth;
        }
        if ((mask & 32) != 0) {
            coverHeight = localBookRecord.coverHeight;
        }
        if ((mask & 64) != 0) {
            coverBytes = localBookRecord.coverBytes;
        }
        if ((mask & 128) != 0) {
            coverCached = localBookRecord.coverCached;
        }
        if ((mask & 256) != 0) {
            coverFailedAtMillis = localBookRecord.coverFailedAtMillis;
        }
        return localBookRecord.copy(book, buckets, cachedAtMillis, lastSeenAtMillis, coverWidth, coverHeight, coverBytes, coverCached, coverFailedAtMillis);
    }

    /**
     * Runs the same null checks as the constructor. The new record shares the book and buckets
     * references that were passed in.
     */
    public final LocalBookRecord copy(BookSummary book, Set buckets, long cachedAtMillis, long lastSeenAtMillis, int coverWidth, int coverHeight, long coverBytes, boolean coverCached, long coverFailedAtMillis) {
        book.getClass();
        buckets.getClass();
        return new LocalBookRecord(book, buckets, cachedAtMillis, lastSeenAtMillis, coverWidth, coverHeight, coverBytes, coverCached, coverFailedAtMillis);
    }

    public String toString() {
        BookSummary book = this.book;
        Set buckets = this.buckets;
        long cachedAtMillis = this.cachedAtMillis;
        long lastSeenAtMillis = this.lastSeenAtMillis;
        int coverWidth = this.coverWidth;
        int coverHeight = this.coverHeight;
        long coverBytes = this.coverBytes;
        boolean coverCached = this.coverCached;
        long coverFailedAtMillis = this.coverFailedAtMillis;
        return "LocalBookRecord(book=" + book + ", buckets=" + buckets + ", cachedAtMillis=" + cachedAtMillis + ", lastSeenAtMillis=" + lastSeenAtMillis + ", coverWidth=" + coverWidth + ", coverHeight=" + coverHeight + ", coverBytes=" + coverBytes + ", coverCached=" + coverCached + ", coverFailedAtMillis=" + coverFailedAtMillis + ")";
    }

    public int hashCode() {
        // Folds all nine fields in declaration order, multiplying the running total by 31 before
        // adding each field. These are the same fields that equals compares, so equal records hash
        // alike.
        return (((((((((((((((this.book.hashCode() * 31) + this.buckets.hashCode()) * 31) + Long.hashCode(this.cachedAtMillis)) * 31) + Long.hashCode(this.lastSeenAtMillis)) * 31) + Integer.hashCode(this.coverWidth)) * 31) + Integer.hashCode(this.coverHeight)) * 31) + Long.hashCode(this.coverBytes)) * 31) + Boolean.hashCode(this.coverCached)) * 31) + Long.hashCode(this.coverFailedAtMillis);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalBookRecord)) {
            return false;
        }
        LocalBookRecord localBookRecord = (LocalBookRecord) obj;
        // Book and buckets are compared with equals, so sets match by content, not by order or
        // class. The remaining seven fields are compared as primitives.
        if (!Intrinsics.areEqual(this.book, localBookRecord.book)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.buckets, localBookRecord.buckets)) {
            return false;
        }
        if (this.cachedAtMillis != localBookRecord.cachedAtMillis) {
            return false;
        }
        if (this.lastSeenAtMillis != localBookRecord.lastSeenAtMillis) {
            return false;
        }
        if (this.coverWidth != localBookRecord.coverWidth) {
            return false;
        }
        if (this.coverHeight != localBookRecord.coverHeight) {
            return false;
        }
        if (this.coverBytes != localBookRecord.coverBytes) {
            return false;
        }
        if (this.coverCached != localBookRecord.coverCached) {
            return false;
        }
        return this.coverFailedAtMillis == localBookRecord.coverFailedAtMillis;
    }

    // Used by the deserializer; "book" is required, the other fields fall back to defaults when their bit is missing.
    public LocalBookRecord(int seen, BookSummary book, Set buckets, long cachedAtMillis, long lastSeenAtMillis, int coverWidth, int coverHeight, long coverBytes, boolean coverCached, long coverFailedAtMillis, SerializationConstructorMarker serializationConstructorMarker) {
        if (1 != (seen & 1)) {
            // This check runs before any field is assigned, so no partly filled record escapes.
            // The exception compares the seen mask with the required mask of 1 to report which
            // field is missing.
            PluginExceptionsKt.throwMissingFieldException(seen, 1, $serializer.INSTANCE.getDescriptor());
        }
        this.book = book;
        // Each default below must equal the one write$Self$app_debug skips. Otherwise a field left
        // out on write would read back with another value. For example, an omitted cachedAtMillis
        // is written as nothing and restored as 0.
        if ((seen & 2) == 0) {
            this.buckets = SetsKt.emptySet();
        } else {
            this.buckets = buckets;
        }
        if ((seen & 4) == 0) {
            this.cachedAtMillis = 0L;
        } else {
            this.cachedAtMillis = cachedAtMillis;
        }
        if ((seen & 8) == 0) {
            this.lastSeenAtMillis = 0L;
        } else {
            this.lastSeenAtMillis = lastSeenAtMillis;
        }
        if ((seen & 16) == 0) {
            this.coverWidth = 0;
        } else {
            this.coverWidth = coverWidth;
        }
        if ((seen & 32) == 0) {
            this.coverHeight = 0;
        } else {
            this.coverHeight = coverHeight;
        }
        if ((seen & 64) == 0) {
            this.coverBytes = 0L;
        } else {
            this.coverBytes = coverBytes;
        }
        if ((seen & 128) == 0) {
            // An absent coverCached reads as false, which is also the only value of it that
            // write$Self$app_debug leaves out.
            this.coverCached = false;
        } else {
            this.coverCached = coverCached;
        }
        if ((seen & 256) == 0) {
            this.coverFailedAtMillis = 0L;
        } else {
            this.coverFailedAtMillis = coverFailedAtMillis;
        }
    }

    // Writes "book" always; other fields only if they differ from their default or the format asks for defaults.
    public static final void write$Self$app_debug(LocalBookRecord localBookRecord, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
        Lazy[] values = serializers;

        // Book is written with no default check because the deserializing constructor rejects
        // input that lacks it.
        compositeEncoder.encodeSerializableElement(serialDescriptor, 0, BookSummary.Companion.serializer(), localBookRecord.book);
        // The comparison is by content, so any empty set counts as the default and is skipped.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(localBookRecord.buckets, SetsKt.emptySet())) {
            compositeEncoder.encodeSerializableElement(serialDescriptor, 1, (SerializationStrategy) values[1].getValue(), localBookRecord.buckets);
        }
        // This is a plain non-zero test. A negative timestamp is still written, and only exactly 0
        // is left out.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || localBookRecord.cachedAtMillis != 0) {
            compositeEncoder.encodeLongElement(serialDescriptor, 2, localBookRecord.cachedAtMillis);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 3) || localBookRecord.lastSeenAtMillis != 0) {
            compositeEncoder.encodeLongElement(serialDescriptor, 3, localBookRecord.lastSeenAtMillis);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 4) || localBookRecord.coverWidth != 0) {
            compositeEncoder.encodeIntElement(serialDescriptor, 4, localBookRecord.coverWidth);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 5) || localBookRecord.coverHeight != 0) {
            compositeEncoder.encodeIntElement(serialDescriptor, 5, localBookRecord.coverHeight);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 6) || localBookRecord.coverBytes != 0) {
            compositeEncoder.encodeLongElement(serialDescriptor, 6, localBookRecord.coverBytes);
        }
        // A boolean needs no comparison: the field is written when true, or when the format asks
        // for defaults.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 7) || localBookRecord.coverCached) {
            compositeEncoder.encodeBooleanElement(serialDescriptor, 7, localBookRecord.coverCached);
        }
        // The last element is at index 8, which matches the nine-element descriptor and bit 256 in
        // the seen mask.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 8) || localBookRecord.coverFailedAtMillis != 0) {
            compositeEncoder.encodeLongElement(serialDescriptor, 8, localBookRecord.coverFailedAtMillis);
        }
    }

    /**
     * Strings are encoded one by one, and decoding collects them into a LinkedHashSet.
     */
    public static final KSerializer createBucketsSerializer() {
        return new LinkedHashSetSerializer(StringSerializer.INSTANCE);
    }

    public static final Lazy[] getSerializers() {
        return serializers;
    }

    /**
     * There are nine slots, one per descriptor element. Only slot 1 is filled, because buckets is
     * the only field needing a built collection serializer. The PUBLICATION mode allows concurrent
     * first builds but publishes a single value.
     */
    public static final Lazy[] serializers = new Lazy[]{null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> createBucketsSerializer()), null, null, null, null, null, null, null};

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }

        public final KSerializer serializer() {
            return LocalBookRecord.$serializer.INSTANCE;
        }
    }

    public static final Companion Companion = new Companion(null);

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        public static final int $stable = 0;
        private static final SerialDescriptor descriptor;

        static {
            $serializer instance = new $serializer();
            INSTANCE = instance;
            // Declares nine elements in the index order used everywhere else in this class. Book
            // alone is flagged as not optional.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.LocalBookRecord", instance, 9);
            pluginGeneratedSerialDescriptor.addElement("book", false);
            pluginGeneratedSerialDescriptor.addElement("buckets", true);
            pluginGeneratedSerialDescriptor.addElement("cachedAtMillis", true);
            pluginGeneratedSerialDescriptor.addElement("lastSeenAtMillis", true);
            pluginGeneratedSerialDescriptor.addElement("coverWidth", true);
            pluginGeneratedSerialDescriptor.addElement("coverHeight", true);
            pluginGeneratedSerialDescriptor.addElement("coverBytes", true);
            pluginGeneratedSerialDescriptor.addElement("coverCached", true);
            pluginGeneratedSerialDescriptor.addElement("coverFailedAtMillis", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        public $serializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            Lazy[] values = LocalBookRecord.getSerializers();
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            IntSerializer intSerializer = IntSerializer.INSTANCE;
            // The order must match the descriptor exactly. One LongSerializer and one
            // IntSerializer instance are reused for every long and int slot.
            return new KSerializer[]{BookSummary.Companion.serializer(), (KSerializer) values[1].getValue(), longSerializer, longSerializer, intSerializer, intSerializer, longSerializer, BooleanSerializer.INSTANCE, longSerializer};
        }

        @Override
        public LocalBookRecord deserialize(Decoder decoder) {
            decoder.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            Lazy[] values = LocalBookRecord.getSerializers();
            BookSummary book;
            Set buckets;
            long cachedAtMillis;
            long lastSeenAtMillis;
            int coverWidth;
            int coverHeight;
            long coverBytes;
            boolean coverCached;
            long coverFailedAtMillis;
            int seen;
            // In sequential mode all nine elements arrive in order. The seen mask is set to 511,
            // which is 2 to the 9th minus 1, marking every field as present.
            if (compositeDecoder.decodeSequentially()) {
                book = (BookSummary) compositeDecoder.decodeSerializableElement(serialDescriptor, 0, BookSummary.Companion.serializer(), null);
                buckets = (Set) compositeDecoder.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) values[1].getValue(), null);
                cachedAtMillis = compositeDecoder.decodeLongElement(serialDescriptor, 2);
                lastSeenAtMillis = compositeDecoder.decodeLongElement(serialDescriptor, 3);
                coverWidth = compositeDecoder.decodeIntElement(serialDescriptor, 4);
                coverHeight = compositeDecoder.decodeIntElement(serialDescriptor, 5);
                coverBytes = compositeDecoder.decodeLongElement(serialDescriptor, 6);
                coverCached = compositeDecoder.decodeBooleanElement(serialDescriptor, 7);
                coverFailedAtMillis = compositeDecoder.decodeLongElement(serialDescriptor, 8);
                seen = 511;
            } else {
                boolean reading = true;
                // Starting book as null is only a placeholder. If index 0 never appears, bit 1
                // stays clear and the constructor throws before the null is stored.
                book = null;
                buckets = null;
                cachedAtMillis = 0L;
                lastSeenAtMillis = 0L;
                coverWidth = 0;
                coverHeight = 0;
                coverBytes = 0L;
                coverCached = false;
                coverFailedAtMillis = 0L;
                seen = 0;
                while (reading) {
                    // -1 is CompositeDecoder.DECODE_DONE. Each index from 0 to 8 sets the bit 1
                    // shifted left by that index. For example, index 4 sets 16.
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            // The book read so far is passed as the previous value, so a repeated
                            // key is handed to the BookSummary serializer along with the earlier
                            // result.
                            book = (BookSummary) compositeDecoder.decodeSerializableElement(serialDescriptor, 0, BookSummary.Companion.serializer(), book);
                            seen |= 1;
                            break;
                        case 1:
                            // As with book, the set read so far is passed on, so a repeated
                            // buckets key reaches the set serializer with the earlier set.
                            buckets = (Set) compositeDecoder.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) values[1].getValue(), buckets);
                            seen |= 2;
                            break;
                        case 2:
                            cachedAtMillis = compositeDecoder.decodeLongElement(serialDescriptor, 2);
                            seen |= 4;
                            break;
                        case 3:
                            lastSeenAtMillis = compositeDecoder.decodeLongElement(serialDescriptor, 3);
                            seen |= 8;
                            break;
                        case 4:
                            coverWidth = compositeDecoder.decodeIntElement(serialDescriptor, 4);
                            seen |= 16;
                            break;
                        case 5:
                            coverHeight = compositeDecoder.decodeIntElement(serialDescriptor, 5);
                            seen |= 32;
                            break;
                        case 6:
                            coverBytes = compositeDecoder.decodeLongElement(serialDescriptor, 6);
                            seen |= 64;
                            break;
                        case 7:
                            coverCached = compositeDecoder.decodeBooleanElement(serialDescriptor, 7);
                            seen |= 128;
                            break;
                        case 8:
                            coverFailedAtMillis = compositeDecoder.decodeLongElement(serialDescriptor, 8);
                            seen |= 256;
                            break;
                        default:
                            // The decoder returned an index beyond the nine declared elements.
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before the record is built. A missing-book exception is
            // therefore raised only after the input has been fully read.
            compositeDecoder.endStructure(serialDescriptor);
            return new LocalBookRecord(seen, book, buckets, cachedAtMillis, lastSeenAtMillis, coverWidth, coverHeight, coverBytes, coverCached, coverFailedAtMillis, null);
        }

        public void serialize(Encoder encoder, LocalBookRecord localBookRecord) {
            encoder.getClass();
            // Both arguments are checked for null before any output is opened, so a null record
            // writes nothing.
            localBookRecord.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            LocalBookRecord.write$Self$app_debug(localBookRecord, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Untyped bridge for the KSerializer interface. Passing anything other than a
            // LocalBookRecord throws ClassCastException.
            serialize(encoder, (LocalBookRecord) value);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }
}

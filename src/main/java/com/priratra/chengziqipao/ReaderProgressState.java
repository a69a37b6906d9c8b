/*
 * Holds one saved reading position (book, optional episode, episode title, scroll hint, character
 * offset and timestamp) plus the kotlinx.serialization serializer that converts it. Encoding runs
 * serialize then writeSelf, which always writes bookId, episodeId, episodeTitle and timestamp, and
 * writes scrollHint and charOffset only when non-zero or when the format asks for defaults.
 * Decoding reads elements into locals, records each one seen as a bit in flags, and hands them to
 * the seen1 constructor, which throws on a missing required field and sets absent optional ones to
 * 0. Element indices 0 to 5 must agree across the descriptor, childSerializers, deserialize and
 * writeSelf.
 */
package com.priratra.chengziqipao;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class ReaderProgressState {
    public static final int $stable = 0;
    public static final Companion Companion = new Companion(null);
    public final int bookId;
    /**
     * Nullable, so it goes through a nullable IntSerializer when encoded and decoded and is
     * compared with null-aware equality.
     */
    public final Integer episodeId;
    public final String episodeTitle;
    /**
     * scrollHint and charOffset are the only optional elements: both become 0 when absent and are
     * left out of the output when 0.
     */
    public final int scrollHint;
    public final int charOffset;
    public final long timestamp;

    public static final class $serializer implements GeneratedSerializer<ReaderProgressState> {
        public static final int $stable = 0;
        public static final $serializer INSTANCE;
        /**
         * Built once in the static block, where the order of addElement calls fixes the element
         * indices used throughout this class.
         */
        private static final SerialDescriptor descriptor;

        public $serializer() {}

        @Override
        public final KSerializer[] childSerializers() {
            // Order follows the element indices: bookId, episodeId (nullable), episodeTitle,
            // scrollHint, charOffset, timestamp.
            IntSerializer o = IntSerializer.INSTANCE;
            return new KSerializer[]{o, BuiltinSerializersKt.getNullable(o), StringSerializer.INSTANCE, o, o, LongSerializer.INSTANCE};
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final ReaderProgressState deserialize(Decoder decoder) {
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder composite = decoder.beginStructure(descriptor2);
            int bookId2;
            Integer episodeId2;
            String episodeTitle2;
            int scrollHint2;
            int charOffset2;
            long timestamp2;
            int flags;
            // In sequential mode the format supplies all six elements in index order, so every bit
            // is set and flags is 63, bits 0 to 5.
            if (composite.decodeSequentially()) {
                bookId2 = composite.decodeIntElement(descriptor2, 0);
                episodeId2 = (Integer) composite.decodeNullableSerializableElement(descriptor2, 1, IntSerializer.INSTANCE, null);
                episodeTitle2 = composite.decodeStringElement(descriptor2, 2);
                scrollHint2 = composite.decodeIntElement(descriptor2, 3);
                charOffset2 = composite.decodeIntElement(descriptor2, 4);
                timestamp2 = composite.decodeLongElement(descriptor2, 5);
                flags = 63;
            } else {
                // num keeps the loop going until decodeElementIndex returns -1. The zero and null
                // starting values are placeholders: a missing required element makes the
                // constructor throw, so they never reach an object.
                int num = 1;
                bookId2 = 0;
                episodeId2 = null;
                episodeTitle2 = null;
                timestamp2 = 0L;
                flags = 0;
                scrollHint2 = 0;
                charOffset2 = 0;
                while (num != 0) {
                    int decodeElementIndex = composite.decodeElementIndex(descriptor2);
                    // Each index decoded sets bit 1 << index in flags; a repeated element
                    // overwrites the earlier value and sets the same bit again.
                    switch (decodeElementIndex) {
                        case -1:
                            num = 0;
                            break;
                        case 0:
                            bookId2 = composite.decodeIntElement(descriptor2, 0);
                            flags |= 1;
                            break;
                        case 1:
                            // The value decoded so far for this element is passed in as its
                            // previous value.
                            episodeId2 = (Integer) composite.decodeNullableSerializableElement(descriptor2, 1, IntSerializer.INSTANCE, episodeId2);
                            flags |= 2;
                            break;
                        case 2:
                            episodeTitle2 = composite.decodeStringElement(descriptor2, 2);
                            flags |= 4;
                            break;
                        case 3:
                            scrollHint2 = composite.decodeIntElement(descriptor2, 3);
                            flags |= 8;
                            break;
                        case 4:
                            charOffset2 = composite.decodeIntElement(descriptor2, 4);
                            flags |= 16;
                            break;
                        case 5:
                            timestamp2 = composite.decodeLongElement(descriptor2, 5);
                            flags |= 32;
                            break;
                        default:
                            // Any index outside 0 to 5 stops decoding with an exception.
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
            }
            composite.endStructure(descriptor2);
            // Example: input with only bookId, episodeId, episodeTitle and timestamp gives flags
            // 1|2|4|32 = 39, which passes the required check and leaves scrollHint and charOffset
            // at 0; without timestamp flags is 7, and 7 & 39 != 39 throws a missing-field
            // exception.
            return new ReaderProgressState(flags, bookId2, episodeId2, episodeTitle2, scrollHint2, charOffset2, timestamp2, null);
        }

        @Override
        public final void serialize(Encoder encoder, ReaderProgressState value) {
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeEncoder composite = encoder.beginStructure(descriptor2);
            // writeSelf writes the elements; this method only opens and closes the structure
            // around it.
            ReaderProgressState.writeSelf(value, composite, descriptor2);
            composite.endStructure(descriptor2);
        }

        static {
            $serializer readerProgressState = new $serializer();
            INSTANCE = readerProgressState;
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.ReaderProgressState", readerProgressState, 6);
            serialDesc.addElement("bookId", false);
            serialDesc.addElement("episodeId", false);
            serialDesc.addElement("episodeTitle", false);
            // true marks an optional element; scrollHint and charOffset are the only two, matching
            // mask 39, which leaves bits 3 and 4 out of the required check.
            serialDesc.addElement("scrollHint", true);
            serialDesc.addElement("charOffset", true);
            serialDesc.addElement("timestamp", false);
            descriptor = serialDesc;
        }
    }

    /**
     * Called by deserialize, with seen1 being the flags word built there.
     */
    public ReaderProgressState(int seen1, int bookId, Integer episodeId, String episodeTitle, int scrollHint, int charOffset, long timestamp, SerializationConstructorMarker serializationConstructorMarker) {
        // Bits 0, 1, 2 and 5 (bookId, episodeId, episodeTitle, timestamp) are required
        if ((seen1 & 39) != 39) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 39, ReaderProgressState.$serializer.INSTANCE.getDescriptor());
        }
        this.bookId = bookId;
        this.episodeId = episodeId;
        this.episodeTitle = episodeTitle;
        // Example: seen1 = 47 (39 | 8) keeps the decoded scrollHint but sets charOffset to 0.
        if ((seen1 & 8) == 0) {
            this.scrollHint = 0;
        } else {
            this.scrollHint = scrollHint;
        }
        if ((seen1 & 16) == 0) {
            this.charOffset = 0;
        } else {
            this.charOffset = charOffset;
        }
        this.timestamp = timestamp;
    }

    /**
     * Takes every value as given; hashCode calls episodeTitle.hashCode(), so the title passed must
     * be non-null.
     */
    public ReaderProgressState(int bookId, Integer episodeId, String episodeTitle, int scrollHint, int charOffset, long timestamp) {
        this.bookId = bookId;
        this.episodeId = episodeId;
        this.episodeTitle = episodeTitle;
        this.scrollHint = scrollHint;
        this.charOffset = charOffset;
        this.timestamp = timestamp;
    }

    public static final void writeSelf(ReaderProgressState value, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeIntElement(serialDesc, 0, value.bookId);
        output.encodeNullableSerializableElement(serialDesc, 1, IntSerializer.INSTANCE, value.episodeId);
        output.encodeStringElement(serialDesc, 2, value.episodeTitle);
        // A 0 value is skipped unless the format requests defaults; on decode the constructor
        // turns the absent element back into 0, so a round trip keeps the value.
        if (output.shouldEncodeElementDefault(serialDesc, 3) || value.scrollHint != 0) {
            output.encodeIntElement(serialDesc, 3, value.scrollHint);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || value.charOffset != 0) {
            output.encodeIntElement(serialDesc, 4, value.charOffset);
        }
        output.encodeLongElement(serialDesc, 5, value.timestamp);
    }

    public final int getBookId() {
        return this.bookId;
    }

    public final int getCharOffset() {
        return this.charOffset;
    }

    public final Integer getEpisodeId() {
        return this.episodeId;
    }

    // Bits of n mark the arguments left at their default value
    public ReaderProgressState(int bookId, Integer episodeId, String episodeTitle, int scrollHint, int charOffset, long timestamp, int n, DefaultConstructorMarker constructorMarker) {
        // Example: n = 24 (8 | 16) sets both scrollHint and charOffset to 0, whatever values were
        // passed.
        this(bookId, episodeId, episodeTitle, (n & 8) != 0 ? 0 : scrollHint, (n & 16) != 0 ? 0 : charOffset, timestamp);
    }

    public final int getScrollHint() {
        return this.scrollHint;
    }

    /**
     * Compares all six fields, using null-aware equality for episodeId and episodeTitle.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReaderProgressState)) {
            return false;
        }
        ReaderProgressState other = (ReaderProgressState) obj;
        if (this.bookId != other.bookId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.episodeId, other.episodeId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.episodeTitle, other.episodeTitle)) {
            return false;
        }
        if (this.scrollHint != other.scrollHint) {
            return false;
        }
        if (this.charOffset != other.charOffset) {
            return false;
        }
        return this.timestamp == other.timestamp;
    }

    @Override
    public int hashCode() {
        int episodeId = this.episodeId == null ? 0 : this.episodeId.hashCode();
        // Combines the fields in the same order as equals with multiplier 31; a null episodeId
        // contributes 0, so equal objects hash equally.
        return ((((Integer.hashCode(this.bookId) * 31 + episodeId) * 31 + this.episodeTitle.hashCode()) * 31 + Integer.hashCode(this.scrollHint)) * 31 + Integer.hashCode(this.charOffset)) * 31 + Long.hashCode(this.timestamp);
    }

    @Override
    public String toString() {
        int bookId = this.bookId;
        Integer episodeId = this.episodeId;
        String episodeTitle = this.episodeTitle;
        int scrollHint = this.scrollHint;
        int charOffset = this.charOffset;
        long timestamp = this.timestamp;
        return "ReaderProgressState(bookId=" + bookId + ", episodeId=" + episodeId + ", episodeTitle=" + episodeTitle + ", scrollHint=" + scrollHint + ", charOffset=" + charOffset + ", timestamp=" + timestamp + ")";
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns the single serializer instance created in the $serializer static block.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion() {}
    }
}

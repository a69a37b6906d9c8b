/*
 * Holds a home banner's id, title, optional subtitle, image URL, optional book id, optional source
 * URL and sort order, and converts it through kotlinx.serialization. The nested $serializer
 * decodes the seven elements either in order or by reported index and builds a bit mask of those
 * it saw. It passes that mask to the mask-taking constructor, which supplies 0, the empty string
 * or null for the rest. writeSelf omits any element still at its default unless the format
 * requests defaults, so decoding restores the same value.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class HomeBanner {
    /**
     * Boxed so it can be null, which is also its default when book_id is absent.
     */
    public final Integer bookId;
    public final int id;
    public final String imageUrl;
    public final int sortOrder;
    public final String sourceUrl;
    public final String subtitle;
    public final String title;
    public static final Companion Companion = new Companion(null);

    // Each bit of seenMask marks a property present in the input; missing ones take their defaults.
    public HomeBanner(int seenMask, int id, String title, String subtitle, String imageUrl, Integer bookId, String sourceUrl, int sortOrder, SerializationConstructorMarker marker) {
        // Bits 1, 2, 4, 8, 16, 32 and 64 follow element order: id, title, subtitle, image_url,
        // book_id, source_url, sort_order. For instance, mask 19 (1+2+16) keeps id, title and
        // bookId, and leaves subtitle and sourceUrl null, imageUrl empty and sortOrder 0.
        if ((seenMask & 1) == 0) {
            this.id = 0;
        } else {
            this.id = id;
        }
        if ((seenMask & 2) == 0) {
            this.title = "";
        } else {
            this.title = title;
        }
        if ((seenMask & 4) == 0) {
            this.subtitle = null;
        } else {
            this.subtitle = subtitle;
        }
        if ((seenMask & 8) == 0) {
            this.imageUrl = "";
        } else {
            this.imageUrl = imageUrl;
        }
        if ((seenMask & 16) == 0) {
            this.bookId = null;
        } else {
            this.bookId = bookId;
        }
        if ((seenMask & 32) == 0) {
            this.sourceUrl = null;
        } else {
            this.sourceUrl = sourceUrl;
        }
        if ((seenMask & 64) == 0) {
            this.sortOrder = 0;
        } else {
            this.sortOrder = sortOrder;
        }
    }

    /**
     * Defaults differ by element: 0 for the two ints, the empty string for title and imageUrl, and
     * null for the three nullable ones. Each element that matches its default is skipped unless
     * shouldEncodeElementDefault asks for it.
     */
    public static final void writeSelf(HomeBanner homeBanner, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || homeBanner.id != 0) {
            output.encodeIntElement(serialDescriptor, 0, homeBanner.id);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(homeBanner.title, "")) {
            output.encodeStringElement(serialDescriptor, 1, homeBanner.title);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || homeBanner.subtitle != null) {
            // Nullable elements go through encodeNullableSerializableElement, so an explicit null
            // can be written when the format encodes defaults.
            output.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, homeBanner.subtitle);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 3) || !Intrinsics.areEqual(homeBanner.imageUrl, "")) {
            output.encodeStringElement(serialDescriptor, 3, homeBanner.imageUrl);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 4) || homeBanner.bookId != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 4, IntSerializer.INSTANCE, homeBanner.bookId);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 5) || homeBanner.sourceUrl != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, homeBanner.sourceUrl);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 6) || homeBanner.sortOrder != 0) {
            output.encodeIntElement(serialDescriptor, 6, homeBanner.sortOrder);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HomeBanner)) {
            return false;
        }
        HomeBanner homeBanner = (HomeBanner) other;
        // bookId is compared by value through areEqual, so two different boxed Integers with the
        // same number match.
        return this.id == homeBanner.id && Intrinsics.areEqual(this.title, homeBanner.title) && Intrinsics.areEqual(this.subtitle, homeBanner.subtitle) && Intrinsics.areEqual(this.imageUrl, homeBanner.imageUrl) && Intrinsics.areEqual(this.bookId, homeBanner.bookId) && Intrinsics.areEqual(this.sourceUrl, homeBanner.sourceUrl) && this.sortOrder == homeBanner.sortOrder;
    }

    @Override
    public int hashCode() {
        // Folds all seven properties with factor 31 in declaration order, using 0 for each null
        // nullable one. Title and imageUrl are hashed directly, so they must be non-null.
        int hashCode = ((Integer.hashCode(this.id) * 31) + this.title.hashCode()) * 31;
        String subtitle = this.subtitle;
        int hashCode2 = (((((hashCode + (subtitle == null ? 0 : subtitle.hashCode())) * 31) + this.imageUrl.hashCode()) * 31) + (this.bookId == null ? 0 : this.bookId.hashCode())) * 31;
        String sourceUrl = this.sourceUrl;
        return ((hashCode2 + (sourceUrl != null ? sourceUrl.hashCode() : 0)) * 31) + Integer.hashCode(this.sortOrder);
    }

    @Override
    public String toString() {
        int id = this.id;
        String title = this.title;
        String subtitle = this.subtitle;
        String imageUrl = this.imageUrl;
        Integer bookId = this.bookId;
        String sourceUrl = this.sourceUrl;
        int sortOrder = this.sortOrder;
        return "HomeBanner(id=" + id + ", title=" + title + ", subtitle=" + subtitle + ", imageUrl=" + imageUrl + ", bookId=" + bookId + ", sourceUrl=" + sourceUrl + ", sortOrder=" + sortOrder + ")";
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final int $stable = 0;
        public static final $serializer INSTANCE;
        private static final SerialDescriptor descriptor;

        public $serializer() {
        }

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // Seven optional elements. Four of them use snake_case serial names (image_url,
            // book_id, source_url, sort_order), and formats match those names rather than the
            // field names.
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeBanner", serializer, 7);
            pluginDescriptor.addElement("id", true);
            pluginDescriptor.addElement("title", true);
            pluginDescriptor.addElement("subtitle", true);
            pluginDescriptor.addElement("image_url", true);
            pluginDescriptor.addElement("book_id", true);
            pluginDescriptor.addElement("source_url", true);
            pluginDescriptor.addElement("sort_order", true);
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
            IntSerializer intSerializer = IntSerializer.INSTANCE;
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // Order matches element indices. Subtitle, bookId and sourceUrl are wrapped as
            // nullable, and the other four are not.
            return new KSerializer[]{intSerializer, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), stringSerializer, BuiltinSerializersKt.getNullable(intSerializer), BuiltinSerializersKt.getNullable(stringSerializer), intSerializer};
        }

        @Override
        public final HomeBanner deserialize(Decoder decoder) {
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            // The in-order path reads all seven elements and builds with mask 127, with every bit
            // set, so no defaults apply. It closes the structure itself and returns early.
            if (input.decodeSequentially()) {
                int id = input.decodeIntElement(serialDescriptor, 0);
                String title = input.decodeStringElement(serialDescriptor, 1);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                String subtitle = (String) input.decodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, null);
                String imageUrl = input.decodeStringElement(serialDescriptor, 3);
                Integer bookId = (Integer) input.decodeNullableSerializableElement(serialDescriptor, 4, IntSerializer.INSTANCE, null);
                String sourceUrl = (String) input.decodeNullableSerializableElement(serialDescriptor, 5, stringSerializer, null);
                int sortOrder = input.decodeIntElement(serialDescriptor, 6);
                input.endStructure(serialDescriptor);
                return new HomeBanner(127, id, title, subtitle, imageUrl, bookId, sourceUrl, sortOrder, (SerializationConstructorMarker) null);
            }
            int seenMask = 0;
            int id = 0;
            String title = null;
            String subtitle = null;
            String imageUrl = null;
            Integer bookId = null;
            String sourceUrl = null;
            int sortOrder = 0;
            boolean reading = true;
            // The index-driven path loops until -1 and sets the element's bit on each read. An
            // index outside 0 to 6 throws UnknownFieldException, and the nullable elements pass
            // their value so far as the previous value.
            while (reading) {
                int index = input.decodeElementIndex(serialDescriptor);
                switch (index) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        id = input.decodeIntElement(serialDescriptor, 0);
                        seenMask |= 1;
                        break;
                    case 1:
                        title = input.decodeStringElement(serialDescriptor, 1);
                        seenMask |= 2;
                        break;
                    case 2:
                        subtitle = (String) input.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, subtitle);
                        seenMask |= 4;
                        break;
                    case 3:
                        imageUrl = input.decodeStringElement(serialDescriptor, 3);
                        seenMask |= 8;
                        break;
                    case 4:
                        bookId = (Integer) input.decodeNullableSerializableElement(serialDescriptor, 4, IntSerializer.INSTANCE, bookId);
                        seenMask |= 16;
                        break;
                    case 5:
                        sourceUrl = (String) input.decodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, sourceUrl);
                        seenMask |= 32;
                        break;
                    case 6:
                        sortOrder = input.decodeIntElement(serialDescriptor, 6);
                        seenMask |= 64;
                        break;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            input.endStructure(serialDescriptor);
            // Clear bits make the constructor ignore the locals. For example, if title never
            // arrived, its null local is replaced by the empty string.
            return new HomeBanner(seenMask, id, title, subtitle, imageUrl, bookId, sourceUrl, sortOrder, (SerializationConstructorMarker) null);
        }

        public final void serialize(Encoder encoder, HomeBanner value) {
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            // writeSelf must run between beginStructure and endStructure on the same composite
            // encoder.
            HomeBanner.writeSelf(value, output, serialDescriptor);
            output.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for the untyped interface method. Any non-HomeBanner value fails the cast.
            serialize(encoder, (HomeBanner) value);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns the shared serializer instance used to encode or decode a HomeBanner.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion() {
        }
    }
}

/*
 * Holds one book record of fourteen fields, including a list of Episode entries, and reads and
 * writes it through kotlinx.serialization. On decoding, the nested $serializer collects each
 * element it finds into locals and a bit mask. It then hands both to the mask constructor, which
 * fills absent fields with defaults: 0 for id, an empty string for title, an empty list for
 * episodes and null for the rest. Encoding goes through writeSelf, which leaves out fields that
 * hold those same defaults unless the format asks for them, so a round trip restores equal values.
 * Element indexes 0 to 13 must keep the same order in the descriptor, the child serializer array,
 * the decode switch, the mask bits and writeSelf.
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
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


/**
 * Immutable value type: every field is final, equals and hashCode cover all fourteen fields, and
 * copy builds a new instance instead of changing this one.
 */
@Serializable
public final class BookDetail {
    /**
     * Entry point for callers that need the serializer; Companion.serializer() returns the single
     * $serializer instance.
     */
    public static final Companion Companion = new Companion(null);
    public static final int stable = 8;
    /**
     * Lazily built child serializers, indexed by element number; only slot 11 (episodes) is
     * filled, and the other thirteen stay null because those elements use StringSerializer or
     * IntSerializer directly.
     */
    public static final Lazy[] childSerializers;
    /**
     * Falls back to 0 when the input has no id element, and writeSelf omits it when it is 0.
     */
    public final int id;
    /**
     * Kept non-null by copy and the main constructor; a title absent from the input becomes an
     * empty string.
     */
    public final String title;
    public final String author;
    public final String narrator;
    public final String description;
    public final String categoryName;
    public final String categorySlug;
    public final String coverKey;
    public final String coverUrl;
    public final String sourceUrl;
    public final String sourceId;
    /**
     * Kept non-null by copy and the main constructor; it becomes an empty list when the input has
     * no episodes element.
     */
    public final List<Episode> episodes;
    public final String type;
    public final String localDetailApiBase;

    /**
     * Serializer that maps BookDetail to and from any kotlinx.serialization format, shared through
     * INSTANCE.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final int $stable = 0;
        public static final $serializer INSTANCE = new $serializer();
        private static final SerialDescriptor descriptor;

        static {
            // Fourteen elements, one per field; this count must equal the number of addElement
            // calls below.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.BookDetail", INSTANCE, 14);
            // Each element is added with the optional flag set to true, so a decoder accepts input
            // that lacks any of them; the serial names use snake_case, such as category_name for
            // categoryName, instead of the field names.
            pluginGeneratedSerialDescriptor.addElement("id", true);
            pluginGeneratedSerialDescriptor.addElement("title", true);
            pluginGeneratedSerialDescriptor.addElement("author", true);
            pluginGeneratedSerialDescriptor.addElement("narrator", true);
            pluginGeneratedSerialDescriptor.addElement("description", true);
            pluginGeneratedSerialDescriptor.addElement("category_name", true);
            pluginGeneratedSerialDescriptor.addElement("category_slug", true);
            pluginGeneratedSerialDescriptor.addElement("cover_r2_key", true);
            pluginGeneratedSerialDescriptor.addElement("cover_url", true);
            pluginGeneratedSerialDescriptor.addElement("source_url", true);
            pluginGeneratedSerialDescriptor.addElement("source_id", true);
            pluginGeneratedSerialDescriptor.addElement("episodes", true);
            pluginGeneratedSerialDescriptor.addElement("type", true);
            pluginGeneratedSerialDescriptor.addElement("_local_detail_api_base", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        public $serializer() {
        }

        @Override
        public final KSerializer[] childSerializers() {
            // Slot 11 holds the episodes list serializer; reading it here builds the lazy value on
            // first use.
            Lazy[] lazyValueArr = BookDetail.getChildSerializers();
            Lazy lazyValue = lazyValueArr[11];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // Order follows element indexes: id is a non-null Int, title a non-null String and
            // episodes a non-null list, while the eleven other strings are wrapped with
            // getNullable so they accept null.
            return new KSerializer[]{IntSerializer.INSTANCE, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), (KSerializer) lazyValue.getValue(), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
        }

        @Override
        public final BookDetail deserialize(Decoder decoder) {
            // Throws NullPointerException at once when decoder is null.
            decoder.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            Lazy[] lazyValueArr = BookDetail.getChildSerializers();
            List episodes;
            String localDetailApiBase;
            String type;
            String title;
            int mask;
            String sourceId;
            String sourceUrl;
            String coverKey;
            String categorySlug;
            String categoryName;
            String narrator;
            String coverUrl;
            String description;
            String author;
            int id;
            // A format that reports sequential decoding supplies every element in index order, so
            // each is read straight through and the mask is set to 16383, which is 2^14 - 1 with
            // all fourteen bits on.
            if (input.decodeSequentially()) {
                id = input.decodeIntElement(serialDescriptor, 0);
                title = input.decodeStringElement(serialDescriptor, 1);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                author = (String) input.decodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, null);
                narrator = (String) input.decodeNullableSerializableElement(serialDescriptor, 3, stringSerializer, null);
                description = (String) input.decodeNullableSerializableElement(serialDescriptor, 4, stringSerializer, null);
                categoryName = (String) input.decodeNullableSerializableElement(serialDescriptor, 5, stringSerializer, null);
                categorySlug = (String) input.decodeNullableSerializableElement(serialDescriptor, 6, stringSerializer, null);
                coverKey = (String) input.decodeNullableSerializableElement(serialDescriptor, 7, stringSerializer, null);
                coverUrl = (String) input.decodeNullableSerializableElement(serialDescriptor, 8, stringSerializer, null);
                sourceUrl = (String) input.decodeNullableSerializableElement(serialDescriptor, 9, stringSerializer, null);
                sourceId = (String) input.decodeNullableSerializableElement(serialDescriptor, 10, stringSerializer, null);
                // Uses the same lazy list serializer that childSerializers exposes, so both paths
                // handle episodes alike.
                episodes = (List) input.decodeSerializableElement(serialDescriptor, 11, (DeserializationStrategy) lazyValueArr[11].getValue(), null);
                type = (String) input.decodeNullableSerializableElement(serialDescriptor, 12, stringSerializer, null);
                localDetailApiBase = (String) input.decodeNullableSerializableElement(serialDescriptor, 13, stringSerializer, null);
                mask = 16383;
            } else {
                // Locals start at 0 and null; later it is the mask, not these values, that decides
                // which arguments the constructor keeps.
                boolean reading = true;
                id = 0;
                localDetailApiBase = null;
                narrator = null;
                type = null;
                episodes = null;
                sourceUrl = null;
                coverUrl = null;
                coverKey = null;
                categoryName = null;
                sourceId = null;
                categorySlug = null;
                description = null;
                title = null;
                mask = 0;
                author = null;
                while (reading) {
                    // The decoder returns element indexes in whatever order the input holds them,
                    // and -1 once the structure is finished.
                    int index = input.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        // Each case stores its value and sets bit 1 << index; for example, input
                        // holding only id and title ends with mask 1 | 2 = 3.
                        case 0:
                            id = input.decodeIntElement(serialDescriptor, 0);
                            mask |= 1;
                            break;
                        case 1:
                            title = input.decodeStringElement(serialDescriptor, 1);
                            mask |= 2;
                            break;
                        case 2:
                            // The current local is passed as the previous value and then replaced
                            // by the result, so if the same element appears twice the later read
                            // wins.
                            author = (String) input.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, author);
                            mask |= 4;
                            break;
                        case 3:
                            narrator = (String) input.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, narrator);
                            mask |= 8;
                            break;
                        case 4:
                            description = (String) input.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, description);
                            mask |= 16;
                            break;
                        case 5:
                            categoryName = (String) input.decodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, categoryName);
                            mask |= 32;
                            break;
                        case 6:
                            categorySlug = (String) input.decodeNullableSerializableElement(serialDescriptor, 6, StringSerializer.INSTANCE, categorySlug);
                            mask |= 64;
                            break;
                        case 7:
                            coverKey = (String) input.decodeNullableSerializableElement(serialDescriptor, 7, StringSerializer.INSTANCE, coverKey);
                            mask |= 128;
                            break;
                        case 8:
                            coverUrl = (String) input.decodeNullableSerializableElement(serialDescriptor, 8, StringSerializer.INSTANCE, coverUrl);
                            mask |= 256;
                            break;
                        case 9:
                            sourceUrl = (String) input.decodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, sourceUrl);
                            mask |= 512;
                            break;
                        case 10:
                            sourceId = (String) input.decodeNullableSerializableElement(serialDescriptor, 10, StringSerializer.INSTANCE, sourceId);
                            mask |= 1024;
                            break;
                        case 11:
                            // Episodes go through the non-nullable list serializer from slot 11,
                            // matching the non-null field type.
                            episodes = (List) input.decodeSerializableElement(serialDescriptor, 11, (DeserializationStrategy) lazyValueArr[11].getValue(), episodes);
                            mask |= 2048;
                            break;
                        case 12:
                            type = (String) input.decodeNullableSerializableElement(serialDescriptor, 12, StringSerializer.INSTANCE, type);
                            mask |= 4096;
                            break;
                        case 13:
                            localDetailApiBase = (String) input.decodeNullableSerializableElement(serialDescriptor, 13, StringSerializer.INSTANCE, localDetailApiBase);
                            mask |= 8192;
                            break;
                        // An index outside 0 to 13 means the format reported an element this
                        // descriptor does not declare, and decoding stops with
                        // UnknownFieldException.
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // endStructure must follow the last element read so the format can finish the
            // structure before the object is built.
            input.endStructure(serialDescriptor);
            // Passes the mask to the constructor that puts defaults in every field whose bit is
            // clear; the trailing null is the marker argument.
            return new BookDetail(mask, id, title, author, narrator, description, categoryName, categorySlug, coverKey, coverUrl, sourceUrl, sourceId, episodes, type, localDetailApiBase, null);
        }

        /**
         * Null-checks both arguments, then opens the structure, lets writeSelf emit the elements
         * and closes the structure.
         */
        public final void serialize(Encoder encoder, BookDetail bookDetail) {
            encoder.getClass();
            bookDetail.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            BookDetail.writeSelf(bookDetail, output, serialDescriptor);
            output.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for the untyped interface method; a value of any other type fails the cast
            // with ClassCastException.
            serialize(encoder, (BookDetail) value);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // BookDetail has no type parameters, so the interface default is kept.
            return GeneratedSerializer.super.typeParametersSerializers();
        }
    }

    /**
     * Holds the static serializer() accessor; the marker constructor only delegates to the
     * no-argument one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion() {
        }
    }

    static {
        // The array length matches the fourteen elements, so slot numbers equal element indexes.
        Lazy[] lazyValueArr = new Lazy[14];
        childSerializers = lazyValueArr;
        // In PUBLICATION mode, concurrent first readers may each build the list serializer, but
        // only one result is stored and returned to all of them, and no lock is taken.
        lazyValueArr[11] = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> episodeSerializer());
    }

    // Used by the generated serializer; each bit of the mask marks a field that was present in the input.
    public BookDetail(int i, int i2, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, List list, String str11, String str12, SerializationConstructorMarker serializationConstructorMarker) {
        // With mask 3, only id and title come from the arguments; author through
        // localDetailApiBase get null, and episodes gets an empty list.
        if ((i & 1) == 0) {
            this.id = 0;
        } else {
            this.id = i2;
        }
        if ((i & 2) == 0) {
            // A missing title becomes an empty string rather than null, which keeps title non-null
            // for hashCode.
            this.title = "";
        } else {
            this.title = str;
        }
        if ((i & 4) == 0) {
            this.author = null;
        } else {
            this.author = str2;
        }
        if ((i & 8) == 0) {
            this.narrator = null;
        } else {
            this.narrator = str3;
        }
        if ((i & 16) == 0) {
            this.description = null;
        } else {
            this.description = str4;
        }
        if ((i & 32) == 0) {
            this.categoryName = null;
        } else {
            this.categoryName = str5;
        }
        if ((i & 64) == 0) {
            this.categorySlug = null;
        } else {
            this.categorySlug = str6;
        }
        if ((i & 128) == 0) {
            this.coverKey = null;
        } else {
            this.coverKey = str7;
        }
        if ((i & 256) == 0) {
            this.coverUrl = null;
        } else {
            this.coverUrl = str8;
        }
        if ((i & 512) == 0) {
            this.sourceUrl = null;
        } else {
            this.sourceUrl = str9;
        }
        if ((i & 1024) == 0) {
            this.sourceId = null;
        } else {
            this.sourceId = str10;
        }
        if ((i & 2048) == 0) {
            // Missing episodes give an empty list, the same value that writeSelf treats as the
            // default.
            this.episodes = CollectionsKt.emptyList();
        } else {
            this.episodes = list;
        }
        if ((i & 4096) == 0) {
            this.type = null;
        } else {
            this.type = str11;
        }
        if ((i & 8192) == 0) {
            this.localDetailApiBase = null;
        } else {
            this.localDetailApiBase = str12;
        }
    }

    public static final KSerializer episodeSerializer() {
        // Wraps the Episode serializer so a whole list is read and written; decoded lists are
        // ArrayList instances.
        return new ArrayListSerializer(Episode.Companion.serializer());
    }

    public static final Lazy[] getChildSerializers() {
        // Returns the shared array itself, so every caller sees the same lazy slots.
        return childSerializers;
    }

    // Each set bit of i2 keeps the current value of the matching field instead of the given argument.
    public static BookDetail copyDefaults(BookDetail bookDetail, int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, List list, String str11, String str12, int i2, Object obj) {
        // For example, i2 = 16382 keeps every field except id, which takes i, while i2 = 16383
        // returns an equal copy. The result goes through copy, so a null title or list whose bit
        // is clear throws NullPointerException.
        return bookDetail.copy((i2 & 1) != 0 ? bookDetail.id : i, (i2 & 2) != 0 ? bookDetail.title : str, (i2 & 4) != 0 ? bookDetail.author : str2, (i2 & 8) != 0 ? bookDetail.narrator : str3, (i2 & 16) != 0 ? bookDetail.description : str4, (i2 & 32) != 0 ? bookDetail.categoryName : str5, (i2 & 64) != 0 ? bookDetail.categorySlug : str6, (i2 & 128) != 0 ? bookDetail.coverKey : str7, (i2 & 256) != 0 ? bookDetail.coverUrl : str8, (i2 & 512) != 0 ? bookDetail.sourceUrl : str9, (i2 & 1024) != 0 ? bookDetail.sourceId : str10, (i2 & 2048) != 0 ? bookDetail.episodes : list, (i2 & 4096) != 0 ? bookDetail.type : str11, (i2 & 8192) != 0 ? bookDetail.localDetailApiBase : str12);
    }

    public static final void writeSelf(BookDetail self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Only slot 11 is read from the array; the string elements use StringSerializer directly.
        Lazy[] lazyValueArr = childSerializers;
        // Each element is written when the format asks to encode defaults or when the value
        // differs from the default the mask constructor would fill in, so a skipped element
        // decodes back to the same value.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.id != 0) {
            output.encodeIntElement(serialDesc, 0, self.id);
        }
        // An empty title counts as the default and is omitted; decoding then restores it as an
        // empty string.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.title, "")) {
            output.encodeStringElement(serialDesc, 1, self.title);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.author != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, self.author);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || self.narrator != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, self.narrator);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.description != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, self.description);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.categoryName != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, self.categoryName);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 6) || self.categorySlug != null) {
            output.encodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, self.categorySlug);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 7) || self.coverKey != null) {
            output.encodeNullableSerializableElement(serialDesc, 7, StringSerializer.INSTANCE, self.coverKey);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 8) || self.coverUrl != null) {
            output.encodeNullableSerializableElement(serialDesc, 8, StringSerializer.INSTANCE, self.coverUrl);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 9) || self.sourceUrl != null) {
            output.encodeNullableSerializableElement(serialDesc, 9, StringSerializer.INSTANCE, self.sourceUrl);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 10) || self.sourceId != null) {
            output.encodeNullableSerializableElement(serialDesc, 10, StringSerializer.INSTANCE, self.sourceId);
        }
        // Compared by list equality, so any empty list is left out, not only the shared emptyList
        // instance.
        if (output.shouldEncodeElementDefault(serialDesc, 11) || !Intrinsics.areEqual(self.episodes, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDesc, 11, (SerializationStrategy) lazyValueArr[11].getValue(), self.episodes);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 12) || self.type != null) {
            output.encodeNullableSerializableElement(serialDesc, 12, StringSerializer.INSTANCE, self.type);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 13) || self.localDetailApiBase != null) {
            output.encodeNullableSerializableElement(serialDesc, 13, StringSerializer.INSTANCE, self.localDetailApiBase);
        }
    }

    public final BookDetail copy(int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, List list, String str11, String str12) {
        // Only title and episodes are checked: a null for either throws NullPointerException,
        // while the other strings may be null.
        str.getClass();
        list.getClass();
        return new BookDetail(i, str, str2, str3, str4, str5, str6, str7, str8, str9, str10, list, str11, str12);
    }

    public final String getAuthor() {
        return author;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final String getCoverKey() {
        return coverKey;
    }

    public final String getCoverUrl() {
        return coverUrl;
    }

    public final String getDescription() {
        return description;
    }

    public final List<Episode> getEpisodes() {
        return episodes;
    }

    public final int getId() {
        return id;
    }

    public final String getLocalDetailApiBase() {
        return localDetailApiBase;
    }

    public final String getNarrator() {
        return narrator;
    }

    public final String getSourceId() {
        return sourceId;
    }

    public final String getSourceUrl() {
        return sourceUrl;
    }

    public final String getTitle() {
        return title;
    }

    public final String getType() {
        return type;
    }

    /**
     * Constructor for callers, with the same null checks as copy; the list is stored as the given
     * reference.
     */
    public BookDetail(int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, List list, String str11, String str12) {
        str.getClass();
        list.getClass();
        this.id = i;
        this.title = str;
        this.author = str2;
        this.narrator = str3;
        this.description = str4;
        this.categoryName = str5;
        this.categorySlug = str6;
        this.coverKey = str7;
        this.coverUrl = str8;
        this.sourceUrl = str9;
        this.sourceId = str10;
        this.episodes = list;
        this.type = str11;
        this.localDetailApiBase = str12;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once; otherwise every field is compared in order, and
        // Intrinsics.areEqual treats two nulls as equal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof BookDetail)) {
            return false;
        }
        BookDetail bookDetail = (BookDetail) other;
        if (id != bookDetail.id) {
            return false;
        }
        if (!Intrinsics.areEqual(title, bookDetail.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(author, bookDetail.author)) {
            return false;
        }
        if (!Intrinsics.areEqual(narrator, bookDetail.narrator)) {
            return false;
        }
        if (!Intrinsics.areEqual(description, bookDetail.description)) {
            return false;
        }
        if (!Intrinsics.areEqual(categoryName, bookDetail.categoryName)) {
            return false;
        }
        if (!Intrinsics.areEqual(categorySlug, bookDetail.categorySlug)) {
            return false;
        }
        if (!Intrinsics.areEqual(coverKey, bookDetail.coverKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(coverUrl, bookDetail.coverUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(sourceUrl, bookDetail.sourceUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(sourceId, bookDetail.sourceId)) {
            return false;
        }
        // List equality compares episodes element by element, so the result depends on how Episode
        // defines equals.
        if (!Intrinsics.areEqual(episodes, bookDetail.episodes)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, bookDetail.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(localDetailApiBase, bookDetail.localDetailApiBase)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Builds the hash as h = h * 31 + fieldHash in field order, using 0 for null strings and
        // letting int overflow wrap; title and episodes are hashed with no null guard.
        int hashCode = ((Integer.hashCode(id) * 31) + title.hashCode()) * 31;
        String str = author;
        int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = narrator;
        int hashCode3 = (hashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = description;
        int hashCode4 = (hashCode3 + (str3 == null ? 0 : str3.hashCode())) * 31;
        String str4 = categoryName;
        int hashCode5 = (hashCode4 + (str4 == null ? 0 : str4.hashCode())) * 31;
        String str5 = categorySlug;
        int hashCode6 = (hashCode5 + (str5 == null ? 0 : str5.hashCode())) * 31;
        String str6 = coverKey;
        int hashCode7 = (hashCode6 + (str6 == null ? 0 : str6.hashCode())) * 31;
        String str7 = coverUrl;
        int hashCode8 = (hashCode7 + (str7 == null ? 0 : str7.hashCode())) * 31;
        String str8 = sourceUrl;
        int hashCode9 = (hashCode8 + (str8 == null ? 0 : str8.hashCode())) * 31;
        String str9 = sourceId;
        int hashCode10 = (((hashCode9 + (str9 == null ? 0 : str9.hashCode())) * 31) + episodes.hashCode()) * 31;
        String str10 = type;
        int hashCode11 = (hashCode10 + (str10 == null ? 0 : str10.hashCode())) * 31;
        String str11 = localDetailApiBase;
        return hashCode11 + (str11 != null ? str11.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Shows all fourteen fields under their field names rather than their serial names, and
        // prints null fields as the text null.
        return "BookDetail(id=" + id + ", title=" + title + ", author=" + author + ", narrator=" + narrator + ", description=" + description + ", categoryName=" + categoryName + ", categorySlug=" + categorySlug + ", coverKey=" + coverKey + ", coverUrl=" + coverUrl + ", sourceUrl=" + sourceUrl + ", sourceId=" + sourceId + ", episodes=" + episodes + ", type=" + type + ", localDetailApiBase=" + localDetailApiBase + ")";
    }
}

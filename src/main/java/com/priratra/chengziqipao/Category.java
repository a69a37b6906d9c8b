/*
 * Holds a category's numeric id, name and slug and converts it through kotlinx.serialization. The
 * nested $serializer reads the three elements either in order or by reported index and tracks
 * which ones arrived in a bit mask. It passes that mask to the mask-taking constructor, which
 * fills missing values with 0 or the empty string. writeSelf encodes an element only when it
 * differs from that default or the format asks for defaults, so encoding then decoding yields an
 * equal object.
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
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class Category {
    public final int id;
    public final String name;
    public final String slug;
    public static final Companion Companion = new Companion(null);

    // Each bit of seenMask marks a property present in the input; missing ones take their defaults.
    public Category(int seenMask, int id, String name, String slug, SerializationConstructorMarker marker) {
        // Bit 1 is id, bit 2 name and bit 4 slug. For example, mask 2 yields id 0, the decoded
        // name and an empty slug.
        this.id = (seenMask & 1) == 0 ? 0 : id;
        if ((seenMask & 2) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }
        if ((seenMask & 4) == 0) {
            this.slug = "";
        } else {
            this.slug = slug;
        }
    }

    /**
     * Writes elements in descriptor order 0 to 2. An id of 0 or an empty name or slug is omitted
     * unless shouldEncodeElementDefault returns true, because decoding restores exactly those
     * defaults.
     */
    public static final void writeSelf(Category category, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || category.id != 0) {
            output.encodeIntElement(serialDescriptor, 0, category.id);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(category.name, "")) {
            output.encodeStringElement(serialDescriptor, 1, category.name);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || !Intrinsics.areEqual(category.slug, "")) {
            output.encodeStringElement(serialDescriptor, 2, category.slug);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Category)) {
            return false;
        }
        Category category = (Category) other;
        // Value equality over all three properties, consistent with hashCode.
        return this.id == category.id && Intrinsics.areEqual(this.name, category.name) && Intrinsics.areEqual(this.slug, category.slug);
    }

    @Override
    public int hashCode() {
        // Name and slug are hashed directly. The deserializer passes only decoded strings or
        // leaves a bit clear so the empty-string default applies.
        return (((Integer.hashCode(this.id) * 31) + this.name.hashCode()) * 31) + this.slug.hashCode();
    }

    @Override
    public String toString() {
        int id = this.id;
        String name = this.name;
        String slug = this.slug;
        return "Category(id=" + id + ", name=" + name + ", slug=" + slug + ")";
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
            // Three elements, each marked optional, so id, name or slug may be absent from input.
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.Category", serializer, 3);
            pluginDescriptor.addElement("id", true);
            pluginDescriptor.addElement("name", true);
            pluginDescriptor.addElement("slug", true);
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
            // Order matches element indices: an int for id and plain strings for name and slug,
            // none of them nullable.
            return new KSerializer[]{IntSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE};
        }

        @Override
        public final Category deserialize(Decoder decoder) {
            int id;
            String name;
            String slug;
            int seenMask;
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            // In-order decoding reads all three elements and sets mask 7, meaning every property
            // is present and no defaults apply.
            if (input.decodeSequentially()) {
                int decodedId = input.decodeIntElement(serialDescriptor, 0);
                String decodedName = input.decodeStringElement(serialDescriptor, 1);
                slug = input.decodeStringElement(serialDescriptor, 2);
                name = decodedName;
                id = decodedId;
                seenMask = 7;
            } else {
                String readName = null;
                String readSlug = null;
                int readId = 0;
                int readMask = 0;
                boolean reading = true;
                // Reads elements in any order until -1 and sets each element's bit. An index
                // outside 0 to 2 throws UnknownFieldException, and a repeated element overwrites
                // its earlier value.
                while (reading) {
                    int index = input.decodeElementIndex(serialDescriptor);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        readId = input.decodeIntElement(serialDescriptor, 0);
                        readMask |= 1;
                    } else if (index == 1) {
                        readName = input.decodeStringElement(serialDescriptor, 1);
                        readMask |= 2;
                    } else {
                        if (index != 2) {
                            throw new UnknownFieldException(index);
                        }
                        readSlug = input.decodeStringElement(serialDescriptor, 2);
                        readMask |= 4;
                    }
                }
                id = readId;
                name = readName;
                slug = readSlug;
                seenMask = readMask;
            }
            input.endStructure(serialDescriptor);
            // For example, input with only slug gives mask 4, so id becomes 0 and name the empty
            // string even though readName is still null.
            return new Category(seenMask, id, name, slug, (SerializationConstructorMarker) null);
        }

        public final void serialize(Encoder encoder, Category value) {
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            // writeSelf must run between beginStructure and endStructure on the same composite
            // encoder.
            Category.writeSelf(value, output, serialDescriptor);
            output.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for the untyped interface method. Any non-Category value fails the cast.
            serialize(encoder, (Category) value);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns the shared serializer instance used to encode or decode a Category.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion() {
        }
    }
}

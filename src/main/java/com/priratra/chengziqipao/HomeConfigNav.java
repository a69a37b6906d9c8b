/*
 * An immutable value pairing an on/off flag with a list of HomeConfigNavItem entries, plus its
 * kotlinx.serialization support. The list element uses a list serializer built lazily over
 * HomeConfigNavItem.$serializer and kept in the shared $childSerializers array. write$Self,
 * childSerializers and deserialize all read that same slot, so the list serializer is created at
 * most once per publication. Decoding collects a presence mask and passes it to the mask
 * constructor, which supplies false and an empty list for elements absent from the input.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;


@Serializable
public final class HomeConfigNav {
    /**
     * Shared Companion instance whose serializer() returns the $serializer singleton.
     */
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    /**
     * Per-element serializers, indexed like the descriptor. Slot 0 is null because the boolean
     * uses BooleanSerializer directly; slot 1 lazily builds the list serializer. PUBLICATION mode
     * lets concurrent first readers each run the initializer, but all of them then see the first
     * value stored.
     */
    public static final Lazy[] $childSerializers = {null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> {
        return $childSerializers$lambda$0();
    })};
    public final boolean enabled;
    public final List<HomeConfigNavItem> items;

    /**
     * Builds the serializer for items: an ArrayListSerializer whose elements use the
     * HomeConfigNavItem serializer.
     */
    public static final KSerializer $childSerializers$lambda$0() {
        return new ArrayListSerializer(HomeConfigNavItem.$serializer.INSTANCE);
    }

    public static final Lazy[] getChildSerializers() {
        return $childSerializers;
    }

    /**
     * Writes enabled, then items, in descriptor index order. Each is skipped when it holds its
     * default, unless the encoder asks for defaults. It must run between beginStructure and
     * endStructure.
     */
    public static final void write$Self(HomeConfigNav homeConfigNav, CompositeEncoder structuredEncoder, SerialDescriptor serialDescriptor) {
        Lazy[] lazySerializers = $childSerializers;
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || homeConfigNav.enabled) {
            structuredEncoder.encodeBooleanElement(serialDescriptor, 0, homeConfigNav.enabled);
        }
        // items is compared with emptyList() by list equality, so any empty list counts as the
        // default and is left out. A non-empty list is written through the lazily built list
        // serializer.
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(homeConfigNav.items, CollectionsKt.emptyList())) {
            structuredEncoder.encodeSerializableElement(serialDescriptor, 1, (SerializationStrategy) lazySerializers[1].getValue(), homeConfigNav.items);
        }
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final List<HomeConfigNavItem> getItems() {
        return this.items;
    }

    /**
     * Stores the list as given, with no null check. hashCode calls items.hashCode(), so a null
     * list makes hashCode throw NullPointerException.
     */
    public HomeConfigNav(boolean enabled2, List<HomeConfigNavItem> list) {
        this.enabled = enabled2;
        this.items = list;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof HomeConfigNav)) {
            return false;
        }
        HomeConfigNav homeConfigNav = (HomeConfigNav) object;
        if (this.enabled != homeConfigNav.enabled) {
            return false;
        }
        if (!Intrinsics.areEqual(this.items, homeConfigNav.items)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the flag's hash, times 31, with the list's content hash, so equal navs hash
        // alike.
        return (Boolean.hashCode(this.enabled) * 31) + this.items.hashCode();
    }

    @Override
    public String toString() {
        return "HomeConfigNav(enabled=" + this.enabled + ", items=" + this.items + ")";
    }

    /**
     * Singleton KSerializer for HomeConfigNav. Its two-element descriptor is built once in the
     * static block.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final int $stable = 0;
        public static final $serializer INSTANCE = new $serializer();
        private static final SerialDescriptor descriptor;

        @Override
        public final KSerializer[] childSerializers() {
            // Reuses the lazily built list serializer from $childSerializers rather than creating
            // another one. The array order must match the descriptor indices.
            Lazy[] lazySerializers = HomeConfigNav.getChildSerializers();
            return new KSerializer[]{BooleanSerializer.INSTANCE, (KSerializer) lazySerializers[1].getValue()};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        public $serializer() {
        }

        static {
            // Two elements, both marked optional by the true argument, so input lacking either key
            // still decodes. The order of the addElement calls sets indices 0 and 1.
            PluginGeneratedSerialDescriptor $serialDesc = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeConfigNav", INSTANCE, 2);
            $serialDesc.addElement("enabled", true);
            $serialDesc.addElement("items", true);
            descriptor = $serialDesc;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final HomeConfigNav deserialize(Decoder decoder) {
            boolean z;
            int i;
            List list;
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            Lazy[] lazySerializers = HomeConfigNav.getChildSerializers();
            boolean z2 = false;
            // In sequential mode both elements are read in order and the mask is 3 (binary 11),
            // meaning both are present.
            if (beginStructure.decodeSequentially()) {
                i = 3;
                z = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                list = (List) beginStructure.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazySerializers[1].getValue(), null);
            } else {
                // Otherwise this loops until decodeElementIndex returns -1. Index 0 sets bit 1,
                // index 1 sets bit 2, and any other index throws UnknownFieldException.
                int decodeElementIndex;
                int i2 = 0;
                List list2 = null;
                boolean z3 = true;
                while (z3) {
                    decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    if (decodeElementIndex != -1) {
                        if (decodeElementIndex != 0) {
                            if (decodeElementIndex != 1) {
                                throw new UnknownFieldException(decodeElementIndex);
                            }
                            // The list read so far is passed as the previous value of the element.
                            list2 = (List) beginStructure.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazySerializers[1].getValue(), list2);
                            i2 |= 2;
                        } else {
                            z2 = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                            i2 |= 1;
                        }
                    } else {
                        z3 = false;
                    }
                }
                z = z2;
                list = list2;
                i = i2;
            }
            // Closes the structure after all reads, before the object is built.
            beginStructure.endStructure(serialDescriptor);
            // Example: input with only enabled gives mask 1, so the mask constructor sets items to
            // emptyList().
            return new HomeConfigNav(i, z, list, (SerializationConstructorMarker) null);
        }

        /**
         * Opens the structure, lets write$Self emit the elements, then closes it.
         */
        public final void serialize(Encoder encoder, HomeConfigNav homeConfigNav) {
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            HomeConfigNav.write$Self(homeConfigNav, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (HomeConfigNav) value);
        }
    }

    /**
     * Used by deserialize. Bit 1 keeps z and bit 2 keeps list; a clear bit substitutes false or
     * emptyList(). The marker argument is never read.
     */
    public HomeConfigNav(int i, boolean z, List list, SerializationConstructorMarker serializationConstructorMarker) {
        if ((i & 1) == 0) {
            this.enabled = false;
        } else {
            this.enabled = z;
        }
        if ((i & 2) == 0) {
            this.items = CollectionsKt.emptyList();
        } else {
            this.items = list;
        }
    }

    /**
     * Holder for serializer(); both constructors create an empty object.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion() {
        }
    }
}

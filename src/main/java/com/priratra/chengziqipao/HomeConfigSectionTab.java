/*
 * Holds one tab of a home section, a title and an api string, and converts it through
 * kotlinx.serialization. HomeConfigSection reaches it through the list serializer at index 10 of
 * its lazy array. Encoding runs $serializer.serialize into write$Self$cp. Decoding gathers the
 * keys present and a seen mask in deserialize, and the mask constructor fills absent ones with "".
 * Element 0 is title and element 1 is api, an order shared by the descriptor, childSerializers,
 * write$Self$cp and both decode paths.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class HomeConfigSectionTab {
    /**
     * Shared holder through which callers obtain the tab serializer.
     */
    public static final Companion Companion = new Companion(null);
    public final String api;
    public final String title;


    // Properties still holding their default value are only written when the format asks for defaults.
    public static final void write$Self$cp(final HomeConfigSectionTab self, final CompositeEncoder output, final SerialDescriptor descriptor) {
        // Example: a tab with title "" and api "x" writes only api when the format does not ask
        // for defaults.
        if (output.shouldEncodeElementDefault(descriptor, 0) || !Intrinsics.areEqual(self.title, "")) {
            output.encodeStringElement(descriptor, 0, self.title);
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(self.api, "")) {
            output.encodeStringElement(descriptor, 1, self.api);
        }
    }


    public final String getApi() {
        return this.api;
    }

    /**
     * getClass throws NullPointerException for a null title or api before either field is set.
     */
    public HomeConfigSectionTab(final String title, final String api) {
        title.getClass();
        api.getClass();
        this.title = title;
        this.api = api;
    }

    
    @Override
    public boolean equals(final Object o) {
        // result starts as false, so another type or a mismatch in either field returns false.
        // Only identity or both fields equal set it to true.
        boolean result = false;
        if (this == o) {
            result = true;
        }
        else {
            if (!(o instanceof HomeConfigSectionTab)) {
                return result;
            }
            final HomeConfigSectionTab homeConfigSectionTab = (HomeConfigSectionTab)o;
            if (Intrinsics.areEqual(title, homeConfigSectionTab.title)) {
                if (Intrinsics.areEqual(api, homeConfigSectionTab.api)) {
                    result = true;
                }
            }
        }
        return result;
    }

    
    @Override
    public int hashCode() {
        // Combines title and api with a multiplier of 31. It uses the same two fields as equals,
        // so equal tabs hash alike.
        return title.hashCode() * 31 + api.hashCode();
    }

    
    @Override
    public String toString() {
        return "HomeConfigSectionTab(title=" + title + ", api=" + api + ")";
    }

    // Bit i of seen is set when property i was present in the decoded input; absent ones get defaults.
    public HomeConfigSectionTab(final int seen, final String title, final String api, final SerializationConstructorMarker serializationMarker) {
        // There are no null checks here. With seen 0x2, for example, the title argument is ignored
        // and set to "", so deserialize may pass null for an absent key.
        if ((seen & 0x1) == 0x0) {
            this.title = "";
        }
        else {
            this.title = title;
        }
        if ((seen & 0x2) == 0x0) {
            this.api = "";
        }
        else {
            this.api = api;
        }
    }

    public static final class Companion {
        public Companion(final DefaultConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }
        
        /**
         * Returns the shared singleton rather than building a new serializer.
         */
        public final KSerializer serializer() {
            return HomeConfigSectionTab.$serializer.INSTANCE;
        }
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final int $stable = 0;
        public static final $serializer INSTANCE;
        
        private static final SerialDescriptor descriptor;

        public $serializer() {
        }
        
        @Override
        public final HomeConfigSectionTab deserialize(final Decoder decoder) {
            decoder.getClass();
            final SerialDescriptor descriptor = $serializer.descriptor;
            final CompositeDecoder composite = decoder.beginStructure(descriptor);
            // The mode is checked once, and it decides between reading both elements in order and
            // looping over the indices the decoder reports.
            final boolean decodeSequentially = composite.decodeSequentially();
            String title;
            String api;
            int seen;
            if (decodeSequentially) {
                title = composite.decodeStringElement(descriptor, 0);
                api = composite.decodeStringElement(descriptor, 1);
                // 3 sets bits 0 and 1, so both title and api count as present.
                seen = 3;
            }
            else {
                boolean reading = true;
                seen = 0;
                // Absent keys stay null, and their clear seen bits make the constructor use "".
                title = null;
                api = null;
                while (reading) {
                    // -1 ends the loop, and 0 and 1 read title and api. Any other index throws UnknownFieldException
                    // with that index. A repeated key overwrites the earlier value.
                    final int index = composite.decodeElementIndex(descriptor);
                    if (index == -1) {
                        reading = false;
                    }
                    else if (index != 0) {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        api = composite.decodeStringElement(descriptor, 1);
                        seen |= 2;
                    }
                    else {
                        title = composite.decodeStringElement(descriptor, 0);
                        seen |= 1;
                    }
                }
            }
            // Closes the structure before the tab is built, matching the beginStructure above.
            composite.endStructure(descriptor);
            // The seen mask decides which arguments are kept. The null marker only selects the
            // mask constructor overload.
            return new HomeConfigSectionTab(seen, title, api, null);
        }
        
        @Override
        public final KSerializer[] childSerializers() {
            // Both elements are strings, in the same order as the descriptor.
            return new KSerializer[] { StringSerializer.INSTANCE, StringSerializer.INSTANCE };
        }
        
        /**
         * Rejects a null encoder or value through getClass, then runs write$Self$cp between
         * beginStructure and endStructure.
         */
        public final void serialize(final Encoder encoder, final HomeConfigSectionTab value) {
            encoder.getClass();
            value.getClass();
            final SerialDescriptor descriptor = $serializer.descriptor;
            final CompositeEncoder composite = encoder.beginStructure(descriptor);
            write$Self$cp(value, composite, descriptor);
            composite.endStructure(descriptor);
        }

        @Override
        public void serialize(final Encoder encoder, final Object value) {
            // Implements the untyped interface method. A value of any other type fails the cast
            // with ClassCastException.
            serialize(encoder, (HomeConfigSectionTab) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }
        
        static {
            // Must run before the descriptor is built, because the PluginGeneratedSerialDescriptor constructor receives
            // INSTANCE and would otherwise get null.
            INSTANCE = new $serializer();
            final PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeConfigSectionTab", $serializer.INSTANCE, 2);
            // Each element is added as optional, which matches the "" defaults used when a key is
            // absent.
            pluginGeneratedSerialDescriptor.addElement("title", true);
            pluginGeneratedSerialDescriptor.addElement("api", true);
            descriptor = (SerialDescriptor)pluginGeneratedSerialDescriptor;
        }
    }
}

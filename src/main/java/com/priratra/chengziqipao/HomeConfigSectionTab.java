package com.priratra.chengziqipao;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import unnamed.be1;
import unnamed.ej1;
import unnamed.f85;
import unnamed.i85;
import unnamed.im6;
import unnamed.jm2;
import unnamed.o92;
import unnamed.p74;
import unnamed.rp5;
import unnamed.rv0;
import unnamed.sv0;

/**
 * Serializable tab with two optional strings: title at index 0 and api at index 1, both defaulting
 * to "".
 */
@f85
public final class HomeConfigSectionTab {
    public static final Companion Companion = new Companion(null);
    public final String api;
    public final String title;


    // Properties still holding their default value are only written when the format asks for defaults.
    public static final void write$Self$cp(final HomeConfigSectionTab self, final sv0 output, final SerialDescriptor descriptor) {
        // Written in index order, title before api, matching the descriptor.
        if (output.B(descriptor, 0) || !jm2.d(self.title, "")) {
            output.z(descriptor, 0, self.title);
        }
        if (output.B(descriptor, 1) || !jm2.d(self.api, "")) {
            output.z(descriptor, 1, self.api);
        }
    }


    public final String getApi() {
        return this.api;
    }

    /**
     * Both getClass() calls throw NullPointerException on a null argument before either field is
     * set.
     */
    public HomeConfigSectionTab(final String title, final String api) {
        title.getClass();
        api.getClass();
        this.title = title;
        this.api = api;
    }

    
    @Override
    public boolean equals(final Object o) {
        // True for the same reference or when both title and api are equal. False for null or any
        // other type.
        boolean result = false;
        if (this == o) {
            result = true;
        }
        else {
            if (!(o instanceof HomeConfigSectionTab)) {
                return result;
            }
            final HomeConfigSectionTab homeConfigSectionTab = (HomeConfigSectionTab)o;
            if (jm2.d(title, homeConfigSectionTab.title)) {
                if (jm2.d(api, homeConfigSectionTab.api)) {
                    result = true;
                }
            }
        }
        return result;
    }

    
    @Override
    public int hashCode() {
        return title.hashCode() * 31 + api.hashCode();
    }

    
    @Override
    public String toString() {
        return "HomeConfigSectionTab(title=" + title + ", api=" + api + ")";
    }

    // Bit i of seen is set when property i was present in the decoded input; absent ones get defaults.
    public HomeConfigSectionTab(final int seen, final String title, final String api, final i85 serializationMarker) {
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
        public Companion(final be1 constructorMarker) {
            this();
        }

        public Companion() {
        }
        
        public final KSerializer serializer() {
            return HomeConfigSectionTab.$serializer.INSTANCE;
        }
    }

    @ej1
    public static final class $serializer implements o92 {
        public static final int $stable = 0;
        public static final $serializer INSTANCE;
        
        private static final SerialDescriptor descriptor;

        private $serializer() {
        }
        
        @Override
        public final HomeConfigSectionTab deserialize(final Decoder decoder) {
            decoder.getClass();
            final SerialDescriptor descriptor = $serializer.descriptor;
            final rv0 composite = decoder.b(descriptor);
            // The sequential path reads both indices in order, and seen = 3 marks both as present.
            final boolean decodeSequentially = composite.p();
            String title;
            String api;
            int seen;
            if (decodeSequentially) {
                title = composite.n(descriptor, 0);
                api = composite.n(descriptor, 1);
                seen = 3;
            }
            else {
                boolean reading = true;
                seen = 0;
                title = null;
                api = null;
                while (reading) {
                    // -1 ends the loop, and 0 and 1 read title and api. Any other index throws im6
                    // with that index. A repeated key overwrites the earlier value.
                    final int index = composite.o(descriptor);
                    if (index == -1) {
                        reading = false;
                    }
                    else if (index != 0) {
                        if (index != 1) {
                            throw new im6(index);
                        }
                        api = composite.n(descriptor, 1);
                        seen |= 2;
                    }
                    else {
                        title = composite.n(descriptor, 0);
                        seen |= 1;
                    }
                }
            }
            composite.c(descriptor);
            return new HomeConfigSectionTab(seen, title, api, null);
        }
        
        @Override
        public final KSerializer[] childSerializers() {
            return new KSerializer[] { rp5.a, rp5.a };
        }
        
        public final void serialize(final Encoder encoder, final HomeConfigSectionTab value) {
            encoder.getClass();
            value.getClass();
            final SerialDescriptor descriptor = $serializer.descriptor;
            final sv0 composite = encoder.b(descriptor);
            write$Self$cp(value, composite, descriptor);
            composite.c(descriptor);
        }

        @Override
        public void serialize(final Encoder encoder, final Object value) {
            serialize(encoder, (HomeConfigSectionTab) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return o92.super.typeParametersSerializers();
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }
        
        static {
            // Must run before the descriptor is built, because the p74 constructor receives
            // INSTANCE and would otherwise get null.
            INSTANCE = new $serializer();
            final p74 pluginGeneratedSerialDescriptor = new p74("com.priratra.chengziqipao.HomeConfigSectionTab", $serializer.INSTANCE, 2);
            pluginGeneratedSerialDescriptor.n("title", true);
            pluginGeneratedSerialDescriptor.n("api", true);
            descriptor = (SerialDescriptor)pluginGeneratedSerialDescriptor;
        }
    }
}

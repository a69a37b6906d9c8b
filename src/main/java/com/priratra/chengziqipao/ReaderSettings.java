/*
 * Stores four reader display preferences (font size, brightness, background index and page effect)
 * and serializes them with kotlinx.serialization. Every element is optional with a default of 21,
 * 0.38F, 1 and 0 respectively. writeSelf leaves out any value equal to its default unless the
 * format asks for defaults, and decoding restores any absent element through the seen1
 * constructor. Because nothing is required, empty input decodes to all-default settings, and
 * values read are kept with no range check.
 */
package com.priratra.chengziqipao;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.FloatSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;


@Serializable
public final class ReaderSettings {
    public static final Companion Companion = new Companion(null);
    public final int fontSize;
    public final float brightness;
    public final int backgroundIndex;
    public final int pageEffect;

    /**
     * Element indices are 0 fontSize, 1 brightness, 2 backgroundIndex and 3 pageEffect.
     */
    public static final class $serializer implements GeneratedSerializer<ReaderSettings> {
        public static final int $stable = 0;
        public static final $serializer INSTANCE;
        private static final SerialDescriptor descriptor;

        public $serializer() {}

        @Override
        public final KSerializer[] childSerializers() {
            IntSerializer intSerializer = IntSerializer.INSTANCE;
            // Serializers must follow that index order; brightness is the only float.
            return new KSerializer[]{intSerializer, FloatSerializer.INSTANCE, intSerializer, intSerializer};
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final ReaderSettings deserialize(Decoder decoder) {
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder composite = decoder.beginStructure(descriptor2);
            int fontSize2;
            float brightness2;
            int backgroundIndex2;
            int pageEffect2;
            int flags;
            // Sequential decoding reads all four elements in order, so flags is 15, bits 0 to 3,
            // and no default is applied.
            if (composite.decodeSequentially()) {
                fontSize2 = composite.decodeIntElement(descriptor2, 0);
                brightness2 = composite.decodeFloatElement(descriptor2, 1);
                backgroundIndex2 = composite.decodeIntElement(descriptor2, 2);
                pageEffect2 = composite.decodeIntElement(descriptor2, 3);
                flags = 15;
            } else {
                // These zeros are placeholders, not the defaults; the constructor puts 21, 0.38F
                // and 1 in place of any element whose bit stays clear.
                boolean z = true;
                brightness2 = 0.0F;
                fontSize2 = 0;
                pageEffect2 = 0;
                backgroundIndex2 = 0;
                flags = 0;
                while (z) {
                    int decodeElementIndex = composite.decodeElementIndex(descriptor2);
                    // Each element read sets bit 1 << index; -1 ends the loop and any other index
                    // throws.
                    switch (decodeElementIndex) {
                        case -1:
                            z = false;
                            break;
                        case 0:
                            fontSize2 = composite.decodeIntElement(descriptor2, 0);
                            flags |= 1;
                            break;
                        case 1:
                            brightness2 = composite.decodeFloatElement(descriptor2, 1);
                            flags |= 2;
                            break;
                        case 2:
                            backgroundIndex2 = composite.decodeIntElement(descriptor2, 2);
                            flags |= 4;
                            break;
                        case 3:
                            pageEffect2 = composite.decodeIntElement(descriptor2, 3);
                            flags |= 8;
                            break;
                        default:
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
            }
            composite.endStructure(descriptor2);
            // Example: input holding only fontSize 18 gives flags 1, which yields fontSize 18,
            // brightness 0.38F, backgroundIndex 1 and pageEffect 0.
            return new ReaderSettings(flags, fontSize2, brightness2, backgroundIndex2, pageEffect2, null);
        }

        @Override
        public final void serialize(Encoder encoder, ReaderSettings value) {
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeEncoder composite = encoder.beginStructure(descriptor2);
            ReaderSettings.writeSelf(value, composite, descriptor2);
            composite.endStructure(descriptor2);
        }

        static {
            $serializer readerSettings = new $serializer();
            INSTANCE = readerSettings;
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.ReaderSettings", readerSettings, 4);
            // Every element is added as optional, so this class has no missing-field check and
            // accepts partial or empty input.
            serialDesc.addElement("fontSize", true);
            serialDesc.addElement("brightness", true);
            serialDesc.addElement("backgroundIndex", true);
            serialDesc.addElement("pageEffect", true);
            descriptor = serialDesc;
        }
    }

    // Fields missing from seen1 fall back to their defaults
    public ReaderSettings(int seen1, int fontSize, float brightness, int backgroundIndex, int pageEffect, SerializationConstructorMarker serializationConstructorMarker) {
        float brightness2;
        int backgroundIndex2;
        int i = seen1;
        int fontSize2 = fontSize;
        int backgroundIndex3 = backgroundIndex;
        int pageEffect2 = pageEffect;
        // 21 is used whenever bit 0 is clear; for example seen1 = 14 ignores the fontSize argument
        // even when it is non-zero.
        this.fontSize = (seen1 & 1) == 0 ? 21 : fontSize2;
        if ((i & 2) == 0) {
            // This default must equal the 0.38F that writeSelf compares against, or a brightness
            // skipped on write would come back as a different value.
            brightness2 = 0.38F;
        } else {
            brightness2 = brightness;
        }
        this.brightness = brightness2;
        if ((i & 4) == 0) {
            backgroundIndex2 = 1;
        } else {
            backgroundIndex2 = backgroundIndex3;
        }
        this.backgroundIndex = backgroundIndex2;
        if ((i & 8) == 0) {
            this.pageEffect = 0;
        } else {
            this.pageEffect = pageEffect2;
        }
    }

    /**
     * The defaults here match the constructor: a value is written only when it differs from 21,
     * 0.38F, 1 or 0 respectively, or when the format requests defaults, and decoding restores the
     * skipped ones, so a round trip keeps all four.
     */
    public static final void writeSelf(ReaderSettings value, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) || value.fontSize != 21) {
            output.encodeIntElement(serialDesc, 0, value.fontSize);
        }
        // Float.compare is exact: brightness is skipped only when it is exactly 0.38F, and a NaN
        // brightness is always written.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || Float.compare(value.brightness, 0.38F) != 0) {
            output.encodeFloatElement(serialDesc, 1, value.brightness);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || value.backgroundIndex != 1) {
            output.encodeIntElement(serialDesc, 2, value.backgroundIndex);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || value.pageEffect != 0) {
            output.encodeIntElement(serialDesc, 3, value.pageEffect);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReaderSettings)) {
            return false;
        }
        ReaderSettings other = (ReaderSettings) obj;
        if (this.fontSize != other.fontSize) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and 0.0F as different from -0.0F, which
        // keeps equals consistent with Float.hashCode.
        if (Float.compare(this.brightness, other.brightness) != 0) {
            return false;
        }
        if (this.backgroundIndex != other.backgroundIndex) {
            return false;
        }
        return this.pageEffect == other.pageEffect;
    }

    @Override
    public int hashCode() {
        // Same field order as equals, with multiplier 31.
        return ((Integer.hashCode(this.fontSize) * 31 + Float.hashCode(this.brightness)) * 31 + Integer.hashCode(this.backgroundIndex)) * 31 + Integer.hashCode(this.pageEffect);
    }

    @Override
    public String toString() {
        int fontSize = this.fontSize;
        float brightness = this.brightness;
        int backgroundIndex = this.backgroundIndex;
        String text = "ReaderSettings(fontSize=" + fontSize + ", brightness=" + brightness + ", backgroundIndex=" + backgroundIndex + ", pageEffect=" + this.pageEffect + ")";
        return text;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns the one serializer instance built in the $serializer static block.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion() {}
    }
}

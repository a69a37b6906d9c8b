/*
 * An immutable value made of an on/off flag, four text fields and an optional integer id, with its
 * kotlinx.serialization support. Serialization goes through the nested $serializer singleton,
 * which Companion.serializer() returns. serialize opens a structure and lets write$Self emit the
 * elements. deserialize reads elements into locals, records each one it sees in a bit mask, and
 * hands that mask to the mask-taking constructor. Elements that write$Self leaves out are those
 * holding the values that constructor supplies for missing bits (false, empty string, null), so a
 * round trip yields an equal object. copy and copy$default build changed instances and leave the
 * receiver untouched.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class HomeConfigBanner {
    public static final int $stable = 0;
    /**
     * Shared Companion instance whose serializer() returns the $serializer singleton for this
     * type.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * When a key is absent from decoded input, the mask constructor sets these fields as follows:
     * enabled becomes false, title, subtitle, imageUrl and actionType become "", and bookId
     * becomes null.
     */
    public final boolean enabled;
    public final String title;
    public final String subtitle;
    public final String imageUrl;
    public final String actionType;
    public final Integer bookId;

    /**
     * Fills in arguments the caller left out: each set bit of i replaces the matching argument
     * with this instance's current value (1 enabled, 2 title, 4 subtitle, 8 imageUrl, 16
     * actionType, 32 bookId). obj is never read. Example: mask 62 (2+4+8+16+32) with z = true
     * keeps every field except enabled, which becomes true.
     */
    public static HomeConfigBanner copy$default(HomeConfigBanner homeConfigBanner, boolean z, String str, String str2, String str3, String str4, Integer num, int i, Object obj) {
        if ((i & 1) != 0) {
            z = homeConfigBanner.enabled;
        }
        if ((i & 2) != 0) {
            str = homeConfigBanner.title;
        }
        String str5 = str;
        if ((i & 4) != 0) {
            str2 = homeConfigBanner.subtitle;
        }
        String str6 = str2;
        if ((i & 8) != 0) {
            str3 = homeConfigBanner.imageUrl;
        }
        String str7 = str3;
        if ((i & 16) != 0) {
            str4 = homeConfigBanner.actionType;
        }
        String str8 = str4;
        if ((i & 32) != 0) {
            num = homeConfigBanner.bookId;
        }
        return homeConfigBanner.copy(z, str5, str6, str7, str8, num);
    }

    /**
     * Writes the elements in descriptor index order, 0 to 5. An element is skipped when it holds
     * its default value, unless the encoder's shouldEncodeElementDefault asks for defaults.
     * Example: a banner whose only non-default field is title "Hi" writes element 1 alone. It must
     * run between beginStructure and endStructure, as serialize arranges.
     */
    public static final void write$Self(HomeConfigBanner homeConfigBanner, CompositeEncoder structuredEncoder, SerialDescriptor serialDescriptor) {
        // The boolean default is false, so only a true flag is written when defaults are not
        // requested.
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || homeConfigBanner.enabled) {
            structuredEncoder.encodeBooleanElement(serialDescriptor, 0, homeConfigBanner.enabled);
        }
        // Intrinsics.areEqual returns false for a null title compared with "", so a null title
        // reaches encodeStringElement.
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(homeConfigBanner.title, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 1, homeConfigBanner.title);
        }
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || !Intrinsics.areEqual(homeConfigBanner.subtitle, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 2, homeConfigBanner.subtitle);
        }
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 3) || !Intrinsics.areEqual(homeConfigBanner.imageUrl, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 3, homeConfigBanner.imageUrl);
        }
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 4) || !Intrinsics.areEqual(homeConfigBanner.actionType, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 4, homeConfigBanner.actionType);
        }
        // bookId goes through the nullable element writer with IntSerializer. null is its default,
        // so only a present id is written unless defaults are requested.
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 5) || homeConfigBanner.bookId != null) {
            structuredEncoder.encodeNullableSerializableElement(serialDescriptor, 5, IntSerializer.INSTANCE, homeConfigBanner.bookId);
        }
    }

    /**
     * Returns a new instance. The receiver keeps its values because every field is final.
     */
    public final HomeConfigBanner copy(boolean enabled2, String title2, String subtitle2, String imageUrl2, String actionType2, Integer bookId2) {
        return new HomeConfigBanner(enabled2, title2, subtitle2, imageUrl2, actionType2, bookId2);
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getActionType() {
        return this.actionType;
    }

    public final Integer getBookId() {
        return this.bookId;
    }

    /**
     * Stores the arguments without null checks. hashCode later calls hashCode() on each string
     * field, so a null string here makes hashCode throw NullPointerException.
     */
    public HomeConfigBanner(boolean enabled2, String title2, String subtitle2, String imageUrl2, String actionType2, Integer bookId2) {
        this.enabled = enabled2;
        this.title = title2;
        this.subtitle = subtitle2;
        this.imageUrl = imageUrl2;
        this.actionType = actionType2;
        this.bookId = bookId2;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof HomeConfigBanner)) {
            return false;
        }
        HomeConfigBanner homeConfigBanner = (HomeConfigBanner) object;
        if (this.enabled != homeConfigBanner.enabled) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, homeConfigBanner.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subtitle, homeConfigBanner.subtitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.imageUrl, homeConfigBanner.imageUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.actionType, homeConfigBanner.actionType)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) this.bookId, (Object) homeConfigBanner.bookId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, covering the same fields that
        // equals compares, so equal banners hash alike. The strings are dereferenced directly.
        int result = ((((Boolean.hashCode(this.enabled) * 31 + this.title.hashCode()) * 31 + this.subtitle.hashCode()) * 31 + this.imageUrl.hashCode()) * 31 + this.actionType.hashCode()) * 31;
        // bookId is the only null-checked field; an absent id adds 0.
        return result + (this.bookId == null ? 0 : this.bookId.hashCode());
    }

    @Override
    public String toString() {
        return "HomeConfigBanner(enabled=" + this.enabled + ", title=" + this.title + ", subtitle=" + this.subtitle + ", imageUrl=" + this.imageUrl + ", actionType=" + this.actionType + ", bookId=" + this.bookId + ")";
    }

    /**
     * Singleton KSerializer for the banner. Its descriptor is built once in the static block and
     * shared by serialize, deserialize and getDescriptor.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final int $stable = 0;
        public static final $serializer INSTANCE = new $serializer();
        private static final SerialDescriptor descriptor;

        @Override
        public final KSerializer[] childSerializers() {
            // bookId is the only nullable element, so its IntSerializer is wrapped to accept null.
            KSerializer intSerializer = BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE);
            // Array positions must match the descriptor indices: the boolean at 0, the four
            // strings at 1 to 4, and the nullable int at 5.
            return new KSerializer[]{BooleanSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, intSerializer};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        public $serializer() {
        }

        static {
            // The descriptor holds six elements. The true argument marks each as optional, so
            // input missing any key still decodes. The order of the addElement calls fixes the
            // indices 0 to 5 used by write$Self and deserialize.
            PluginGeneratedSerialDescriptor $serialDesc = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeConfigBanner", INSTANCE, 6);
            $serialDesc.addElement("enabled", true);
            $serialDesc.addElement("title", true);
            $serialDesc.addElement("subtitle", true);
            $serialDesc.addElement("imageUrl", true);
            $serialDesc.addElement("actionType", true);
            $serialDesc.addElement("bookId", true);
            descriptor = $serialDesc;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final HomeConfigBanner deserialize(Decoder decoder) {
            int i;
            boolean z;
            String str;
            String str2;
            String str3;
            String str4;
            Integer num;
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            // When the decoder reports that all elements arrive in index order, all six are read
            // straight through. Every bit is then marked present: 63 is binary 111111.
            if (beginStructure.decodeSequentially()) {
                z = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                str = beginStructure.decodeStringElement(serialDescriptor, 1);
                str2 = beginStructure.decodeStringElement(serialDescriptor, 2);
                str3 = beginStructure.decodeStringElement(serialDescriptor, 3);
                str4 = beginStructure.decodeStringElement(serialDescriptor, 4);
                num = (Integer) beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, IntSerializer.INSTANCE, null);
                i = 63;
            } else {
                // Otherwise this loops on decodeElementIndex, which returns the index of the next
                // element in the input, or -1 at the end. Each decoded element sets its bit. An
                // index outside 0 to 5 throws UnknownFieldException.
                int decodeElementIndex;
                boolean z3 = true;
                // These starting values are only placeholders: the mask constructor ignores the
                // argument for any bit that stays clear.
                z = false;
                str = null;
                str2 = null;
                str3 = null;
                str4 = null;
                num = null;
                i = 0;
                while (z3) {
                    decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    switch (decodeElementIndex) {
                        case -1:
                            z3 = false;
                            break;
                        case 0:
                            z = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                            i |= 1;
                            break;
                        case 1:
                            str = beginStructure.decodeStringElement(serialDescriptor, 1);
                            i |= 2;
                            break;
                        case 2:
                            str2 = beginStructure.decodeStringElement(serialDescriptor, 2);
                            i |= 4;
                            break;
                        case 3:
                            str3 = beginStructure.decodeStringElement(serialDescriptor, 3);
                            i |= 8;
                            break;
                        case 4:
                            str4 = beginStructure.decodeStringElement(serialDescriptor, 4);
                            i |= 16;
                            break;
                        case 5:
                            // The value read so far is passed as the previous value of the
                            // element.
                            num = (Integer) beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, IntSerializer.INSTANCE, num);
                            i |= 32;
                            break;
                        default:
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
            }
            // The structure is closed only after all reads are done, so the decoder can finish
            // consuming it.
            beginStructure.endStructure(serialDescriptor);
            // Example: input containing only imageUrl leaves mask 8, so imageUrl keeps str3,
            // enabled becomes false, the other strings become "", and bookId becomes null.
            return new HomeConfigBanner(i, z, str, str2, str3, str4, num, (SerializationConstructorMarker) null);
        }

        /**
         * Opens the structure for this descriptor, lets write$Self emit the elements, then closes
         * it.
         */
        public final void serialize(Encoder encoder, HomeConfigBanner homeConfigBanner) {
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            HomeConfigBanner.write$Self(homeConfigBanner, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (HomeConfigBanner) value);
        }
    }

    /**
     * Used by deserialize. When bit n of i is set, element n was read and its argument is kept. A
     * clear bit selects the default instead. The marker argument only tells this constructor apart
     * from the public one and is never read.
     */
    public HomeConfigBanner(int i, boolean z, String str, String str2, String str3, String str4, Integer num, SerializationConstructorMarker serializationConstructorMarker) {
        if ((i & 1) == 0) {
            this.enabled = false;
        } else {
            this.enabled = z;
        }
        if ((i & 2) == 0) {
            this.title = "";
        } else {
            this.title = str;
        }
        if ((i & 4) == 0) {
            this.subtitle = "";
        } else {
            this.subtitle = str2;
        }
        if ((i & 8) == 0) {
            this.imageUrl = "";
        } else {
            this.imageUrl = str3;
        }
        if ((i & 16) == 0) {
            this.actionType = "";
        } else {
            this.actionType = str4;
        }
        if ((i & 32) == 0) {
            this.bookId = null;
        } else {
            this.bookId = num;
        }
    }

    /**
     * Holder for serializer(); the no-argument and marker constructors both create an empty
     * object.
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

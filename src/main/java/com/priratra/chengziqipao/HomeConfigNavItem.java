/*
 * An immutable record of seven text fields (title, subtitle, shortTitle, icon, actionType,
 * moreTitle, moreApi), each defaulting to "", with its kotlinx.serialization support.
 * HomeConfigNav lists these records and reaches this serializer through its own list serializer.
 * serialize hands off to write$Self, which omits every field still equal to "". deserialize
 * records in a seven-bit mask which fields appeared, and the mask constructor fills "" into the
 * rest, so a round trip gives back an equal record. A second constructor with a defaults mask
 * builds records with chosen fields left at "".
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
public final class HomeConfigNavItem {
    /**
     * Shared Companion instance whose serializer() returns the $serializer singleton.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * The constructors that apply defaults set any of these seven fields to "" when absent; the
     * plain constructor stores whatever it is given.
     */
    public final String title;
    public final String subtitle;
    public final String shortTitle;
    public final String icon;
    public final String actionType;
    public final String moreTitle;
    public final String moreApi;

    /**
     * Writes the seven strings in descriptor index order, 0 to 6. Any field equal to "" is skipped
     * unless the encoder's shouldEncodeElementDefault asks for defaults. Example: a record with
     * only title and icon set writes elements 0 and 3. It must run between beginStructure and
     * endStructure.
     */
    public static final void write$Self(HomeConfigNavItem homeConfigNavItem, CompositeEncoder structuredEncoder, SerialDescriptor serialDescriptor) {
        // Intrinsics.areEqual treats null as different from "", so a null field is handed to
        // encodeStringElement.
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || !Intrinsics.areEqual(homeConfigNavItem.title, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 0, homeConfigNavItem.title);
        }
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(homeConfigNavItem.subtitle, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 1, homeConfigNavItem.subtitle);
        }
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || !Intrinsics.areEqual(homeConfigNavItem.shortTitle, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 2, homeConfigNavItem.shortTitle);
        }
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 3) || !Intrinsics.areEqual(homeConfigNavItem.icon, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 3, homeConfigNavItem.icon);
        }
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 4) || !Intrinsics.areEqual(homeConfigNavItem.actionType, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 4, homeConfigNavItem.actionType);
        }
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 5) || !Intrinsics.areEqual(homeConfigNavItem.moreTitle, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 5, homeConfigNavItem.moreTitle);
        }
        if (structuredEncoder.shouldEncodeElementDefault(serialDescriptor, 6) || !Intrinsics.areEqual(homeConfigNavItem.moreApi, "")) {
            structuredEncoder.encodeStringElement(serialDescriptor, 6, homeConfigNavItem.moreApi);
        }
    }

    public final String getMoreApi() {
        return this.moreApi;
    }

    public final String getMoreTitle() {
        return this.moreTitle;
    }

    public final String getShortTitle() {
        return this.shortTitle;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Stores the seven strings with no null checks. hashCode dereferences every field, so a null
     * here makes hashCode throw NullPointerException.
     */
    public HomeConfigNavItem(String title2, String subtitle2, String shortTitle2, String icon2, String actionType2, String moreTitle2, String moreApi2) {
        this.title = title2;
        this.subtitle = subtitle2;
        this.shortTitle = shortTitle2;
        this.icon = icon2;
        this.actionType = actionType2;
        this.moreTitle = moreTitle2;
        this.moreApi = moreApi2;
    }

    /**
     * Builds a record with some fields left at their defaults. Here a set bit of i means "use the
     * default", the reverse of the mask constructor, where a set bit means "present". Example: i =
     * 64 sets moreApi to "" and takes the other six from the arguments. The marker is never read.
     */
    public HomeConfigNavItem(String str, String str2, String str3, String str4, String str5, String str6, String str7, int i, DefaultConstructorMarker constructorMarker) {
        this((i & 1) != 0 ? "" : str, (i & 2) != 0 ? "" : str2, (i & 4) != 0 ? "" : str3, (i & 8) != 0 ? "" : str4, (i & 16) != 0 ? "" : str5, (i & 32) != 0 ? "" : str6, (i & 64) != 0 ? "" : str7);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof HomeConfigNavItem)) {
            return false;
        }
        HomeConfigNavItem homeConfigNavItem = (HomeConfigNavItem) object;
        if (!Intrinsics.areEqual(this.title, homeConfigNavItem.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subtitle, homeConfigNavItem.subtitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.shortTitle, homeConfigNavItem.shortTitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.icon, homeConfigNavItem.icon)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.actionType, homeConfigNavItem.actionType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.moreTitle, homeConfigNavItem.moreTitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.moreApi, homeConfigNavItem.moreApi)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the seven string hashes in declaration order with multiplier 31, covering the same
        // fields that equals compares.
        return (((((((((((this.title.hashCode() * 31) + this.subtitle.hashCode()) * 31) + this.shortTitle.hashCode()) * 31) + this.icon.hashCode()) * 31) + this.actionType.hashCode()) * 31) + this.moreTitle.hashCode()) * 31) + this.moreApi.hashCode();
    }

    @Override
    public String toString() {
        return "HomeConfigNavItem(title=" + this.title + ", subtitle=" + this.subtitle + ", shortTitle=" + this.shortTitle + ", icon=" + this.icon + ", actionType=" + this.actionType + ", moreTitle=" + this.moreTitle + ", moreApi=" + this.moreApi + ")";
    }

    /**
     * Singleton KSerializer for HomeConfigNavItem. Its seven-element descriptor is built once in
     * the static block.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final int $stable = 0;
        public static final $serializer INSTANCE = new $serializer();
        private static final SerialDescriptor descriptor;

        @Override
        public final KSerializer[] childSerializers() {
            // All seven elements are plain strings, so one StringSerializer fills every slot.
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        public $serializer() {
        }

        static {
            // Seven elements, each marked optional by the true argument, so input missing any key
            // still decodes. The order of the addElement calls fixes the indices 0 to 6 used by
            // write$Self and deserialize.
            PluginGeneratedSerialDescriptor $serialDesc = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeConfigNavItem", INSTANCE, 7);
            $serialDesc.addElement("title", true);
            $serialDesc.addElement("subtitle", true);
            $serialDesc.addElement("shortTitle", true);
            $serialDesc.addElement("icon", true);
            $serialDesc.addElement("actionType", true);
            $serialDesc.addElement("moreTitle", true);
            $serialDesc.addElement("moreApi", true);
            descriptor = $serialDesc;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final HomeConfigNavItem deserialize(Decoder decoder) {
            int i;
            String str;
            String str2;
            String str3;
            String str4;
            String str5;
            String str6;
            String str7;
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            // In sequential mode all seven strings are read in index order and the mask is 127
            // (binary 1111111), meaning every element is present.
            if (beginStructure.decodeSequentially()) {
                str = beginStructure.decodeStringElement(serialDescriptor, 0);
                str2 = beginStructure.decodeStringElement(serialDescriptor, 1);
                str3 = beginStructure.decodeStringElement(serialDescriptor, 2);
                str4 = beginStructure.decodeStringElement(serialDescriptor, 3);
                str5 = beginStructure.decodeStringElement(serialDescriptor, 4);
                str6 = beginStructure.decodeStringElement(serialDescriptor, 5);
                str7 = beginStructure.decodeStringElement(serialDescriptor, 6);
                i = 127;
            } else {
                // Otherwise this loops until decodeElementIndex returns -1. Each index n from 0 to
                // 6 stores its string and sets bit 2 to the power n, while any other index throws
                // UnknownFieldException. A key seen twice keeps its last value.
                int decodeElementIndex;
                boolean z = true;
                int i2 = 0;
                String str8 = null;
                String str9 = null;
                String str10 = null;
                String str11 = null;
                String str12 = null;
                String str13 = null;
                String str14 = null;
                while (z) {
                    decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    switch (decodeElementIndex) {
                        case -1:
                            z = false;
                            break;
                        case 0:
                            str8 = beginStructure.decodeStringElement(serialDescriptor, 0);
                            i2 |= 1;
                            break;
                        case 1:
                            str9 = beginStructure.decodeStringElement(serialDescriptor, 1);
                            i2 |= 2;
                            break;
                        case 2:
                            str10 = beginStructure.decodeStringElement(serialDescriptor, 2);
                            i2 |= 4;
                            break;
                        case 3:
                            str11 = beginStructure.decodeStringElement(serialDescriptor, 3);
                            i2 |= 8;
                            break;
                        case 4:
                            str12 = beginStructure.decodeStringElement(serialDescriptor, 4);
                            i2 |= 16;
                            break;
                        case 5:
                            str13 = beginStructure.decodeStringElement(serialDescriptor, 5);
                            i2 |= 32;
                            break;
                        case 6:
                            str14 = beginStructure.decodeStringElement(serialDescriptor, 6);
                            i2 |= 64;
                            break;
                        default:
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
                // Moves the loop results into the variables shared with the sequential branch, so
                // both paths reach the same construction code.
                str = str8;
                str2 = str9;
                str3 = str10;
                str4 = str11;
                str5 = str12;
                str6 = str13;
                str7 = str14;
                i = i2;
            }
            // Closes the structure after all reads, before the object is built.
            beginStructure.endStructure(serialDescriptor);
            // Example: input holding only title and moreApi gives mask 1 | 64 = 65, so those two
            // keep their strings and the other five become "".
            return new HomeConfigNavItem(i, str, str2, str3, str4, str5, str6, str7, (SerializationConstructorMarker) null);
        }

        /**
         * Opens the structure, lets write$Self emit the elements, then closes it.
         */
        public final void serialize(Encoder encoder, HomeConfigNavItem homeConfigNavItem) {
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            HomeConfigNavItem.write$Self(homeConfigNavItem, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (HomeConfigNavItem) value);
        }
    }

    /**
     * Used by deserialize. When bit n of i is set (1, 2, 4, up to 64), the matching argument is
     * kept; a clear bit sets that field to "". The marker argument is never read.
     */
    public HomeConfigNavItem(int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, SerializationConstructorMarker serializationConstructorMarker) {
        if ((i & 1) == 0) {
            this.title = "";
        } else {
            this.title = str;
        }
        if ((i & 2) == 0) {
            this.subtitle = "";
        } else {
            this.subtitle = str2;
        }
        if ((i & 4) == 0) {
            this.shortTitle = "";
        } else {
            this.shortTitle = str3;
        }
        if ((i & 8) == 0) {
            this.icon = "";
        } else {
            this.icon = str4;
        }
        if ((i & 16) == 0) {
            this.actionType = "";
        } else {
            this.actionType = str5;
        }
        if ((i & 32) == 0) {
            this.moreTitle = "";
        } else {
            this.moreTitle = str6;
        }
        if ((i & 64) == 0) {
            this.moreApi = "";
        } else {
            this.moreApi = str7;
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

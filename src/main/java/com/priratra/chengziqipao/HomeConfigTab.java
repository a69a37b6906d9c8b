/*
 * Holds one home-screen tab's configuration as an immutable value and converts it to and from
 * kotlinx.serialization formats. Callers build it with the full constructor, or with the mask
 * constructor that fills defaults: empty strings, null banner and navs, and empty lists. The
 * nested serializer builds it through the presence-mask constructor, recording which of the eight
 * elements appeared in the input. Encoding runs through write$Self$app_debug, which skips fields
 * equal to those same defaults, so an omitted field decodes back to its default. The static Lazy
 * array shares the two list serializers between encoding, decoding and childSerializers, and
 * equals, hashCode and toString all cover the eight fields.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class HomeConfigTab {
    public static final int $stable;
    public static final HomeConfigTab.Companion Companion;
    // Lazily created serializers for the list fields, indexed by element position.
    public static final Lazy[] $cachedSerializer$delegate;
    /**
     * Defaults to "" when omitted in a constructor call or absent from the input.
     */
    public final String key;
    public final String title;
    public final String searchPlaceholder;
    /**
     * Nullable, and null is the default, so a missing banner and an explicit null decode to the
     * same object.
     */
    public final HomeConfigBanner banner;
    /**
     * Defaults to an empty list; when present in the input it is decoded with the non-nullable
     * list serializer from slot 4.
     */
    public final List<HomeConfigBanner> banners;
    public final HomeConfigNav iconNav;
    public final HomeConfigNav categoryNav;
    public final List<HomeConfigSection> sections;

    /**
     * Factory for slot 4, the banners element. Under LazyThreadSafetyMode.PUBLICATION, concurrent
     * first reads may each run it, but only one result is kept and shared.
     */
    public static final KSerializer $cachedSerializer$delegate$lambda$0() {
        return (KSerializer)(new ArrayListSerializer(HomeConfigBanner.$serializer.INSTANCE));
    }

    /**
     * Factory for slot 7, the sections element, created under the same publication rules as slot
     * 4.
     */
    public static final KSerializer $cachedSerializer$delegate$lambda$1() {
        return (KSerializer)(new ArrayListSerializer(HomeConfigSection.$serializer.INSTANCE));
    }

    /**
     * Gives the nested serializer the shared Lazy array, which it reads by element index.
     */
    public static final Lazy[] getSerializers() {
        return $cachedSerializer$delegate;
    }

    /**
     * Stores each argument as given, with no null checks and no copying. A mutable list passed in
     * stays shared, so later changes to it show through this object.
     */
    public HomeConfigTab(String key, String title, String searchPlaceholder, HomeConfigBanner banner, List banners, HomeConfigNav iconNav, HomeConfigNav categoryNav, List sections) {
        this.key = key;
        this.title = title;
        this.searchPlaceholder = searchPlaceholder;
        this.banner = banner;
        this.banners = banners;
        this.iconNav = iconNav;
        this.categoryNav = categoryNav;
        this.sections = sections;
    }

    // Replaces every argument whose bit is set in mask with its default value.
    public HomeConfigTab(String key, String title, String searchPlaceholder, HomeConfigBanner banner, List banners, HomeConfigNav iconNav, HomeConfigNav categoryNav, List sections, int mask, DefaultConstructorMarker marker) {
        // Bit order follows parameter order, with key as 1 up to sections as 128. For example,
        // mask 136 (8 + 128) makes banner null and sections an empty list, while the other six
        // arguments pass through unchanged.
        this((mask & 1) != 0 ? "" : key,
                (mask & 2) != 0 ? "" : title,
                (mask & 4) != 0 ? "" : searchPlaceholder,
                (mask & 8) != 0 ? null : banner,
                (mask & 16) != 0 ? CollectionsKt.emptyList() : banners,
                (mask & 32) != 0 ? null : iconNav,
                (mask & 64) != 0 ? null : categoryNav,
                (mask & 128) != 0 ? CollectionsKt.emptyList() : sections);
    }

    public final String getKey() {
        return this.key;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSearchPlaceholder() {
        return this.searchPlaceholder;
    }

    public final HomeConfigBanner getBanner() {
        return this.banner;
    }

    public final List<HomeConfigBanner> getBanners() {
        return this.banners;
    }

    public final HomeConfigNav getIconNav() {
        return this.iconNav;
    }

    public final HomeConfigNav getCategoryNav() {
        return this.categoryNav;
    }

    public final List<HomeConfigSection> getSections() {
        return this.sections;
    }

    // Used by the serializer; each bit in mask marks a field that was present in the input.
    public HomeConfigTab(int mask, String key, String title, String searchPlaceholder, HomeConfigBanner banner, List banners, HomeConfigNav iconNav, HomeConfigNav categoryNav, List sections, SerializationConstructorMarker marker) {
        // A clear bit means the element was absent, so the field takes the same default as the
        // mask constructor above and the passed argument is ignored. The sequential decode path
        // passes 255, which keeps all eight arguments.
        if ((mask & 1) == 0) {
            this.key = "";
        } else {
            this.key = key;
        }

        if ((mask & 2) == 0) {
            this.title = "";
        } else {
            this.title = title;
        }

        if ((mask & 4) == 0) {
            this.searchPlaceholder = "";
        } else {
            this.searchPlaceholder = searchPlaceholder;
        }

        if ((mask & 8) == 0) {
            this.banner = null;
        } else {
            this.banner = banner;
        }

        // The list defaults are empty lists rather than null, so code reading banners or sections
        // after a decode with those elements absent gets an empty list.
        if ((mask & 16) == 0) {
            this.banners = CollectionsKt.emptyList();
        } else {
            this.banners = banners;
        }

        if ((mask & 32) == 0) {
            this.iconNav = null;
        } else {
            this.iconNav = iconNav;
        }

        if ((mask & 64) == 0) {
            this.categoryNav = null;
        } else {
            this.categoryNav = categoryNav;
        }

        // Sections is the highest bit, 128, so bits above 255 have no effect on any field.
        if ((mask & 128) == 0) {
            this.sections = CollectionsKt.emptyList();
        } else {
            this.sections = sections;
        }
    }

    // Writes a field only when it differs from its default, unless the format asks for defaults.
    public static final void write$Self$app_debug(HomeConfigTab tab, CompositeEncoder output, SerialDescriptor descriptor) {
        // Only slots 4 and 7 are read below, for the two list elements.
        Lazy[] serializers = $cachedSerializer$delegate;
        // For example, an empty key written by a format that leaves out defaults is not written at
        // all. On decode, bit 1 then stays clear and the constructor restores "".
        if (output.shouldEncodeElementDefault(descriptor, 0) || !Intrinsics.areEqual(tab.key, "")) {
            output.encodeStringElement(descriptor, 0, tab.key);
        }

        if (output.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(tab.title, "")) {
            output.encodeStringElement(descriptor, 1, tab.title);
        }

        if (output.shouldEncodeElementDefault(descriptor, 2) || !Intrinsics.areEqual(tab.searchPlaceholder, "")) {
            output.encodeStringElement(descriptor, 2, tab.searchPlaceholder);
        }

        // Uses the nullable encoder call so a null banner can still be written when the format
        // asks for defaults to be encoded.
        if (output.shouldEncodeElementDefault(descriptor, 3) || tab.banner != null) {
            output.encodeNullableSerializableElement(descriptor, 3, HomeConfigBanner.$serializer.INSTANCE, tab.banner);
        }

        // Compares by list equality, so any empty list counts as the default and is skipped, not
        // only the shared empty instance.
        if (output.shouldEncodeElementDefault(descriptor, 4) || !Intrinsics.areEqual(tab.banners, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(descriptor, 4, (SerializationStrategy)serializers[4].getValue(), tab.banners);
        }

        if (output.shouldEncodeElementDefault(descriptor, 5) || tab.iconNav != null) {
            output.encodeNullableSerializableElement(descriptor, 5, HomeConfigNav.$serializer.INSTANCE, tab.iconNav);
        }

        if (output.shouldEncodeElementDefault(descriptor, 6) || tab.categoryNav != null) {
            output.encodeNullableSerializableElement(descriptor, 6, HomeConfigNav.$serializer.INSTANCE, tab.categoryNav);
        }

        // Elements are written in descriptor order 0 to 7, which the sequential decode path relies
        // on.
        if (output.shouldEncodeElementDefault(descriptor, 7) || !Intrinsics.areEqual(tab.sections, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(descriptor, 7, (SerializationStrategy)serializers[7].getValue(), tab.sections);
        }

    }

    @Override
    public String toString() {
        String key = this.key;
        String title = this.title;
        String searchPlaceholder = this.searchPlaceholder;
        HomeConfigBanner banner = this.banner;
        List banners = this.banners;
        HomeConfigNav iconNav = this.iconNav;
        HomeConfigNav categoryNav = this.categoryNav;
        List sections = this.sections;
        // Nested banner, nav and list values print through their own toString, and null navs print
        // as "null".
        return "HomeConfigTab(key=" + key + ", title=" + title + ", searchPlaceholder=" + searchPlaceholder + ", banner=" + banner + ", banners=" + banners + ", iconNav=" + iconNav + ", categoryNav=" + categoryNav + ", sections=" + sections + ")";
    }

    @Override
    public int hashCode() {
        // Calls hashCode directly on key, title, searchPlaceholder, banners and sections, so these
        // must be non-null; the three nullable fields add 0 when null.
        int result = this.key.hashCode();
        // Each step multiplies the running value by 31 before adding the next field's hash, in
        // declaration order: ((key*31 + title)*31 + searchPlaceholder)*31, then the banner hash is
        // added.
        result = ((result * 31 + this.title.hashCode()) * 31 + this.searchPlaceholder.hashCode()) * 31;
        HomeConfigBanner banner = this.banner;
        int bannerHash;
        if (banner == null) {
            bannerHash = 0;
        } else {
            bannerHash = banner.hashCode();
        }

        result = ((result + bannerHash) * 31 + this.banners.hashCode()) * 31;
        HomeConfigNav nav = this.iconNav;
        int iconNavHash;
        if (nav == null) {
            iconNavHash = 0;
        } else {
            iconNavHash = nav.hashCode();
        }

        result = (result + iconNavHash) * 31;
        nav = this.categoryNav;
        int categoryNavHash;
        if (nav == null) {
            categoryNavHash = 0;
        } else {
            categoryNavHash = nav.hashCode();
        }

        return (result + categoryNavHash) * 31 + this.sections.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Intrinsics.areEqual treats two nulls as equal, so tabs with a null banner or null navs
        // can still be equal. The checks stop at the first field that differs.
        if (this == o) {
            return true;
        } else if (!(o instanceof HomeConfigTab)) {
            return false;
        } else {
            HomeConfigTab other = (HomeConfigTab)o;
            if (!Intrinsics.areEqual(this.key, other.key)) {
                return false;
            } else if (!Intrinsics.areEqual(this.title, other.title)) {
                return false;
            } else if (!Intrinsics.areEqual(this.searchPlaceholder, other.searchPlaceholder)) {
                return false;
            } else if (!Intrinsics.areEqual(this.banner, other.banner)) {
                return false;
            } else if (!Intrinsics.areEqual(this.banners, other.banners)) {
                return false;
            } else if (!Intrinsics.areEqual(this.iconNav, other.iconNav)) {
                return false;
            } else if (!Intrinsics.areEqual(this.categoryNav, other.categoryNav)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.sections, other.sections);
            }
        }
    }

    static {
        $stable = 0;
        // The Companion is created here so that Companion.serializer() is reachable as soon as the
        // class is initialized.
        Companion = new HomeConfigTab.Companion((DefaultConstructorMarker)null);
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.PUBLICATION;
        // The array length of 8 matches the descriptor's element count, so element indices can be
        // used as slot indices directly.
        $cachedSerializer$delegate = new Lazy[]{null, null, null, null, LazyKt.lazy(mode, HomeConfigTab::$cachedSerializer$delegate$lambda$0), null, null, LazyKt.lazy(mode, HomeConfigTab::$cachedSerializer$delegate$lambda$1)};
    }

    /**
     * Singleton kotlinx.serialization adapter for the tab; all encode and decode entry points
     * share its one descriptor.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final HomeConfigTab.$serializer INSTANCE;
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 0;
            HomeConfigTab.$serializer serializer = new HomeConfigTab.$serializer();
            INSTANCE = serializer;
            // The count 8 and the order of addElement calls fix the element indices 0 to 7 used by
            // every encode and decode call. Passing true marks each element optional, so any of
            // them may be absent from the input.
            PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeConfigTab", serializer, 8);
            generated.addElement("key", true);
            generated.addElement("title", true);
            generated.addElement("searchPlaceholder", true);
            generated.addElement("banner", true);
            generated.addElement("banners", true);
            generated.addElement("iconNav", true);
            generated.addElement("categoryNav", true);
            generated.addElement("sections", true);
            descriptor = (SerialDescriptor)generated;
        }

        public $serializer() {
        }

        /**
         * beginStructure and endStructure must bracket write$Self$app_debug so the format can open
         * and close the object around its fields.
         */
        public final void serialize(Encoder encoder, HomeConfigTab value) {
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            HomeConfigTab.write$Self$app_debug(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (HomeConfigTab)value);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            Lazy[] serializers = HomeConfigTab.getSerializers();
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{(KSerializer)stringSerializer, (KSerializer)stringSerializer, (KSerializer)stringSerializer, BuiltinSerializersKt.getNullable((KSerializer)HomeConfigBanner.$serializer.INSTANCE), (KSerializer)serializers[4].getValue(), BuiltinSerializersKt.getNullable((KSerializer)HomeConfigNav.$serializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)HomeConfigNav.$serializer.INSTANCE), (KSerializer)serializers[7].getValue()};
        }

        @Override
        public HomeConfigTab deserialize(Decoder decoder) {
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            Lazy[] serializers = HomeConfigTab.getSerializers();
            String key = null;
            String title;
            String searchPlaceholder;
            HomeConfigBanner banner;
            List banners;
            HomeConfigNav iconNav;
            HomeConfigNav categoryNav;
            List sections;
            int mask;
            // When the format promises every element in order, each element is read once by index
            // and the mask is set to 255, all eight bits present.
            if (input.decodeSequentially()) {
                key = input.decodeStringElement(descriptor, 0);
                title = input.decodeStringElement(descriptor, 1);
                searchPlaceholder = input.decodeStringElement(descriptor, 2);
                banner = (HomeConfigBanner)input.decodeNullableSerializableElement(descriptor, 3, HomeConfigBanner.$serializer.INSTANCE, null);
                banners = (List)input.decodeSerializableElement(descriptor, 4, (DeserializationStrategy)serializers[4].getValue(), null);
                iconNav = (HomeConfigNav)input.decodeNullableSerializableElement(descriptor, 5, HomeConfigNav.$serializer.INSTANCE, null);
                categoryNav = (HomeConfigNav)input.decodeNullableSerializableElement(descriptor, 6, HomeConfigNav.$serializer.INSTANCE, null);
                sections = (List)input.decodeSerializableElement(descriptor, 7, (DeserializationStrategy)serializers[7].getValue(), null);
                mask = 255;
            } else {
                // Otherwise, elements arrive in any order and any subset. The placeholders here
                // are discarded by the constructor for any element whose bit never gets set.
                boolean reading = true;
                mask = 0;
                title = null;
                searchPlaceholder = null;
                banner = null;
                banners = null;
                iconNav = null;
                categoryNav = null;
                sections = null;

                while(reading) {
                    // A return of -1 means no more elements; any index from 0 to 7 sets that
                    // element's bit after it is read.
                    int index = input.decodeElementIndex(descriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            key = input.decodeStringElement(descriptor, 0);
                            mask |= 1;
                            break;
                        case 1:
                            title = input.decodeStringElement(descriptor, 1);
                            mask |= 2;
                            break;
                        case 2:
                            searchPlaceholder = input.decodeStringElement(descriptor, 2);
                            mask |= 4;
                            break;
                        case 3:
                            // The current local is passed as the previous value, so the decoder
                            // receives whatever an earlier occurrence of the same element
                            // produced.
                            banner = (HomeConfigBanner)input.decodeNullableSerializableElement(descriptor, 3, HomeConfigBanner.$serializer.INSTANCE, banner);
                            mask |= 8;
                            break;
                        case 4:
                            banners = (List)input.decodeSerializableElement(descriptor, 4, (DeserializationStrategy)serializers[4].getValue(), banners);
                            mask |= 16;
                            break;
                        case 5:
                            iconNav = (HomeConfigNav)input.decodeNullableSerializableElement(descriptor, 5, HomeConfigNav.$serializer.INSTANCE, iconNav);
                            mask |= 32;
                            break;
                        case 6:
                            categoryNav = (HomeConfigNav)input.decodeNullableSerializableElement(descriptor, 6, HomeConfigNav.$serializer.INSTANCE, categoryNav);
                            mask |= 64;
                            break;
                        case 7:
                            sections = (List)input.decodeSerializableElement(descriptor, 7, (DeserializationStrategy)serializers[7].getValue(), sections);
                            mask |= 128;
                            break;
                        default:
                            // An index outside 0 to 7 aborts decoding with UnknownFieldException.
                            throw new UnknownFieldException(index);
                    }
                }
            }

            // The structure is closed before the object is built, so the format can check the
            // structure end.
            input.endStructure(descriptor);
            // The mask decides which arguments are kept and which fields fall back to their
            // defaults.
            return new HomeConfigTab(mask, key, title, searchPlaceholder, banner, banners, iconNav, categoryNav, sections, (SerializationConstructorMarker)null);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // HomeConfigTab has no type parameters, so the interface's default result is used
            // unchanged.
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the shared singleton, so every caller uses the same descriptor and cached list
         * serializers.
         */
        public final KSerializer<HomeConfigTab> serializer() {
            return (KSerializer)HomeConfigTab.$serializer.INSTANCE;
        }
    }
}

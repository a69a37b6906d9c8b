/*
 * Holds one home section's settings as an immutable value and converts it to and from any
 * kotlinx.serialization format. Encoding goes through $serializer.serialize, which opens a
 * structure and hands the instance to write$Self$cp. Decoding goes through
 * $serializer.deserialize, which collects the properties present plus a bit mask and passes both
 * to the seen-mask constructor, where absent properties get their defaults. The tabs list is
 * handled by a list serializer of HomeConfigSectionTab, kept in the shared lazySerializers array
 * that write$Self$cp, childSerializers and deserialize all read at index 10. Both paths use the
 * single descriptor built in $serializer's static block.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


/**
 * Serializable home section settings with eleven properties, all optional in the input. Defaults
 * are "" for the strings, false for refreshable, 1 for startPage and maxPage, and CollectionsKt.emptyList() for
 * tabs. Property indices 0 to 10 follow the registration order in the serializer's static block.
 * The write method, both decode paths, both mask constructors and childSerializers all depend on
 * that order, so adding or moving a property means changing every one of them together.
 */
@Serializable
public final class HomeConfigSection {
    /**
     * Shared holder whose serializer() method hands out the serializer singleton.
     */
    public static final Companion Companion = new Companion(null);
    public static final int stable = 8;

    // Only the tabs property needs a lazily created serializer.
    public static final Lazy[] lazySerializers = {null, null, null, null, null, null, null, null, null, null,
            LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> {
                // With PUBLICATION mode, threads racing on first access may each run this lambda,
                // but only one result is kept and every caller gets that same serializer.
                return HomeConfigSection.tabsSerializer$_init_$lambda$0();
            })};

    /**
     * The fields are public, and the serializer reads them directly rather than through the
     * getters.
     */
    public final String apiTemplate;
    public final String id;
    public final int maxPage;
    public final String moreApi;
    public final String moreTitle;
    public final String api;
    public final String layout;
    public final boolean refreshable;
    public final int startPage;
    /**
     * The public constructor rejects null here. Both mask constructors put
     * CollectionsKt.emptyList() in place of an absent value.
     */
    public final List<HomeConfigSectionTab> tabs;
    public final String title;


    /**
     * Wraps the tab serializer in a list serializer. It is reached only through the lazy at index
     * 10 of lazySerializers.
     */
    public static final KSerializer tabsSerializer$_init_$lambda$0() {
        return new ArrayListSerializer(HomeConfigSectionTab.$serializer.INSTANCE);
    }

    /**
     * Gives $serializer access to the shared lazy array, from which childSerializers and
     * deserialize both take element 10.
     */
    public static final Lazy[] get_childSerializers$cp() {
        return lazySerializers;
    }

    // Properties still holding their default value are only written when the format asks for defaults.
    public static final void write$Self$cp(final HomeConfigSection self, final CompositeEncoder output, final SerialDescriptor descriptor) {
        // Holds the lazy array so that index 10 can be resolved below.
        final Lazy[] array = HomeConfigSection.lazySerializers;
        // Example: when the format does not ask for defaults, an instance with id "" and title
        // "News" writes only title. For id, shouldEncodeElementDefault returns false and the value
        // equals the default "", so that element is skipped.
        if (output.shouldEncodeElementDefault(descriptor, 0) || !Intrinsics.areEqual(self.id, "")) {
            output.encodeStringElement(descriptor, 0, self.id);
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(self.title, "")) {
            output.encodeStringElement(descriptor, 1, self.title);
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || !Intrinsics.areEqual(self.layout, "")) {
            output.encodeStringElement(descriptor, 2, self.layout);
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || !Intrinsics.areEqual(self.api, "")) {
            output.encodeStringElement(descriptor, 3, self.api);
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || !Intrinsics.areEqual(self.moreTitle, "")) {
            output.encodeStringElement(descriptor, 4, self.moreTitle);
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || !Intrinsics.areEqual(self.moreApi, "")) {
            output.encodeStringElement(descriptor, 5, self.moreApi);
        }
        // refreshable defaults to false, so only a true value is written unless defaults are
        // requested.
        if (output.shouldEncodeElementDefault(descriptor, 6) || self.refreshable) {
            output.encodeBooleanElement(descriptor, 6, self.refreshable);
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || !Intrinsics.areEqual(self.apiTemplate, "")) {
            output.encodeStringElement(descriptor, 7, self.apiTemplate);
        }
        // startPage and maxPage are compared with 1, not 0. A startPage of 0 is therefore written,
        // while 1 is dropped as the default.
        if (output.shouldEncodeElementDefault(descriptor, 8) || self.startPage != 1) {
            output.encodeIntElement(descriptor, 8, self.startPage);
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || self.maxPage != 1) {
            output.encodeIntElement(descriptor, 9, self.maxPage);
        }
        // Compared with equals against CollectionsKt.emptyList(), the same value both constructors use when tabs is
        // absent or masked.
        if (output.shouldEncodeElementDefault(descriptor, 10) || !Intrinsics.areEqual(self.tabs, CollectionsKt.emptyList())) {
            // The first call to getValue builds the list serializer, and later calls reuse it.
            output.encodeSerializableElement(descriptor, 10, (SerializationStrategy) array[10].getValue(), self.tabs);
        }
    }


    public final String getApi() {
        return this.api;
    }


    public final String getApiTemplate() {
        return this.apiTemplate;
    }


    public final String getId() {
        return this.id;
    }


    public final String getLayout() {
        return this.layout;
    }


    public final int getMaxPage() {
        return this.maxPage;
    }


    public final String getMoreApi() {
        return this.moreApi;
    }


    public final String getMoreTitle() {
        return this.moreTitle;
    }


    public final boolean getRefreshable() {
        return this.refreshable;
    }


    public final int getStartPage() {
        return this.startPage;
    }


    public final List<HomeConfigSectionTab> getTabs() {
        return this.tabs;
    }


    public final String getTitle() {
        return this.title;
    }

    /**
     * Calling getClass on each reference argument throws NullPointerException for null, so a null
     * string or list is rejected before any field is set. refreshable, startPage and maxPage are
     * primitives and need no check.
     */
    public HomeConfigSection(final String id, final String title, final String layout, final String api, final String moreTitle, final String moreApi, final boolean refreshable, final String apiTemplate, final int startPage, final int maxPage, final List<HomeConfigSectionTab> tabs) {
        id.getClass();
        title.getClass();
        layout.getClass();
        api.getClass();
        moreTitle.getClass();
        moreApi.getClass();
        apiTemplate.getClass();
        tabs.getClass();
        this.id = id;
        this.title = title;
        this.layout = layout;
        this.api = api;
        this.moreTitle = moreTitle;
        this.moreApi = moreApi;
        this.refreshable = refreshable;
        this.apiTemplate = apiTemplate;
        this.startPage = startPage;
        this.maxPage = maxPage;
        this.tabs = tabs;
    }

    // A set bit in defaultsMask replaces the matching argument with its default value.
    public HomeConfigSection(final String id, final String title, final String layout, final String api, final String moreTitle, final String moreApi, final boolean refreshable, final String apiTemplate, final int startPage, final int maxPage, final List tabs, final int defaultsMask, final DefaultConstructorMarker constructorMarker) {
        // Example: defaultsMask 0x300 with startPage 5 and maxPage 9 sets both pages to 1 and
        // keeps every other argument. Masked references are replaced before the delegated
        // constructor's null checks, so they may be passed as null. Unmasked ones must still be
        // non-null.
        this(
                (defaultsMask & 0x1) != 0x0 ? "" : id,
                (defaultsMask & 0x2) != 0x0 ? "" : title,
                (defaultsMask & 0x4) != 0x0 ? "" : layout,
                (defaultsMask & 0x8) != 0x0 ? "" : api,
                (defaultsMask & 0x10) != 0x0 ? "" : moreTitle,
                (defaultsMask & 0x20) != 0x0 ? "" : moreApi,
                (defaultsMask & 0x40) != 0x0 ? false : refreshable,
                (defaultsMask & 0x80) != 0x0 ? "" : apiTemplate,
                (defaultsMask & 0x100) != 0x0 ? 1 : startPage,
                (defaultsMask & 0x200) != 0x0 ? 1 : maxPage,
                (List<HomeConfigSectionTab>) (((defaultsMask & 0x400) != 0x0) ? CollectionsKt.<HomeConfigSectionTab>emptyList() : tabs)
        );
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HomeConfigSection)) {
            return false;
        }
        final HomeConfigSection homeConfigSection = (HomeConfigSection) o;
        // All eleven fields must match. tabs uses the list's own equals, so the tab order matters,
        // and HomeConfigSectionTab compares tabs by title and api.
        return Intrinsics.areEqual(this.id, homeConfigSection.id) && Intrinsics.areEqual(this.title, homeConfigSection.title) && Intrinsics.areEqual(this.layout, homeConfigSection.layout) && Intrinsics.areEqual(this.api, homeConfigSection.api) && Intrinsics.areEqual(this.moreTitle, homeConfigSection.moreTitle) && Intrinsics.areEqual(this.moreApi, homeConfigSection.moreApi) && this.refreshable == homeConfigSection.refreshable && Intrinsics.areEqual(this.apiTemplate, homeConfigSection.apiTemplate) && this.startPage == homeConfigSection.startPage && this.maxPage == homeConfigSection.maxPage && Intrinsics.areEqual(this.tabs, homeConfigSection.tabs);
    }


    @Override
    public int hashCode() {
        // Folds every field with a multiplier of 31 in constructor order. It uses the same fields
        // as equals, so equal sections hash alike.
        return (((((((((this.id.hashCode() * 31 + this.title.hashCode()) * 31 + this.layout.hashCode()) * 31 + this.api.hashCode()) * 31 + this.moreTitle.hashCode()) * 31 + this.moreApi.hashCode()) * 31 + Boolean.hashCode(this.refreshable)) * 31 + this.apiTemplate.hashCode()) * 31 + Integer.hashCode(this.startPage)) * 31 + Integer.hashCode(this.maxPage)) * 31 + this.tabs.hashCode();
    }


    @Override
    public String toString() {
        // tabs is rendered through the list's toString, which shows each entry with
        // HomeConfigSectionTab.toString.
        return "HomeConfigSection(id=" + this.id + ", title=" + this.title + ", layout=" + this.layout + ", api=" + this.api + ", moreTitle=" + this.moreTitle + ", moreApi=" + this.moreApi + ", refreshable=" + this.refreshable + ", apiTemplate=" + this.apiTemplate + ", startPage=" + this.startPage + ", maxPage=" + this.maxPage + ", tabs=" + this.tabs + ")";
    }

    // Bit i of seen is set when property i was present in the decoded input; absent ones get defaults.
    public HomeConfigSection(final int seen, final String id, final String title, final String layout, final String api, final String moreTitle, final String moreApi, final boolean refreshable, final String apiTemplate, final int startPage, final int maxPage, final List<HomeConfigSectionTab> tabs, final SerializationConstructorMarker serializationMarker) {
        // Unlike the public constructor, this one makes no null checks. A set bit takes the
        // decoded argument, and a clear bit ignores it, which is why deserialize can pass null for
        // absent strings and the list. Example: seen 0x3 keeps id and title and gives the other
        // nine properties their defaults.
        if ((seen & 0x1) == 0x0) {
            this.id = "";
        } else {
            this.id = id;
        }
        if ((seen & 0x2) == 0x0) {
            this.title = "";
        } else {
            this.title = title;
        }
        if ((seen & 0x4) == 0x0) {
            this.layout = "";
        } else {
            this.layout = layout;
        }
        if ((seen & 0x8) == 0x0) {
            this.api = "";
        } else {
            this.api = api;
        }
        if ((seen & 0x10) == 0x0) {
            this.moreTitle = "";
        } else {
            this.moreTitle = moreTitle;
        }
        if ((seen & 0x20) == 0x0) {
            this.moreApi = "";
        } else {
            this.moreApi = moreApi;
        }
        if ((seen & 0x40) == 0x0) {
            this.refreshable = false;
        } else {
            this.refreshable = refreshable;
        }
        if ((seen & 0x80) == 0x0) {
            this.apiTemplate = "";
        } else {
            this.apiTemplate = apiTemplate;
        }
        if ((seen & 0x100) == 0x0) {
            this.startPage = 1;
        } else {
            this.startPage = startPage;
        }
        if ((seen & 0x200) == 0x0) {
            this.maxPage = 1;
        } else {
            this.maxPage = maxPage;
        }
        if ((seen & 0x400) == 0x0) {
            this.tabs = CollectionsKt.emptyList();
        } else {
            this.tabs = tabs;
        }
    }


    /**
     * Holds the serializer accessor for the class. Both constructors produce an equivalent,
     * stateless holder.
     */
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
            return HomeConfigSection.$serializer.INSTANCE;
        }
    }

    /**
     * INSTANCE is set by its field initializer, which runs before the static block at the end of
     * this class. The descriptor built there therefore receives a non-null instance.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final int $stable = 0;
        public static final $serializer INSTANCE = new $serializer();
        private static final SerialDescriptor descriptor;

        public $serializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            final Lazy[] array = get_childSerializers$cp();
            // The order must match descriptor indices 0 to 10, with the tabs serializer resolved
            // from the lazy array at index 10.
            return new KSerializer[]{
                    StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, BooleanSerializer.INSTANCE, StringSerializer.INSTANCE, IntSerializer.INSTANCE, IntSerializer.INSTANCE, (KSerializer) array[10].getValue()
            };
        }


        @Override
        public HomeConfigSection deserialize(final Decoder decoder) {
            decoder.getClass();
            final SerialDescriptor descriptor = $serializer.descriptor;
            // Every element read below goes through this composite decoder and must be closed by
            // endStructure.
            final CompositeDecoder composite = decoder.beginStructure(descriptor);
            final Lazy[] array = get_childSerializers$cp();
            // Locals start at null, false or 0. Any that are never read keep a clear seen bit, so
            // the constructor replaces them with defaults.
            String id = null;
            String title = null;
            String layout = null;
            String api = null;
            String moreTitle = null;
            String moreApi = null;
            String apiTemplate = null;
            int seen = 0;
            boolean refreshable = false;
            int startPage = 0;
            int maxPage = 0;
            List list = null;
            // In sequential mode the decoder delivers every element in index order. All eleven are
            // read, and seen becomes 2047, which is 2^11 - 1 with bits 0 to 10 set.
            if (composite.decodeSequentially()) {
                final String decodedId = composite.decodeStringElement(descriptor, 0);
                final String decodedTitle = composite.decodeStringElement(descriptor, 1);
                final String decodedLayout = composite.decodeStringElement(descriptor, 2);
                final String decodedApi = composite.decodeStringElement(descriptor, 3);
                final String decodedMoreTitle = composite.decodeStringElement(descriptor, 4);
                final String decodedMoreApi = composite.decodeStringElement(descriptor, 5);
                final boolean decodedRefreshable = composite.decodeBooleanElement(descriptor, 6);
                final String decodedApiTemplate = composite.decodeStringElement(descriptor, 7);
                final int decodedStartPage = composite.decodeIntElement(descriptor, 8);
                final int decodedMaxPage = composite.decodeIntElement(descriptor, 9);
                // There is no earlier value in sequential mode, so null is passed as the previous
                // value.
                list = (List) composite.decodeSerializableElement(descriptor, 10, (DeserializationStrategy) array[10].getValue(), null);
                seen = 2047;
                refreshable = decodedRefreshable;
                id = decodedId;
                title = decodedTitle;
                layout = decodedLayout;
                api = decodedApi;
                moreTitle = decodedMoreTitle;
                moreApi = decodedMoreApi;
                apiTemplate = decodedApiTemplate;
                startPage = decodedStartPage;
                maxPage = decodedMaxPage;
            } else {
                boolean reading = true;
                while (reading) {
                    // -1 ends the loop, and 0 to 10 select a property. Any other index throws UnknownFieldException
                    // carrying that index. A repeated scalar key overwrites the earlier value and
                    // its bit stays set.
                    final int index = composite.decodeElementIndex(descriptor);
                    switch (index) {
                        case -1: {
                            reading = false;
                            break;
                        }
                        case 0: {
                            seen |= 1;
                            id = composite.decodeStringElement(descriptor, 0);
                            break;
                        }
                        case 1: {
                            seen |= 2;
                            title = composite.decodeStringElement(descriptor, 1);
                            break;
                        }
                        case 2: {
                            seen |= 4;
                            layout = composite.decodeStringElement(descriptor, 2);
                            break;
                        }
                        case 3: {
                            seen |= 8;
                            api = composite.decodeStringElement(descriptor, 3);
                            break;
                        }
                        case 4: {
                            seen |= 16;
                            moreTitle = composite.decodeStringElement(descriptor, 4);
                            break;
                        }
                        case 5: {
                            seen |= 32;
                            moreApi = composite.decodeStringElement(descriptor, 5);
                            break;
                        }
                        case 6: {
                            refreshable = composite.decodeBooleanElement(descriptor, 6);
                            seen |= 64;
                            break;
                        }
                        case 7: {
                            apiTemplate = composite.decodeStringElement(descriptor, 7);
                            seen |= 128;
                            break;
                        }
                        case 8: {
                            startPage = composite.decodeIntElement(descriptor, 8);
                            seen |= 256;
                            break;
                        }
                        case 9: {
                            maxPage = composite.decodeIntElement(descriptor, 9);
                            seen |= 512;
                            break;
                        }
                        case 10: {
                            // Unlike the scalar cases, the list decoded so far is handed back to
                            // the decoder as the previous value for this call.
                            list = (List) composite.decodeSerializableElement(descriptor, 10, (DeserializationStrategy) array[10].getValue(), list);
                            seen |= 1024;
                            break;
                        }
                        default: {
                            throw new UnknownFieldException(index);
                        }
                    }
                }
            }
            // Closes the structure only after the loop ends on -1 or the sequential reads finish,
            // and before the object is built.
            composite.endStructure(descriptor);
            // The seen mask chooses which arguments are kept. The null marker only selects this
            // constructor overload.
            return new HomeConfigSection(seen, id, title, layout, api, moreTitle, moreApi, refreshable, apiTemplate, startPage, maxPage, list, null);
        }


        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }


        /**
         * Rejects a null encoder or value through getClass, then runs write$Self$cp between
         * beginStructure and endStructure.
         */
        public final void serialize(final Encoder encoder, final HomeConfigSection value) {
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
            serialize(encoder, (HomeConfigSection) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // The class has no type parameters, so the interface default is kept.
            return GeneratedSerializer.super.typeParametersSerializers();
        }

        static {
            // 11 is the element count. Each element is added with the optional flag true, which
            // matches the default handling in write$Self$cp and the seen-mask constructor. The
            // names added here are the keys formats use on the wire.
            final PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeConfigSection", $serializer.INSTANCE, 11);
            pluginGeneratedSerialDescriptor.addElement("id", true);
            pluginGeneratedSerialDescriptor.addElement("title", true);
            pluginGeneratedSerialDescriptor.addElement("layout", true);
            pluginGeneratedSerialDescriptor.addElement("api", true);
            pluginGeneratedSerialDescriptor.addElement("moreTitle", true);
            pluginGeneratedSerialDescriptor.addElement("moreApi", true);
            pluginGeneratedSerialDescriptor.addElement("refreshable", true);
            pluginGeneratedSerialDescriptor.addElement("apiTemplate", true);
            pluginGeneratedSerialDescriptor.addElement("startPage", true);
            pluginGeneratedSerialDescriptor.addElement("maxPage", true);
            pluginGeneratedSerialDescriptor.addElement("tabs", true);
            descriptor = (SerialDescriptor) pluginGeneratedSerialDescriptor;
        }
    }
}

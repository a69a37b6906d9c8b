package com.priratra.chengziqipao;

import java.util.List;

import kotlinx.serialization.KSerializer;
import unnamed.WelfareReaderKt;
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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class HomeConfig {

   public static final HomeConfig.Companion Companion = new HomeConfig.Companion(null);
   public static final int $stable;
   public static final Lazy[] $childSerializers;
   public final int version;
   public final String configName;
   public final String apiBase;
   public final List<HomeConfigTab> tabs;

   static {
      $stable = 8;
      $childSerializers = new Lazy[]{null, null, null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, HomeConfig::createTabListSerializer)};
   }


   // Used by the generated serializer; fields whose bit is not set in mask take their defaults.
   public HomeConfig(int mask, int version, String configName, String apiBase, List tabs, SerializationConstructorMarker marker) {
      this.version = (mask & 1) == 0 ? 0 : version;
      if((mask & 2) == 0) {
         this.configName = "";
      } else {
         this.configName = configName;
      }

      if((mask & 4) == 0) {
         this.apiBase = WelfareReaderKt.getNovelBaseUrl();
      } else {
         this.apiBase = apiBase;
      }

      if((mask & 8) == 0) {
         this.tabs = CollectionsKt.emptyList();
         return;
      }

      this.tabs = tabs;
   }

   public static final KSerializer createTabListSerializer() {
      return new ArrayListSerializer(HomeConfigTab.$serializer.INSTANCE);
   }

   public static final Lazy[] getChildSerializers() {
      return $childSerializers;
   }

   public static final void write$Self(HomeConfig config, CompositeEncoder encoder, SerialDescriptor descriptor) {
      Lazy[] childSerializers = $childSerializers;
      if(encoder.shouldEncodeElementDefault(descriptor, 0) || config.version != 0) {
         encoder.encodeIntElement(descriptor, 0, config.version);
      }

      if(encoder.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(config.configName, "")) {
         encoder.encodeStringElement(descriptor, 1, config.configName);
      }

      if(encoder.shouldEncodeElementDefault(descriptor, 2) || !Intrinsics.areEqual(config.apiBase, WelfareReaderKt.getNovelBaseUrl())) {
         encoder.encodeStringElement(descriptor, 2, config.apiBase);
      }

      if(encoder.shouldEncodeElementDefault(descriptor, 3) || !Intrinsics.areEqual(config.tabs, CollectionsKt.emptyList())) {
         encoder.encodeSerializableElement(descriptor, 3, (SerializationStrategy)childSerializers[3].getValue(), config.tabs);
      }

   }

   public final String getConfigName() {
      return this.configName;
   }

   public final List<HomeConfigTab> getTabs() {
      return this.tabs;
   }

   public HomeConfig(int version, String configName, String apiBase, List tabs) {
      configName.getClass();
      apiBase.getClass();
      tabs.getClass();
      this.version = version;
      this.configName = configName;
      this.apiBase = apiBase;
      this.tabs = tabs;
   }

   // Each bit set in mask replaces that argument with its default value.
   public HomeConfig(int version, String configName, String apiBase, List tabs, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? 0 : version, (mask & 2) != 0 ? "" : configName, (mask & 4) != 0 ? WelfareReaderKt.getNovelBaseUrl() : apiBase,
            (mask & 8) != 0 ? CollectionsKt.emptyList() : tabs);
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HomeConfig)) {
         return false;
      } else {
         HomeConfig config = (HomeConfig)other;
         if(this.version != config.version) {
            return false;
         } else if(!Intrinsics.areEqual(this.configName, config.configName)) {
            return false;
         } else if(!Intrinsics.areEqual(this.apiBase, config.apiBase)) {
            return false;
         } else if(!Intrinsics.areEqual(this.tabs, config.tabs)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      return ((Integer.hashCode(this.version) * 31 + this.configName.hashCode()) * 31 + this.apiBase.hashCode()) * 31 + this.tabs.hashCode();
   }

   @Override
   public String toString() {
      return "HomeConfig(version=" + this.version + ", configName=" + this.configName + ", apiBase=" + this.apiBase + ", tabs=" + this.tabs + ")";
   }


   public static final class $serializer implements GeneratedSerializer {

      public static final int $stable = 0;
      public static final HomeConfig.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;


      public $serializer() {}

      @Override
      public final KSerializer[] childSerializers() {
         Lazy[] childSerializers = HomeConfig.getChildSerializers();
         KSerializer[] serializers = new KSerializer[4];
         serializers[0] = IntSerializer.INSTANCE;
         StringSerializer stringSerializer = StringSerializer.INSTANCE;
         serializers[1] = stringSerializer;
         serializers[2] = stringSerializer;
         serializers[3] = (KSerializer)childSerializers[3].getValue();
         return serializers;
      }

      @Override
      public final HomeConfig deserialize(Decoder decoder) {
         decoder.getClass();
         SerialDescriptor descriptor = $serializer.descriptor;
         CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
         Lazy[] childSerializers = HomeConfig.getChildSerializers();
         int version;
         String configName;
         String apiBase;
         List tabs;
         int mask;
         if(compositeDecoder.decodeSequentially()) {
            version = compositeDecoder.decodeIntElement(descriptor, 0);
            configName = compositeDecoder.decodeStringElement(descriptor, 1);
            apiBase = compositeDecoder.decodeStringElement(descriptor, 2);
            tabs = (List)compositeDecoder.decodeSerializableElement(descriptor, 3, (DeserializationStrategy)childSerializers[3].getValue(), null);
            mask = 15;
         } else {
            version = 0;
            configName = null;
            apiBase = null;
            tabs = null;
            mask = 0;
            boolean reading = true;

            while(reading) {
               int index = compositeDecoder.decodeElementIndex(descriptor);
               if(index == -1) {
                  reading = false;
               } else if(index != 0) {
                  if(index != 1) {
                     if(index != 2) {
                        if(index != 3) {
                           throw new UnknownFieldException(index);
                        }

                        tabs = (List)compositeDecoder.decodeSerializableElement(descriptor, 3, (DeserializationStrategy)childSerializers[3].getValue(), tabs);
                        mask |= 8;
                     } else {
                        apiBase = compositeDecoder.decodeStringElement(descriptor, 2);
                        mask |= 4;
                     }
                  } else {
                     configName = compositeDecoder.decodeStringElement(descriptor, 1);
                     mask |= 2;
                  }
               } else {
                  version = compositeDecoder.decodeIntElement(descriptor, 0);
                  mask |= 1;
               }
            }
         }

         compositeDecoder.endStructure(descriptor);
         return new HomeConfig(mask, version, configName, apiBase, tabs, null);
      }

      public final void serialize(Encoder encoder, HomeConfig value) {
         encoder.getClass();
         value.getClass();
         SerialDescriptor descriptor = $serializer.descriptor;
         CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
         HomeConfig.write$Self(value, compositeEncoder, descriptor);
         compositeEncoder.endStructure(descriptor);
      }

      @Override
      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.super.typeParametersSerializers();
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         serialize(encoder, (HomeConfig)value);
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      static {
         $serializer serializer = new $serializer();
         INSTANCE = serializer;
         PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeConfig", serializer, 4);
         generatedDescriptor.addElement("version", true);
         generatedDescriptor.addElement("configName", true);
         generatedDescriptor.addElement("apiBase", true);
         generatedDescriptor.addElement("tabs", true);
         descriptor = generatedDescriptor;
      }
   }

   public static final class Companion {

      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer serializer() {
         return HomeConfig.$serializer.INSTANCE;
      }
   }
}

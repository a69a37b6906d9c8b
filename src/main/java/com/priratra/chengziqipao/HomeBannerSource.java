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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;


@Serializable
public final class HomeBannerSource {

   public static final HomeBannerSource.Companion Companion = new HomeBannerSource.Companion(null);
   public static final Lazy[] $childSerializers;
   public final List<HomeBannerEntry> home;


   // Used by the generated serializer; a missing list becomes empty.
   public HomeBannerSource(int mask, List home, SerializationConstructorMarker marker) {
      if((mask & 1) == 0) {
         this.home = CollectionsKt.emptyList();
         return;
      }

      this.home = home;
   }

   public static final KSerializer $childSerializers$lambda$1() {
      return new ArrayListSerializer(HomeBannerEntry.$serializer.INSTANCE);
   }

   public static final Lazy[] getChildSerializers() {
      return $childSerializers;
   }

   public final List<HomeBannerEntry> getHome() {
      return this.home;
   }

   public static final void write$Self(HomeBannerSource source, CompositeEncoder encoder, SerialDescriptor descriptor) {
      Lazy[] childSerializers = $childSerializers;
      if(encoder.shouldEncodeElementDefault(descriptor, 0) || !Intrinsics.areEqual(source.home, CollectionsKt.emptyList())) {
         encoder.encodeSerializableElement(descriptor, 0, (SerializationStrategy)childSerializers[0].getValue(), source.home);
      }

   }

   @Override
   public String toString() {
      return "HomeBannerSource(home=" + this.home + ")";
   }

   @Override
   public int hashCode() {
      return this.home.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HomeBannerSource)) {
         return false;
      } else {
         HomeBannerSource source = (HomeBannerSource)other;
         if(!Intrinsics.areEqual(this.home, source.home)) {
            return false;
         } else {
            return true;
         }
      }
   }

   static {
      $childSerializers = new Lazy[]{LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, HomeBannerSource::$childSerializers$lambda$1)};
   }


   public static final class $serializer implements GeneratedSerializer {

      public static final int $stable = 0;
      public static final HomeBannerSource.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;


      public $serializer() {}

      @Override
      public final KSerializer[] childSerializers() {
         return new KSerializer[]{(KSerializer)HomeBannerSource.getChildSerializers()[0].getValue()};
      }

      @Override
      public final HomeBannerSource deserialize(Decoder decoder) {
         decoder.getClass();
         SerialDescriptor descriptor = $serializer.descriptor;
         CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
         Lazy[] childSerializers = HomeBannerSource.getChildSerializers();
         int mask = 1;
         List home;
         if(compositeDecoder.decodeSequentially()) {
            home = (List)compositeDecoder.decodeSerializableElement(descriptor, 0, (DeserializationStrategy)childSerializers[0].getValue(), null);
         } else {
            mask = 0;
            home = null;
            boolean reading = true;

            while(reading) {
               int index = compositeDecoder.decodeElementIndex(descriptor);
               if(index == -1) {
                  reading = false;
               } else {
                  if(index != 0) {
                     throw new UnknownFieldException(index);
                  }

                  home = (List)compositeDecoder.decodeSerializableElement(descriptor, 0, (DeserializationStrategy)childSerializers[0].getValue(), home);
                  mask = 1;
               }
            }
         }

         compositeDecoder.endStructure(descriptor);
         return new HomeBannerSource(mask, home, null);
      }

      public final void serialize(Encoder encoder, HomeBannerSource value) {
         encoder.getClass();
         value.getClass();
         SerialDescriptor descriptor = $serializer.descriptor;
         CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
         HomeBannerSource.write$Self(value, compositeEncoder, descriptor);
         compositeEncoder.endStructure(descriptor);
      }

      @Override
      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.super.typeParametersSerializers();
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         serialize(encoder, (HomeBannerSource)value);
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      static {
         $serializer serializer = new $serializer();
         INSTANCE = serializer;
         PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeBannerSource", serializer, 1);
         generatedDescriptor.addElement("home", true);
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
         return HomeBannerSource.$serializer.INSTANCE;
      }
   }
}

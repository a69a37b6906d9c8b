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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class HomeBannerEntry {

   public static final HomeBannerEntry.Companion Companion = new HomeBannerEntry.Companion(null);
   public final int id;
   public final String img;
   public final String title;


   public HomeBannerEntry(int id, String img, String title) {
      img.getClass();
      title.getClass();
      this.id = id;
      this.img = img;
      this.title = title;
   }

   // Used by the generated serializer; fields whose bit is not set in mask take their defaults.
   public HomeBannerEntry(int mask, int id, String img, String title, SerializationConstructorMarker marker) {
      this.id = (mask & 1) == 0 ? 0 : id;
      if((mask & 2) == 0) {
         this.img = "";
      } else {
         this.img = img;
      }

      if((mask & 4) == 0) {
         this.title = "";
         return;
      }

      this.title = title;
   }

   public final int getId() {
      return this.id;
   }

   public final String getImg() {
      return this.img;
   }

   public final String getTitle() {
      return this.title;
   }

   public static final void write$Self(HomeBannerEntry entry, CompositeEncoder encoder, SerialDescriptor descriptor) {
      if(encoder.shouldEncodeElementDefault(descriptor, 0) || entry.id != 0) {
         encoder.encodeIntElement(descriptor, 0, entry.id);
      }

      if(encoder.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(entry.getImg(), "")) {
         encoder.encodeStringElement(descriptor, 1, entry.getImg());
      }

      if(encoder.shouldEncodeElementDefault(descriptor, 2) || !Intrinsics.areEqual(entry.getTitle(), "")) {
         encoder.encodeStringElement(descriptor, 2, entry.getTitle());
      }

   }

   public final HomeBannerEntry copy(int id, String img, String title) {
      img.getClass();
      title.getClass();
      return new HomeBannerEntry(id, img, title);
   }

   // Each bit set in mask keeps the entry's current value for that field.
   public static HomeBannerEntry copy$default(HomeBannerEntry entry, int id, String img, String title, int mask, Object unused) {
      if((mask & 1) != 0) {
         id = entry.id;
      }

      if((mask & 2) != 0) {
         img = entry.img;
      }

      if((mask & 4) != 0) {
         title = entry.title;
      }

      return entry.copy(id, img, title);
   }

   @Override
   public String toString() {
      return "HomeBannerEntry(id=" + this.id + ", img=" + this.img + ", title=" + this.title + ")";
   }

   @Override
   public int hashCode() {
      int result = Integer.hashCode(this.id);
      return (result * 31 + this.img.hashCode()) * 31 + this.title.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof HomeBannerEntry)) {
         return false;
      } else {
         HomeBannerEntry entry = (HomeBannerEntry)other;
         if(this.id != entry.id) {
            return false;
         } else if(!Intrinsics.areEqual(this.img, entry.img)) {
            return false;
         } else if(!Intrinsics.areEqual(this.title, entry.title)) {
            return false;
         } else {
            return true;
         }
      }
   }


   public static final class $serializer implements GeneratedSerializer {

      public static final int $stable = 0;
      public static final HomeBannerEntry.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;


      public $serializer() {}

      @Override
      public final KSerializer[] childSerializers() {
         StringSerializer stringSerializer = StringSerializer.INSTANCE;
         return new KSerializer[]{IntSerializer.INSTANCE, stringSerializer, stringSerializer};
      }

      @Override
      public final HomeBannerEntry deserialize(Decoder decoder) {
         decoder.getClass();
         SerialDescriptor descriptor = $serializer.descriptor;
         CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
         int id;
         String img;
         String title;
         int mask;
         if(compositeDecoder.decodeSequentially()) {
            id = compositeDecoder.decodeIntElement(descriptor, 0);
            img = compositeDecoder.decodeStringElement(descriptor, 1);
            title = compositeDecoder.decodeStringElement(descriptor, 2);
            mask = 7;
         } else {
            img = null;
            title = null;
            id = 0;
            mask = 0;
            boolean reading = true;

            while(reading) {
               int index = compositeDecoder.decodeElementIndex(descriptor);
               if(index == -1) {
                  reading = false;
               } else if(index != 0) {
                  if(index != 1) {
                     if(index != 2) {
                        throw new UnknownFieldException(index);
                     }

                     title = compositeDecoder.decodeStringElement(descriptor, 2);
                     mask |= 4;
                  } else {
                     img = compositeDecoder.decodeStringElement(descriptor, 1);
                     mask |= 2;
                  }
               } else {
                  id = compositeDecoder.decodeIntElement(descriptor, 0);
                  mask |= 1;
               }
            }
         }

         compositeDecoder.endStructure(descriptor);
         return new HomeBannerEntry(mask, id, img, title, null);
      }

      public final void serialize(Encoder encoder, HomeBannerEntry value) {
         encoder.getClass();
         value.getClass();
         SerialDescriptor descriptor = $serializer.descriptor;
         CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
         HomeBannerEntry.write$Self(value, compositeEncoder, descriptor);
         compositeEncoder.endStructure(descriptor);
      }

      @Override
      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.super.typeParametersSerializers();
      }

      @Override
      public void serialize(Encoder encoder, Object value) {
         serialize(encoder, (HomeBannerEntry)value);
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      static {
         $serializer serializer = new $serializer();
         INSTANCE = serializer;
         PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.HomeBannerEntry", serializer, 3);
         generatedDescriptor.addElement("id", true);
         generatedDescriptor.addElement("img", true);
         generatedDescriptor.addElement("title", true);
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
         return HomeBannerEntry.$serializer.INSTANCE;
      }
   }
}

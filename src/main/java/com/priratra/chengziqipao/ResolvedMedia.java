/*
 * Holds a resolved media address, an optional media type and a string-to-string header map, and
 * supports kotlinx.serialization for them. Decoding goes through $serializer.deserialize, which
 * records the elements it read in a bit mask. It hands that mask to the marker constructor, so
 * absent optional elements get their defaults. Encoding goes through serialize into write$Self,
 * which leaves out elements still holding their defaults unless the format asks for them. Both
 * directions share the lazily built header-map serializer in serializers, whose slot index matches
 * the element index.
 */
package com.priratra.chengziqipao;

import java.util.Map;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.HashMapSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class ResolvedMedia {
   public final String mediaUrl;
   public final String mediaType;
   public final Map<String, String> headers;
   public static final int stable = 8;
   /**
    * Indexed by element. Slots 0 and 1 stay null because those elements use StringSerializer
    * directly. Slot 2 holds the header-map serializer, built on first use; PUBLICATION mode lets
    * concurrent first callers each run the factory, but only one result is kept.
    */
   public static final Lazy[] serializers = new Lazy[]{(Lazy)null, (Lazy)null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, ResolvedMedia::serializers$lambda$0)};
   public static final ResolvedMedia.Companion Companion = new ResolvedMedia.Companion((DefaultConstructorMarker)null);

   /**
    * Stores the arguments exactly as given; no defaults are applied on this path, unlike the
    * marker constructor below.
    */
   public ResolvedMedia(String mediaUrl, String mediaType, Map headers) {
      this.mediaUrl = mediaUrl;
      this.mediaType = mediaType;
      this.headers = headers;
   }

   public final String getMediaUrl() {
      return this.mediaUrl;
   }

   public final Map<String, String> getHeaders() {
      return this.headers;
   }

   public static final Lazy[] getSerializers() {
      return serializers;
   }

   /**
    * Factory for slot 2: a HashMapSerializer that uses StringSerializer for both keys and values.
    */
   public static final KSerializer serializers$lambda$0() {
      StringSerializer keySerializer = StringSerializer.INSTANCE;
      return (KSerializer)(new HashMapSerializer((KSerializer)keySerializer, (KSerializer)keySerializer));
   }

   /**
    * Called by deserialize with the mask of elements read. mediaUrl is required: if bit 0 is
    * clear, it throws a missing-field exception built from the mask and the descriptor. mediaType
    * defaults to null and headers to an empty map. Example: seen0 = 5 (binary 101) keeps the given
    * mediaUrl and headers and sets mediaType to null.
    */
   public ResolvedMedia(int seen0, String mediaUrl, String mediaType, Map headers, SerializationConstructorMarker serializationConstructorMarker) {
      // Bit i of seen0 marks element i as present in the input.
      if (1 != (seen0 & 1)) {
         PluginExceptionsKt.throwMissingFieldException(seen0, 1, ResolvedMedia.$serializer.INSTANCE.getDescriptor());
      }

      this.mediaUrl = mediaUrl;
      if ((seen0 & 2) == 0) {
         this.mediaType = null;
      } else {
         this.mediaType = mediaType;
      }

      if ((seen0 & 4) == 0) {
         this.headers = MapsKt.emptyMap();
      } else {
         this.headers = headers;
      }

   }

   /**
    * Writes elements in index order. mediaUrl is always written. mediaType is written only when
    * non-null, and headers only when not equal to an empty map, unless shouldEncodeElementDefault
    * asks for defaults. An instance with a null type and no headers therefore encodes as mediaUrl
    * alone, and decoding that output rebuilds an equal object through the constructor defaults.
    */
   public static final void write$Self(ResolvedMedia self, CompositeEncoder output, SerialDescriptor serialDesc) {
      Lazy[] lazySerializers = serializers;
      output.encodeStringElement(serialDesc, 0, self.mediaUrl);
      if (output.shouldEncodeElementDefault(serialDesc, 1) || self.mediaType != null) {
         output.encodeNullableSerializableElement(serialDesc, 1, (KSerializer)StringSerializer.INSTANCE, self.mediaType);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.headers, MapsKt.emptyMap())) {
         output.encodeSerializableElement(serialDesc, 2, (SerializationStrategy)lazySerializers[2].getValue(), self.headers);
      }

   }

   public String toString() {
      return "ResolvedMedia(mediaUrl=" + this.mediaUrl + ", mediaType=" + this.mediaType + ", headers=" + this.headers + ")";
   }

   /**
    * Folds the three field hashes with multiplier 31, using 0 for a null mediaType. It covers the
    * same fields that equals compares.
    */
   public int hashCode() {
      int hash = this.mediaUrl.hashCode();
      int result = hash * 31;
      hash = this.mediaType == null ? 0 : this.mediaType.hashCode();
      return (result + hash) * 31 + this.headers.hashCode();
   }

   /**
    * Equal when all three fields match under Intrinsics.areEqual, which treats two nulls as equal.
    * Headers compare by Map content, so the map implementation does not matter.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ResolvedMedia)) {
         return false;
      } else {
         ResolvedMedia media = (ResolvedMedia)other;
         if (!Intrinsics.areEqual(this.mediaUrl, media.mediaUrl)) {
            return false;
         } else if (!Intrinsics.areEqual(this.mediaType, media.mediaType)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.headers, media.headers);
         }
      }
   }

   public static final class $serializer implements GeneratedSerializer {
      public static final ResolvedMedia.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;
      public static final int $stable = 0;

      public $serializer() {
      }

      /**
       * Order must match element indices 0 to 2. mediaType is wrapped with getNullable so that a
       * null value can be read and written.
       */
      public KSerializer[] childSerializers() {
         Lazy[] lazySerializers = ResolvedMedia.getSerializers();
         return new KSerializer[]{(KSerializer)StringSerializer.INSTANCE, BuiltinSerializersKt.getNullable((KSerializer)StringSerializer.INSTANCE), (KSerializer)lazySerializers[2].getValue()};
      }

      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      /**
       * Takes one of two paths. If the decoder reports sequential decoding, all three elements are
       * read in index order and the mask is set to 7 (all present). Otherwise, elements arrive in
       * any order through decodeElementIndex, and each one sets its own bit until -1 ends the
       * loop. An index outside 0 to 2 raises UnknownFieldException.
       */
      public final ResolvedMedia deserialize(Decoder decoder) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(desc);
         Lazy[] lazySerializers = ResolvedMedia.getSerializers();
         String mediaUrl = null;
         String mediaType;
         Map headers;
         int seen;
         if (input.decodeSequentially()) {
            mediaUrl = input.decodeStringElement(desc, 0);
            mediaType = (String)input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, (Object)null);
            headers = (Map)input.decodeSerializableElement(desc, 2, (DeserializationStrategy)lazySerializers[2].getValue(), (Object)null);
            seen = 7;
         } else {
            boolean reading = true;
            mediaType = null;
            headers = null;

            for(seen = 0; reading; ) {
               // -1 means the structure has no more elements.
               int index = input.decodeElementIndex(desc);
               if (index == -1) {
                  reading = false;
               } else if (index != 0) {
                  if (index == 1) {
                     mediaType = (String)input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, mediaType);
                     seen |= 2;
                  } else {
                     if (index != 2) {
                        throw new UnknownFieldException(index);
                     }

                     headers = (Map)input.decodeSerializableElement(desc, 2, (DeserializationStrategy)lazySerializers[2].getValue(), headers);
                     seen |= 4;
                  }
               } else {
                  mediaUrl = input.decodeStringElement(desc, 0);
                  seen |= 1;
               }
            }
         }

         // The decoder must close the structure before the object is built. The constructor then
         // applies defaults and the required-field check from the mask.
         input.endStructure(desc);
         return new ResolvedMedia(seen, mediaUrl, mediaType, headers, (SerializationConstructorMarker)null);
      }

      /**
       * Opens the structure, lets write$Self emit the elements, then closes it. write$Self expects
       * to run between these two calls.
       */
      public final void serialize(Encoder encoder, ResolvedMedia value) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(desc);
         ResolvedMedia.write$Self(value, output, desc);
         output.endStructure(desc);
      }

      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.super.typeParametersSerializers();
      }

      /**
       * Untyped entry point from the serializer interface. It casts and forwards to the typed
       * overload, so a value that is not a ResolvedMedia fails with ClassCastException.
       */
      public void serialize(Encoder encoder, Object value) {
         serialize(encoder, (ResolvedMedia)value);
      }

      static {
         // Builds the single serializer and its descriptor when the class is loaded. The three
         // elements are added in index order; the boolean marks mediaType and headers as optional
         // and mediaUrl as required.
         ResolvedMedia.$serializer serializer = new ResolvedMedia.$serializer();
         INSTANCE = serializer;
         PluginGeneratedSerialDescriptor elements = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.ResolvedMedia", (GeneratedSerializer)serializer, 3);
         elements.addElement("mediaUrl", false);
         elements.addElement("mediaType", true);
         elements.addElement("headers", true);
         descriptor = (SerialDescriptor)elements;
      }
   }

   public static final class Companion {
      /**
       * Returns the shared serializer instance that callers use for encoding and decoding.
       */
      public final KSerializer serializer() {
         return (KSerializer)ResolvedMedia.$serializer.INSTANCE;
      }

      public Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}

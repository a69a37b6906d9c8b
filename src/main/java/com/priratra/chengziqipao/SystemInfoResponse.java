/*
 * Holds an application id and key plus four string-to-string maps named rewarded_video,
 * interstitial, banner and splash in the encoded form, with kotlinx.serialization support. Every
 * element is optional: a missing string becomes an empty string and a missing map an empty map.
 * The marker constructor sets these defaults from the bit mask that deserialize builds. Encoding
 * runs through serialize into write$Self, which skips any element still equal to its default
 * unless the format asks for defaults. The four map serializers sit in the lazily filled
 * serializers array, indexed by element number and shared by both directions.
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
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.HashMapSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;


@Serializable
public final class SystemInfoResponse {
   /**
    * Built through deserialization, appId and appKey fall back to empty strings, never null, when
    * absent from the input.
    */
   public final String appId;
   public final String appKey;
   public final Map<String, String> rewardedVideo;
   public final Map<String, String> interstitial;
   public final Map<String, String> banner;
   public final Map<String, String> splash;
   /**
    * Slot i is the serializer for element i. Slots 0 and 1 are null because the two string
    * elements use StringSerializer directly. Slots 2 to 5 each build their HashMapSerializer on
    * first access and then keep it.
    */
   public static final Lazy[] serializers = new Lazy[]{(Lazy)null, (Lazy)null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SystemInfoResponse::serializers$lambda$0), LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SystemInfoResponse::serializers$lambda$1), LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SystemInfoResponse::serializers$lambda$2), LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SystemInfoResponse::serializers$lambda$3)};
   public static final SystemInfoResponse.Companion Companion = new SystemInfoResponse.Companion((DefaultConstructorMarker)null);

   public final String getAppId() {
      return this.appId;
   }

   public final String getAppKey() {
      return this.appKey;
   }

   public final Map<String, String> getInterstitial() {
      return this.interstitial;
   }

   public final Map<String, String> getRewardedVideo() {
      return this.rewardedVideo;
   }

   public final Map<String, String> getBanner() {
      return this.banner;
   }

   public static final Lazy[] getSerializers() {
      return serializers;
   }

   /**
    * One of four identical factories, one per map element (slots 2 to 5). Each returns a
    * HashMapSerializer with StringSerializer for both keys and values.
    */
   public static final KSerializer serializers$lambda$0() {
      StringSerializer keySerializer = StringSerializer.INSTANCE;
      return (KSerializer)(new HashMapSerializer((KSerializer)keySerializer, (KSerializer)keySerializer));
   }

   public static final KSerializer serializers$lambda$1() {
      StringSerializer keySerializer = StringSerializer.INSTANCE;
      return (KSerializer)(new HashMapSerializer((KSerializer)keySerializer, (KSerializer)keySerializer));
   }

   public static final KSerializer serializers$lambda$2() {
      StringSerializer keySerializer = StringSerializer.INSTANCE;
      return (KSerializer)(new HashMapSerializer((KSerializer)keySerializer, (KSerializer)keySerializer));
   }

   public static final KSerializer serializers$lambda$3() {
      StringSerializer keySerializer = StringSerializer.INSTANCE;
      return (KSerializer)(new HashMapSerializer((KSerializer)keySerializer, (KSerializer)keySerializer));
   }

   /**
    * Writes elements in index order 0 to 5. A string is skipped when it equals the empty string,
    * and a map when it equals an empty map, unless shouldEncodeElementDefault returns true for
    * that index. Example: with appId "x", an empty appKey and only banner non-empty, only elements
    * 0 and 4 are written. Decoding that output sets mask bits 1 and 16 (17), and the constructor
    * restores the others to defaults, giving an equal object.
    */
   public static final void write$Self(SystemInfoResponse self, CompositeEncoder output, SerialDescriptor serialDesc) {
      Lazy[] lazySerializers = serializers;
      if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.appId, "")) {
         output.encodeStringElement(serialDesc, 0, self.appId);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.appKey, "")) {
         output.encodeStringElement(serialDesc, 1, self.appKey);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.rewardedVideo, MapsKt.emptyMap())) {
         output.encodeSerializableElement(serialDesc, 2, (SerializationStrategy)lazySerializers[2].getValue(), self.rewardedVideo);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.interstitial, MapsKt.emptyMap())) {
         output.encodeSerializableElement(serialDesc, 3, (SerializationStrategy)lazySerializers[3].getValue(), self.interstitial);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 4) || !Intrinsics.areEqual(self.banner, MapsKt.emptyMap())) {
         output.encodeSerializableElement(serialDesc, 4, (SerializationStrategy)lazySerializers[4].getValue(), self.banner);
      }

      if (output.shouldEncodeElementDefault(serialDesc, 5) || !Intrinsics.areEqual(self.splash, MapsKt.emptyMap())) {
         output.encodeSerializableElement(serialDesc, 5, (SerializationStrategy)lazySerializers[5].getValue(), self.splash);
      }

   }

   /**
    * Each bit of seen0 selects one element: 1 appId, 2 appKey, 4 rewardedVideo, 8 interstitial, 16
    * banner, 32 splash. No element is required, so no mask value throws here. Example: seen0 = 0
    * (an empty object in the input) yields two empty strings and four empty maps, while seen0 = 63
    * takes all six arguments as given.
    */
   public SystemInfoResponse(int seen0, String appId, String appKey, Map rewardedVideo, Map interstitial, Map banner, Map splash, SerializationConstructorMarker serializationConstructorMarker) {
      // Bit i of seen0 marks element i as present; absent elements take their defaults.
      if ((seen0 & 1) == 0) {
         this.appId = "";
      } else {
         this.appId = appId;
      }

      if ((seen0 & 2) == 0) {
         this.appKey = "";
      } else {
         this.appKey = appKey;
      }

      if ((seen0 & 4) == 0) {
         this.rewardedVideo = MapsKt.emptyMap();
      } else {
         this.rewardedVideo = rewardedVideo;
      }

      if ((seen0 & 8) == 0) {
         this.interstitial = MapsKt.emptyMap();
      } else {
         this.interstitial = interstitial;
      }

      if ((seen0 & 16) == 0) {
         this.banner = MapsKt.emptyMap();
      } else {
         this.banner = banner;
      }

      if ((seen0 & 32) == 0) {
         this.splash = MapsKt.emptyMap();
      } else {
         this.splash = splash;
      }

   }

   /**
    * Prints the serial names such as app_id rather than the Java field names.
    */
   public String toString() {
      return "SystemInfoResponse(app_id=" + this.appId + ", app_key=" + this.appKey + ", rewarded_video=" + this.rewardedVideo + ", interstitial=" + this.interstitial + ", banner=" + this.banner + ", splash=" + this.splash + ")";
   }

   /**
    * Folds the six field hashes with multiplier 31 in declaration order, over the same fields
    * equals compares. It calls hashCode on each field directly.
    */
   public int hashCode() {
      return ((((this.appId.hashCode() * 31 + this.appKey.hashCode()) * 31 + this.rewardedVideo.hashCode()) * 31 + this.interstitial.hashCode()) * 31 + this.banner.hashCode()) * 31 + this.splash.hashCode();
   }

   /**
    * Compares the six fields in declaration order and returns false at the first difference. Maps
    * compare by content.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SystemInfoResponse)) {
         return false;
      } else {
         SystemInfoResponse response = (SystemInfoResponse)other;
         if (!Intrinsics.areEqual(this.appId, response.appId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.appKey, response.appKey)) {
            return false;
         } else if (!Intrinsics.areEqual(this.rewardedVideo, response.rewardedVideo)) {
            return false;
         } else if (!Intrinsics.areEqual(this.interstitial, response.interstitial)) {
            return false;
         } else if (!Intrinsics.areEqual(this.banner, response.banner)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.splash, response.splash);
         }
      }
   }

   public static final class $serializer implements GeneratedSerializer {
      public static final SystemInfoResponse.$serializer INSTANCE;
      private static final SerialDescriptor descriptor;
      public static final int $stable = 0;

      public $serializer() {
      }

      /**
       * One serializer per element in index order 0 to 5. The two strings are non-nullable here,
       * matching the decodeStringElement calls in deserialize.
       */
      public KSerializer[] childSerializers() {
         Lazy[] lazySerializers = SystemInfoResponse.getSerializers();
         KSerializer appIdSerializer = (KSerializer)StringSerializer.INSTANCE;
         KSerializer appKeySerializer = (KSerializer)StringSerializer.INSTANCE;
         return new KSerializer[]{appIdSerializer, appKeySerializer, (KSerializer)lazySerializers[2].getValue(), (KSerializer)lazySerializers[3].getValue(), (KSerializer)lazySerializers[4].getValue(), (KSerializer)lazySerializers[5].getValue()};
      }

      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      /**
       * Same two-path scheme as ResolvedMedia's deserializer. Sequential decoding reads all six
       * elements in order and sets the mask to 63 (bits 1 through 32). Otherwise, each index from
       * decodeElementIndex sets its own bit until -1 ends the loop, and any other index raises
       * UnknownFieldException. The mask then drives the defaults in the marker constructor.
       */
      public final SystemInfoResponse deserialize(Decoder decoder) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(desc);
         Lazy[] lazySerializers = SystemInfoResponse.getSerializers();
         String appId = null;
         String appKey;
         Map rewardedVideo;
         Map interstitial;
         Map banner;
         Map splash;
         int seen;
         if (input.decodeSequentially()) {
            appId = input.decodeStringElement(desc, 0);
            appKey = input.decodeStringElement(desc, 1);
            rewardedVideo = (Map)input.decodeSerializableElement(desc, 2, (DeserializationStrategy)lazySerializers[2].getValue(), (Object)null);
            interstitial = (Map)input.decodeSerializableElement(desc, 3, (DeserializationStrategy)lazySerializers[3].getValue(), (Object)null);
            banner = (Map)input.decodeSerializableElement(desc, 4, (DeserializationStrategy)lazySerializers[4].getValue(), (Object)null);
            splash = (Map)input.decodeSerializableElement(desc, 5, (DeserializationStrategy)lazySerializers[5].getValue(), (Object)null);
            seen = 63;
         } else {
            boolean reading = true;
            appKey = null;
            rewardedVideo = null;
            interstitial = null;
            banner = null;
            splash = null;

            for(seen = 0; reading; ) {
               // Indices follow the descriptor's element order. An element absent from the input
               // leaves its local variable null and its bit clear, so the constructor replaces it
               // with the default.
               int index = input.decodeElementIndex(desc);
               switch (index) {
                  case -1:
                     reading = false;
                     break;
                  case 0:
                     appId = input.decodeStringElement(desc, 0);
                     seen |= 1;
                     break;
                  case 1:
                     appKey = input.decodeStringElement(desc, 1);
                     seen |= 2;
                     break;
                  case 2:
                     rewardedVideo = (Map)input.decodeSerializableElement(desc, 2, (DeserializationStrategy)lazySerializers[2].getValue(), rewardedVideo);
                     seen |= 4;
                     break;
                  case 3:
                     interstitial = (Map)input.decodeSerializableElement(desc, 3, (DeserializationStrategy)lazySerializers[3].getValue(), interstitial);
                     seen |= 8;
                     break;
                  case 4:
                     banner = (Map)input.decodeSerializableElement(desc, 4, (DeserializationStrategy)lazySerializers[4].getValue(), banner);
                     seen |= 16;
                     break;
                  case 5:
                     splash = (Map)input.decodeSerializableElement(desc, 5, (DeserializationStrategy)lazySerializers[5].getValue(), splash);
                     seen |= 32;
                     break;
                  default:
                     throw new UnknownFieldException(index);
               }
            }
         }

         // Closes the structure before building the object. The constructor receives both the
         // decoded values and the mask that says which of them are real.
         input.endStructure(desc);
         return new SystemInfoResponse(seen, appId, appKey, rewardedVideo, interstitial, banner, splash, (SerializationConstructorMarker)null);
      }

      /**
       * Opens the structure, lets write$Self emit the elements, then closes it. write$Self must
       * run between these two calls.
       */
      public final void serialize(Encoder encoder, SystemInfoResponse value) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(desc);
         SystemInfoResponse.write$Self(value, output, desc);
         output.endStructure(desc);
      }

      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.super.typeParametersSerializers();
      }

      /**
       * Untyped bridge from the serializer interface. It casts to SystemInfoResponse and forwards
       * to the typed overload.
       */
      public void serialize(Encoder encoder, Object value) {
         serialize(encoder, (SystemInfoResponse)value);
      }

      static {
         // Creates the single serializer and its descriptor when the class loads. The names given
         // here are the ones used in the encoded form, added in field-index order. Every element
         // is marked optional, which matches the constructor giving each one a default.
         SystemInfoResponse.$serializer serializer = new SystemInfoResponse.$serializer();
         INSTANCE = serializer;
         PluginGeneratedSerialDescriptor elements = new PluginGeneratedSerialDescriptor("com.priratra.chengziqipao.SystemInfoResponse", (GeneratedSerializer)serializer, 6);
         elements.addElement("app_id", true);
         elements.addElement("app_key", true);
         elements.addElement("rewarded_video", true);
         elements.addElement("interstitial", true);
         elements.addElement("banner", true);
         elements.addElement("splash", true);
         descriptor = (SerialDescriptor)elements;
      }
   }

   public static final class Companion {
      /**
       * Returns the shared serializer instance.
       */
      public final KSerializer serializer() {
         return (KSerializer)SystemInfoResponse.$serializer.INSTANCE;
      }

      public Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}

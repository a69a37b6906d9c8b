/*
 * Holds thirty immutable settings values, made up of flags, counts, strings, floats and two nested
 * config objects, with value equality, hashing and a text form that cover every field. Instances
 * come from the full constructor, from the masked constructor that replaces selected arguments
 * with built-in defaults, or from copy$default, which starts from an existing instance. Each field
 * owns one mask bit in declaration order, from 1 for enabled up to 536870912 for popups, and both
 * masked paths use the same bit for the same field. DEFAULT is built once with every bit set and
 * both getDefault methods return it.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FlashPackConfig {
   /**
    * Single companion instance; its marker constructor only delegates to the no-argument one.
    */
   public static final FlashPackConfig.Companion Companion = new FlashPackConfig.Companion((DefaultConstructorMarker)null);
   /**
    * The mask 1073741823 is 2^30 - 1, so all thirty bits are set and every placeholder argument is
    * replaced by its default, giving for example homeEntryAdCount 1, privateZoneEntryAdCount 3 and
    * posterScaleMode "width".
    */
   public static final FlashPackConfig DEFAULT = new FlashPackConfig(false, (PackageVariant)null, (String)null, (EntrySwitches)null, 0, 0, 0, 0, 0, false, false, false, (String)null, (String)null, (String)null, (String)null, 0.0F, 0.0F, (Float)null, (String)null, (String)null, (String)null, false, (String)null, false, false, false, (String)null, (PrivateZoneConfig)null, (PopupConfigs)null, 1073741823, (DefaultConstructorMarker)null);
   /**
    * Defaults to false in the masked constructor.
    */
   public final boolean enabled;
   /**
    * Compared by reference in equals; defaults to PackageVariant.Normal.
    */
   public final PackageVariant packageVariant;
   public final String landingAfterPreAd;
   /**
    * Each masked construction that defaults this builds a new EntrySwitches, so defaulted
    * instances do not share one object.
    */
   public final EntrySwitches entrySwitches;
   /**
    * These five counts default to 1, 1, 3, 1 and 1; no range check is made, so zero or negative
    * values are stored as given.
    */
   public final int homeEntryAdCount;
   public final int preContentAdCount;
   public final int privateZoneEntryAdCount;
   public final int searchEntryAdCount;
   public final int vpnEntryAdCount;
   /**
    * Both interstitial flags and vpnEnabled default to false.
    */
   public final boolean interstitialOnSearch;
   public final boolean interstitialOnSection;
   public final boolean vpnEnabled;
   /**
    * Defaults to an empty string.
    */
   public final String vpnPageUrl;
   /**
    * These three image strings default to fixed image addresses when their bits are set.
    */
   public final String vpnPageBgImage;
   public final String vpnLinePageBgImage;
   public final String vpnPageBgImageAfterAd;
   /**
    * The two fractions default to 0.5F and 0.7F and are stored unchecked, so values outside 0 to 1
    * are kept.
    */
   public final float vpnTimerCenterXFraction;
   public final float vpnTimerCenterYFraction;
   /**
    * The only boxed field; it may be null, defaults to null, and is the one reference field that
    * hashCode checks for null.
    */
   public final Float vpnTimerFontSizeSp;
   /**
    * Defaults to a '#'-prefixed hex string.
    */
   public final String vpnTimerColor;
   /**
    * Both tab texts default to fixed strings written as Unicode escapes.
    */
   public final String vpnAccelerateTabText;
   public final String vpnLineTabText;
   /**
    * Defaults to true.
    */
   public final boolean vpnTextPanel;
   /**
    * Defaults to an empty string.
    */
   public final String imageVersion;
   /**
    * autoImageVersion and posterCacheBuster both default to true, while exitAfterVpnAd defaults to
    * false.
    */
   public final boolean autoImageVersion;
   public final boolean posterCacheBuster;
   public final boolean exitAfterVpnAd;
   public final String posterScaleMode;
   /**
    * privateZone and popups default to new nested objects built with their own masks.
    */
   public final PrivateZoneConfig privateZone;
   public final PopupConfigs popups;

   /**
    * Returns the shared instance, not a copy; this is safe to share only because every field is
    * final.
    */
   public static final FlashPackConfig getDefault() {
      return DEFAULT;
   }

   /**
    * Stores each argument as given, with no validation or null checks; a null reference other than
    * vpnTimerFontSizeSp is accepted here but makes hashCode fail later.
    */
   public FlashPackConfig(boolean enabled, PackageVariant packageVariant, String landingAfterPreAd, EntrySwitches entrySwitches, int homeEntryAdCount, int preContentAdCount, int privateZoneEntryAdCount, int searchEntryAdCount, int vpnEntryAdCount, boolean interstitialOnSearch, boolean interstitialOnSection, boolean vpnEnabled, String vpnPageUrl, String vpnPageBgImage, String vpnLinePageBgImage, String vpnPageBgImageAfterAd, float vpnTimerCenterXFraction, float vpnTimerCenterYFraction, Float vpnTimerFontSizeSp, String vpnTimerColor, String vpnAccelerateTabText, String vpnLineTabText, boolean vpnTextPanel, String imageVersion, boolean autoImageVersion, boolean posterCacheBuster, boolean exitAfterVpnAd, String posterScaleMode, PrivateZoneConfig privateZone, PopupConfigs popups) {
      super();
      this.enabled = enabled;
      this.packageVariant = packageVariant;
      this.landingAfterPreAd = landingAfterPreAd;
      this.entrySwitches = entrySwitches;
      this.homeEntryAdCount = homeEntryAdCount;
      this.preContentAdCount = preContentAdCount;
      this.privateZoneEntryAdCount = privateZoneEntryAdCount;
      this.searchEntryAdCount = searchEntryAdCount;
      this.vpnEntryAdCount = vpnEntryAdCount;
      this.interstitialOnSearch = interstitialOnSearch;
      this.interstitialOnSection = interstitialOnSection;
      this.vpnEnabled = vpnEnabled;
      this.vpnPageUrl = vpnPageUrl;
      this.vpnPageBgImage = vpnPageBgImage;
      this.vpnLinePageBgImage = vpnLinePageBgImage;
      this.vpnPageBgImageAfterAd = vpnPageBgImageAfterAd;
      this.vpnTimerCenterXFraction = vpnTimerCenterXFraction;
      this.vpnTimerCenterYFraction = vpnTimerCenterYFraction;
      this.vpnTimerFontSizeSp = vpnTimerFontSizeSp;
      this.vpnTimerColor = vpnTimerColor;
      this.vpnAccelerateTabText = vpnAccelerateTabText;
      this.vpnLineTabText = vpnLineTabText;
      this.vpnTextPanel = vpnTextPanel;
      this.imageVersion = imageVersion;
      this.autoImageVersion = autoImageVersion;
      this.posterCacheBuster = posterCacheBuster;
      this.exitAfterVpnAd = exitAfterVpnAd;
      this.posterScaleMode = posterScaleMode;
      this.privateZone = privateZone;
      this.popups = popups;
   }

   // Uses the default value for every parameter whose bit is set in mask.
   public FlashPackConfig(boolean enabled, PackageVariant packageVariant, String landingAfterPreAd, EntrySwitches entrySwitches, int homeEntryAdCount, int preContentAdCount, int privateZoneEntryAdCount, int searchEntryAdCount, int vpnEntryAdCount, boolean interstitialOnSearch, boolean interstitialOnSection, boolean vpnEnabled, String vpnPageUrl, String vpnPageBgImage, String vpnLinePageBgImage, String vpnPageBgImageAfterAd, float vpnTimerCenterXFraction, float vpnTimerCenterYFraction, Float vpnTimerFontSizeSp, String vpnTimerColor, String vpnAccelerateTabText, String vpnLineTabText, boolean vpnTextPanel, String imageVersion, boolean autoImageVersion, boolean posterCacheBuster, boolean exitAfterVpnAd, String posterScaleMode, PrivateZoneConfig privateZone, PopupConfigs popups, int mask, DefaultConstructorMarker marker) {
      // Example: mask 80 is 16 + 64, so homeEntryAdCount becomes 1 and privateZoneEntryAdCount
      // becomes 3, while the other twenty-eight arguments pass through. The imageVersion test is
      // written with == 0, but it still yields "" when bit 8388608 is set. The marker argument is
      // not read.
      this((mask & 1) != 0 ? false : enabled,
            (mask & 2) != 0 ? PackageVariant.Normal : packageVariant,
            (mask & 4) != 0 ? "" : landingAfterPreAd,
            (mask & 8) != 0 ? new EntrySwitches(false, false, false, false, 15, null) : entrySwitches,
            (mask & 16) != 0 ? 1 : homeEntryAdCount,
            (mask & 32) != 0 ? 1 : preContentAdCount,
            (mask & 64) != 0 ? 3 : privateZoneEntryAdCount,
            (mask & 128) != 0 ? 1 : searchEntryAdCount,
            (mask & 256) != 0 ? 1 : vpnEntryAdCount,
            (mask & 512) != 0 ? false : interstitialOnSearch,
            (mask & 1024) != 0 ? false : interstitialOnSection,
            (mask & 2048) != 0 ? false : vpnEnabled,
            (mask & 4096) != 0 ? "" : vpnPageUrl,
            (mask & 8192) != 0 ? "https://images.example/crash/6.png" : vpnPageBgImage,
            (mask & 16384) != 0 ? "https://images.example/crash/5.png" : vpnLinePageBgImage,
            (mask & 32768) != 0 ? "https://images.example/crash/7.png" : vpnPageBgImageAfterAd,
            (mask & 65536) != 0 ? 0.5F : vpnTimerCenterXFraction,
            (mask & 131072) != 0 ? 0.7F : vpnTimerCenterYFraction,
            (mask & 262144) != 0 ? null : vpnTimerFontSizeSp,
            (mask & 524288) != 0 ? "#00E676" : vpnTimerColor,
            (mask & 1048576) != 0 ? "\u52a0\u901f\u9875" : vpnAccelerateTabText,
            (mask & 2097152) != 0 ? "\u7ebf\u8def\u9009\u62e9" : vpnLineTabText,
            (mask & 4194304) != 0 ? true : vpnTextPanel,
            (mask & 8388608) == 0 ? imageVersion : "",
            (mask & 16777216) != 0 ? true : autoImageVersion,
            (mask & 33554432) != 0 ? true : posterCacheBuster,
            (mask & 67108864) != 0 ? false : exitAfterVpnAd,
            (mask & 134217728) != 0 ? "width" : posterScaleMode,
            (mask & 268435456) != 0 ? new PrivateZoneConfig(null, null, null, null, 0, null, null, null, 0, null, 0.0F, null, 0.0F, null, 0.0F, 0.0F, null, 131071, null) : privateZone,
            (mask & 536870912) != 0 ? new PopupConfigs(null, null, null, null, 15, null) : popups);
   }

   /**
    * Only some fields have getters; enabled, packageVariant, the interstitial flags, vpnPageUrl,
    * posterScaleMode and the others without getters are read through their public final fields.
    */
   public final int getHomeEntryAdCount() {
      return this.homeEntryAdCount;
   }

   public final int getPreContentAdCount() {
      return this.preContentAdCount;
   }

   public final int getPrivateZoneEntryAdCount() {
      return this.privateZoneEntryAdCount;
   }

   public final int getSearchEntryAdCount() {
      return this.searchEntryAdCount;
   }

   public final int getVpnEntryAdCount() {
      return this.vpnEntryAdCount;
   }

   public final String getVpnPageBgImage() {
      return this.vpnPageBgImage;
   }

   public final String getVpnLinePageBgImage() {
      return this.vpnLinePageBgImage;
   }

   public final String getVpnPageBgImageAfterAd() {
      return this.vpnPageBgImageAfterAd;
   }

   public final float getVpnTimerCenterXFraction() {
      return this.vpnTimerCenterXFraction;
   }

   public final float getVpnTimerCenterYFraction() {
      return this.vpnTimerCenterYFraction;
   }

   public final Float getVpnTimerFontSizeSp() {
      return this.vpnTimerFontSizeSp;
   }

   public final String getVpnTimerColor() {
      return this.vpnTimerColor;
   }

   public final String getVpnAccelerateTabText() {
      return this.vpnAccelerateTabText;
   }

   public final String getVpnLineTabText() {
      return this.vpnLineTabText;
   }

   public final boolean getVpnTextPanel() {
      return this.vpnTextPanel;
   }

   public final String getImageVersion() {
      return this.imageVersion;
   }

   public final boolean getPosterCacheBuster() {
      return this.posterCacheBuster;
   }

   public final PrivateZoneConfig getPrivateZone() {
      return this.privateZone;
   }

   public final PopupConfigs getPopups() {
      return this.popups;
   }

   /**
    * Builds a new instance purely from the thirty arguments; this instance's own fields are not
    * read, so keeping current values is left to copy$default.
    */
   public final FlashPackConfig copy(boolean enabled, PackageVariant packageVariant, String landingAfterPreAd, EntrySwitches entrySwitches, int homeEntryAdCount, int preContentAdCount, int privateZoneEntryAdCount, int searchEntryAdCount, int vpnEntryAdCount, boolean interstitialOnSearch, boolean interstitialOnSection, boolean vpnEnabled, String vpnPageUrl, String vpnPageBgImage, String vpnLinePageBgImage, String vpnPageBgImageAfterAd, float vpnTimerCenterXFraction, float vpnTimerCenterYFraction, Float vpnTimerFontSizeSp, String vpnTimerColor, String vpnAccelerateTabText, String vpnLineTabText, boolean vpnTextPanel, String imageVersion, boolean autoImageVersion, boolean posterCacheBuster, boolean exitAfterVpnAd, String posterScaleMode, PrivateZoneConfig privateZone, PopupConfigs popups) {
      return new FlashPackConfig(enabled, packageVariant, landingAfterPreAd, entrySwitches, homeEntryAdCount, preContentAdCount, privateZoneEntryAdCount, searchEntryAdCount, vpnEntryAdCount, interstitialOnSearch, interstitialOnSection, vpnEnabled, vpnPageUrl, vpnPageBgImage, vpnLinePageBgImage, vpnPageBgImageAfterAd, vpnTimerCenterXFraction, vpnTimerCenterYFraction, vpnTimerFontSizeSp, vpnTimerColor, vpnAccelerateTabText, vpnLineTabText, vpnTextPanel, imageVersion, autoImageVersion, posterCacheBuster, exitAfterVpnAd, posterScaleMode, privateZone, popups);
   }

   // Takes the value of config for every parameter whose bit is set in mask.
   public static FlashPackConfig copy$default(FlashPackConfig config, boolean enabled, PackageVariant packageVariant, String landingAfterPreAd, EntrySwitches entrySwitches, int homeEntryAdCount, int preContentAdCount, int privateZoneEntryAdCount, int searchEntryAdCount, int vpnEntryAdCount, boolean interstitialOnSearch, boolean interstitialOnSection, boolean vpnEnabled, String vpnPageUrl, String vpnPageBgImage, String vpnLinePageBgImage, String vpnPageBgImageAfterAd, float vpnTimerCenterXFraction, float vpnTimerCenterYFraction, Float vpnTimerFontSizeSp, String vpnTimerColor, String vpnAccelerateTabText, String vpnLineTabText, boolean vpnTextPanel, String imageVersion, boolean autoImageVersion, boolean posterCacheBuster, boolean exitAfterVpnAd, String posterScaleMode, PrivateZoneConfig privateZone, PopupConfigs popups, int mask, Object unused) {
      // Example: mask 17 is 1 + 16, so enabled and homeEntryAdCount come from config and the other
      // twenty-eight fields come from the arguments; mask 0 ignores config's values entirely.
      boolean newEnabled = enabled;
      if ((mask & 1) != 0) {
         newEnabled = config.enabled;
      }

      PackageVariant newPackageVariant = packageVariant;
      if ((mask & 2) != 0) {
         newPackageVariant = config.packageVariant;
      }

      String newLandingAfterPreAd = landingAfterPreAd;
      if ((mask & 4) != 0) {
         newLandingAfterPreAd = config.landingAfterPreAd;
      }

      EntrySwitches newEntrySwitches = entrySwitches;
      if ((mask & 8) != 0) {
         newEntrySwitches = config.entrySwitches;
      }

      int newHomeEntryAdCount = homeEntryAdCount;
      if ((mask & 16) != 0) {
         newHomeEntryAdCount = config.homeEntryAdCount;
      }

      int newPreContentAdCount = preContentAdCount;
      if ((mask & 32) != 0) {
         newPreContentAdCount = config.preContentAdCount;
      }

      int newPrivateZoneEntryAdCount = privateZoneEntryAdCount;
      if ((mask & 64) != 0) {
         newPrivateZoneEntryAdCount = config.privateZoneEntryAdCount;
      }

      int newSearchEntryAdCount = searchEntryAdCount;
      if ((mask & 128) != 0) {
         newSearchEntryAdCount = config.searchEntryAdCount;
      }

      int newVpnEntryAdCount = vpnEntryAdCount;
      if ((mask & 256) != 0) {
         newVpnEntryAdCount = config.vpnEntryAdCount;
      }

      boolean newInterstitialOnSearch = interstitialOnSearch;
      if ((mask & 512) != 0) {
         newInterstitialOnSearch = config.interstitialOnSearch;
      }

      boolean newInterstitialOnSection = interstitialOnSection;
      if ((mask & 1024) != 0) {
         newInterstitialOnSection = config.interstitialOnSection;
      }

      boolean newVpnEnabled = vpnEnabled;
      if ((mask & 2048) != 0) {
         newVpnEnabled = config.vpnEnabled;
      }

      String newVpnPageUrl = vpnPageUrl;
      if ((mask & 4096) != 0) {
         newVpnPageUrl = config.vpnPageUrl;
      }

      String newVpnPageBgImage = vpnPageBgImage;
      if ((mask & 8192) != 0) {
         newVpnPageBgImage = config.vpnPageBgImage;
      }

      String newVpnLinePageBgImage = vpnLinePageBgImage;
      if ((mask & 16384) != 0) {
         newVpnLinePageBgImage = config.vpnLinePageBgImage;
      }

      String newVpnPageBgImageAfterAd = vpnPageBgImageAfterAd;
      if ((mask & 32768) != 0) {
         newVpnPageBgImageAfterAd = config.vpnPageBgImageAfterAd;
      }

      float newVpnTimerCenterXFraction = vpnTimerCenterXFraction;
      if ((mask & 65536) != 0) {
         newVpnTimerCenterXFraction = config.vpnTimerCenterXFraction;
      }

      float newVpnTimerCenterYFraction = vpnTimerCenterYFraction;
      if ((mask & 131072) != 0) {
         newVpnTimerCenterYFraction = config.vpnTimerCenterYFraction;
      }

      // A null argument or a null config value is carried through as null.
      Float newVpnTimerFontSizeSp = vpnTimerFontSizeSp;
      if ((mask & 262144) != 0) {
         newVpnTimerFontSizeSp = config.vpnTimerFontSizeSp;
      }

      String newVpnTimerColor = vpnTimerColor;
      if ((mask & 524288) != 0) {
         newVpnTimerColor = config.vpnTimerColor;
      }

      String newVpnAccelerateTabText = vpnAccelerateTabText;
      if ((mask & 1048576) != 0) {
         newVpnAccelerateTabText = config.vpnAccelerateTabText;
      }

      String newVpnLineTabText = vpnLineTabText;
      if ((mask & 2097152) != 0) {
         newVpnLineTabText = config.vpnLineTabText;
      }

      boolean newVpnTextPanel = vpnTextPanel;
      if ((mask & 4194304) != 0) {
         newVpnTextPanel = config.vpnTextPanel;
      }

      String newImageVersion = imageVersion;
      if ((mask & 8388608) != 0) {
         newImageVersion = config.imageVersion;
      }

      boolean newAutoImageVersion = autoImageVersion;
      if ((mask & 16777216) != 0) {
         newAutoImageVersion = config.autoImageVersion;
      }

      boolean newPosterCacheBuster = posterCacheBuster;
      if ((mask & 33554432) != 0) {
         newPosterCacheBuster = config.posterCacheBuster;
      }

      boolean newExitAfterVpnAd = exitAfterVpnAd;
      if ((mask & 67108864) != 0) {
         newExitAfterVpnAd = config.exitAfterVpnAd;
      }

      String newPosterScaleMode = posterScaleMode;
      if ((mask & 134217728) != 0) {
         newPosterScaleMode = config.posterScaleMode;
      }

      // The nested object is assigned by reference, so the new instance and config share the same
      // PrivateZoneConfig and PopupConfigs objects.
      PrivateZoneConfig newPrivateZone = privateZone;
      if ((mask & 268435456) != 0) {
         newPrivateZone = config.privateZone;
      }

      PopupConfigs newPopups = popups;
      if ((mask & 536870912) != 0) {
         newPopups = config.popups;
      }

      // copy does not read its receiver, so calling it on config only creates a new object from
      // the merged values.
      return config.copy(newEnabled, newPackageVariant, newLandingAfterPreAd, newEntrySwitches, newHomeEntryAdCount, newPreContentAdCount, newPrivateZoneEntryAdCount, newSearchEntryAdCount, newVpnEntryAdCount, newInterstitialOnSearch, newInterstitialOnSection, newVpnEnabled, newVpnPageUrl, newVpnPageBgImage, newVpnLinePageBgImage, newVpnPageBgImageAfterAd, newVpnTimerCenterXFraction, newVpnTimerCenterYFraction, newVpnTimerFontSizeSp, newVpnTimerColor, newVpnAccelerateTabText, newVpnLineTabText, newVpnTextPanel, newImageVersion, newAutoImageVersion, newPosterCacheBuster, newExitAfterVpnAd, newPosterScaleMode, newPrivateZone, newPopups);
   }

   /**
    * Lists all thirty fields in declaration order; nested objects use their own toString and null
    * values print as "null".
    */
   public String toString() {
      return "FlashPackConfig(enabled=" + this.enabled + ", packageVariant=" + this.packageVariant + ", landingAfterPreAd=" + this.landingAfterPreAd + ", entrySwitches=" + this.entrySwitches + ", homeEntryAdCount=" + this.homeEntryAdCount + ", preContentAdCount=" + this.preContentAdCount + ", privateZoneEntryAdCount=" + this.privateZoneEntryAdCount + ", searchEntryAdCount=" + this.searchEntryAdCount + ", vpnEntryAdCount=" + this.vpnEntryAdCount + ", interstitialOnSearch=" + this.interstitialOnSearch + ", interstitialOnSection=" + this.interstitialOnSection + ", vpnEnabled=" + this.vpnEnabled + ", vpnPageUrl=" + this.vpnPageUrl + ", vpnPageBgImage=" + this.vpnPageBgImage + ", vpnLinePageBgImage=" + this.vpnLinePageBgImage + ", vpnPageBgImageAfterAd=" + this.vpnPageBgImageAfterAd + ", vpnTimerCenterXFraction=" + this.vpnTimerCenterXFraction + ", vpnTimerCenterYFraction=" + this.vpnTimerCenterYFraction + ", vpnTimerFontSizeSp=" + this.vpnTimerFontSizeSp + ", vpnTimerColor=" + this.vpnTimerColor + ", vpnAccelerateTabText=" + this.vpnAccelerateTabText + ", vpnLineTabText=" + this.vpnLineTabText + ", vpnTextPanel=" + this.vpnTextPanel + ", imageVersion=" + this.imageVersion + ", autoImageVersion=" + this.autoImageVersion + ", posterCacheBuster=" + this.posterCacheBuster + ", exitAfterVpnAd=" + this.exitAfterVpnAd + ", posterScaleMode=" + this.posterScaleMode + ", privateZone=" + this.privateZone + ", popups=" + this.popups + ")";
   }

   /**
    * Folds all thirty fields in declaration order with a multiplier of 31; for example, enabled
    * true gives Boolean.hashCode 1231, and the next step computes 1231 * 31 plus the
    * packageVariant hash.
    */
   public int hashCode() {
      int result = Boolean.hashCode(this.enabled);
      result = (((result * 31 + this.packageVariant.hashCode()) * 31 + this.landingAfterPreAd.hashCode()) * 31 + this.entrySwitches.hashCode()) * 31 + Integer.hashCode(this.homeEntryAdCount);
      result = (result * 31 + Integer.hashCode(this.preContentAdCount)) * 31 + Integer.hashCode(this.privateZoneEntryAdCount);
      result = (result * 31 + Integer.hashCode(this.searchEntryAdCount)) * 31 + Integer.hashCode(this.vpnEntryAdCount);
      result = (result * 31 + Boolean.hashCode(this.interstitialOnSearch)) * 31 + Boolean.hashCode(this.interstitialOnSection);
      result = result * 31 + Boolean.hashCode(this.vpnEnabled);
      result = ((((result * 31 + this.vpnPageUrl.hashCode()) * 31 + this.vpnPageBgImage.hashCode()) * 31 + this.vpnLinePageBgImage.hashCode()) * 31 + this.vpnPageBgImageAfterAd.hashCode()) * 31 + Float.hashCode(this.vpnTimerCenterXFraction);
      // The trailing multiply prepares the slot that the font-size hash fills at the start of the
      // next chain.
      result = (result * 31 + Float.hashCode(this.vpnTimerCenterYFraction)) * 31;
      Float fontSize = this.vpnTimerFontSizeSp;
      int fontSizeHash;
      // A null font size contributes 0, so null and a non-null size normally hash differently.
      if (fontSize == null) {
         fontSizeHash = 0;
      } else {
         fontSizeHash = fontSize.hashCode();
      }

      result = (((((((((result + fontSizeHash) * 31 + this.vpnTimerColor.hashCode()) * 31 + this.vpnAccelerateTabText.hashCode()) * 31 + this.vpnLineTabText.hashCode()) * 31 + Boolean.hashCode(this.vpnTextPanel)) * 31 + this.imageVersion.hashCode()) * 31 + Boolean.hashCode(this.autoImageVersion)) * 31 + Boolean.hashCode(this.posterCacheBuster)) * 31 + Boolean.hashCode(this.exitAfterVpnAd)) * 31 + this.posterScaleMode.hashCode();
      return (result * 31 + this.privateZone.hashCode()) * 31 + this.popups.hashCode();
   }

   public boolean equals(Object other) {
      // Identity short-circuits; after that, the fields are compared in declaration order and the
      // first mismatch returns false.
      if (this == other) {
         return true;
      } else if (!(other instanceof FlashPackConfig)) {
         return false;
      } else {
         FlashPackConfig that = (FlashPackConfig)other;
         if (this.enabled != that.enabled) {
            return false;
         } else if (this.packageVariant != that.packageVariant) {
            return false;
         } else if (!Intrinsics.areEqual(this.landingAfterPreAd, that.landingAfterPreAd)) {
            return false;
         } else if (!Intrinsics.areEqual(this.entrySwitches, that.entrySwitches)) {
            return false;
         } else if (this.homeEntryAdCount != that.homeEntryAdCount) {
            return false;
         } else if (this.preContentAdCount != that.preContentAdCount) {
            return false;
         } else if (this.privateZoneEntryAdCount != that.privateZoneEntryAdCount) {
            return false;
         } else if (this.searchEntryAdCount != that.searchEntryAdCount) {
            return false;
         } else if (this.vpnEntryAdCount != that.vpnEntryAdCount) {
            return false;
         } else if (this.interstitialOnSearch != that.interstitialOnSearch) {
            return false;
         } else if (this.interstitialOnSection != that.interstitialOnSection) {
            return false;
         } else if (this.vpnEnabled != that.vpnEnabled) {
            return false;
         } else if (!Intrinsics.areEqual(this.vpnPageUrl, that.vpnPageUrl)) {
            return false;
         } else if (!Intrinsics.areEqual(this.vpnPageBgImage, that.vpnPageBgImage)) {
            return false;
         } else if (!Intrinsics.areEqual(this.vpnLinePageBgImage, that.vpnLinePageBgImage)) {
            return false;
         } else if (!Intrinsics.areEqual(this.vpnPageBgImageAfterAd, that.vpnPageBgImageAfterAd)) {
            return false;
         } else if (Float.compare(this.vpnTimerCenterXFraction, that.vpnTimerCenterXFraction) != 0) {
            return false;
         } else if (Float.compare(this.vpnTimerCenterYFraction, that.vpnTimerCenterYFraction) != 0) {
            return false;
         } else if (!Intrinsics.areEqual(this.vpnTimerFontSizeSp, that.vpnTimerFontSizeSp)) {
            return false;
         } else if (!Intrinsics.areEqual(this.vpnTimerColor, that.vpnTimerColor)) {
            return false;
         } else if (!Intrinsics.areEqual(this.vpnAccelerateTabText, that.vpnAccelerateTabText)) {
            return false;
         } else if (!Intrinsics.areEqual(this.vpnLineTabText, that.vpnLineTabText)) {
            return false;
         } else if (this.vpnTextPanel != that.vpnTextPanel) {
            return false;
         } else if (!Intrinsics.areEqual(this.imageVersion, that.imageVersion)) {
            return false;
         } else if (this.autoImageVersion != that.autoImageVersion) {
            return false;
         } else if (this.posterCacheBuster != that.posterCacheBuster) {
            return false;
         } else if (this.exitAfterVpnAd != that.exitAfterVpnAd) {
            return false;
         } else if (!Intrinsics.areEqual(this.posterScaleMode, that.posterScaleMode)) {
            return false;
         } else if (!Intrinsics.areEqual(this.privateZone, that.privateZone)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.popups, that.popups);
         }
      }
   }

   /**
    * Gives Kotlin-style callers a getDefault that returns the same shared DEFAULT.
    */
   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final FlashPackConfig getDefault() {
         return FlashPackConfig.getDefault();
      }
   }
}

/*
 * Turns a remote JSON config string into a FlashPackConfig, taking any field it cannot read from
 * FlashPackConfig's defaults, and may then append a version query to the image URLs that config
 * carries. parseConfig drives the flow. It parses with the shared lenient json instance and picks
 * the object that holds the settings. It reads each field through typed getters, which all go
 * through getString and return null for absent or unparseable values. It then builds the nested
 * PrivateZoneConfig, four DialogConfig popups through parsePopup, and the top-level config.
 * applyVersion picks a version from the lazily cached app version, the config's imageVersion or a
 * process-start timestamp, and rewrites the image URLs with appendVersionParam, while getImageUrls
 * lists the same nineteen image fields minus blank ones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Holds only static members and shared static state, so every caller in the process sees the same
 * cached app version and start time.
 */
public abstract class RemoteConfigParser {
   /**
    * Cached result of getAppVersion. It stays null when the lookup threw or returned null, and is
    * meaningful only once appVersionResolved is true.
    */
   public static String appVersion;
   /**
    * Set before the lookup runs, so the lookup happens at most once per process even when it
    * throws. A null result is cached too, and later calls do not retry it.
    */
   public static boolean appVersionResolved;
   /**
    * Shared parser used by parseConfig through parseToJsonElement, where the lenient setting lets
    * relaxed syntax such as unquoted keys or values through instead of failing the whole parse.
    */
   public static final Json json = JsonKt.Json(Json.Default, RemoteConfigParser::configureJson);
   /**
    * Captured once when the class initializes. applyVersion builds its cache-buster from it, so
    * with a startTime of 1000 every URL in the process gets "L1000", and posters are refetched
    * once per launch rather than once per parse.
    */
   public static final long startTime = System.currentTimeMillis();

   /**
    * Builder callback handed to Json(...) as a Kotlin function value, which is why it returns Unit
    * rather than void.
    */
   public static Unit configureJson(JsonBuilder builder) {
      builder.setIgnoreUnknownKeys(true);
      builder.setLenient(true);
      return Unit.INSTANCE;
   }

   /**
    * Reads through getString, so JSON booleans, numbers and strings all work: true gives "true"
    * and TRUE, 1 gives "1" and TRUE, and " Off " gives "off" and FALSE. Any other text, such as
    * "2" or "y", gives null. Callers treat that null as "not set" and use their own default, which
    * is not always false.
    */
   public static final Boolean getBoolean(JsonObject obj, String key) {
      String value = getString(obj, key);
      if (value != null) {
         // Trims and lowercases with Locale.ROOT so matching does not depend on the device
         // language.
         String normalized = StringsKt.trim((CharSequence) value).toString().toLowerCase(Locale.ROOT);
         switch (normalized) {
            case "1":
            case "on":
            case "yes":
            case "true":
               return Boolean.TRUE;
            case "0":
            case "no":
            case "off":
            case "false":
               return Boolean.FALSE;
            default:
               return null;
         }
      }
      return null;
   }

   /**
    * Parses with toFloatOrNull after trimming: " .5 " gives 0.5, the JSON number 0.3 gives 0.3
    * through its text, and "abc" gives null. There is no range check, so a fraction such as 1.4 is
    * returned as is.
    */
   public static final Float getFloat(JsonObject obj, String key) {
      String value = getString(obj, key);
      if (value != null) {
         return StringsKt.toFloatOrNull(StringsKt.trim((CharSequence) value).toString());
      }
      return null;
   }

   /**
    * Resolves the app version lazily and caches it, including a null result, in the two static
    * fields above.
    */
   public static final String getAppVersion() {
      if (!appVersionResolved) {
         appVersionResolved = true;
         String version;
         try {
            // Any Throwable from this lookup, Errors included, is swallowed and cached as a null
            // version. applyVersion then falls back to the offline version.
            version = WelfareReaderKt.getPosterVersion();
         } catch (Throwable e) {
            version = null;
         }
         appVersion = version;
      }
      return appVersion;
   }

   /**
    * Detects the flat layout, where settings sit directly on the root. The check is presence only:
    * a key mapped to JSON null is a JsonNull element, not a missing entry, so {"vpnEnabled": null}
    * still returns true. The loop stops at the first key found.
    */
   public static final boolean hasFlashPackKeys(JsonObject root) {
      List<String> keys = CollectionsKt.listOf(new String[]{"flashPackEnabled", "entrySwitches", "preContentAdCount",
            "guidePopups", "landingAfterPreAd", "vpnEnabled", "homeEntryAdCount"});
      for (String key : keys) {
         // Only existence matters here; the value is not read or validated.
         if (root.get(key) != null) {
            return true;
         }
      }
      return false;
   }

   /**
    * Trims, then uses toIntOrNull, which rejects decimals and overflow: "3" gives 3, "3.0" gives
    * null and "99999999999" gives null. Zero and negative numbers pass through; getPositiveInteger
    * filters them.
    */
   public static final Integer getInteger(JsonObject obj, String key) {
      String value = getString(obj, key);
      if (value != null) {
         return StringsKt.toIntOrNull(StringsKt.trim((CharSequence) value).toString());
      }
      return null;
   }

   /**
    * Returns null for a missing key. It also returns null when the value is an array, a primitive
    * or JSON null, because the extension throws for anything that is not an object and the catch
    * turns that into null.
    */
   public static final JsonObject getJsonObject(JsonObject obj, String key) {
      JsonElement element = obj.get(key);
      if (element == null) {
         return null;
      }
      try {
         // Throws when the element is not a JsonObject. The catch below keeps a wrongly typed
         // section from failing the whole parse.
         return JsonElementKt.getJsonObject(element);
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * Builds the full config from raw JSON. Null, blank or unparseable input, and a root that is
    * not an object, all yield the unversioned default.
    */
   public static final FlashPackConfig parseConfig(String raw) {
      if (raw != null && !StringsKt.isBlank(raw)) {
         JsonObject root;
         try {
            // Both syntax errors and a root that parses as an array or primitive land in the
            // catch. A null root then falls through to the plain default at the end.
            root = JsonElementKt.getJsonObject(json.parseToJsonElement(raw));
         } catch (Throwable e) {
            root = null;
         }
         if (root != null) {
            // A "flashPack" value that is present but not an object, such as true, is handled the
            // same as an absent one.
            JsonElement flashElement = root.get("flashPack");
            JsonObject flash = null;
            if (flashElement != null) {
               try {
                  flash = JsonElementKt.getJsonObject(flashElement);
               } catch (Throwable e) {
                  flash = null;
               }
            }
            // Read from the root in both layouts, and before the settings node is chosen, so it is
            // kept even on the no-settings path below.
            PackageVariant packageVariant = PackageVariant.Companion.fromValue(getString(root, "packageVariant"));
            // Without a nested "flashPack" object the settings may sit at the top level.
            JsonObject node = flash;
            // The flat layout is used only when no usable nested object exists. A valid
            // "flashPack" object wins even if top-level keys are also present.
            if (node == null && hasFlashPackKeys(root)) {
               node = root;
            }
            if (node == null) {
               // Neither a nested object nor any of the seven top-level keys: this passes the
               // parsed packageVariant into a copy of the default config. This result does not go
               // through applyVersion, unlike the main path.
               return FlashPackConfig.copy$default(FlashPackConfig.Companion.getDefault(), false, packageVariant,
                     null, null, 0, 0, 0, 0, 0, false, false, false, null, null, null, null, 0.0F, 0.0F, null, null, null,
                     null, false, null, false, false, false, null, null, null, 1073741821, null);
            }

            JsonObject entrySwitches = getJsonObject(node, "entrySwitches");
            JsonObject privateZone = getJsonObject(node, "privateZone");
            JsonObject popups = getJsonObject(node, "popups");
            // Popups come from the node's "popups" object first, then from the root's
            // "guidePopups". The second lookup uses root, not node. If both are missing,
            // dialogRoot is null and every popup keeps its default unchanged.
            JsonObject dialogRoot = popups != null ? popups : getJsonObject(root, "guidePopups");
            // Fetched once here and used for every fallback below.
            FlashPackConfig defaults = FlashPackConfig.Companion.getDefault();

            // The node's "enabled" is tried first, then the root's "flashPackEnabled". If both are
            // absent or unreadable the result is false, not the default's value. For example
            // {"flashPack":{}, "flashPackEnabled":"yes"} gives true.
            Boolean enabledValue = getBoolean(node, "enabled");
            if (enabledValue == null) {
               enabledValue = getBoolean(root, "flashPackEnabled");
            }
            boolean enabled = enabledValue != null ? enabledValue : false;

            String landingRaw = getString(node, "landingAfterPreAd");
            // A missing value becomes the empty string rather than a value from defaults.
            String landingAfterPreAd = StringsKt.trim((CharSequence) (landingRaw == null ? "" : landingRaw)).toString();

            // Each entry switch is false when the entrySwitches object is missing or when its own
            // value cannot be read as a boolean.
            Boolean preAdValue = entrySwitches != null ? getBoolean(entrySwitches, "preAd") : null;
            boolean preAd = preAdValue != null ? preAdValue : false;
            Boolean homeValue = entrySwitches != null ? getBoolean(entrySwitches, "home") : null;
            boolean home = homeValue != null ? homeValue : false;
            Boolean contentValue = entrySwitches != null ? getBoolean(entrySwitches, "content") : null;
            boolean content = contentValue != null ? contentValue : false;
            Boolean searchValue = entrySwitches != null ? getBoolean(entrySwitches, "search") : null;
            boolean search = searchValue != null ? searchValue : false;
            EntrySwitches entries = new EntrySwitches(preAd, home, content, search);

            // Positive-only: a homeEntryAdCount of 0 or -1 falls back to the default. The same
            // holds for the private-zone, search and vpn counts. preContentAdCount below uses
            // getInteger, so a 0 there is kept as 0.
            Integer homeCount = getPositiveInteger(node, "homeEntryAdCount");
            int homeEntryAdCount = homeCount != null ? homeCount : defaults.getHomeEntryAdCount();
            Integer preContentCount = getInteger(node, "preContentAdCount");
            int preContentAdCount = preContentCount != null ? preContentCount : defaults.getPreContentAdCount();
            Integer privateZoneCount = getPositiveInteger(node, "privateZoneEntryAdCount");
            int privateZoneEntryAdCount = privateZoneCount != null ? privateZoneCount : defaults.getPrivateZoneEntryAdCount();
            Integer searchCount = getPositiveInteger(node, "searchEntryAdCount");
            int searchEntryAdCount = searchCount != null ? searchCount : defaults.getSearchEntryAdCount();
            Integer vpnCount = getPositiveInteger(node, "vpnEntryAdCount");
            int vpnEntryAdCount = vpnCount != null ? vpnCount : defaults.getVpnEntryAdCount();

            Boolean onSearch = getBoolean(node, "interstitialOnSearch");
            boolean interstitialOnSearch = onSearch != null ? onSearch : false;
            Boolean onSection = getBoolean(node, "interstitialOnSection");
            boolean interstitialOnSection = onSection != null ? onSection : false;
            Boolean vpnEnabledValue = getBoolean(node, "vpnEnabled");
            boolean vpnEnabled = vpnEnabledValue != null ? vpnEnabledValue : false;

            // vpnPageUrl defaults to "" rather than a value from defaults. For the image fields
            // that follow, a present value is trimmed and kept even when empty, so "" replaces a
            // default image. Only an absent or non-primitive value falls back.
            String vpnPageUrlRaw = getString(node, "vpnPageUrl");
            String vpnPageUrl = StringsKt.trim((CharSequence) (vpnPageUrlRaw == null ? "" : vpnPageUrlRaw)).toString();
            String pageBgRaw = getString(node, "vpnPageBgImage");
            String vpnPageBgImage = pageBgRaw != null
                  ? StringsKt.trim((CharSequence) pageBgRaw).toString() : defaults.getVpnPageBgImage();
            String linePageBgRaw = getString(node, "vpnLinePageBgImage");
            String vpnLinePageBgImage = linePageBgRaw != null
                  ? StringsKt.trim((CharSequence) linePageBgRaw).toString() : defaults.getVpnLinePageBgImage();
            String pageBgAfterAdRaw = getString(node, "vpnPageBgImageAfterAd");
            String vpnPageBgImageAfterAd = pageBgAfterAdRaw != null
                  ? StringsKt.trim((CharSequence) pageBgAfterAdRaw).toString() : defaults.getVpnPageBgImageAfterAd();

            // The three timer values accept any float, with no range check. They fall back to
            // defaults only when absent or unparseable.
            Float centerX = getFloat(node, "vpnTimerCenterXFraction");
            float vpnTimerCenterXFraction = centerX != null ? centerX : defaults.getVpnTimerCenterXFraction();
            Float centerY = getFloat(node, "vpnTimerCenterYFraction");
            float vpnTimerCenterYFraction = centerY != null ? centerY : defaults.getVpnTimerCenterYFraction();
            Float fontSize = getFloat(node, "vpnTimerFontSizeSp");
            Float vpnTimerFontSizeSp = fontSize == null ? defaults.getVpnTimerFontSizeSp() : fontSize;
            String timerColorRaw = getString(node, "vpnTimerColor");
            String vpnTimerColor = timerColorRaw != null
                  ? StringsKt.trim((CharSequence) timerColorRaw).toString() : defaults.getVpnTimerColor();

            // Trimmed, and unlike the image fields, a blank result also falls back. A tab text of
            // "   " therefore yields the default label, not an empty one.
            String accelerateTabRaw = getString(node, "vpnAccelerateTabText");
            String vpnAccelerateTabText = accelerateTabRaw != null ? StringsKt.trim((CharSequence) accelerateTabRaw).toString() : null;
            if (vpnAccelerateTabText == null || StringsKt.isBlank(vpnAccelerateTabText)) {
               vpnAccelerateTabText = defaults.getVpnAccelerateTabText();
            }
            String lineTabRaw = getString(node, "vpnLineTabText");
            String vpnLineTabText = lineTabRaw != null ? StringsKt.trim((CharSequence) lineTabRaw).toString() : null;
            if (vpnLineTabText == null || StringsKt.isBlank(vpnLineTabText)) {
               vpnLineTabText = defaults.getVpnLineTabText();
            }

            // Falls back to the default's value, not to false as most of the earlier booleans do.
            Boolean textPanelValue = getBoolean(node, "vpnTextPanel");
            boolean vpnTextPanel = textPanelValue != null ? textPanelValue : defaults.getVpnTextPanel();

            // Trimmed, and "" when absent. The final result passes it to applyVersion as the
            // fallback version when no app version is known.
            String imageVersionRaw = getString(node, "imageVersion");
            String imageVersion = imageVersionRaw != null ? StringsKt.trim((CharSequence) imageVersionRaw).toString() : "";
            Boolean autoImageVersionValue = getBoolean(node, "autoImageVersion");
            // These two default to true when absent or unreadable. Most other top-level booleans
            // in this method default to false.
            boolean autoImageVersion = autoImageVersionValue != null ? autoImageVersionValue : true;
            Boolean cacheBusterValue = getBoolean(node, "posterCacheBuster");
            boolean posterCacheBuster = cacheBusterValue != null ? cacheBusterValue : true;
            Boolean exitValue = getBoolean(node, "exitAfterVpnAd");
            boolean exitAfterVpnAd = exitValue != null ? exitValue : false;

            // Only "crop", "fit" and "width" are accepted; anything else falls back to "width".
            String posterScaleMode = "width";
            String scaleRaw = getString(node, "posterScaleMode");
            if (scaleRaw != null) {
               // Lowercased before matching, so " FIT " is accepted as "fit".
               String scale = StringsKt.trim((CharSequence) scaleRaw).toString().toLowerCase(Locale.ROOT);
               if (scale.equals("crop") || scale.equals("fit") || scale.equals("width")) {
                  posterScaleMode = scale;
               }
            }

            PrivateZoneConfig zoneDefaults = defaults.getPrivateZone();
            // Title, btnText, unlockedText and contentTab fall back only when blank. A non-blank
            // value is stored untrimmed, so " Vault " keeps its spaces. A missing privateZone
            // object makes every lookup here null.
            String title = privateZone != null ? getString(privateZone, "title") : null;
            if (title == null || StringsKt.isBlank(title)) {
               title = zoneDefaults.getTitle();
            }
            String descValue = privateZone != null ? getString(privateZone, "desc") : null;
            // desc has no zone default; a missing value becomes "".
            String desc = descValue == null ? "" : descValue;
            String btnText = privateZone != null ? getString(privateZone, "btnText") : null;
            if (btnText == null || StringsKt.isBlank(btnText)) {
               btnText = zoneDefaults.getBtnText();
            }
            String unlockedText = privateZone != null ? getString(privateZone, "unlockedText") : null;
            if (unlockedText == null || StringsKt.isBlank(unlockedText)) {
               unlockedText = zoneDefaults.getUnlockedText();
            }
            // rewardCount must be positive, so 0 falls back. closeDelaySeconds below uses
            // getInteger, so 0 and negative delays are kept.
            Integer rewardCountValue = privateZone != null ? getPositiveInteger(privateZone, "rewardCount") : null;
            int rewardCount = rewardCountValue != null ? rewardCountValue : zoneDefaults.getRewardCount();
            String contentTab = privateZone != null ? getString(privateZone, "contentTab") : null;
            if (contentTab == null || StringsKt.isBlank(contentTab)) {
               contentTab = zoneDefaults.getContentTab();
            }
            String bgImageRaw = privateZone != null ? getString(privateZone, "bgImage") : null;
            String bgImage = bgImageRaw != null
                  ? StringsKt.trim((CharSequence) bgImageRaw).toString() : zoneDefaults.getBgImage();
            String pageBgImageRaw = privateZone != null ? getString(privateZone, "pageBgImage") : null;
            String pageBgImage = pageBgImageRaw != null
                  ? StringsKt.trim((CharSequence) pageBgImageRaw).toString() : zoneDefaults.getPageBgImage();
            Integer closeDelayValue = privateZone != null ? getInteger(privateZone, "closeDelaySeconds") : null;
            int closeDelaySeconds = closeDelayValue != null ? closeDelayValue : zoneDefaults.getCloseDelaySeconds();
            String dialogImageRaw = privateZone != null ? getString(privateZone, "dialogImage") : null;
            String dialogImage = dialogImageRaw != null
                  ? StringsKt.trim((CharSequence) dialogImageRaw).toString() : zoneDefaults.getDialogImage();
            Float dialogScaleValue = privateZone != null ? getFloat(privateZone, "dialogScale") : null;
            float dialogScale = dialogScaleValue != null ? dialogScaleValue : zoneDefaults.getDialogScale();
            String buttonImageRaw = privateZone != null ? getString(privateZone, "buttonImage") : null;
            String buttonImage = buttonImageRaw != null
                  ? StringsKt.trim((CharSequence) buttonImageRaw).toString() : zoneDefaults.getButtonImage();
            Float buttonWidthValue = privateZone != null ? getFloat(privateZone, "buttonImageWidthFraction") : null;
            float buttonImageWidthFraction = buttonWidthValue != null ? buttonWidthValue : zoneDefaults.getButtonImageWidthFraction();
            String progressTemplateRaw = privateZone != null ? getString(privateZone, "progressTemplate") : null;
            String progressTemplate = progressTemplateRaw != null ? StringsKt.trim((CharSequence) progressTemplateRaw).toString() : null;
            if (progressTemplate == null || StringsKt.isBlank(progressTemplate)) {
               progressTemplate = zoneDefaults.getProgressTemplate();
            }
            Float progressBottomValue = privateZone != null ? getFloat(privateZone, "progressBottomFraction") : null;
            float progressBottomFraction = progressBottomValue != null ? progressBottomValue : zoneDefaults.getProgressBottomFraction();
            Float buttonBottomValue = privateZone != null ? getFloat(privateZone, "buttonBottomFraction") : null;
            float buttonBottomFraction = buttonBottomValue != null ? buttonBottomValue : zoneDefaults.getButtonBottomFraction();
            String progressColorRaw = privateZone != null ? getString(privateZone, "progressTextColor") : null;
            String progressTextColor = progressColorRaw != null ? StringsKt.trim((CharSequence) progressColorRaw).toString() : null;
            if (progressTextColor == null || StringsKt.isBlank(progressTextColor)) {
               progressTextColor = zoneDefaults.getProgressTextColor();
            }
            // Arguments are positional. Their order here must match the PrivateZoneConfig
            // constructor, not the order in which the values were read above.
            PrivateZoneConfig privateZoneConfig = new PrivateZoneConfig(title, desc, btnText, unlockedText, rewardCount,
                  contentTab, bgImage, pageBgImage, closeDelaySeconds, dialogImage, dialogScale, buttonImage,
                  buttonImageWidthFraction, progressTemplate, progressBottomFraction, buttonBottomFraction, progressTextColor);

            // Each popup's fallback is the matching default popup. A popup missing from the JSON
            // keeps that default whole, while a present one falls back field by field in
            // parsePopup.
            DialogConfig newUser = parsePopup(dialogRoot, "newUser", defaults.getPopups().getNewUser());
            DialogConfig vpnGuide = parsePopup(dialogRoot, "vpnGuide", defaults.getPopups().getVpnGuide());
            DialogConfig accelerate = parsePopup(dialogRoot, "accelerate", defaults.getPopups().getAccelerate());
            DialogConfig accelerate2 = parsePopup(dialogRoot, "accelerate2", defaults.getPopups().getAccelerate2());
            PopupConfigs popupConfigs = new PopupConfigs(newUser, vpnGuide, accelerate, accelerate2);

            FlashPackConfig config = new FlashPackConfig(enabled, packageVariant, landingAfterPreAd, entries,
                  homeEntryAdCount, preContentAdCount, privateZoneEntryAdCount, searchEntryAdCount, vpnEntryAdCount,
                  interstitialOnSearch, interstitialOnSection, vpnEnabled, vpnPageUrl, vpnPageBgImage, vpnLinePageBgImage,
                  vpnPageBgImageAfterAd, vpnTimerCenterXFraction, vpnTimerCenterYFraction, vpnTimerFontSizeSp,
                  vpnTimerColor, vpnAccelerateTabText, vpnLineTabText, vpnTextPanel, imageVersion, autoImageVersion,
                  posterCacheBuster, exitAfterVpnAd, posterScaleMode, privateZoneConfig, popupConfigs);
            // Passes the config's own imageVersion as the offline fallback, so a config can pin
            // its poster version even when the app version lookup fails.
            return applyVersion(config, config.getImageVersion());
         }
      }
      // Reached for null, blank, unparseable or non-object input. The default is returned without
      // version parameters.
      return FlashPackConfig.Companion.getDefault();
   }

   /**
    * Overlays one popup object onto fallback. Each field read here replaces the fallback's value,
    * and every other field keeps the fallback's value.
    */
   public static final DialogConfig parsePopup(JsonObject obj, String key, DialogConfig fallback) {
      if (obj != null) {
         JsonObject popup = getJsonObject(obj, key);
         if (popup != null) {
            String title = getString(popup, "title");
            // Title, desc, confirmText and cancelText fall back when blank. Non-blank text is kept
            // untrimmed.
            if (title == null || StringsKt.isBlank(title)) {
               title = fallback.getTitle();
            }
            String desc = getString(popup, "desc");
            if (desc == null || StringsKt.isBlank(desc)) {
               desc = fallback.getDesc();
            }
            String confirmText = getString(popup, "confirmText");
            if (confirmText == null || StringsKt.isBlank(confirmText)) {
               confirmText = fallback.getConfirmText();
            }
            String cancelText = getString(popup, "cancelText");
            if (cancelText == null || StringsKt.isBlank(cancelText)) {
               cancelText = fallback.getCancelText();
            }
            String bgImageRaw = getString(popup, "bgImage");
            String bgImage = bgImageRaw != null
                  ? StringsKt.trim((CharSequence) bgImageRaw).toString() : fallback.getBgImage();
            String dialogImageRaw = getString(popup, "dialogImage");
            String dialogImage = dialogImageRaw != null
                  ? StringsKt.trim((CharSequence) dialogImageRaw).toString() : fallback.getDialogImage();
            Boolean imageOnlyValue = getBoolean(popup, "imageOnly");
            // Every boolean here falls back to the fallback popup's value, not to false. An
            // unrecognized value such as "y" therefore leaves the default in place.
            boolean imageOnly = imageOnlyValue != null ? imageOnlyValue : fallback.isImageOnly();
            Boolean tapAnywhereValue = getBoolean(popup, "tapAnywhereToConfirm");
            boolean tapAnywhereToConfirm = tapAnywhereValue != null ? tapAnywhereValue : fallback.isTapAnywhereToConfirm();
            Boolean tapBlankValue = getBoolean(popup, "tapBlankToDismiss");
            boolean tapBlankToDismiss = tapBlankValue != null ? tapBlankValue : fallback.isTapBlankToDismiss();
            Boolean transparentValue = getBoolean(popup, "transparentBackground");
            boolean transparentBackground = transparentValue != null ? transparentValue : fallback.isTransparentBackground();
            Boolean tapImageValue = getBoolean(popup, "tapImageToConfirm");
            boolean tapImageToConfirm = tapImageValue != null ? tapImageValue : fallback.isTapImageToConfirm();
            String afterAdRaw = getString(popup, "dialogImageAfterAd");
            String dialogImageAfterAd = afterAdRaw != null
                  ? StringsKt.trim((CharSequence) afterAdRaw).toString() : fallback.getDialogImageAfterAd();
            Float dialogScaleValue = getFloat(popup, "dialogScale");
            float dialogScale = dialogScaleValue != null ? dialogScaleValue : fallback.getDialogScale();
            Boolean textPanelValue = getBoolean(popup, "textPanel");
            boolean textPanel = textPanelValue != null ? textPanelValue : fallback.isTextPanel();
            Boolean showCancelValue = getBoolean(popup, "showCancel");
            boolean showCancel = showCancelValue != null ? showCancelValue : fallback.isShowCancel();
            Float buttonBottomValue = getFloat(popup, "buttonBottomFraction");
            Float buttonBottomFraction = buttonBottomValue == null ? fallback.getButtonBottomFraction() : buttonBottomValue;
            // Positive-only here, so a popup close delay of 0 falls back to the fallback's delay,
            // unlike the private zone's closeDelaySeconds.
            Integer closeDelayValue = getPositiveInteger(popup, "closeDelaySeconds");
            Integer closeDelaySeconds = closeDelayValue == null ? fallback.getCloseDelaySeconds() : closeDelayValue;
            Float titleTopValue = getFloat(popup, "titleTopFraction");
            Float titleTopFraction = titleTopValue == null ? fallback.getTitleTopFraction() : titleTopValue;
            Float titleFontValue = getFloat(popup, "titleFontSizeSp");
            Float titleFontSizeSp = titleFontValue == null ? fallback.getTitleFontSizeSp() : titleFontValue;
            String titleColorRaw = getString(popup, "titleColor");
            String titleColor = titleColorRaw != null
                  ? StringsKt.trim((CharSequence) titleColorRaw).toString() : fallback.getTitleColor();
            String gradientRaw = getString(popup, "buttonGradient");
            String buttonGradient = gradientRaw != null
                  ? StringsKt.trim((CharSequence) gradientRaw).toString() : fallback.getButtonGradient();
            Integer cornerValue = getPositiveInteger(popup, "buttonCornerRadiusDp");
            Integer buttonCornerRadiusDp = cornerValue == null ? fallback.getButtonCornerRadiusDp() : cornerValue;
            String backdropRaw = getString(popup, "backdropColor");
            String backdropColor = backdropRaw != null
                  ? StringsKt.trim((CharSequence) backdropRaw).toString() : fallback.getBackdropColor();
            String buttonImageRaw = getString(popup, "buttonImage");
            String buttonImage = buttonImageRaw != null
                  ? StringsKt.trim((CharSequence) buttonImageRaw).toString() : fallback.getButtonImage();
            Float buttonWidthValue = getFloat(popup, "buttonImageWidthFraction");
            float buttonImageWidthFraction = buttonWidthValue != null ? buttonWidthValue : fallback.getButtonImageWidthFraction();
            String desc1Value = getString(popup, "desc1");
            // Only a missing or non-primitive value falls back. An empty or blank string is kept
            // as is, which lets a config clear a default line.
            String desc1 = desc1Value == null ? fallback.getDesc1() : desc1Value;
            String desc2Value = getString(popup, "desc2");
            String desc2 = desc2Value == null ? fallback.getDesc2() : desc2Value;
            String desc3Value = getString(popup, "desc3");
            String desc3 = desc3Value == null ? fallback.getDesc3() : desc3Value;
            Float descFontValue = getFloat(popup, "descFontSizeSp");
            Float descFontSizeSp = descFontValue == null ? fallback.getDescFontSizeSp() : descFontValue;
            Float descTopValue = getFloat(popup, "descTopFraction");
            Float descTopFraction = descTopValue == null ? fallback.getDescTopFraction() : descTopValue;
            Integer buttonHeightValue = getPositiveInteger(popup, "buttonHeightDp");
            Integer buttonHeightDp = buttonHeightValue == null ? fallback.getButtonHeightDp() : buttonHeightValue;
            Integer paddingValue = getPositiveInteger(popup, "contentPaddingDp");
            Integer contentPaddingDp = paddingValue == null ? fallback.getContentPaddingDp() : paddingValue;
            Float textBottomValue = getFloat(popup, "textBottomFraction");
            float textBottomFraction = textBottomValue != null ? textBottomValue : fallback.getTextBottomFraction();
            Boolean overlayValue = getBoolean(popup, "imageButtonOverlay");
            boolean imageButtonOverlay = overlayValue != null ? overlayValue : fallback.isImageButtonOverlay();
            Boolean boldValue = getBoolean(popup, "boldFirstLine");
            boolean boldFirstLine = boldValue != null ? boldValue : fallback.isBoldFirstLine();
            Boolean hideTitleValue = getBoolean(popup, "hideTitle");
            boolean hideTitle = hideTitleValue != null ? hideTitleValue : fallback.isHideTitle();
            Float buttonTextValue = getFloat(popup, "buttonTextSizeSp");
            Float buttonTextSizeSp = buttonTextValue == null ? fallback.getButtonTextSizeSp() : buttonTextValue;
            Integer titleLiftValue = getPositiveInteger(popup, "titleLiftDp");
            Integer titleLiftDp = titleLiftValue == null ? fallback.getTitleLiftDp() : titleLiftValue;
            String textColorRaw = getString(popup, "textColor");
            String textColor = textColorRaw != null
                  ? StringsKt.trim((CharSequence) textColorRaw).toString() : fallback.getTextColor();
            // Positional arguments: this order follows the DialogConfig constructor, not the order
            // of the reads above.
            return new DialogConfig(title, desc, confirmText, cancelText, bgImage, dialogImage, textPanel, showCancel,
                  buttonBottomFraction, closeDelaySeconds, imageOnly, tapAnywhereToConfirm, tapBlankToDismiss,
                  transparentBackground, tapImageToConfirm, dialogImageAfterAd, dialogScale, titleTopFraction,
                  titleFontSizeSp, titleColor, buttonGradient, buttonCornerRadiusDp, descFontSizeSp, descTopFraction,
                  buttonHeightDp, contentPaddingDp, textColor, textBottomFraction, imageButtonOverlay, boldFirstLine,
                  buttonTextSizeSp, hideTitle, titleLiftDp, backdropColor, buttonImage, buttonImageWidthFraction,
                  desc1, desc2, desc3);
         }
      }
      // Returned as the same instance when obj is null or the key is missing or not an object.
      return fallback;
   }

   /**
    * Filters getInteger: " 12 " gives 12, while "0", "-3" and "1.5" all give null, so callers use
    * their defaults.
    */
   public static final Integer getPositiveInteger(JsonObject obj, String key) {
      Integer value = getInteger(obj, key);
      if (value != null && value.intValue() > 0) {
         return value;
      }
      return null;
   }

   /**
    * Lists the same nineteen image fields that applyVersion rewrites, in a fixed order. Blank
    * entries are dropped and duplicates are kept, so two popups sharing one image yield that URL
    * twice.
    */
   public static final List<String> getImageUrls(FlashPackConfig config) {
      List<String> urls = CollectionsKt.listOf(new String[]{
            config.getPopups().getNewUser().getBgImage(),
            config.getPopups().getNewUser().getDialogImage(),
            config.getPopups().getNewUser().getButtonImage(),
            config.getPopups().getVpnGuide().getBgImage(),
            config.getPopups().getVpnGuide().getDialogImage(),
            config.getPopups().getAccelerate().getBgImage(),
            config.getPopups().getAccelerate().getDialogImage(),
            config.getPopups().getAccelerate().getDialogImageAfterAd(),
            config.getPopups().getAccelerate().getButtonImage(),
            config.getPopups().getAccelerate2().getBgImage(),
            config.getPopups().getAccelerate2().getDialogImage(),
            config.getPopups().getAccelerate2().getButtonImage(),
            config.getPrivateZone().getBgImage(),
            config.getPrivateZone().getDialogImage(),
            config.getPrivateZone().getButtonImage(),
            config.getPrivateZone().getPageBgImage(),
            config.getVpnPageBgImage(),
            config.getVpnLinePageBgImage(),
            config.getVpnPageBgImageAfterAd()
      });
      // Collects non-blank URLs in their original order. If every field is blank except
      // vpnPageBgImage, the result has one element.
      Collection<String> nonBlank = new ArrayList<>();
      for (String url : urls) {
         if (!StringsKt.isBlank(url)) {
            nonBlank.add(url);
         }
      }
      // Copies the collected URLs into a read-only list for the caller.
      return CollectionsKt.toList(nonBlank);
   }

   /**
    * The shared primitive reader behind every typed getter in this class.
    */
   public static final String getString(JsonObject obj, String key) {
      // Any primitive comes back as its text, so the numbers and booleans 3 and true read the same
      // as "3" and "true". Objects, arrays and a JSON null give null, so a null image is no URL.
      Object value = obj.get(key);
      JsonPrimitive primitive = value instanceof JsonPrimitive ? (JsonPrimitive) value : null;
      if (primitive == null || primitive instanceof JsonNull) {
         return null;
      }
      // String content is returned untrimmed. The callers that need it trim the value themselves.
      if (primitive.isString()) {
         return primitive.getContent();
      }
      // Non-string primitives, such as numbers, booleans and unquoted lenient literals, come back
      // as their literal text.
      try {
         return primitive.getContent();
      } catch (Throwable e) {
         return null;
      }
   }

   // Appends a "v=" query parameter unless the url already carries one.
   public static final String appendVersionParam(String url, String version) {
      // Case-sensitive substring checks. "a.png" with version "5" gives "a.png?v=5", "a.png?s=1"
      // gives "a.png?s=1&v=5", and "a.png?v=3" stays unchanged, so running this twice never adds a
      // second v=. A blank url or a blank version also returns the url unchanged.
      return !StringsKt.isBlank(url) && !StringsKt.isBlank(version) && !StringsKt.contains(url, "v=", false)
            ? url + (StringsKt.contains(url, "?", false) ? "&" : "?") + "v=" + version
            : url;
   }

   /**
    * Returns config unchanged or a copy whose image URLs carry a v= query, using the first
    * non-blank version found.
    */
   public static final FlashPackConfig applyVersion(FlashPackConfig config, String offlineVersion) {
      String version = getAppVersion();
      // The cached app version wins. offlineVersion is used only when that version is null or
      // blank.
      if (version == null || StringsKt.isBlank(version)) {
         version = offlineVersion;
      }
      // The timestamp cache-buster fills in only when both versions are blank. When a real version
      // exists, posterCacheBuster has no effect.
      if (config.getPosterCacheBuster() && StringsKt.isBlank(version)) {
         version = "L" + startTime;
      }
      // Blank only when the cache-buster is off and no version exists. The same config instance is
      // then returned.
      if (StringsKt.isBlank(version)) {
         return config;
      }
      // Each image URL argument runs through appendVersionParam, including those in the private
      // zone and all four popups. URLs that are blank or already carry v= therefore pass through
      // unchanged.
      return FlashPackConfig.copy$default(config, false, null, null, null, 0, 0, 0, 0, 0, false, false, false,
            null, appendVersionParam(config.getVpnPageBgImage(), version),
            appendVersionParam(config.getVpnLinePageBgImage(), version),
            appendVersionParam(config.getVpnPageBgImageAfterAd(), version), 0.0F, 0.0F, null, null, null, null, false,
            null, false, false, false, null,
            PrivateZoneConfig.copyWithDefaults(config.getPrivateZone(), null, null, null, null, 0, null,
                  appendVersionParam(config.getPrivateZone().getBgImage(), version),
                  appendVersionParam(config.getPrivateZone().getPageBgImage(), version), 0,
                  appendVersionParam(config.getPrivateZone().getDialogImage(), version), 0.0F,
                  appendVersionParam(config.getPrivateZone().getButtonImage(), version), 0.0F, null, 0.0F, 0.0F, null,
                  128319, null),
            new PopupConfigs(
                  DialogConfig.copyWithDefaults$default(config.getPopups().getNewUser(), null, null, null, null,
                        appendVersionParam(config.getPopups().getNewUser().getBgImage(), version),
                        appendVersionParam(config.getPopups().getNewUser().getDialogImage(), version), false, false,
                        null, null, false, false, false, false, false, null, 0.0F, null, null, null, null, null, null,
                        null, null, null, null, 0.0F, false, false, null, false, null, null,
                        appendVersionParam(config.getPopups().getNewUser().getButtonImage(), version), 0.0F, null,
                        null, null, -49, 123, null),
                  DialogConfig.copyWithDefaults$default(config.getPopups().getVpnGuide(), null, null, null, null,
                        appendVersionParam(config.getPopups().getVpnGuide().getBgImage(), version),
                        appendVersionParam(config.getPopups().getVpnGuide().getDialogImage(), version), false, false,
                        null, null, false, false, false, false, false, null, 0.0F, null, null, null, null, null, null,
                        null, null, null, null, 0.0F, false, false, null, false, null, null, null, 0.0F, null, null,
                        null, -49, 127, null),
                  DialogConfig.copyWithDefaults$default(config.getPopups().getAccelerate(), null, null, null, null,
                        appendVersionParam(config.getPopups().getAccelerate().getBgImage(), version),
                        appendVersionParam(config.getPopups().getAccelerate().getDialogImage(), version), false, false,
                        null, null, false, false, false, false, false,
                        appendVersionParam(config.getPopups().getAccelerate().getDialogImageAfterAd(), version), 0.0F,
                        null, null, null, null, null, null, null, null, null, null, 0.0F, false, false, null, false,
                        null, null, appendVersionParam(config.getPopups().getAccelerate().getButtonImage(), version),
                        0.0F, null, null, null, -32817, 123, null),
                  DialogConfig.copyWithDefaults$default(config.getPopups().getAccelerate2(), null, null, null, null,
                        appendVersionParam(config.getPopups().getAccelerate2().getBgImage(), version),
                        appendVersionParam(config.getPopups().getAccelerate2().getDialogImage(), version), false, false,
                        null, null, false, false, false, false, false, null, 0.0F, null, null, null, null, null, null,
                        null, null, null, null, 0.0F, false, false, null, false, null, null,
                        appendVersionParam(config.getPopups().getAccelerate2().getButtonImage(), version), 0.0F, null,
                        null, null, -49, 123, null)),
            268378111, null);
   }
}

/*
 * Holds the options for one dialog: texts, image references, colors, sizes, positions and tap
 * behaviour, all in final fields. The full constructor rejects null for each String. The mask
 * constructor first swaps chosen arguments for fixed defaults and then calls the full constructor.
 * copyWithDefaults$default builds a changed copy by keeping chosen values from an existing
 * instance and passing the rest to copyWithDefaults, which runs the same null checks and
 * constructs a new object. equals, hashCode and toString each go through all 39 fields in
 * declaration order, so a new field has to be added to both constructors, both copy methods and
 * these three.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Equality is by value over every field, so two separately built configs with the same options are
 * equal and share a hash code.
 */
public final class DialogConfig {
    /**
     * title, desc, confirmText and cancelText are the only fields with no default in the mask
     * constructor; a null for any of them always ends in NullPointerException.
     */
    public final String title;
    public final String desc;
    public final String confirmText;
    public final String cancelText;
    /**
     * From here on, each field has a default in the mask constructor. The String fields default to
     * an empty string and are never null once constructed.
     */
    public final String bgImage;
    public final String dialogImage;
    public final boolean textPanel;
    /**
     * The only boolean whose default is true (mask bit 128); each of the other eight booleans
     * defaults to false.
     */
    public final boolean showCancel;
    /**
     * Nullable, like every Float and Integer field here; null is the default for all of them and
     * hashCode counts it as 0.
     */
    public final Float buttonBottomFraction;
    /**
     * A nullable Integer, so reading it into an int without a null check throws
     * NullPointerException when no value was given.
     */
    public final Integer closeDelaySeconds;
    public final boolean imageOnly;
    public final boolean tapAnywhereToConfirm;
    public final boolean tapBlankToDismiss;
    public final boolean transparentBackground;
    public final boolean tapImageToConfirm;
    public final String dialogImageAfterAd;
    /**
     * Primitive, so never null; defaults to 1.0f. equals compares it with Float.compare, so NaN
     * matches NaN and 0.0f differs from -0.0f.
     */
    public final float dialogScale;
    public final Float titleTopFraction;
    public final Float titleFontSizeSp;
    public final String titleColor;
    public final String buttonGradient;
    public final Integer buttonCornerRadiusDp;
    public final Float descFontSizeSp;
    public final Float descTopFraction;
    public final Integer buttonHeightDp;
    public final Integer contentPaddingDp;
    public final String textColor;
    /**
     * Defaults to 0.62f when mask bit 134217728 is set.
     */
    public final float textBottomFraction;
    public final boolean imageButtonOverlay;
    public final boolean boldFirstLine;
    public final Float buttonTextSizeSp;
    /**
     * Controlled by the sign bit of mask, Integer.MIN_VALUE, the last of its 32 bits; the fields
     * after it are controlled by mask2.
     */
    public final boolean hideTitle;
    /**
     * First field controlled by mask2, through bit 1.
     */
    public final Integer titleLiftDp;
    public final String backdropColor;
    public final String buttonImage;
    /**
     * Also defaults to 0.62f, through mask2 bit 8.
     */
    public final float buttonImageWidthFraction;
    /**
     * desc1, desc2 and desc3 default to an empty string through mask2 bits 16, 32 and 64.
     */
    public final String desc1;
    public final String desc2;
    public final String desc3;

    /**
     * Stores the arguments exactly as given. Only the fifteen String parameters are checked, while
     * the Float and Integer ones may be null. No range or format is checked, so a negative
     * fraction or an unparsable color text is accepted as is.
     */
    public DialogConfig(String title, String desc, String confirmText, String cancelText, String bgImage, String dialogImage, boolean textPanel, boolean showCancel, Float buttonBottomFraction, Integer closeDelaySeconds, boolean imageOnly, boolean tapAnywhereToConfirm, boolean tapBlankToDismiss, boolean transparentBackground, boolean tapImageToConfirm, String dialogImageAfterAd, float dialogScale, Float titleTopFraction, Float titleFontSizeSp, String titleColor, String buttonGradient, Integer buttonCornerRadiusDp, Float descFontSizeSp, Float descTopFraction, Integer buttonHeightDp, Integer contentPaddingDp, String textColor, float textBottomFraction, boolean imageButtonOverlay, boolean boldFirstLine, Float buttonTextSizeSp, boolean hideTitle, Integer titleLiftDp, String backdropColor, String buttonImage, float buttonImageWidthFraction, String desc1, String desc2, String desc3) {
        // The checks run in this order before any field is set. If several Strings are null, the
        // exception message names the first one listed, for example title rather than desc.
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(desc, "desc");
        Objects.requireNonNull(confirmText, "confirmText");
        Objects.requireNonNull(cancelText, "cancelText");
        Objects.requireNonNull(bgImage, "bgImage");
        Objects.requireNonNull(dialogImage, "dialogImage");
        Objects.requireNonNull(dialogImageAfterAd, "dialogImageAfterAd");
        Objects.requireNonNull(titleColor, "titleColor");
        Objects.requireNonNull(buttonGradient, "buttonGradient");
        Objects.requireNonNull(textColor, "textColor");
        Objects.requireNonNull(backdropColor, "backdropColor");
        Objects.requireNonNull(buttonImage, "buttonImage");
        Objects.requireNonNull(desc1, "desc1");
        Objects.requireNonNull(desc2, "desc2");
        Objects.requireNonNull(desc3, "desc3");
        // Each assignment is a plain store of the reference or value. The class is final and the
        // fields are final, so nothing can change them after this point.
        this.title = title;
        this.desc = desc;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.bgImage = bgImage;
        this.dialogImage = dialogImage;
        this.textPanel = textPanel;
        this.showCancel = showCancel;
        this.buttonBottomFraction = buttonBottomFraction;
        this.closeDelaySeconds = closeDelaySeconds;
        this.imageOnly = imageOnly;
        this.tapAnywhereToConfirm = tapAnywhereToConfirm;
        this.tapBlankToDismiss = tapBlankToDismiss;
        this.transparentBackground = transparentBackground;
        this.tapImageToConfirm = tapImageToConfirm;
        this.dialogImageAfterAd = dialogImageAfterAd;
        this.dialogScale = dialogScale;
        this.titleTopFraction = titleTopFraction;
        this.titleFontSizeSp = titleFontSizeSp;
        this.titleColor = titleColor;
        this.buttonGradient = buttonGradient;
        this.buttonCornerRadiusDp = buttonCornerRadiusDp;
        this.descFontSizeSp = descFontSizeSp;
        this.descTopFraction = descTopFraction;
        this.buttonHeightDp = buttonHeightDp;
        this.contentPaddingDp = contentPaddingDp;
        this.textColor = textColor;
        this.textBottomFraction = textBottomFraction;
        this.imageButtonOverlay = imageButtonOverlay;
        this.boldFirstLine = boldFirstLine;
        this.buttonTextSizeSp = buttonTextSizeSp;
        this.hideTitle = hideTitle;
        this.titleLiftDp = titleLiftDp;
        this.backdropColor = backdropColor;
        this.buttonImage = buttonImage;
        this.buttonImageWidthFraction = buttonImageWidthFraction;
        this.desc1 = desc1;
        this.desc2 = desc2;
        this.desc3 = desc3;
    }

    // Bits set in mask and mask2 replace the matching argument with its default value.
    public DialogConfig(String title, String desc, String confirmText, String cancelText, String bgImage, String dialogImage, boolean textPanel, boolean showCancel, Float buttonBottomFraction, Integer closeDelaySeconds, boolean imageOnly, boolean tapAnywhereToConfirm, boolean tapBlankToDismiss, boolean transparentBackground, boolean tapImageToConfirm, String dialogImageAfterAd, float dialogScale, Float titleTopFraction, Float titleFontSizeSp, String titleColor, String buttonGradient, Integer buttonCornerRadiusDp, Float descFontSizeSp, Float descTopFraction, Integer buttonHeightDp, Integer contentPaddingDp, String textColor, float textBottomFraction, boolean imageButtonOverlay, boolean boldFirstLine, Float buttonTextSizeSp, boolean hideTitle, Integer titleLiftDp, String backdropColor, String buttonImage, float buttonImageWidthFraction, String desc1, String desc2, String desc3, int mask, int mask2, DefaultConstructorMarker marker) {
        // The argument at position i, counting title as 0, is tested against bit 1 << i of mask
        // for positions 0 to 31, and against bit 1 << (i - 32) of mask2 after that. Bits 1, 2, 4
        // and 8 are never read, so the first four texts always pass through. For example, mask 144
        // is 16 + 128 and gives bgImage "" and showCancel true. A null String whose bit is set is
        // replaced before the null checks, so it does not throw. marker is never read.
        this(title, desc, confirmText, cancelText, (mask & 16) != 0 ? "" : bgImage, (mask & 32) != 0 ? "" : dialogImage, (mask & 64) != 0 ? false : textPanel, (mask & 128) != 0 ? true : showCancel, (mask & 256) != 0 ? null : buttonBottomFraction, (mask & 512) != 0 ? null : closeDelaySeconds, (mask & 1024) != 0 ? false : imageOnly, (mask & 2048) != 0 ? false : tapAnywhereToConfirm, (mask & 4096) != 0 ? false : tapBlankToDismiss, (mask & 8192) != 0 ? false : transparentBackground, (mask & 16384) != 0 ? false : tapImageToConfirm, (mask & 32768) != 0 ? "" : dialogImageAfterAd, (mask & 65536) != 0 ? 1.0f : dialogScale, (mask & 131072) != 0 ? null : titleTopFraction, (mask & 262144) != 0 ? null : titleFontSizeSp, (mask & 524288) != 0 ? "" : titleColor, (mask & 1048576) != 0 ? "" : buttonGradient, (mask & 2097152) != 0 ? null : buttonCornerRadiusDp, (mask & 4194304) != 0 ? null : descFontSizeSp, (mask & 8388608) != 0 ? null : descTopFraction, (mask & 16777216) != 0 ? null : buttonHeightDp, (mask & 33554432) != 0 ? null : contentPaddingDp, (mask & 67108864) != 0 ? "" : textColor, (mask & 134217728) != 0 ? 0.62f : textBottomFraction, (mask & 268435456) != 0 ? false : imageButtonOverlay, (mask & 536870912) != 0 ? false : boldFirstLine, (mask & 1073741824) != 0 ? null : buttonTextSizeSp, (mask & Integer.MIN_VALUE) != 0 ? false : hideTitle, (mask2 & 1) != 0 ? null : titleLiftDp, (mask2 & 2) != 0 ? "" : backdropColor, (mask2 & 4) != 0 ? "" : buttonImage, (mask2 & 8) != 0 ? 0.62f : buttonImageWidthFraction, (mask2 & 16) != 0 ? "" : desc1, (mask2 & 32) != 0 ? "" : desc2, (mask2 & 64) != 0 ? "" : desc3);
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final String getConfirmText() {
        return this.confirmText;
    }

    public final String getCancelText() {
        return this.cancelText;
    }

    public final String getBgImage() {
        return this.bgImage;
    }

    public final String getDialogImage() {
        return this.dialogImage;
    }

    public final boolean isTextPanel() {
        return this.textPanel;
    }

    public final boolean isShowCancel() {
        return this.showCancel;
    }

    /**
     * Null means no value was set; unboxing it to a float without checking throws
     * NullPointerException.
     */
    public final Float getButtonBottomFraction() {
        return this.buttonBottomFraction;
    }

    /**
     * Returns null unless a delay was given; test it before using it as an int.
     */
    public final Integer getCloseDelaySeconds() {
        return this.closeDelaySeconds;
    }

    public final boolean isImageOnly() {
        return this.imageOnly;
    }

    public final boolean isTapAnywhereToConfirm() {
        return this.tapAnywhereToConfirm;
    }

    public final boolean isTapBlankToDismiss() {
        return this.tapBlankToDismiss;
    }

    public final boolean isTransparentBackground() {
        return this.transparentBackground;
    }

    public final boolean isTapImageToConfirm() {
        return this.tapImageToConfirm;
    }

    public final String getDialogImageAfterAd() {
        return this.dialogImageAfterAd;
    }

    /**
     * Returns 1.0f when the mask constructor applied the default.
     */
    public final float getDialogScale() {
        return this.dialogScale;
    }

    public final Float getTitleTopFraction() {
        return this.titleTopFraction;
    }

    public final Float getTitleFontSizeSp() {
        return this.titleFontSizeSp;
    }

    public final String getTitleColor() {
        return this.titleColor;
    }

    public final String getButtonGradient() {
        return this.buttonGradient;
    }

    public final Integer getButtonCornerRadiusDp() {
        return this.buttonCornerRadiusDp;
    }

    public final Float getDescFontSizeSp() {
        return this.descFontSizeSp;
    }

    public final Float getDescTopFraction() {
        return this.descTopFraction;
    }

    public final Integer getButtonHeightDp() {
        return this.buttonHeightDp;
    }

    public final Integer getContentPaddingDp() {
        return this.contentPaddingDp;
    }

    public final String getTextColor() {
        return this.textColor;
    }

    /**
     * Returns 0.62f when the default was applied.
     */
    public final float getTextBottomFraction() {
        return this.textBottomFraction;
    }

    public final boolean isImageButtonOverlay() {
        return this.imageButtonOverlay;
    }

    public final boolean isBoldFirstLine() {
        return this.boldFirstLine;
    }

    public final Float getButtonTextSizeSp() {
        return this.buttonTextSizeSp;
    }

    public final boolean isHideTitle() {
        return this.hideTitle;
    }

    public final Integer getTitleLiftDp() {
        return this.titleLiftDp;
    }

    public final String getBackdropColor() {
        return this.backdropColor;
    }

    public final String getButtonImage() {
        return this.buttonImage;
    }

    /**
     * Returns 0.62f when mask2 bit 8 was set in the mask constructor.
     */
    public final float getButtonImageWidthFraction() {
        return this.buttonImageWidthFraction;
    }

    public final String getDesc1() {
        return this.desc1;
    }

    public final String getDesc2() {
        return this.desc2;
    }

    public final String getDesc3() {
        return this.desc3;
    }

    // Bits set in mask and mask2 keep the value of dialogConfig for the matching argument.
    public static DialogConfig copyWithDefaults$default(DialogConfig dialogConfig, String title, String desc, String confirmText, String cancelText, String bgImage, String dialogImage, boolean textPanel, boolean showCancel, Float buttonBottomFraction, Integer closeDelaySeconds, boolean imageOnly, boolean tapAnywhereToConfirm, boolean tapBlankToDismiss, boolean transparentBackground, boolean tapImageToConfirm, String dialogImageAfterAd, float dialogScale, Float titleTopFraction, Float titleFontSizeSp, String titleColor, String buttonGradient, Integer buttonCornerRadiusDp, Float descFontSizeSp, Float descTopFraction, Integer buttonHeightDp, Integer contentPaddingDp, String textColor, float textBottomFraction, boolean imageButtonOverlay, boolean boldFirstLine, Float buttonTextSizeSp, boolean hideTitle, Integer titleLiftDp, String backdropColor, String buttonImage, float buttonImageWidthFraction, String desc1, String desc2, String desc3, int mask, int mask2, Object unused) {
        // Here a set bit keeps the receiver's value, the reverse of the mask constructor, where a
        // set bit picks a default. The position-to-bit layout is the same, but bits 1 to 8 are
        // read here for the four leading texts. For example, mask -3 (every bit but 2) with mask2
        // 127 copies dialogConfig with only desc taken from the argument. The last parameter is
        // ignored. Because the result goes through copyWithDefaults, an unmasked null String still
        // throws NullPointerException.
        return dialogConfig.copyWithDefaults((mask & 1) != 0 ? dialogConfig.title : title, (mask & 2) != 0 ? dialogConfig.desc : desc, (mask & 4) != 0 ? dialogConfig.confirmText : confirmText, (mask & 8) != 0 ? dialogConfig.cancelText : cancelText, (mask & 16) != 0 ? dialogConfig.bgImage : bgImage, (mask & 32) != 0 ? dialogConfig.dialogImage : dialogImage, (mask & 64) != 0 ? dialogConfig.textPanel : textPanel, (mask & 128) != 0 ? dialogConfig.showCancel : showCancel, (mask & 256) != 0 ? dialogConfig.buttonBottomFraction : buttonBottomFraction, (mask & 512) != 0 ? dialogConfig.closeDelaySeconds : closeDelaySeconds, (mask & 1024) != 0 ? dialogConfig.imageOnly : imageOnly, (mask & 2048) != 0 ? dialogConfig.tapAnywhereToConfirm : tapAnywhereToConfirm, (mask & 4096) != 0 ? dialogConfig.tapBlankToDismiss : tapBlankToDismiss, (mask & 8192) != 0 ? dialogConfig.transparentBackground : transparentBackground, (mask & 16384) != 0 ? dialogConfig.tapImageToConfirm : tapImageToConfirm, (mask & 32768) != 0 ? dialogConfig.dialogImageAfterAd : dialogImageAfterAd, (mask & 65536) != 0 ? dialogConfig.dialogScale : dialogScale, (mask & 131072) != 0 ? dialogConfig.titleTopFraction : titleTopFraction, (mask & 262144) != 0 ? dialogConfig.titleFontSizeSp : titleFontSizeSp, (mask & 524288) != 0 ? dialogConfig.titleColor : titleColor, (mask & 1048576) != 0 ? dialogConfig.buttonGradient : buttonGradient, (mask & 2097152) != 0 ? dialogConfig.buttonCornerRadiusDp : buttonCornerRadiusDp, (mask & 4194304) != 0 ? dialogConfig.descFontSizeSp : descFontSizeSp, (mask & 8388608) != 0 ? dialogConfig.descTopFraction : descTopFraction, (mask & 16777216) != 0 ? dialogConfig.buttonHeightDp : buttonHeightDp, (mask & 33554432) != 0 ? dialogConfig.contentPaddingDp : contentPaddingDp, (mask & 67108864) != 0 ? dialogConfig.textColor : textColor, (mask & 134217728) != 0 ? dialogConfig.textBottomFraction : textBottomFraction, (mask & 268435456) != 0 ? dialogConfig.imageButtonOverlay : imageButtonOverlay, (mask & 536870912) != 0 ? dialogConfig.boldFirstLine : boldFirstLine, (mask & 1073741824) != 0 ? dialogConfig.buttonTextSizeSp : buttonTextSizeSp, (mask & Integer.MIN_VALUE) != 0 ? dialogConfig.hideTitle : hideTitle, (mask2 & 1) != 0 ? dialogConfig.titleLiftDp : titleLiftDp, (mask2 & 2) != 0 ? dialogConfig.backdropColor : backdropColor, (mask2 & 4) != 0 ? dialogConfig.buttonImage : buttonImage, (mask2 & 8) != 0 ? dialogConfig.buttonImageWidthFraction : buttonImageWidthFraction, (mask2 & 16) != 0 ? dialogConfig.desc1 : desc1, (mask2 & 32) != 0 ? dialogConfig.desc2 : desc2, (mask2 & 64) != 0 ? dialogConfig.desc3 : desc3);
    }

    /**
     * Builds a new instance from exactly the given values and never reads this object's fields, so
     * the receiver is left unchanged. The null checks repeat those of the constructor and fail
     * here, in the same order, before construction starts.
     */
    public final DialogConfig copyWithDefaults(String title, String desc, String confirmText, String cancelText, String bgImage, String dialogImage, boolean textPanel, boolean showCancel, Float buttonBottomFraction, Integer closeDelaySeconds, boolean imageOnly, boolean tapAnywhereToConfirm, boolean tapBlankToDismiss, boolean transparentBackground, boolean tapImageToConfirm, String dialogImageAfterAd, float dialogScale, Float titleTopFraction, Float titleFontSizeSp, String titleColor, String buttonGradient, Integer buttonCornerRadiusDp, Float descFontSizeSp, Float descTopFraction, Integer buttonHeightDp, Integer contentPaddingDp, String textColor, float textBottomFraction, boolean imageButtonOverlay, boolean boldFirstLine, Float buttonTextSizeSp, boolean hideTitle, Integer titleLiftDp, String backdropColor, String buttonImage, float buttonImageWidthFraction, String desc1, String desc2, String desc3) {
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(desc, "desc");
        Objects.requireNonNull(confirmText, "confirmText");
        Objects.requireNonNull(cancelText, "cancelText");
        Objects.requireNonNull(bgImage, "bgImage");
        Objects.requireNonNull(dialogImage, "dialogImage");
        Objects.requireNonNull(dialogImageAfterAd, "dialogImageAfterAd");
        Objects.requireNonNull(titleColor, "titleColor");
        Objects.requireNonNull(buttonGradient, "buttonGradient");
        Objects.requireNonNull(textColor, "textColor");
        Objects.requireNonNull(backdropColor, "backdropColor");
        Objects.requireNonNull(buttonImage, "buttonImage");
        Objects.requireNonNull(desc1, "desc1");
        Objects.requireNonNull(desc2, "desc2");
        Objects.requireNonNull(desc3, "desc3");
        return new DialogConfig(title, desc, confirmText, cancelText, bgImage, dialogImage, textPanel, showCancel, buttonBottomFraction, closeDelaySeconds, imageOnly, tapAnywhereToConfirm, tapBlankToDismiss, transparentBackground, tapImageToConfirm, dialogImageAfterAd, dialogScale, titleTopFraction, titleFontSizeSp, titleColor, buttonGradient, buttonCornerRadiusDp, descFontSizeSp, descTopFraction, buttonHeightDp, contentPaddingDp, textColor, textBottomFraction, imageButtonOverlay, boldFirstLine, buttonTextSizeSp, hideTitle, titleLiftDp, backdropColor, buttonImage, buttonImageWidthFraction, desc1, desc2, desc3);
    }

    /**
     * Two configs that differ only in one nullable field being null on one side and set on the
     * other are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        // The identity test returns early and skips the comparison of all 39 fields.
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so a null argument returns false here. The class is final,
        // so no subclass can make this comparison asymmetric.
        if (!(obj instanceof DialogConfig)) {
            return false;
        }
        DialogConfig dialogConfig = (DialogConfig) obj;
        // Intrinsics.areEqual is a null-safe equals, needed for the nullable Float and Integer
        // fields. Boxed Float.equals and Float.compare both go by the float's bit pattern, which
        // matches how hashCode treats the same values. The && chain stops at the first field that
        // differs.
        return Intrinsics.areEqual(this.title, dialogConfig.title) && Intrinsics.areEqual(this.desc, dialogConfig.desc) && Intrinsics.areEqual(this.confirmText, dialogConfig.confirmText) && Intrinsics.areEqual(this.cancelText, dialogConfig.cancelText) && Intrinsics.areEqual(this.bgImage, dialogConfig.bgImage) && Intrinsics.areEqual(this.dialogImage, dialogConfig.dialogImage) && this.textPanel == dialogConfig.textPanel && this.showCancel == dialogConfig.showCancel && Intrinsics.areEqual(this.buttonBottomFraction, dialogConfig.buttonBottomFraction) && Intrinsics.areEqual(this.closeDelaySeconds, dialogConfig.closeDelaySeconds) && this.imageOnly == dialogConfig.imageOnly && this.tapAnywhereToConfirm == dialogConfig.tapAnywhereToConfirm && this.tapBlankToDismiss == dialogConfig.tapBlankToDismiss && this.transparentBackground == dialogConfig.transparentBackground && this.tapImageToConfirm == dialogConfig.tapImageToConfirm && Intrinsics.areEqual(this.dialogImageAfterAd, dialogConfig.dialogImageAfterAd) && Float.compare(this.dialogScale, dialogConfig.dialogScale) == 0 && Intrinsics.areEqual(this.titleTopFraction, dialogConfig.titleTopFraction) && Intrinsics.areEqual(this.titleFontSizeSp, dialogConfig.titleFontSizeSp) && Intrinsics.areEqual(this.titleColor, dialogConfig.titleColor) && Intrinsics.areEqual(this.buttonGradient, dialogConfig.buttonGradient) && Intrinsics.areEqual(this.buttonCornerRadiusDp, dialogConfig.buttonCornerRadiusDp) && Intrinsics.areEqual(this.descFontSizeSp, dialogConfig.descFontSizeSp) && Intrinsics.areEqual(this.descTopFraction, dialogConfig.descTopFraction) && Intrinsics.areEqual(this.buttonHeightDp, dialogConfig.buttonHeightDp) && Intrinsics.areEqual(this.contentPaddingDp, dialogConfig.contentPaddingDp) && Intrinsics.areEqual(this.textColor, dialogConfig.textColor) && Float.compare(this.textBottomFraction, dialogConfig.textBottomFraction) == 0 && this.imageButtonOverlay == dialogConfig.imageButtonOverlay && this.boldFirstLine == dialogConfig.boldFirstLine && Intrinsics.areEqual(this.buttonTextSizeSp, dialogConfig.buttonTextSizeSp) && this.hideTitle == dialogConfig.hideTitle && Intrinsics.areEqual(this.titleLiftDp, dialogConfig.titleLiftDp) && Intrinsics.areEqual(this.backdropColor, dialogConfig.backdropColor) && Intrinsics.areEqual(this.buttonImage, dialogConfig.buttonImage) && Float.compare(this.buttonImageWidthFraction, dialogConfig.buttonImageWidthFraction) == 0 && Intrinsics.areEqual(this.desc1, dialogConfig.desc1) && Intrinsics.areEqual(this.desc2, dialogConfig.desc2) && Intrinsics.areEqual(this.desc3, dialogConfig.desc3);
    }

    /**
     * Folds the field hashes in declaration order with the multiply-by-31 step; int overflow wraps
     * silently. A field hashed here must also be compared in equals, or two equal objects could
     * get different hash codes.
     */
    @Override
    public int hashCode() {
        // Strings are hashed without a null test because the constructor has already rejected null
        // for each of them.
        int result = this.title.hashCode();
        result = result * 31 + this.desc.hashCode();
        result = result * 31 + this.confirmText.hashCode();
        result = result * 31 + this.cancelText.hashCode();
        result = result * 31 + this.bgImage.hashCode();
        result = result * 31 + this.dialogImage.hashCode();
        // Boolean.hashCode yields 1231 for true and 1237 for false.
        result = result * 31 + Boolean.hashCode(this.textPanel);
        result = result * 31 + Boolean.hashCode(this.showCancel);
        // A null field adds 0. A Float of 0.0f also hashes to 0, so both add the same amount here,
        // while equals still tells them apart.
        result = result * 31 + (this.buttonBottomFraction == null ? 0 : this.buttonBottomFraction.hashCode());
        result = result * 31 + (this.closeDelaySeconds == null ? 0 : this.closeDelaySeconds.hashCode());
        result = result * 31 + Boolean.hashCode(this.imageOnly);
        result = result * 31 + Boolean.hashCode(this.tapAnywhereToConfirm);
        result = result * 31 + Boolean.hashCode(this.tapBlankToDismiss);
        result = result * 31 + Boolean.hashCode(this.transparentBackground);
        result = result * 31 + Boolean.hashCode(this.tapImageToConfirm);
        result = result * 31 + this.dialogImageAfterAd.hashCode();
        // Float.hashCode is based on the float's bit pattern, consistent with Float.compare in
        // equals.
        result = result * 31 + Float.hashCode(this.dialogScale);
        result = result * 31 + (this.titleTopFraction == null ? 0 : this.titleTopFraction.hashCode());
        result = result * 31 + (this.titleFontSizeSp == null ? 0 : this.titleFontSizeSp.hashCode());
        result = result * 31 + this.titleColor.hashCode();
        result = result * 31 + this.buttonGradient.hashCode();
        result = result * 31 + (this.buttonCornerRadiusDp == null ? 0 : this.buttonCornerRadiusDp.hashCode());
        result = result * 31 + (this.descFontSizeSp == null ? 0 : this.descFontSizeSp.hashCode());
        result = result * 31 + (this.descTopFraction == null ? 0 : this.descTopFraction.hashCode());
        result = result * 31 + (this.buttonHeightDp == null ? 0 : this.buttonHeightDp.hashCode());
        result = result * 31 + (this.contentPaddingDp == null ? 0 : this.contentPaddingDp.hashCode());
        result = result * 31 + this.textColor.hashCode();
        result = result * 31 + Float.hashCode(this.textBottomFraction);
        result = result * 31 + Boolean.hashCode(this.imageButtonOverlay);
        result = result * 31 + Boolean.hashCode(this.boldFirstLine);
        result = result * 31 + (this.buttonTextSizeSp == null ? 0 : this.buttonTextSizeSp.hashCode());
        result = result * 31 + Boolean.hashCode(this.hideTitle);
        result = result * 31 + (this.titleLiftDp == null ? 0 : this.titleLiftDp.hashCode());
        result = result * 31 + this.backdropColor.hashCode();
        result = result * 31 + this.buttonImage.hashCode();
        result = result * 31 + Float.hashCode(this.buttonImageWidthFraction);
        result = result * 31 + this.desc1.hashCode();
        result = result * 31 + this.desc2.hashCode();
        // The last step is returned directly. The result is ((h(title) * 31 + h(desc)) * 31 + ...)
        // * 31 + h(desc3) over the field hashes.
        return result * 31 + this.desc3.hashCode();
    }

    /**
     * Produces one line that lists every field as name=value in declaration order. Nulls print as
     * null, booleans as true or false, and floats through Float.toString, for example 0.62.
     */
    @Override
    public String toString() {
        // Fields are copied into locals before the string is built; they are final, so the output
        // is the same either way.
        String title = this.title;
        String desc = this.desc;
        String confirmText = this.confirmText;
        String cancelText = this.cancelText;
        String bgImage = this.bgImage;
        String dialogImage = this.dialogImage;
        boolean textPanel = this.textPanel;
        boolean showCancel = this.showCancel;
        Float buttonBottomFraction = this.buttonBottomFraction;
        Integer closeDelaySeconds = this.closeDelaySeconds;
        boolean imageOnly = this.imageOnly;
        boolean tapAnywhereToConfirm = this.tapAnywhereToConfirm;
        boolean tapBlankToDismiss = this.tapBlankToDismiss;
        boolean transparentBackground = this.transparentBackground;
        boolean tapImageToConfirm = this.tapImageToConfirm;
        String dialogImageAfterAd = this.dialogImageAfterAd;
        float dialogScale = this.dialogScale;
        Float titleTopFraction = this.titleTopFraction;
        Float titleFontSizeSp = this.titleFontSizeSp;
        String titleColor = this.titleColor;
        String buttonGradient = this.buttonGradient;
        Integer buttonCornerRadiusDp = this.buttonCornerRadiusDp;
        Float descFontSizeSp = this.descFontSizeSp;
        Float descTopFraction = this.descTopFraction;
        Integer buttonHeightDp = this.buttonHeightDp;
        Integer contentPaddingDp = this.contentPaddingDp;
        String textColor = this.textColor;
        float textBottomFraction = this.textBottomFraction;
        boolean imageButtonOverlay = this.imageButtonOverlay;
        boolean boldFirstLine = this.boldFirstLine;
        Float buttonTextSizeSp = this.buttonTextSizeSp;
        boolean hideTitle = this.hideTitle;
        Integer titleLiftDp = this.titleLiftDp;
        String backdropColor = this.backdropColor;
        String buttonImage = this.buttonImage;
        float buttonImageWidthFraction = this.buttonImageWidthFraction;
        String desc1 = this.desc1;
        String desc2 = this.desc2;
        String desc3 = this.desc3;
        // The text starts with FlashPopupConfig rather than DialogConfig, so log searches must use
        // that label.
        StringBuilder sb = new StringBuilder("FlashPopupConfig(title=");
        sb.append(title);
        sb.append(", desc=");
        sb.append(desc);
        sb.append(", confirmText=");
        sb.append(confirmText);
        sb.append(", cancelText=");
        sb.append(cancelText);
        sb.append(", bgImage=");
        sb.append(bgImage);
        sb.append(", dialogImage=");
        sb.append(dialogImage);
        sb.append(", textPanel=");
        sb.append(textPanel);
        sb.append(", showCancel=");
        sb.append(showCancel);
        sb.append(", buttonBottomFraction=");
        sb.append(buttonBottomFraction);
        sb.append(", closeDelaySeconds=");
        sb.append(closeDelaySeconds);
        sb.append(", imageOnly=");
        sb.append(imageOnly);
        sb.append(", tapAnywhereToConfirm=");
        sb.append(tapAnywhereToConfirm);
        sb.append(", tapBlankToDismiss=");
        sb.append(tapBlankToDismiss);
        sb.append(", transparentBackground=");
        sb.append(transparentBackground);
        sb.append(", tapImageToConfirm=");
        sb.append(tapImageToConfirm);
        sb.append(", dialogImageAfterAd=");
        sb.append(dialogImageAfterAd);
        sb.append(", dialogScale=");
        sb.append(dialogScale);
        sb.append(", titleTopFraction=");
        sb.append(titleTopFraction);
        sb.append(", titleFontSizeSp=");
        sb.append(titleFontSizeSp);
        sb.append(", titleColor=");
        sb.append(titleColor);
        sb.append(", buttonGradient=");
        sb.append(buttonGradient);
        sb.append(", buttonCornerRadiusDp=");
        sb.append(buttonCornerRadiusDp);
        sb.append(", descFontSizeSp=");
        sb.append(descFontSizeSp);
        sb.append(", descTopFraction=");
        sb.append(descTopFraction);
        sb.append(", buttonHeightDp=");
        sb.append(buttonHeightDp);
        sb.append(", contentPaddingDp=");
        sb.append(contentPaddingDp);
        sb.append(", textColor=");
        sb.append(textColor);
        sb.append(", textBottomFraction=");
        sb.append(textBottomFraction);
        sb.append(", imageButtonOverlay=");
        sb.append(imageButtonOverlay);
        sb.append(", boldFirstLine=");
        sb.append(boldFirstLine);
        sb.append(", buttonTextSizeSp=");
        sb.append(buttonTextSizeSp);
        sb.append(", hideTitle=");
        sb.append(hideTitle);
        sb.append(", titleLiftDp=");
        sb.append(titleLiftDp);
        sb.append(", backdropColor=");
        sb.append(backdropColor);
        sb.append(", buttonImage=");
        sb.append(buttonImage);
        sb.append(", buttonImageWidthFraction=");
        sb.append(buttonImageWidthFraction);
        sb.append(", desc1=");
        sb.append(desc1);
        sb.append(", desc2=");
        sb.append(desc2);
        sb.append(", desc3=");
        sb.append(desc3);
        // The closing parenthesis follows desc3, the last field in declaration order.
        sb.append(")");
        return sb.toString();
    }
}

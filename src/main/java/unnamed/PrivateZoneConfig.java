/*
 * Holds seventeen text, image, count and layout-fraction settings in final fields. equals,
 * hashCode and toString all cover every field in declaration order. The plain constructor stores
 * its arguments as given. The mask constructor replaces each argument whose bit is set with a
 * built-in default. copyWithDefaults instead takes each flagged field from an existing instance
 * and builds the result through copy. Both masks use the same bit order, from 1 for title up to
 * 65536 for progressTextColor. A changed setting always means a new object, because no field is
 * ever reassigned.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 私密专区配置
 */
public final class PrivateZoneConfig {
    /**
     * With mask bit 1 set, the mask constructor uses a fixed built-in title.
     */
    public final String getTitle() {
        return this.title;
    }
    /**
     * With mask bit 4 set, a built-in text is used instead.
     */
    public final String getBtnText() {
        return this.btnText;
    }
    /**
     * With mask bit 8 set, a built-in text is used instead.
     */
    public final String getUnlockedText() {
        return this.unlockedText;
    }
    /**
     * Defaults to 3 when mask bit 16 is set.
     */
    public final int getRewardCount() {
        return this.rewardCount;
    }
    /**
     * Defaults to "suspense" when mask bit 32 is set.
     */
    public final String getContentTab() {
        return this.contentTab;
    }
    public final String getBgImage() {
        return this.bgImage;
    }
    public final String getPageBgImage() {
        return this.pageBgImage;
    }
    /**
     * Defaults to 0 when mask bit 256 is set.
     */
    public final int getCloseDelaySeconds() {
        return this.closeDelaySeconds;
    }
    public final String getDialogImage() {
        return this.dialogImage;
    }
    /**
     * Defaults to 1.2f when mask bit 1024 is set.
     */
    public final float getDialogScale() {
        return this.dialogScale;
    }
    
    public final String getButtonImage() {
        return this.buttonImage;
    }
    
    /**
     * Defaults to 0.62f when mask bit 4096 is set.
     */
    public final float getButtonImageWidthFraction() {
        return this.buttonImageWidthFraction;
    }
    
    /**
     * Defaults to "({watched}/{total})" when mask bit 8192 is set. The placeholders stay in the
     * stored text; nothing here fills them in.
     */
    public final String getProgressTemplate() {
        return this.progressTemplate;
    }
    
    /**
     * Defaults to 0.62f when mask bit 16384 is set.
     */
    public final float getProgressBottomFraction() {
        return this.progressBottomFraction;
    }
    
    /**
     * Defaults to 0.85f when mask bit 32768 is set.
     */
    public final float getButtonBottomFraction() {
        return this.buttonBottomFraction;
    }
    
    /**
     * Kept as a plain string, not a parsed color, and its format is not checked here. Defaults to
     * "#6A1B9A" when mask bit 65536 is set.
     */
    public final String getProgressTextColor() {
        return this.progressTextColor;
    }
    
    /**
     * Stores every argument with no null or range checks. hashCode later calls hashCode on each of
     * the eleven string fields, so all of them must be non-null.
     */
    public PrivateZoneConfig(String title, String desc, String btnText, String unlockedText, int rewardCount, String contentTab, String bgImage, String pageBgImage, int closeDelaySeconds, String dialogImage, float dialogScale, String buttonImage, float buttonImageWidthFraction, String progressTemplate, float progressBottomFraction, float buttonBottomFraction, String progressTextColor) {
        super();
        this.title = title;
        this.desc = desc;
        this.btnText = btnText;
        this.unlockedText = unlockedText;
        this.rewardCount = rewardCount;
        this.contentTab = contentTab;
        this.bgImage = bgImage;
        this.pageBgImage = pageBgImage;
        this.closeDelaySeconds = closeDelaySeconds;
        this.dialogImage = dialogImage;
        this.dialogScale = dialogScale;
        this.buttonImage = buttonImage;
        this.buttonImageWidthFraction = buttonImageWidthFraction;
        this.progressTemplate = progressTemplate;
        this.progressBottomFraction = progressBottomFraction;
        this.buttonBottomFraction = buttonBottomFraction;
        this.progressTextColor = progressTextColor;
    }

    // Every parameter whose bit is set in mask takes its default value
    public PrivateZoneConfig(String title, String desc, String btnText, String unlockedText, int rewardCount, String contentTab, String bgImage, String pageBgImage, int closeDelaySeconds, String dialogImage, float dialogScale, String buttonImage, float buttonImageWidthFraction, String progressTemplate, float progressBottomFraction, float buttonBottomFraction, String progressTextColor, int mask, DefaultConstructorMarker marker) {
        // Bit value 2^(k-1) selects the default for the k-th parameter. For example, mask 17 (1 +
        // 16) gives the built-in title and a rewardCount of 3 and keeps every other argument. The
        // other plain defaults are an empty desc, a closeDelaySeconds of 0, and fixed fractions
        // and scale.
        this((mask & 1) != 0 ? "\u79c1\u5bc6\u4e13\u533a" : title, (mask & 2) != 0 ? "" : desc,
                (mask & 4) != 0 ? "\u7acb\u5373\u89e3\u9501" : btnText, (mask & 8) != 0 ? "\u5df2\u89e3\u9501" : unlockedText,
                (mask & 16) != 0 ? 3 : rewardCount, (mask & 32) != 0 ? "suspense" : contentTab,
                (mask & 64) != 0 ? "https://images.example/crash/4.png" : bgImage,
                (mask & 128) != 0 ? "https://images.example/crash/3.png" : pageBgImage,
                (mask & 256) != 0 ? 0 : closeDelaySeconds,
                (mask & 512) != 0 ? "https://images.example/crash/14.png" : dialogImage,
                (mask & 1024) != 0 ? 1.2F : dialogScale,
                (mask & 2048) != 0 ? "https://images.example/crash/b-2.png" : buttonImage,
                (mask & 4096) != 0 ? 0.62F : buttonImageWidthFraction, (mask & 8192) != 0 ? "({watched}/{total})" : progressTemplate,
                (mask & 16384) != 0 ? 0.62F : progressBottomFraction, (mask & 32768) != 0 ? 0.85F : buttonBottomFraction,
                (mask & 65536) != 0 ? "#6A1B9A" : progressTextColor);
    }

    /**
     * For each field whose mask bit is set, takes the value from config; for each clear bit, takes
     * the passed argument. It uses the same bit order as the mask constructor, and obj is never
     * read. For example, mask 65535 covers bits 1 through 32768. Only progressTextColor then comes
     * from its argument, so the result differs from config at most in that color.
     */
    public static PrivateZoneConfig copyWithDefaults(PrivateZoneConfig config, String title, String desc, String btnText, String unlockedText, int rewardCount, String contentTab, String bgImage, String pageBgImage, int closeDelaySeconds, String dialogImage, float dialogScale, String buttonImage, float buttonImageWidthFraction, String progressTemplate, float progressBottomFraction, float buttonBottomFraction, String progressTextColor, int mask, Object obj) {
        String textColor;
        float bottomFraction;
        int closeDelaySeconds2 = closeDelaySeconds;
        String dialogImage2 = dialogImage;
        float dialogScale2 = dialogScale;
        String buttonImage2 = buttonImage;
        float buttonImageWidthFraction2 = buttonImageWidthFraction;
        String progressTemplate2 = progressTemplate;
        float progressBottomFraction2 = progressBottomFraction;
        float buttonBottomFraction2 = buttonBottomFraction;
        String progressTextColor2 = progressTextColor;
        if ((mask & 1) != 0) {
            title = config.title;
        }
        if ((mask & 2) != 0) {
            desc = config.desc;
        }
        if ((mask & 4) != 0) {
            btnText = config.btnText;
        }
        String unlockedText2 = (mask & 8) != 0 ? config.unlockedText : unlockedText;
        int rewardCount2 = (mask & 16) != 0 ? config.rewardCount : rewardCount;
        String contentTab2 = (mask & 32) != 0 ? config.contentTab : contentTab;
        String bgImage2 = (mask & 64) != 0 ? config.bgImage : bgImage;
        String pageBgImage2 = (mask & 128) != 0 ? config.pageBgImage : pageBgImage;
        if ((mask & 256) != 0) {
            closeDelaySeconds2 = config.closeDelaySeconds;
        }
        if ((mask & 512) != 0) {
            dialogImage2 = config.dialogImage;
        }
        if ((mask & 1024) != 0) {
            dialogScale2 = config.dialogScale;
        }
        if ((mask & 2048) != 0) {
            buttonImage2 = config.buttonImage;
        }
        if ((mask & 4096) != 0) {
            buttonImageWidthFraction2 = config.buttonImageWidthFraction;
        }
        if ((mask & 8192) != 0) {
            progressTemplate2 = config.progressTemplate;
        }
        if ((mask & 16384) != 0) {
            progressBottomFraction2 = config.progressBottomFraction;
        }
        if ((mask & 32768) != 0) {
            buttonBottomFraction2 = config.buttonBottomFraction;
        }
        // Both branches give bottomFraction the button fraction already chosen above; only
        // textColor depends on bit 65536.
        if ((mask & 65536) != 0) {
            textColor = config.progressTextColor;
            bottomFraction = buttonBottomFraction2;
        } else {
            textColor = progressTextColor2;
            bottomFraction = buttonBottomFraction2;
        }
        // config itself is never changed; the result is always a new instance, even when every bit
        // is set.
        return config.copy(title, desc, btnText, unlockedText2, rewardCount2, contentTab2, bgImage2, pageBgImage2, closeDelaySeconds2, dialogImage2, dialogScale2, buttonImage2, buttonImageWidthFraction2, progressTemplate2, progressBottomFraction2, bottomFraction, textColor);
    }
    
    /**
     * Every field must be passed; to change only some of them, callers go through copyWithDefaults
     * with a mask.
     */
    public final PrivateZoneConfig copy(String title, String desc, String btnText, String unlockedText, int rewardCount, String contentTab, String bgImage, String pageBgImage, int closeDelaySeconds, String dialogImage, float dialogScale, String buttonImage, float buttonImageWidthFraction, String progressTemplate, float progressBottomFraction, float buttonBottomFraction, String progressTextColor) {
        return new PrivateZoneConfig(title, desc, btnText, unlockedText, rewardCount, contentTab, bgImage, pageBgImage, closeDelaySeconds, dialogImage, dialogScale, buttonImage, buttonImageWidthFraction, progressTemplate, progressBottomFraction, buttonBottomFraction, progressTextColor);
    }
    
    @Override
    public int hashCode() {
        // Folds all seventeen fields with the multiplier 31 in declaration order, using
        // Integer.hashCode and Float.hashCode for numbers. A title hash of 97 and a desc hash of 0
        // give 97 * 31 + 0 = 3007 before the next step. Float.hashCode and Float.compare both
        // treat every NaN as one value, so hashCode stays consistent with equals.
        return (((((((((((((((((((((((((((((((this.title.hashCode() * 31) + this.desc.hashCode()) * 31) + this.btnText.hashCode()) * 31) + this.unlockedText.hashCode()) * 31) + Integer.hashCode(this.rewardCount)) * 31) + this.contentTab.hashCode()) * 31) + this.bgImage.hashCode()) * 31) + this.pageBgImage.hashCode()) * 31) + Integer.hashCode(this.closeDelaySeconds)) * 31) + this.dialogImage.hashCode()) * 31) + Float.hashCode(this.dialogScale)) * 31) + this.buttonImage.hashCode()) * 31) + Float.hashCode(this.buttonImageWidthFraction)) * 31) + this.progressTemplate.hashCode()) * 31) + Float.hashCode(this.progressBottomFraction)) * 31) + Float.hashCode(this.buttonBottomFraction)) * 31) + this.progressTextColor.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity shortcut before the field-by-field comparison.
        if (this == obj) {
            return true;
        }
        // Rejects null and other types. The class is final, so no subclass can make equality
        // asymmetric.
        if (!(obj instanceof PrivateZoneConfig)) {
            return false;
        }
        PrivateZoneConfig privateZoneConfig = (PrivateZoneConfig) obj;
        // Strings are compared through Intrinsics.areEqual, which accepts null on either side.
        // Floats use Float.compare, so NaN equals NaN while 0.0f and -0.0f differ.
        return Intrinsics.areEqual((Object) this.title, (Object) privateZoneConfig.title) && Intrinsics.areEqual((Object) this.desc, (Object) privateZoneConfig.desc) && Intrinsics.areEqual((Object) this.btnText, (Object) privateZoneConfig.btnText) && Intrinsics.areEqual((Object) this.unlockedText, (Object) privateZoneConfig.unlockedText) && this.rewardCount == privateZoneConfig.rewardCount && Intrinsics.areEqual((Object) this.contentTab, (Object) privateZoneConfig.contentTab) && Intrinsics.areEqual((Object) this.bgImage, (Object) privateZoneConfig.bgImage) && Intrinsics.areEqual((Object) this.pageBgImage, (Object) privateZoneConfig.pageBgImage) && this.closeDelaySeconds == privateZoneConfig.closeDelaySeconds && Intrinsics.areEqual((Object) this.dialogImage, (Object) privateZoneConfig.dialogImage) && Float.compare(this.dialogScale, privateZoneConfig.dialogScale) == 0 && Intrinsics.areEqual((Object) this.buttonImage, (Object) privateZoneConfig.buttonImage) && Float.compare(this.buttonImageWidthFraction, privateZoneConfig.buttonImageWidthFraction) == 0 && Intrinsics.areEqual((Object) this.progressTemplate, (Object) privateZoneConfig.progressTemplate) && Float.compare(this.progressBottomFraction, privateZoneConfig.progressBottomFraction) == 0 && Float.compare(this.buttonBottomFraction, privateZoneConfig.buttonBottomFraction) == 0 && Intrinsics.areEqual((Object) this.progressTextColor, (Object) privateZoneConfig.progressTextColor);
    }

    @Override
    public String toString() {
        // Prints every field as name=value, with strings unquoted, so an empty desc shows as
        // "desc=,".
        return "PrivateZoneConfig(title=" + this.title + ", desc=" + this.desc + ", btnText=" + this.btnText + ", unlockedText=" + this.unlockedText + ", rewardCount=" + this.rewardCount + ", contentTab=" + this.contentTab + ", bgImage=" + this.bgImage + ", pageBgImage=" + this.pageBgImage + ", closeDelaySeconds=" + this.closeDelaySeconds + ", dialogImage=" + this.dialogImage + ", dialogScale=" + this.dialogScale + ", buttonImage=" + this.buttonImage + ", buttonImageWidthFraction=" + this.buttonImageWidthFraction + ", progressTemplate=" + this.progressTemplate + ", progressBottomFraction=" + this.progressBottomFraction + ", buttonBottomFraction=" + this.buttonBottomFraction + ", progressTextColor=" + this.progressTextColor + ')';
    }
    
    /**
     * 标题
     */
    public final String title;
    
    /**
     * 说明
     */
    public final String desc;
    
    /**
     * 按钮文案
     */
    public final String btnText;
    
    /**
     * 解锁后按钮文案
     */
    public final String unlockedText;
    
    /**
     * 奖励个数
     */
    public final int rewardCount;
    
    /**
     * 内容 tab，默认 suspense
     */
    public final String contentTab;
    
    /**
     * 背景图
     */
    public final String bgImage;
    
    /**
     * 页面背景图
     */
    public final String pageBgImage;
    
    /**
     * 关闭按钮延迟显示时间（秒）
     */
    public final int closeDelaySeconds;
    
    /**
     * 弹窗边框图
     */
    public final String dialogImage;
    
    /**
     * 弹窗边框图缩放比例
     */
    public final float dialogScale;
    
    /**
     * 按钮图片url
     */
    public final String buttonImage;
    
    /**
     * 按钮图片宽度比例
     */
    public final float buttonImageWidthFraction;
    
    /**
     * 进度文本模板，支持{watched}和{total}占位符
     */
    public final String progressTemplate;
    
    /**
     * 进度文本底部比例
     */
    public final float progressBottomFraction;
    
    /**
     * 按钮底部比例
     */
    public final float buttonBottomFraction;
    
    /**
     * 进度文本颜色（HEX颜色值）
     */
    public final String progressTextColor;
}

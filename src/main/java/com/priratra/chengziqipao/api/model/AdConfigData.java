/*
 * Plain holder that Gson fills from the data object of the ad config response. AdConfig also
 * writes it to preferences and reads it back from there. Missing int fields stay 0 and missing
 * strings and lists stay null, which is why AdConfig checks each value and substitutes its own
 * defaults. statusType is a boxed Integer so that an absent value can be told apart from 0 and
 * carried over from the previous config.
 */
package com.priratra.chengziqipao.api.model;

import java.util.List;

/**
 * 服务端广告配置（/api/ad/config 与福利配置）
 */
public class AdConfigData {
    /** 启动模式：0/1 正常，2 内置，3 外置；null = 未下发 */
    private Integer statusType;
    /**
     * AdConfig treats 0 or less as unset and uses 3 instead.
     */
    private int numberOfAds;
    private String titleOfAds;
    private String imageOfAds;
    private String openScreenImage;
    /**
     * AdConfig indexes this list by ad count. It has a getter but no setter, so only Gson's
     * field-based parsing fills it.
     */
    private List<String> imageJson;
    /**
     * 1 means combined interstitial on, and any other value means off.
     */
    private int combineInterstitial;
    private int buttonCooldown;
    private List<ButtonSetting> buttonSettings;
    private List<String> popupWords;

    public Integer getStatusType() { return statusType; }
    public void setStatusType(Integer statusType) { this.statusType = statusType; }
    public int getNumberOfAds() { return numberOfAds; }
    public void setNumberOfAds(int numberOfAds) { this.numberOfAds = numberOfAds; }
    public String getTitleOfAds() { return titleOfAds; }
    public void setTitleOfAds(String titleOfAds) { this.titleOfAds = titleOfAds; }
    public String getImageOfAds() { return imageOfAds; }
    public void setImageOfAds(String imageOfAds) { this.imageOfAds = imageOfAds; }
    public String getOpenScreenImage() { return openScreenImage; }
    public void setOpenScreenImage(String openScreenImage) { this.openScreenImage = openScreenImage; }
    public List<String> getImageJson() { return imageJson; }
    public int getCombineInterstitial() { return combineInterstitial; }
    public void setCombineInterstitial(int combineInterstitial) { this.combineInterstitial = combineInterstitial; }
    public int getButtonCooldown() { return buttonCooldown; }
    public void setButtonCooldown(int buttonCooldown) { this.buttonCooldown = buttonCooldown; }
    public List<ButtonSetting> getButtonSettings() { return buttonSettings; }
    public void setButtonSettings(List<ButtonSetting> buttonSettings) { this.buttonSettings = buttonSettings; }
    public List<String> getPopupWords() { return popupWords; }
    public void setPopupWords(List<String> popupWords) { this.popupWords = popupWords; }

    /** 按钮设置：[0] 内置模式，[1] 外置模式 */
    public static class ButtonSetting {
        /**
         * Only 1 enables the button, in AdConfig.isExternalModeButtonEnabled.
         */
        private int enabled;
        private String button1Text;

        public int getEnabled() { return enabled; }
        public void setEnabled(int enabled) { this.enabled = enabled; }
        public String getButton1Text() { return button1Text; }
        public void setButton1Text(String button1Text) { this.button1Text = button1Text; }
    }
}

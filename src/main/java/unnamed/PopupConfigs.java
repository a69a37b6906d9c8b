/*
 * Holds the four guide popups as one immutable value, each a DialogConfig. The four-argument
 * constructor stores them as given. The masked constructor swaps in an empty DialogConfig for each
 * popup whose bit is set and then delegates, so callers can leave popups out. Equality, hashing
 * and the text form all cover the same four fields in the same order.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The four remote guide popups of the flash pack (RemoteConfigParser's "popups" or "guidePopups").
 */
public final class PopupConfigs {
    public final DialogConfig newUser;
    public final DialogConfig vpnGuide;
    public final DialogConfig accelerate;
    public final DialogConfig accelerate2;

    public PopupConfigs(DialogConfig newUser, DialogConfig vpnGuide, DialogConfig accelerate, DialogConfig accelerate2) {
        this.newUser = newUser;
        this.vpnGuide = vpnGuide;
        this.accelerate = accelerate;
        this.accelerate2 = accelerate2;
    }

    // Every popup whose bit is set in mask (1 newUser .. 8 accelerate2) takes an empty default popup.
    public PopupConfigs(DialogConfig newUser, DialogConfig vpnGuide, DialogConfig accelerate, DialogConfig accelerate2, int mask, DefaultConstructorMarker marker) {
        // Each bit is tested on its own. For example, mask 5 (bits 1 and 4) gives fresh empty
        // popups for newUser and accelerate and keeps vpnGuide and accelerate2 as passed, while
        // mask 0 keeps all four.
        this((mask & 1) != 0 ? emptyPopup() : newUser, (mask & 2) != 0 ? emptyPopup() : vpnGuide,
                (mask & 4) != 0 ? emptyPopup() : accelerate, (mask & 8) != 0 ? emptyPopup() : accelerate2);
    }

    // No texts; every other option at DialogConfig's own defaults.
    private static DialogConfig emptyPopup() {
        // A new DialogConfig is built on every call, so two defaulted popups are equal but not the
        // same object.
        return new DialogConfig("", "", "", "", null, null, false, false, null, null, false, false, false, false, false, null, 0.0F,
                null, null, null, null, null, null, null, null, null, null, 0.0F, false, false, null, false, null, null, null,
                0.0F, null, null, null, -16, 127, null);
    }

    public final DialogConfig getNewUser() {
        return newUser;
    }

    public final DialogConfig getVpnGuide() {
        return vpnGuide;
    }

    public final DialogConfig getAccelerate() {
        return accelerate;
    }

    public final DialogConfig getAccelerate2() {
        return accelerate2;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PopupConfigs)) return false;
        PopupConfigs that = (PopupConfigs) other;
        return newUser.equals(that.newUser) && vpnGuide.equals(that.vpnGuide) && accelerate.equals(that.accelerate)
                && accelerate2.equals(that.accelerate2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(newUser, vpnGuide, accelerate, accelerate2);
    }

    @Override
    public String toString() {
        return "PopupConfigs(newUser=" + newUser + ", vpnGuide=" + vpnGuide + ", accelerate=" + accelerate + ", accelerate2=" + accelerate2 + ")";
    }
}

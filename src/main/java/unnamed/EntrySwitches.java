package unnamed;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Per-entry flash-pack switches (pre-ad, home, content, search); each is off unless the config turns it on.
 */
public final class EntrySwitches {
    public final boolean preAd;
    public final boolean home;
    public final boolean content;
    public final boolean search;

    public EntrySwitches(boolean preAd, boolean home, boolean content, boolean search) {
        this.preAd = preAd;
        this.home = home;
        this.content = content;
        this.search = search;
    }

    // Every switch whose bit is set in mask (1 preAd .. 8 search) takes its default, false.
    public EntrySwitches(boolean preAd, boolean home, boolean content, boolean search, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) == 0 && preAd, (mask & 2) == 0 && home, (mask & 4) == 0 && content, (mask & 8) == 0 && search);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EntrySwitches)) return false;
        EntrySwitches that = (EntrySwitches) other;
        return preAd == that.preAd && home == that.home && content == that.content && search == that.search;
    }

    @Override
    public int hashCode() {
        return Objects.hash(preAd, home, content, search);
    }

    @Override
    public String toString() {
        return "EntrySwitches(preAd=" + preAd + ", home=" + home + ", content=" + content + ", search=" + search + ")";
    }
}

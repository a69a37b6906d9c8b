package unnamed;

/** One-shot flag shared by an ad request and its listener, so only the first outcome acts. */
public final class AdRewardFlag {
    public boolean value;
}

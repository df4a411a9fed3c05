package landator.bathroom.decor.ads;

/** Where an ad is shown. */
public enum AdConfig {
    /**
     * The only placement; loadAd without a config passes null instead.
     */
    CONTENT
}

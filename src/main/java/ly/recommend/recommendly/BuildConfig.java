package ly.recommend.recommendly;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}

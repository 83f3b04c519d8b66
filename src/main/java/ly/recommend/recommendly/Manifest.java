package ly.recommend.recommendly;

/**
 * Helper class for grouping push-related permissions.
 */
public final class Manifest {

    /**
     * Permission that ensures only this app can receive its push messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "ly.recommend.recommendly.permission.C2D_MESSAGE";
    }
}

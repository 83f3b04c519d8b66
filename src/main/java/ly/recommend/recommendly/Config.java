package ly.recommend.recommendly;

/**
 * Interface fields are implicitly public static final.
 */
public interface Config {

    // used to share GCM regId with application server
    static final String YOUR_SERVER_URL =
            "http://server.example/reco/register.php";

    // Google Project Number
    static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM Android Example";

    /**
     * Broadcast action and its extra key; sender and receiver must match.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.androidexample.gcm.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

}

/*
 * Holds mutable static user state, card size and a fixed URL array that other classes read and
 * write directly; BdayDataPuller sets UserId, bdayCardWidth and bdayCardHeight from stored
 * preferences.
 */
package ly.recommend.recommendly.data;

/**
 * Current user state and card dimensions.
 */
public class ConstantsMy {
	
    public static String UserId = "";
    public static String UserName = "";
    public static String reco_id = "";
    public static String fbAccess_token = "";
    public static String user_timeZone = "";
    public static String fbact_mine= "";
    
    public static int selectedTopic = 0;
    public static int SelectedEvent = 0;
    
    /**
     * These stay 0 until BdayDataPuller copies the stored values, and remain 0 if none were ever
     * stored.
     */
    public static int bdayCardWidth = 0;
    public static int bdayCardHeight = 0;
	
	/**
	 * The same ten URLs as Constants.IMAGES, whereas Constants.DataImages has no elements.
	 */
	public static final String[] DataImages = { 
        "https://graph.facebook.com/647962051891631/picture?width=240&height=240",
        "https://graph.facebook.com/535425163203660/picture?width=240&height=240",
        "https://graph.facebook.com/647963538558149/picture?width=240&height=240",
        "https://graph.facebook.com/647963121891524/picture?width=240&height=240",
        "https://graph.facebook.com/647963788558124/picture?width=240&height=240",
        "https://graph.facebook.com/647964161891420/picture?width=240&height=240",
        "https://graph.facebook.com/621393537903737/picture?width=240&height=240",
        "https://graph.facebook.com/621474907895600/picture?width=240&height=240",
        "https://graph.facebook.com/621417077901383/picture?width=240&height=240",
        "https://graph.facebook.com/537922312953945/picture?width=240&height=240"
        
    };

}

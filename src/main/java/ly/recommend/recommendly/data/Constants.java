/*
 * Holds app-wide static data: names used with SharedPreferences, fixed arrays of image URLs, font
 * asset paths, titles and captions, and many mutable lists that act as shared in-memory storage
 * between classes. Nothing is instantiated; every member is static and is read or written directly
 * as Constants.name. BdayDataPuller fills the Bday lists from stored JSON, and the other lists
 * start empty until some code appends to them. Because these are plain ArrayList fields shared by
 * all callers, code that touches them from more than one thread must do its own synchronization.
 */
package ly.recommend.recommendly.data;

import java.util.ArrayList;

/**
 * Shared keys, static texts and in-memory lists used across the app.
 */
public final class Constants {

    /**
     * The private constructor keeps the class from being instantiated, so only its static members
     * are used.
     */
    private Constants() {
    }	
	/**
	 * Named boolean literals: bdateChanged is true and bdateChangedNot is false. As compile-time
	 * constants their values are copied into the classes that use them, so changing one requires
	 * recompiling those classes.
	 */
	public static final boolean bdateChanged = true; 
	public static final boolean bdateChangedNot = false; 
	
    /**
     * BdayDataPuller reads the signed-in user id under this key from the mySETTINGS file. Changing
     * the value would make ids already saved under the old name read back as the default.
     */
    public static final String userAddedUid = "userfbUid";
    public static final String userAddedEmail = "userfbEmail";
    public static final String userAddedName = "userfbName";
    public static final String userAddedFbAct = "userfbAct";
    public static final String userAddedNRecoId = "userRecoId";
    public static final String useraddedId = "";
    public static final String userAddedState = "userAddedOnState";
    /**
     * The file name passed to getSharedPreferences; mySETTINGS1 names a second, separate
     * preferences file.
     */
    public static final String mySETTINGS = "SETTINGS";
    public static final String mySETTINGS1 = "SETTINGS1";
    
    public static final String userAddedTimeZone = "userTiimeZone";
    public static final String useraddedName = "";
    public static final String userAccessToken = "";
    public static final String useraddedRecId = "";    
    public static final String currentDateChanged = "currentdatechange";
    public static final String currentDate = "currentdate";
    public static final String gaTrackId = "UA-00000000-0";
    public static final String currentDatedBday = "";
    public static final boolean usernotadded = false;
    public static final boolean useradded = true; 

    
    /**
     * Four font asset paths. final fixes only the array reference, so any caller can still assign
     * its elements.
     */
    public static final String[] TitleFonts = {
        "fonts/font_1.ttf",
        "fonts/font_2.ttf",
        "fonts/font_3.ttf",
        "fonts/font_4.ttf"      
    };

    
    public static final String[] DataImages = {
        
    };
    
    /**
     * Groups string keys whose values carry the app package prefix, keeping them distinct from
     * keys defined by other packages.
     */
    public static class Extra {
        public static final String IMAGES = "ly.recommend.recommendly.IMAGES";
        public static final String ArrayList = "ly.recommend.recommendly.ArrayListq";
        public static final String IMAGE_POSITION = "ly.recommend.recommendly.IMAGE_POSITION";
        public static final String IMAGE_POSITION1 = "ly.recommend.recommendly.IMAGE_POSITION1";
        public static final String ContentsData = "ly.recommend.recommendly.ContentsData";
        public static final String IMAGE_Md5 = "ly.recommend.recommendly.IMAGE_MD5";
        public static final String TOPIC_QUERY = "ly.recommend.recommendly.TOPIC_QUERY";
    }

    /**
     * DEVELOPER_MODE is a compile-time false, so javac omits code inside if
     * (Config.DEVELOPER_MODE) blocks, and flipping it takes effect only after a rebuild.
     */
    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }
    
    /**
     * Ten Graph API profile picture URLs, each requesting a 240 by 240 image. ContentsData below
     * and ConstantsMy.DataImages list the same ten URLs in the same order.
     */
    public static final String[] IMAGES = {      		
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
    
    
    /**
     * A separate array object from IMAGES despite equal contents, so IMAGES == ContentsData is
     * false and an edit to one array does not change the other.
     */
    public static final String[] ContentsData = {      		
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

    /**
     * Six image URLs. The array is not final, so the whole array can be replaced at runtime as
     * well as its elements.
     */
    public static String[] homeImages = { 
    	"http://cards.example/images/home_bday2.jpg",
    	"http://cards.example/images/home_eday2.jpg",
    	"http://photos-a.ak.fbcdn.net/hphotos-ak-ash3/t1/1653845_10152229675267863_529543912_o.png",
    	"http://photos-a.ak.fbcdn.net/hphotos-ak-prn2/t1/1898195_10151862912106367_1776164997_o.png",
    	"http://photos-c.ak.fbcdn.net/hphotos-ak-prn2/t1/1654076_596773777071959_495238481_o.jpg",
    	"http://photos-a.ak.fbcdn.net/hphotos-ak-ash3/t1/1625723_10152332493532275_70716412_o.jpg"
    };
    
    /**
     * Seven section titles. topDesc has only three entries, so a shared index above 2 is valid for
     * topTitle but out of range for topDesc.
     */
    public static String[] topTitle = {    			
    	"Birthdays",
    	"Events",
    	"Topics",
        "Quotes",
        "Sports",
        "Hollywood",
        "Tech"
    };
    
    public static String[] topDesc = {    			
    	"Wish a special someone",
    	"Events round the corner",
    	"Content you may like"
    };
    
    /**
     * Mutable position and flag state shared by every reader; it holds 0, false and an empty
     * string until some code assigns it.
     */
    public static int userpicPosition = 0;
    public static int ImagePicPosition = 0;
    public static boolean isFbPicChanged = false;
    public static String fbnewPic = "";
    
	/**
	 * final fixes each list reference, so these lists are emptied with clear() rather than
	 * replaced, and every class that holds a reference sees the same contents.
	 */
	public static final ArrayList<String> HomeTNames = new ArrayList<String>();
	public static final ArrayList<String> HomeTImages = new ArrayList<String>();
	
	public static final ArrayList<String> UserrecentTopics = new ArrayList<String>();
	public static final ArrayList<String> ContentList = new ArrayList<String>();
	public static final ArrayList<String> ImageList = new ArrayList<String>();
	public static final ArrayList<String> ImageMd5 = new ArrayList<String>();
	
	//posted content
	public static final ArrayList<String> currentTopicQued = new ArrayList<String>();
	public static final ArrayList<String> currentTopicPosted = new ArrayList<String>();
	public static int startList = 0;
	/**
	 * loaderOn is a boxed Boolean; if it is ever set to null, testing it in a condition unboxes it
	 * and throws NullPointerException.
	 */
	public static Boolean loaderOn = true;
	
	//===================bbday
	
	public static String birthday_start = "";
	public static String birthday_end = "";

	/**
	 * Filled by BdayDataPuller from the UserBdayCards JSON, one entry per card, and only while
	 * BdayImages is empty.
	 */
	public static final ArrayList<String> BdayImages = new ArrayList<String>();
	public static final ArrayList<String> BdayCardTextColor = new ArrayList<String>();
	public static final ArrayList<String> BdayCardBgColor = new ArrayList<String>();
	
	/**
	 * These lists, with BdayUserId, BdayCardId, BdayUserForCaption and BdayUserForTitle, are
	 * filled together per person from UserBdays, so index i refers to one person across all seven.
	 */
	public static final ArrayList<String> BdayUserFirstName = new ArrayList<String>();
	public static final ArrayList<String> BdayUserName = new ArrayList<String>();
	public static final ArrayList<String> BdayUserDOB = new ArrayList<String>();
	/**
	 * BdayUserBdayQued through BdayUserBdayCss are cleared and reloaded on every BdataPuller call.
	 * BdayQuedLocal holds stored integers converted to decimal strings.
	 */
	public static final ArrayList<String> BdayUserBdayQued = new ArrayList<String>();
	public static final ArrayList<String> BdayUserBdayPosted = new ArrayList<String>();
	public static final ArrayList<String> BdayQuedLocal = new ArrayList<String>();
	public static final ArrayList<String> BdayUserBdayBgs = new ArrayList<String>();
	public static final ArrayList<String> BdayUserBdayCss = new ArrayList<String>();
	public static final ArrayList<String> BdayUserId = new ArrayList<String>();
	public static final ArrayList<String> BdayCardId = new ArrayList<String>();
	public static final ArrayList<String> BdayUserForCaption = new ArrayList<String>();
	public static final ArrayList<String> BdayUserForTitle = new ArrayList<String>();
	/**
	 * BdayUserCaption and BdayUsertitle load from the UserBdayCaptions and UserBdayTitles arrays
	 * only while they are empty. The loader does not link them by index to the person lists.
	 */
	public static final ArrayList<String> BdayUserCaption = new ArrayList<String>();
	public static final ArrayList<String> BdayUsertitle = new ArrayList<String>();
	
	public static final ArrayList<String> BdayCounts = new ArrayList<String>();
	public static final ArrayList<String> BdayCountsd = new ArrayList<String>();
	
	public static Boolean BdayImagesAdded = false;
	
	/**
	 * final applies only to the outer list; the inner lists added to it stay mutable and can
	 * differ in length.
	 */
	public static final ArrayList<ArrayList<String>> BdayUserDOBs = new ArrayList<ArrayList<String>>();
	
	
	/**
	 * Fifteen caption strings, indexed 0 to 14. VOthersCaptions below also has fifteen, so one
	 * index in that range picks a caption from either array.
	 */
	public static final String[] VSpecialCaptions = {
		 "Love can happen anywhere, any time, and with anyone.",
		 "And I know that you're the only one who is worth it.",
		 "..and will love you for a 100 more years.",
		  "This is one heart transplant you'd smile over!",
          "Butter that'll melt your heart!",
          "I Moust-Ache you to be my Valentine.",
          "Have you found the one to make you a perfect sandwich?",
          "I've fallen in love many times... always with you.",
          "I love you not because I need you, but I need you because I love you.",
          "If I know what love is, it is because of you....",
          "Life is great, so grate some cheese to make moments tastier.",
          "Just cut the crap and say I Love You!",
          "Love is missing someone whenever you're apart, but somehow feeling warm inside because you're close to my heart.",
          "A few flowery words that might bring a smile to your face :)",
          "Because when we hug it feels like the world has stopped for those few seconds."
 };
	
	
	
	public static final String[] VOthersCaptions = {
		  "Three hearts are better than one! ;)",
	      "You shouldn't care who your valentine is, as long as it makes you happy!",
	      "No matter who you are or what you are, you always need Love.",
	      "So, is it a Yes or a No?",
	      "It isn't called love, if there isn't any madness.",
	      "Let your heart speak this Valentines.",
	      "Have you reached your destination called love?",
	      "It would take more than a hundred words to defy love",
	      "So, what are you loving this Valentines?",
	      "There is no remedy for love but to love more. So, enjoy every sip of your beloved coffee this Valentines",
	      "A few words that can make your heart beat harder. ",
	      "Sometimes we make love with our eyes. Sometimes we make love with our hands. Sometimes we make love with our bodies. But we always make love with our hearts.",
	      "So I will stand here forever, If forever's what it takes, because you are my forever and forever always waits.",
	      "Being Single doesn't mean that no one wants you; it means God is still busy writing your Love Story.",
	      "Not every relationship is as sweet as sugar. ;)"
 };
	
	//======================
	
	public static final ArrayList<String> postQcaptions = new ArrayList<String>();
	/**
	 * postQcaptions through postQAddedUid are six independent lists. Nothing in this class keeps
	 * their sizes equal, so any code that reads them by a shared index has to append to all six
	 * together.
	 */
	public static final ArrayList<String> postQPhotos = new ArrayList<String>();
	public static final ArrayList<String> postQDataId = new ArrayList<String>();
	public static final ArrayList<String> postQMD5 = new ArrayList<String>();
	public static final ArrayList<String>  postQdate = new ArrayList<String>();
	public static final ArrayList<String>  postQAddedUid = new ArrayList<String>();
	
	//========================events
	public static final ArrayList<String> EventCardTextColor = new ArrayList<String>();
	/**
	 * The event card color lists are separate from the Bday card color lists and are not filled by
	 * BdayDataPuller.
	 */
	public static final ArrayList<String> EventCardBgColor = new ArrayList<String>();
	
	public static final ArrayList<String> EventsCounts = new ArrayList<String>();
	
	public static final ArrayList<String> currentEventQued = new ArrayList<String>();
	/**
	 * Queued and posted pairs also exist for topics and searches; each is its own list, and a
	 * value in one is not removed from the other by anything in this class.
	 */
	public static final ArrayList<String> currentEventPosted= new ArrayList<String>();
	
	public static final ArrayList<String> ListHeader = new ArrayList<String>();
	
	
	//=========================topics
	public static final ArrayList<String> TopicsMain = new ArrayList<String>();
	public static final ArrayList<String> SettingsMain = new ArrayList<String>();
	public static final ArrayList<String> TopicsMainQuery = new ArrayList<String>();
	public static final ArrayList<String> TopicsAlbumNames = new ArrayList<String>();
	
	public static final ArrayList<String> searches = new ArrayList<String>();
	
	//Events

	public static final ArrayList<String> EventsMain = new ArrayList<String>();
	public static final ArrayList<String> EventsTypes = new ArrayList<String>();
	public static final ArrayList<String> EventsDates = new ArrayList<String>();
	public static final ArrayList<String> EventsIds = new ArrayList<String>();
	public static final ArrayList<String> EventsCaption = new ArrayList<String>();
	public static final ArrayList<String> EventsImages = new ArrayList<String>();
	public static final ArrayList<String> EventsTitles = new ArrayList<String>();
	/**
	 * EventsDate and EventsDates (above) are two separate lists despite the near-identical names.
	 */
	public static final ArrayList<String> EventsDate = new ArrayList<String>();
	public static final ArrayList<String> BdayMenuList = new ArrayList<String>();

	public static final ArrayList<String> EventMenuList = new ArrayList<String>();

	public static final ArrayList<String> BcardPagers = new ArrayList<String>();
	

	public static final ArrayList<String> SpecialEImages = new ArrayList<String>();
	public static final ArrayList<String> SpecialETitles = new ArrayList<String>();
	public static final ArrayList<String> SpecialECaption = new ArrayList<String>();
	
	/**
	 * Seven celebrity lists that are appended separately; any index alignment between them depends
	 * on the code that fills them.
	 */
	public static final ArrayList<String> CelebNames = new ArrayList<String>();
	public static final ArrayList<String> CelebAbout = new ArrayList<String>();
	public static final ArrayList<String> CelebImage = new ArrayList<String>();
	public static final ArrayList<String> CelebBday = new ArrayList<String>();
	public static final ArrayList<String> CelebKnownas = new ArrayList<String>();
	public static final ArrayList<String> CelebKnownasAll = new ArrayList<String>();
	public static final ArrayList<String> CelebTempImages = new ArrayList<String>();

	

	//==========main post
	
	public static String MainPostMsg =  "";

	
	//================Search
	
	public static final ArrayList<String> TopSearches = new ArrayList<String>();

	/**
	 * Three search-result lists whose sizes are not tied together by anything in this class.
	 */
	public static final ArrayList<String> SearcheDataContent = new ArrayList<String>();
	public static final ArrayList<String> SearcheDataImage= new ArrayList<String>();
	public static final ArrayList<String> SearcheDataMd5= new ArrayList<String>();
	
	//search queued and posted
	
	public static final ArrayList<String> currentSearchQued = new ArrayList<String>();
	public static final ArrayList<String> currentSearchPosted= new ArrayList<String>();

}

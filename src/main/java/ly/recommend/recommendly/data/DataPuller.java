/*
 * Rebuilds the app's shared static lists and arrays in Constants from JSON strings cached in the
 * "SETTINGS" SharedPreferences, and falls back to built-in values when a key is absent. Each
 * method reads its keys, parses them with org.json, and appends to parallel lists that must stay
 * index-aligned, such as the celebrity lists, the four event lists and the three topic lists. A
 * parse failure is only printed, so any entries appended before the failing element stay in place.
 * prepareListData then maps the drawer headers onto the same list objects that SideBarPuller
 * fills.
 */
package ly.recommend.recommendly.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.SearchRecentSuggestions;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import ly.recommend.recommendly.RecoSuggestionProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DataPuller {
	/**
	 * Clears and refills the images, titles and captions lists from three separate JSON string
	 * arrays, each defaulting to "[]", so a missing key gives an empty list. Each array is parsed
	 * on its own, so the three lists can end up with different lengths.
	 */
	public static void PullerSpecial(Context mContext){
		Constants.SpecialEImages.clear();
		Constants.SpecialETitles.clear();
		Constants.SpecialECaption.clear();
		SharedPreferences settings = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
		String userAdded = settings.getString("SpecialImages", "[]");
		String userAddedTitle = settings.getString("SpecialTitles", "[]");
		String userAddedCaption = settings.getString("SpecialCaptions", "[]");
		try {
			JSONArray jArray = new JSONArray(userAdded);
			for (int i=0; i < jArray.length(); i++) {
				// The cast expects every element to be a JSON string; a non-string element would
				// throw ClassCastException, which this catch does not handle.
				String cap = (String) jArray.get(i);
				Constants.SpecialEImages.add(cap);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		try {
			JSONArray jArray = new JSONArray(userAddedTitle);
			for (int i=0; i < jArray.length(); i++) {
				String cap = (String) jArray.get(i);
				Constants.SpecialETitles.add(cap);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		try {
			JSONArray jArray = new JSONArray(userAddedCaption);
			for (int i=0; i < jArray.length(); i++) {
				String cap = (String) jArray.get(i);
				Constants.SpecialECaption.add(cap);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Log.d("Background SpecialEImages",Constants.EventsDate.toString());
	}
	
	/**
	 * Clears all seven celebrity lists, then fills five parallel lists with one entry per object
	 * in "CelebBdays". Every object needs all five keys. A missing key throws and ends the whole
	 * loop, keeping only the celebrities read before it.
	 */
	public static void GetCelebBdays(Context mContext){
		Constants.CelebNames.clear();
		Constants.CelebAbout.clear();
		Constants.CelebImage.clear();
		Constants.CelebBday.clear();
		Constants.CelebKnownas.clear();
		Constants.CelebKnownasAll.clear();
		Constants.CelebTempImages.clear();
		SharedPreferences settings = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
		String userAdded = settings.getString("CelebBdays", "[]");
		String userAddedBgImages = settings.getString("CelebBdaysBg", "[]");
		JSONArray celebArray;
		try {
			celebArray = new JSONArray(userAdded);
			for(int i=0; i < celebArray.length();i++){
				JSONObject explrObject = celebArray.getJSONObject(i);
				String celeb_name = explrObject.getString("name");
				String celeb_about = explrObject.getString("about");
				String celeb_image = explrObject.getString("image");
				String celeb_bday = explrObject.getString("day");
				String celeb_knownas = explrObject.getString("knownas");
				// All five fields are read before any add, so a failing object adds nothing and
				// the five lists stay aligned.
				Constants.CelebNames.add(celeb_name);
				Constants.CelebAbout.add(celeb_about);
				Constants.CelebImage.add(celeb_image);
				Constants.CelebBday.add(celeb_bday);
				Constants.CelebKnownas.add(celeb_knownas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "All" always comes first, followed by every distinct capitalised tag in first-seen
		// order. Example: knownas values ["actor"], ["singer","actor"] and [] give All,
		// capitalise("actor"), capitalise("singer"), Miscellaneous.
		Constants.CelebKnownasAll.add("All");
		for(int k=0; k<Constants.CelebKnownas.size(); k++){
			String knownAs = Constants.CelebKnownas.get(k);
			// Each knownas value is itself JSON array text; if one cannot be parsed, only that
			// celebrity's tags are skipped.
			try {
				JSONArray knowArray = new JSONArray(knownAs);
				if(knowArray.length() > 0){
					for (int i=0; i < knowArray.length(); i++) {
						String cap = (String) knowArray.get(i);
						// The comparison uses the capitalised form, so two raw spellings that
						// capitalise to the same string count as one.
						if(!Constants.CelebKnownasAll.contains(Utils.capitalise(cap)))
						Constants.CelebKnownasAll.add(Utils.capitalise(cap));
					}
				}else{
					// A celebrity with an empty tag array falls into one shared "Miscellaneous"
					// bucket, added at most once.
					if(!Constants.CelebKnownasAll.contains("Miscellaneous"))
						Constants.CelebKnownasAll.add("Miscellaneous");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Background images come from a separate key and are not tied by index to the celebrity
		// lists.
		try {
			JSONArray celebBgArray = new JSONArray(userAddedBgImages);
			for (int i=0; i < celebBgArray.length(); i++) {
				String bimg = (String) celebBgArray.get(i);
				Constants.CelebTempImages.add(bimg);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the side-menu lists. Each block except the topics block is guarded by an emptiness
	 * check, so it loads only while its list is empty; the topics block is rebuilt on every call.
	 */
	public static void SideBarPuller(Context mContext){
		if(Constants.BdayMenuList.size() == 0){
			Constants.BdayMenuList.add("Today");
			Constants.BdayMenuList.add("Tomorrow");
			Constants.BdayMenuList.add("All");
		}
		if(Constants.SettingsMain.size() == 0){
			Constants.SettingsMain.add("PostQ");
			Constants.SettingsMain.add("Share Feedback");
			Constants.SettingsMain.add("About");
			Constants.SettingsMain.add("Logout");
		}
		if(Constants.EventsMain.size() == 0){
			Constants.EventsIds.clear();
			Constants.EventsTypes.clear();
			Constants.EventsDates.clear();
			SharedPreferences settings = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
			String userAdded = settings.getString("EventsListQuery", "[]");
			// The two built-in entries always sit at indices 0 and 1, ahead of every stored event,
			// with fixed ids, types and dates in the three lists that run alongside.
			Constants.EventsMain.add("Friends' Birthdays");
			Constants.EventsIds.add("000");
			Constants.EventsTypes.add("fbirthday");
			Constants.EventsDates.add("11-11-1111");
			Constants.EventsMain.add("Celebs' Birthdays");
			Constants.EventsIds.add("111");
			Constants.EventsTypes.add("cbirthday");
			Constants.EventsDates.add("11-11-1111");
			JSONArray jArray;
			try {
				jArray = new JSONArray(userAdded);
				for (int i=0; i < jArray.length(); i++) {
					// A try around each element means a bad event is skipped while later events
					// still load.
					try {
						JSONObject c = jArray.getJSONObject(i);
						String id = c.getString("eventId");
						String ename = c.getString("eventNam");
						String type = c.getString("eventType");
						String date = c.getString("eventDate");
						// All four fields are read before the four adds, so a missing field drops
						// the event without misaligning EventsMain, EventsIds, EventsTypes and
						// EventsDates.
						Constants.EventsMain.add(Utils.unescapeAmp(ename));
						Constants.EventsIds.add(id);
						Constants.EventsTypes.add(type);
						Constants.EventsDates.add(date);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// The counts are stored in order today, tomorrow, all; a stored object missing a key
		// leaves fewer than three entries.
		if(Constants.BdayCountsd.size() == 0){
			SharedPreferences settings = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
			String bcounts = settings.getString("BdayCounts", "");
			if(!bcounts.equals("")){
				Constants.BdayCountsd.clear();
				try {
					JSONObject counts = new JSONObject(bcounts);
					Constants.BdayCountsd.add(counts.getString("today"));
					Constants.BdayCountsd.add(counts.getString("tomm"));
					Constants.BdayCountsd.add(counts.getString("all"));
				}
				catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			else{
				// With no stored counts, each of the three slots reads "0".
				Constants.BdayCountsd.add("0");
				Constants.BdayCountsd.add("0");
				Constants.BdayCountsd.add("0");
			}
		}
		if(Constants.TopSearches.size() == 0){
			Constants.TopSearches.clear();
			SharedPreferences settings = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
			String userAdded = settings.getString("TopSearchs", "[]");
			// Each cached top search is also saved as a recent query, so it shows up in the search
			// suggestions from RecoSuggestionProvider.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mContext,RecoSuggestionProvider.AUTH , RecoSuggestionProvider.MODE);
			JSONArray jArray;
			try {
				jArray = new JSONArray(userAdded);
				for (int i=0; i < jArray.length(); i++) {
					String cap = (String) jArray.get(i);
					Constants.TopSearches.add(cap);
					suggestions.saveRecentQuery(cap, null);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		Constants.TopicsMain.clear();
		Constants.TopicsMainQuery.clear();
		Constants.TopicsAlbumNames.clear();
		// Topics are cleared and reloaded every time, unlike the blocks above.
		SharedPreferences settings = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
		String userAdded = settings.getString("TopicsListQuery", "");
		// Starting from an empty array means that a stored but unparseable string gives zero
		// iterations and empty topic lists; only an absent key leads to the defaults below.
		JSONArray jArray = new JSONArray();
		if(!userAdded.equals("")){
			try {
				jArray = new JSONArray(userAdded);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			for (int i=0; i < jArray.length(); i++) {
				try {
					JSONObject c = jArray.getJSONObject(i);
					// All three reads come before the adds, so a bad topic is skipped without
					// breaking the alignment of name, query and album.
					String tquery = c.getString("query_param");
					String tname = c.getString("topic_name");
					String aname = c.getString("album");
					Constants.TopicsMain.add(tname);
					Constants.TopicsMainQuery.add(tquery);
					Constants.TopicsAlbumNames.add(aname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			// The defaults are three lists of 21 entries, where index i in each describes the same
			// topic. For example, index 1 shows "Humor", searches "Entertainment" and uses the
			// album "Humour".
			Constants.TopicsMain.add("Quotes");
			Constants.TopicsMain.add("Humor");
			Constants.TopicsMain.add("Viral Memes");
			Constants.TopicsMain.add("Puzzles");
			Constants.TopicsMain.add("Guess who ?");
			Constants.TopicsMain.add("Hollywood");
			Constants.TopicsMain.add("Bollywood");
			Constants.TopicsMain.add("Art");
			Constants.TopicsMain.add("Design");
			Constants.TopicsMain.add("DIY");
			Constants.TopicsMain.add("Facts");
			Constants.TopicsMain.add("Luxury");
			Constants.TopicsMain.add("Nature");
			Constants.TopicsMain.add("Photography");
			Constants.TopicsMain.add("Travel");
			Constants.TopicsMain.add("Social Media");
			Constants.TopicsMain.add("Fashion");
			Constants.TopicsMain.add("Business");
			Constants.TopicsMain.add("Tech");
			Constants.TopicsMain.add("Sports");
			Constants.TopicsMain.add("Health");
			Constants.TopicsMainQuery.add("Quote");
			Constants.TopicsMainQuery.add("Entertainment");
			Constants.TopicsMainQuery.add("Viral");
			Constants.TopicsMainQuery.add("Puzzle");
			Constants.TopicsMainQuery.add("Guesswho");
			Constants.TopicsMainQuery.add("Hollywood");
			Constants.TopicsMainQuery.add("Bollywood");
			Constants.TopicsMainQuery.add("Arts Design");
			Constants.TopicsMainQuery.add("Design");
			Constants.TopicsMainQuery.add("DIY");
			Constants.TopicsMainQuery.add("Facts");
			Constants.TopicsMainQuery.add("Luxury");
			Constants.TopicsMainQuery.add("Nature");
			Constants.TopicsMainQuery.add("Photography");
			Constants.TopicsMainQuery.add("Travel");
			Constants.TopicsMainQuery.add("Social Media");
			Constants.TopicsMainQuery.add("Fashion");
			Constants.TopicsMainQuery.add("Business");
			Constants.TopicsMainQuery.add("Technology");
			Constants.TopicsMainQuery.add("Sports");
			Constants.TopicsMainQuery.add("Health");
			Constants.TopicsAlbumNames.add("Quotes");
			Constants.TopicsAlbumNames.add("Humour");
			Constants.TopicsAlbumNames.add("Vrial Memes");
			Constants.TopicsAlbumNames.add("Puzzles");
			Constants.TopicsAlbumNames.add("Guess who");
			Constants.TopicsAlbumNames.add("Hollywood");
			Constants.TopicsAlbumNames.add("Bollywood");
			Constants.TopicsAlbumNames.add("Art");
			Constants.TopicsAlbumNames.add("Design");
			Constants.TopicsAlbumNames.add("DIY");
			Constants.TopicsAlbumNames.add("Facts");
			Constants.TopicsAlbumNames.add("Luxury");
			Constants.TopicsAlbumNames.add("Nature");
			Constants.TopicsAlbumNames.add("Photography");
			Constants.TopicsAlbumNames.add("Travel");
			Constants.TopicsAlbumNames.add("Social Media");
			Constants.TopicsAlbumNames.add("Fashion");
			Constants.TopicsAlbumNames.add("Business");
			Constants.TopicsAlbumNames.add("Tech");
			Constants.TopicsAlbumNames.add("Sports");
			Constants.TopicsAlbumNames.add("Health");
		}
	}
	
	
	/**
	 * Fills home slots 0 (birthdays) and 1 (events) with title, description and image, and sets
	 * slot 2's title and description only. It then rebuilds the topic tiles and the recent-topics
	 * list, using stored data when it is present and fixed defaults when it is not.
	 */
	public static void HomeDataGet(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
		String userAdded = settings.getString("HomeDataBdays", "");
		String userevents = settings.getString("HomeDataEvents", "");
		String userTopics = settings.getString("HomeDataTopics", "");
		String UserHomeDTitle = settings.getString("HomeDTitle", "");
		String UserHomeDTopics = settings.getString("HomeDTopics", "");
		String UserHomeDDesc = settings.getString("HomeDDesc", "");
		String UserAddedTopics = settings.getString("HomeDataTopicsRecents", "");
		JSONArray jArrayfd;
		if(!userAdded.equals("")){
			try {
				JSONObject c = new JSONObject(userAdded);
				// The fields are assigned one by one, so if a later key is missing, the earlier
				// field is already overwritten and the rest keep their previous values.
				Constants.topTitle[0] = c.getString("title");
				Constants.topDesc[0] = c.getString("description");
				Constants.homeImages[0] = c.getString("image");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Constants.topTitle[0] = "Birthdays";
			Constants.topDesc[0] = "Wish a special someone";
			Constants.homeImages[0] = "http://content.example/images/home_bday2.jpg";
		}
		if(!userevents.equals("")){
			try {
				JSONObject ce = new JSONObject(userevents);
				Constants.topTitle[1] = ce.getString("title");
				Constants.topDesc[1] = ce.getString("description");
				Constants.homeImages[1] = ce.getString("image");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Constants.topTitle[1] = "Events";
			Constants.topDesc[1] = "Events round the corner";
			Constants.homeImages[1] = "http://content.example/images/home_eday2.jpg";
		}
		// Slot 2 reads plain strings rather than JSON, and its title and description fall back to
		// defaults independently of each other.
		if(!UserHomeDTitle.equals("")){
			Constants.topTitle[2] = UserHomeDTitle;
		}else{
			Constants.topTitle[2] = "What's Popular?";
		}
		if(!UserHomeDDesc.equals("")){
			Constants.topDesc[2] = UserHomeDDesc;
		}else{
			Constants.topDesc[2] = "Content you may like";
		}
		// Both tile lists are cleared together and filled one pair per element. A tile without
		// "image" gets a fixed default, so HomeTImages stays the same length as HomeTNames.
		if(!userTopics.equals("")){
			Constants.HomeTNames.clear();
			Constants.HomeTImages.clear();
			try {
				JSONArray jArray = new JSONArray(userTopics);
				for (int i=0; i < jArray.length(); i++) {
					JSONObject ct= jArray.getJSONObject(i);
					Constants.HomeTNames.add(ct.getString("name"));
					if(ct.has("image")){
						Constants.HomeTImages.add(ct.getString("image"));
					}else{
						Constants.HomeTImages.add("https://img.content.example/bday_1065.jpeg");
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}else{
			// The six default names pair with the six image URLs below by index.
			Constants.HomeTNames.clear();
			Constants.HomeTImages.clear();
			Constants.HomeTNames.add("Fashion");
			Constants.HomeTNames.add("Luxury");
			Constants.HomeTNames.add("Health");
			Constants.HomeTNames.add("Tech");
			Constants.HomeTNames.add("Humor");
			Constants.HomeTNames.add("Quotes");
			Constants.HomeTImages.add("https://fbcdn-photos-h-a.akamaihd.net/hphotos-ak-ash3/t1.0-0/150016_1476621559221193_1117282837_o.jpg");
			Constants.HomeTImages.add("https://fbcdn-photos-f-a.akamaihd.net/hphotos-ak-prn2/t1.0-0/10151278_10152719677140558_753936743_o.jpg");
			Constants.HomeTImages.add("https://fbcdn-photos-d-a.akamaihd.net/hphotos-ak-prn2/t1.0-0/10153891_10151991915428085_669245115_o.jpg");
			Constants.HomeTImages.add("https://fbcdn-photos-g-a.akamaihd.net/hphotos-ak-ash3/t1.0-0/10153798_10152406601052275_1894551112_o.jpg");
			Constants.HomeTImages.add("https://fbcdn-photos-h-a.akamaihd.net/hphotos-ak-frc1/t1.0-0/1977452_10152125163131840_2095196489_o.png");
			Constants.HomeTImages.add("https://fbcdn-photos-h-a.akamaihd.net/hphotos-ak-frc1/t1.0-0/10155622_10152303351462863_1870283706_o.jpg");
		}
		// The sources are tried in priority order: "HomeDataTopicsRecents", then "HomeDTopics",
		// then six fixed topics. A non-empty first key that fails to parse does not fall through
		// to the next source.
		if(!UserAddedTopics.equals("")){
			Constants.UserrecentTopics.clear();
			try {
				jArrayfd = new JSONArray(UserAddedTopics);
				for (int i=0; i < jArrayfd.length(); i++) {
					String mj= jArrayfd.getString(i);
					Constants.UserrecentTopics.add(mj);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}else if(!UserHomeDTopics.equals("")){
			Constants.UserrecentTopics.clear();
			try {
				jArrayfd = new JSONArray(UserHomeDTopics);
				for (int i=0; i < jArrayfd.length(); i++) {
					String mj= jArrayfd.getString(i);
					Constants.UserrecentTopics.add(mj);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}else{
			Constants.UserrecentTopics.clear();
			Constants.UserrecentTopics.add("Quotes");
			Constants.UserrecentTopics.add("Humor");
			Constants.UserrecentTopics.add("Tech");
			Constants.UserrecentTopics.add("Health");
			Constants.UserrecentTopics.add("Luxury");
			Constants.UserrecentTopics.add("Fashion");
		}
	}
	
	/*
	 * Preparing the list data
	 */
	public static void prepareListData(List<String> listDataHeader,HashMap<String, List<String>> listDataChild) {
		// Headers 0, 1 and 2 map to the events, topics and settings lists. The map holds those
		// same list objects, so later refills by SideBarPuller show up through the map.
		listDataHeader.add("EVENTS");
		listDataHeader.add("TOPICS");
		listDataHeader.add("MORE");
		listDataChild.put(listDataHeader.get(0), Constants.EventsMain); 
		listDataChild.put(listDataHeader.get(1), Constants.TopicsMain);
		listDataChild.put(listDataHeader.get(2), Constants.SettingsMain);
	}
}

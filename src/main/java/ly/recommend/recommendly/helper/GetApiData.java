/*
 * Builds request URLs for the home screen's server endpoints from the saved user id and starts one
 * async task per request. The context, list adapter and user id live in static fields that every
 * method reads. A per-day marker in the SETTINGS preferences, which getDateChange reads and
 * updates, decides two things: whether StartApiLoad fetches the events list or goes straight to
 * the top-search request, and whether CallSecondApi fetches today's birthday count. ChangeSideBar
 * clears two shared lists, runs DataPuller.SideBarPuller and then notifies the adapter.
 */
package ly.recommend.recommendly.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;

import ly.recommend.recommendly.ExpandableListAdapter;
import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.DataPuller;
import ly.recommend.recommendly.server.BdayCountHome;
import ly.recommend.recommendly.server.EventsLoaderTaskHome;
import ly.recommend.recommendly.server.HomeDataTaskHome;
import ly.recommend.recommendly.server.TopSearchHome;
import ly.recommend.recommendly.server.TopicsLoaderTaskHome;

public class GetApiData {
	/**
	 * StartApiLoad is the only method that sets maincon, listAdapters and uid, so it must run
	 * before any other call here.
	 */
	public static  Context maincon;
	public static ExpandableListAdapter listAdapters;
	public static String uid;
	/**
	 * Both fields hold the same millisecond timestamp, and each call to StartApiLoad or
	 * CallSecondApi overwrites them.
	 */
	public static long enddate, startdate;
	
	public static void CallSecondApi() {
		long dts = System.currentTimeMillis();
		startdate = dts;
		// Start and end are the same instant, so the count request sends today's date as both from
		// and to.
		enddate = dts;
		String DateStart = new SimpleDateFormat("yyyy-MM-dd").format(startdate);
		String DateEnd = new SimpleDateFormat("yyyy-MM-dd").format(enddate);
		
		// getDateChange returns true when today's date is already stored. StartApiLoad stores it
		// first, so a later call on the same day takes the count branch. Only a change of day
		// between the two calls leads to CallThirdApi, and that call also stores the new date.
		if (!getDateChange(DateStart, maincon)) {
			CallThirdApi();
		} else {
			String bdayCount = "http://api.service.example:3000/getCount?user_id=" + uid
					+ "&from=" + DateStart + "&to=" + DateEnd + "&auth_token="
					+ "YOUR_AUTH_TOKEN";

			BdayCountHome downloadBdayCount = new BdayCountHome(maincon);
			downloadBdayCount.execute(bdayCount);
		}
	}

	public static void CallThirdApi() {
		String urlSearch = "http://api.service.example:3000/getTopSearch?user_id=" + uid + "&auth_token="
				+ "YOUR_AUTH_TOKEN";
		TopSearchHome urlSearchAsync = new TopSearchHome(maincon);
		urlSearchAsync.execute(urlSearch);
	}

	public static void CallFourthApi() {
		// If no token has been saved, getFbAccessToken returns an empty string and access_token is
		// sent empty.
		String accessToken = getFbAccessToken(maincon);
		String homeUrl = "http://api.service.example:3000/getHome?user_id=" + uid + "&access_token="
				+ accessToken + "&auth_token=" + "YOUR_AUTH_TOKEN";

		// The logged URL ends after user_id, so neither token is written to the log.
		Log.d("changeSideBar homeUrl >> ", "http://api.service.example:3000/getHome?user_id=" + uid);

		HomeDataTaskHome downloadTaskhome = new HomeDataTaskHome(maincon);
		downloadTaskhome.execute(homeUrl);
	}

	public static void CallFifthApi() {
		String eurlTopics = "http://api.service.example:3000/getTopicsList?user_id=" + uid + "&auth_token="
				+ "YOUR_AUTH_TOKEN";

		TopicsLoaderTaskHome downloadTaskeTopic = new TopicsLoaderTaskHome(
				maincon);
		downloadTaskeTopic.execute(eurlTopics);

	}

	public static void ChangeSideBar() {
		// Both shared lists are emptied before SideBarPuller runs, and the adapter is told only
		// after it returns. The method depends on the context and adapter stored by StartApiLoad.
		Constants.EventsMain.clear();
		Constants.BdayCountsd.clear();
		DataPuller.SideBarPuller(maincon);
		
		listAdapters.notifyDataSetChanged();

	}
public static  void StartApiLoad(Context cnt,ExpandableListAdapter listAdapter){
	maincon=cnt;
	listAdapters=listAdapter;
	// The user id is an empty string when none has been saved under userfbUid.
	uid = getFbUserId(cnt);
	long dts = System.currentTimeMillis();
	startdate = dts;
	enddate = dts;
	String DateStart = new SimpleDateFormat("yyyy-MM-dd").format(startdate);

		// A reload on the same day skips the events request and goes straight to top search. On a
		// new day, getDateChange has already saved today's date before the events task starts.
		if (getDateChange(DateStart, maincon)){
			CallThirdApi();
		} else {

			String eurl = "http://api.service.example:3000/getEvents?user_id=" + uid
					+ "&auth_token=" + "YOUR_AUTH_TOKEN"+"&type=list";
			EventsLoaderTaskHome downloadTaske = new EventsLoaderTaskHome(
					cnt);
			downloadTaske.execute(eurl);
		}
	
	
}

public static String getFbUserId(Context ctx) {
	SharedPreferences settings = ctx.getSharedPreferences(
			"SETTINGS", Context.MODE_PRIVATE);
	return settings.getString("userfbUid", "");

}

public static String getFbAccessToken(Context ctx) {
	SharedPreferences settings = ctx.getSharedPreferences(
			"SETTINGS", Context.MODE_PRIVATE);
	return settings.getString("UserFbAccessToken", "");

}

	/**
	 * Returns true only when dateStart equals the saved checkApiDate. The default empty string
	 * does not match a yyyy-MM-dd date, so the first run counts as a change. On a change the new
	 * date is written with commit, which blocks until it is saved, so an immediate second call
	 * with the same date returns true.
	 */
	public static boolean getDateChange(String dateStart, Context ctx) {
		boolean sameDate;

		String checkApiDate;
		SharedPreferences settings = ctx.getSharedPreferences(
				"SETTINGS", Context.MODE_PRIVATE);
		checkApiDate = settings.getString("checkApiDate", "");
		if (dateStart.equals(checkApiDate)) {
			sameDate = true;
		} else {
			sameDate = false;
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("checkApiDate", dateStart);
			editor.commit();
		}

		return sameDate;

	}
}

/*
 * Shows a stepped spinner while it decides whether upcoming-birthday data must be fetched, then
 * opens BirthdayViewTabs with a DataStatus flag. On each resume, a logged-in Facebook session
 * leads to startDataLoad, which reads the last fetch date from the "SETTINGS" preferences. If
 * there is no stored date, or it is 14 or more days old, the shared Constants lists are cleared
 * and DownloadTask fetches a 14-day window of JSON. onPostExecute saves that JSON back into the
 * same preferences and calls startList. A watchdog thread cancels the download after 15 seconds
 * and calls showError.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.DataPuller;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.server.BdayCountView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for SimpleDateFormat built without a Locale, so every date string
 * here follows the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class BdayLoaderView extends Activity{
	
	/**
	 * Passed unchanged to BirthdayViewTabs by both startList and showError.
	 */
	int pagerPosition;
	/**
	 * Reset from the launch extras in every onCreate and used only to choose the analytics event
	 * label.
	 */
	static boolean isFromNoti;

	/**
	 * Epoch milliseconds held as doubles; SimpleDateFormat.format accepts any Number and formats
	 * its long value.
	 */
	double startdate, enddate;
	ImageView imageViewImg;

	RelativeLayout loaderMain;
	
	public static final String[] DataImages = {"s"};

	ArrayList<JSONObject> arrays = new ArrayList<JSONObject>();
	ArrayList<String> commaList = new ArrayList<String>();
	String uid;
	private SimpleFacebook mSimpleFacebook;
	private GamePlay currentGame;
	/**
	 * yyyy-MM-dd strings sent as the from and to query parameters of the requests.
	 */
	String DateStart;
	String DateEnd;
	
	/**
	 * Today's date, which onPostExecute saves as "checkBdateString" only after a successful parse,
	 * marking the cache as fresh.
	 */
	String CurrentStart;
	private ProgressDialog pDialog;

	Animation animation;
	

	private static final String TAG_Id = "_id"; 
	private static final String TAG_Caption = "captions";
	/**
	 * Each key used in onPostExecute must map to a JSON array, or getJSONArray throws and the user
	 * is sent to showError.
	 */
	private static final String TAG_FBDAYS = "upbday";
	private static final String Tag_BdayBgs = "backgrounds";
	private static final String Tag_BdayCSS = "img_css";
	private static final String Tag_bTitles = "titles";
	private static final String Tag_bCards = "bdaycards";
	private static final String Tag_BImages = "bdayimages";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaderview);

		Bundle extras = getIntent().getExtras();
		// Falls back to page 0 when the launcher did not supply a position.
		pagerPosition = extras.getInt("ly.recommend.recommendly.IMAGE_POSITION", 0);  
		isFromNoti = extras.getBoolean("FromNotification");
		 
		Tracker trackers = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
		
		if(isFromNoti){
			trackers.send(MapBuilder.createEvent("BirthdayStart", "User Action", "Notifications", null).build());
		}else {
			trackers.send(MapBuilder.createEvent("BirthdayStart", "User Action", "Direct", null).build());
		}
		loaderMain = (RelativeLayout) findViewById(R.id.bdayLoader);
		imageViewImg = (ImageView) findViewById(R.id.imageView1);
		
		animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.progress_anim);
		animation.setDuration(1000);
		// Each animation cycle lasts one second.
		imageViewImg.startAnimation(animation);
		// Steps the spinner animation in discrete frames instead of a smooth rotation
		animation.setInterpolator(new Interpolator() {
            private final int frameCount = 8;

            @Override
            public float getInterpolation(float input) {
                // Snaps progress to eighths, e.g. input 0.3 gives floor(2.4)/8 = 0.25, so the
                // image jumps through 8 fixed positions.
                return (float)Math.floor(input*frameCount)/frameCount;
            }
        });
		
		
	}
	
	/**
	 * Opens the tabs with DataStatus false; CLEAR_TOP with SINGLE_TOP reuses an existing tabs
	 * instance, and finish removes this loader so Back does not return here.
	 */
	public void showError(){
		Intent i = new Intent(BdayLoaderView.this, BirthdayViewTabs.class);	
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("ly.recommend.recommendly.IMAGE_POSITION", pagerPosition);
		i.putExtra("DataStatus", false);
		startActivity(i);
		finish();
	}
	
	
	public void startDataLoad(){
		long dts=System.currentTimeMillis();
		
		// The long is autoboxed and formatted through format(Object), giving today's date as
		// yyyy-MM-dd.
		CurrentStart = new SimpleDateFormat("yyyy-MM-dd").format(dts);
		
		// An empty stored date means no fetch has ever been saved, so the data must be downloaded.
		if(checkIfdateBlank(CurrentStart).equals("")){
			Log.d("DateReturn >><<<<","true");
			// The success path appends one entry per user to the queued and posted lists, so
			// clearing first keeps their lengths equal to the new user count.
			Constants.BdayUserFirstName.clear();
        	Constants.BdayUserName.clear();
        	Constants.BdayUserDOB.clear();
        	Constants.BdayUserForTitle.clear();
        	Constants.BdayUserForCaption.clear();
        	Constants.BdayCardId.clear();
        	Constants.BdayUserId.clear();
        	Constants.BdayUserBdayQued.clear();
        	Constants.BdayUserBdayPosted.clear();
        	Constants.BdayUserBdayBgs.clear();
        	Constants.BdayUserBdayCss.clear();
			
			startdate=dts;
	        // 1209600000 ms is 14 × 86,400,000, so the request covers today through 14 days ahead.
	        enddate=(1209600000)+dts;
	        
	        uid = getFbUserId();
        	DateStart=(new SimpleDateFormat("yyyy-MM-dd").format(startdate));
        	DateEnd=(new SimpleDateFormat("yyyy-MM-dd").format(enddate));

        	String strUrl = "http://api.birthdays.example:3000/getbirthdays?user_id="+uid+"&from="+DateStart+"&to="+DateEnd+"&auth_token=YOUR_AUTH_TOKEN";
        	DownloadTask downloadTask = new DownloadTask();
            
            // doInBackground runs off the UI thread; onPostExecute returns to it.
            downloadTask.execute(strUrl);
            
        	// Gives up on the download after a timeout
        	Thread th1 = new Thread() {
    			@Override
    			public void run() {
    				try {
    					// 10 × 1500 = 15,000 ms of waiting before the download is judged too slow.
    					sleep(10 * 1500);
    					// Moves the status check and any navigation back onto the UI thread.
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							// If the task has already finished, nothing happens here because
    							// onPostExecute has already navigated.
    							if ((downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING )) {	
    								// After cancel, AsyncTask does not call onPostExecute, so
    								// showError below is the only navigation.
    								downloadTask.cancel(true);
    								Log.d("Check Date","cancled");
    								showError();
    							}
    						}
    					});
    				} catch (InterruptedException e) {
    					// do nothing
    				}
    			}
    		};
    		th1.start();
        	
		}else if(getDateChange(CurrentStart)){
			Log.d("DateReturn","false");
			startList();
		}else{
			Log.d("DateReturn","true");
			// Stale-data path; getDateChange has already rewritten the stored date to today before
			// this download starts.
			Constants.BdayUserFirstName.clear();
        	Constants.BdayUserName.clear();
        	Constants.BdayUserDOB.clear();
        	Constants.BdayUserForTitle.clear();
        	Constants.BdayUserForCaption.clear();
        	Constants.BdayCardId.clear();
        	Constants.BdayUserId.clear();
        	Constants.BdayUserBdayQued.clear();
        	Constants.BdayUserBdayPosted.clear();
        	Constants.BdayUserBdayBgs.clear();
        	Constants.BdayUserBdayCss.clear();
			startdate=dts;
	        enddate=(1209600000)+dts;
	        uid = getFbUserId();
        	DateStart=(new SimpleDateFormat("yyyy-MM-dd").format(startdate));
        	DateEnd=(new SimpleDateFormat("yyyy-MM-dd").format(enddate));

        	String strUrl = "http://api.birthdays.example:3000/getbirthdays?user_id="+uid+"&from="+DateStart+"&to="+DateEnd+"&auth_token=YOUR_AUTH_TOKEN";
        	Log.d("Check strUrl >>>>",strUrl);
        	DownloadTask downloadTask = new DownloadTask();
            
            downloadTask.execute(strUrl);
        	Thread th1 = new Thread() {
    			@Override
    			public void run() {
    				try {
    					sleep(10 * 1500);
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							if ((downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING )) {	
    								downloadTask.cancel(true);
    								Log.d("Check Date","cancled");
    								showError();
    							}
    						}
    					});
    				} catch (InterruptedException e) {
    					// do nothing
    				}
    			}
    		};
    		th1.start();
        	
		}
	}
	
	/**
	 * Fetches one URL in the background and, on the UI thread, saves the parsed response into
	 * preferences.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
        String data = null;
        @Override
        protected String doInBackground(String... url) {

        	try {
        		// downloadUrl catches its own failures and returns "", so data stays null only
        		// when closing the stream throws.
        		data = downloadUrl(url[0]);

        	} catch (Exception e) {
        		Log.d("Background Task", e.toString());
        	}
        	return data;
        }

        @Override
        protected void onPostExecute(String result) {

			// An empty string still reaches the try block, where new JSONObject("") throws and
			// leads to showError.
			if(result!=null){
				try {
					JSONObject json = new JSONObject(result);
					JSONArray bdayUsers  = json.getJSONArray(TAG_FBDAYS);
					JSONArray bdayCaption  = json.getJSONArray(TAG_Caption);
					JSONArray bdayBgs  = json.getJSONArray(Tag_BdayBgs);
					JSONArray bdayCss  = json.getJSONArray(Tag_BdayCSS);
					JSONArray bdayTitle  = json.getJSONArray(Tag_bTitles);
					JSONArray bdayCards  = json.getJSONArray(Tag_bCards);
					
					
					// Adds one "no" per birthday user, so entry i of each list tracks user i.
					for(int i=0; i < bdayUsers.length(); i++){
						Constants.BdayUserBdayQued.add("no");
						Constants.BdayUserBdayPosted.add("no");
					}

					SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = settings.edit(); 
					// Arrays are stored as JSON text for later screens; the two status lists use
					// ArrayList.toString, e.g. "[no, no]".
					editor.putString("UserBdays", bdayUsers.toString()); 
					editor.putString("UserBdayCards", bdayCards.toString());
					editor.putString("UserBdayCaptions", bdayCaption.toString());
					editor.putString("UserBdayTitles", bdayTitle.toString());
					editor.putString("UserBdayBgs", bdayBgs.toString());
					editor.putString("UserBdayCss", bdayCss.toString());
					editor.putString("UserBdayQued", Constants.BdayUserBdayQued.toString());
					editor.putString("UserBdayPosted", Constants.BdayUserBdayPosted.toString()); 
					
					editor.putString("checkBdateString", CurrentStart);
					// commit writes synchronously, so the saved data exists before startList opens
					// the tabs.
					editor.commit();
				} catch (JSONException e) {	
					showError();
					e.printStackTrace();
					return;
				}	
				startList();
			}else{
				showError();
			}
        }
	}

	/**
	 * Reads the whole response body into one string and returns "" when connecting or reading
	 * fails.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		try {
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				// readLine strips the line terminators, so the lines are joined without newlines;
				// JSON parsing does not depend on them.
				sb.append(line);
			}
			data = sb.toString();
			Log.d("Exception while downloading url", "Net ON");
			br.close();
		} catch (Exception e) {
			Log.d("Exception while downloading url", "Net Off");
			Log.d("Exception while downloading url", e.toString());
		} finally {
			Log.d("Exception while downloading url", "Net Offq");
			// Runs on success and failure; close can throw IOException, which is the only
			// exception this method lets escape.
			if (iStream != null) iStream.close();
		}
		return data;
	}
	
	
	/**
	 * Replaces only spaces, e.g. "a b c" becomes "a%20b%20c"; other characters are left unencoded.
	 */
	public static String encodeSpaces(String str) {
		return str.replace(" ", "%20");
	}
	
	/**
	 * Calls DataPuller.SideBarPuller, then asks BdayCountView for the count over a 7-day window,
	 * with its own 20-second cancel timer.
	 */
	private void startBApi() {

		
		DataPuller.SideBarPuller(getApplicationContext());
		long dts=System.currentTimeMillis();
		startdate=dts;
        // 604800000 ms is 7 × 86,400,000, one week ahead.
        enddate=(604800000)+dts;
        uid = getFbUserId();

        	DateStart=(new SimpleDateFormat("yyyy-MM-dd").format(startdate));
        	DateEnd=(new SimpleDateFormat("yyyy-MM-dd").format(enddate));

        	String bdayCount = "http://api.birthdays.example:3000/getCount?user_id="+uid+"&from="+DateStart+"&to="+DateEnd+"&auth_token=YOUR_AUTH_TOKEN";                

        	BdayCountView downloadBdayCount = new BdayCountView(this, currentGame);
        	
        	downloadBdayCount.execute(bdayCount);
            
        	Thread thread = new Thread() {
        		@Override
        		public void run() {
        			try {
        				// 10 × 2000 = 20,000 ms before the count request is cancelled.
        				sleep(10 * 2000);

        				if ((downloadBdayCount.getStatus() == AsyncTask.Status.RUNNING || downloadBdayCount.getStatus() == AsyncTask.Status.PENDING )) {	
        					
        					downloadBdayCount.cancel(true);

        					showError();
        				}
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        	};
        	thread.start();
				
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    mSimpleFacebook = SimpleFacebook.getInstance(this);
	    if (mSimpleFacebook.isLogin()){
	    	startDataLoad();
	    }else{
	    	// Without a Facebook login, the user goes to MainActivity and this loader is closed.
	    	Intent i = new Intent(this, MainActivity.class);	
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
	    }	    
	}
	
	/**
	 * Opens the tabs with DataStatus true after cached or fresh data is in preferences.
	 */
	public void startList(){
		Intent i = new Intent(BdayLoaderView.this, BirthdayViewTabs.class);	
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("ly.recommend.recommendly.IMAGE_POSITION", pagerPosition);
		i.putExtra("DataStatus", true);
		startActivity(i);
		finish();
	}
	
	
	public boolean bdayDateChanged(){
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE); 
		// Returns false when the flag was never stored.
		return settings.getBoolean("currentdatechange", false);
	}
	
	public String getFbUserId(){
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE); 
		// Returns "" when no Facebook user id has been saved.
		return settings.getString("userfbUid", "");
	}   


	/**
	 * Ignores its argument and returns the stored fetch date, or "" if none.
	 */
	public String checkIfdateBlank(String str){
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE); 
		return settings.getString("checkBdateString", "");
	}
	
	// Returns true while the stored birthday data is less than 14 days old; otherwise stores the new date
	public boolean getDateChange(String ds){
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE); 


        String savedDate = settings.getString("checkBdateString", "");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date savedDay = null;
		try {
			savedDay = dateFormat.parse(savedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long savedTime = savedDay.getTime();
		
		Date today = null;
		try {
			today = dateFormat.parse(ds);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long todayTime = today.getTime();
		
		// Integer division counts whole days, e.g. saved on day 1 and today day 15 gives 14, which
		// is not below 14, so today is stored and the method returns false; a future saved date
		// gives a negative count and returns true.
		int Days = (int) ( (todayTime - savedTime) / (1000 * 60 * 60 * 24));
		if(Days < 14){
			return true;
		}else{
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("checkBdateString", ds);
			editor.commit();
			return false;
		}
	
		
	}
	

	
	
}

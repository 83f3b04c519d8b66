/*
 * Loads the data for the Valentine's special event screen and then opens VdaySpecial. onCreate
 * finds which event page is the "special" one and starts a loading animation that steps through
 * frames. onResume checks the SimpleFacebook login and asks for the profile; the profile callback
 * saves the access token and calls setUIState. setUIState reads the user's friends and employer
 * from the Graph API on a worker thread. startApi then runs DownloadTask, whose result leads to
 * startList and SpecialEventsTask, and each stage stores its results in the "SETTINGS"
 * preferences. Parse failures and the 15-second timeouts switch to the retry view, whose button
 * starts again from setUIState.
 */
package ly.recommend.recommendly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.DataPuller;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VdayLoaderView extends Activity {
	ImageView imageViewImg;
	Button retrybt;
	RelativeLayout toHide;
	private SimpleFacebook mSimpleFacebook;
	/**
	 * uid and uaccesToken are read from preferences in onCreate, and the profile callback later
	 * replaces the token. uCurrentEmplr is set by the Graph read and stays null when the user has
	 * no work entry.
	 */
	String uid, uaccesToken, uCurrentEmplr;
	ArrayList<JSONObject> arrays = new ArrayList<JSONObject>();
	ArrayList<String> commaList = new ArrayList<String>();
	/**
	 * showError and hideError swap errorText and loaderText into LodingText.
	 */
	String errorText="Error while getting data";
	String loaderText="Getting data";
	 TextView LodingText;
	Animation loaderAnim;
	RelativeLayout loaderMain;
	/**
	 * Holds the index of "special" in Constants.EventsTypes, and startList uses the same index to
	 * pick the event id.
	 */
	int pagerPosition;
	
	// Login listener
	private SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {

	    @Override
	    public void onFail(String reason)
	    {
	    }

	    @Override
	    public void onThinking()
	    {
	    }

	    @Override
	    public void onException(Throwable throwable)
	    {
	    }

	    @Override
	    public void onLogin() {
				Log.d("onComplete", "onComplete onLogin check mSimpleFacebook.login(mOnLoginListener);");
	    }

	    @Override
	    public void onNotAcceptingPermissions()
	    {
	    }
	};
	
	// Profile listener: stores the access token and loads the data
		private void getProfileExample()
			{
				// Only onComplete acts; the other callbacks leave the screen as it is.
				SimpleFacebook.OnProfileRequestListener onProfileRequestListener = new SimpleFacebook.OnProfileRequestListener() {

					@Override
					public void onFail(String reason)
					{
					}

					@Override
					public void onException(Throwable throwable)
					{
					}

					@Override
					public void onThinking()
					{
					}

					@Override
					public void onComplete(Profile response)
					{
									Log.d("onComplete", "onComplete Again Checker");
									// The profile's token replaces the stored one, both in
									// preferences under UserFbAccessToken and in uaccesToken,
									// before setUIState builds the Graph URL with it.
									SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
									SharedPreferences.Editor e = settings.edit();
									e.putString("UserFbAccessToken", response.GetAct());
									e.commit();
									uaccesToken=response.GetAct();
				 				setUIState();
						
					}

				};

				// Start the action
				mSimpleFacebook.getProfile(onProfileRequestListener);
			}
	
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialloader);
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		// FromNotification only chooses the analytics label below.
		Boolean isFromNoti=getIntent().getExtras()
                .getBoolean("FromNotification");
		DataPuller.SideBarPuller(getApplicationContext());
		pagerPosition=getEvid();
		// Whatever value was stored, pagerPosition ends up as the index of "special" in
		// Constants.EventsTypes.
		if(pagerPosition==0){
			int j=0;
			if(Constants.EventsTypes.contains("special")){
				j=Constants.EventsTypes.indexOf("special");
			}
			// j is 0 both when "special" is missing and when it comes first, and either way the
			// screen hands over to MainActivity. For example, types [birthday, special] give j =
			// 1, which is saved as EventSelectedId.
			if(j==0){
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}else{
				pagerPosition=j;
				settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				editor = settings.edit();
		 		editor.putInt("EventSelectedId", pagerPosition);
		 		editor.commit();
			}
			
		}else{
			int j=0;
			if(Constants.EventsTypes.contains("special")){
				j=Constants.EventsTypes.indexOf("special");
			}
			if(j==0){
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}else{
				pagerPosition=j;
				settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				editor = settings.edit();
		 		editor.putInt("EventSelectedId", pagerPosition);
		 		editor.commit();
			}
		}
		
		
		Tracker trackers = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
		// The event label records whether the screen was opened from a notification
		// ("Notifications") or in any other way ("Direct").
		if(isFromNoti){
			trackers.send(MapBuilder
	                .createEvent("VdayStart",     // Event category (required)
	                             "User Action",  // Event action (required)
	                             "Notifications",   // Event label
	                             null)            // Event value
	                .build()
	            );
		}else{
			trackers.send(MapBuilder
	                .createEvent("VdayStart",     // Event category (required)
	                             "User Action",  // Event action (required)
	                             "Direct",   // Event label
	                             null)            // Event value
	                .build()
	            );
		}
		
				 loaderMain=(RelativeLayout)findViewById(R.id.bdayLoader);
				 imageViewImg=(ImageView)findViewById(R.id.imageView1);
				 retrybt=(Button)findViewById(R.id.retrybt);
				 toHide=(RelativeLayout)findViewById(R.id.toHide);
				 LodingText=(TextView)findViewById(R.id.LodingText);
						loaderAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.progress_anim);
				
				// One full cycle of the progress animation takes one second.
				loaderAnim.setDuration(1000);
				imageViewImg.startAnimation(loaderAnim);
				// Step the animation in 8 discrete frames
				loaderAnim.setInterpolator(new Interpolator() {
					private final int frameCount = 8;

					@Override
					public float getInterpolation(float input) {
						// Rounds down to the nearest eighth, so the image jumps between 8
						// positions instead of turning smoothly. For example, input 0.3 gives
						// floor(2.4)/8 = 0.25, and 0.99 gives 7/8 = 0.875.
						return (float)Math.floor(input*frameCount)/frameCount;
					}
				});
		
		// These are the cached id and token; the token is overwritten once the profile request
		// completes.
		uid=getFbUserId();
		uaccesToken=getAct();
	}
	
	// Store the size of the card view
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	 
	    if (hasFocus) {
	        // Sizes are read only once the window has focus, because by then the layout has been
	        // measured; before layout, getWidth and getHeight return 0.
	        RelativeLayout photoMain = (RelativeLayout) findViewById(R.id.photoMain);
	        int layoutWidth = photoMain.getWidth();
	        int layoutHeight = photoMain.getHeight();
	        
	        SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	 		SharedPreferences.Editor editor = settings.edit();
	 		editor.putInt("bdayCardWidthVday", layoutWidth);
	 		editor.putInt("bdayCardHeightVday", layoutHeight);
	 		editor.commit();
	 		
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Get the instance of simple facebook
					Log.d("onComplete", "onComplete onResume Checker");
			// The instance is fetched on every resume, and setUIState relies on it having been set
			// here before the profile callback calls it.
			mSimpleFacebook = SimpleFacebook.getInstance(this);

			// Without a login there is nothing to load, so the user goes back to MainActivity and
			// this activity finishes.
			if (mSimpleFacebook.isLogin())
			{
				getProfileExample();
			}
			else
			{
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}
	}
	/**
	 * Switches the loader into its error state. The retry button reruns setUIState, which hides
	 * the error again and restarts the whole chain from the Graph request.
	 */
	private void showError(){
		LodingText.setText(errorText);
		retrybt.setVisibility(Button.VISIBLE);
		toHide.setVisibility(RelativeLayout.GONE);
		
		retrybt.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	setUIState();
		    }
		});
	}
	
	/**
	 * Restores the loading text and hides the retry button at the start of each attempt.
	 */
	private void hideError(){
		LodingText.setText(loaderText);
		retrybt.setVisibility(Button.GONE);
		toHide.setVisibility(RelativeLayout.VISIBLE);
	}
	
	private void setUIState()
		{
			// isLogin is checked again because this method also runs from the retry button,
			// possibly long after onResume.
			if (mSimpleFacebook.isLogin())
			{
				hideError();
				Log.d("onComplete", "setUIState Loggedin");
				// The Graph request asks only for id, name, work and friends, and the logged copy
				// on the next line leaves out the access token.
				String  url="https://graph.facebook.com/"+uid+"?fields=id,name,work,friends&access_token="+uaccesToken;
				Log.d("Error in conversion: ", "https://graph.facebook.com/"+uid+"?fields=id,name,work,friends");
				// The Graph read blocks, so it runs off the UI thread; startApi and showError run back on it
				new Thread() { public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(url);
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					InputStream webs = entity.getContent();
					
					// Read String from inputStream
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								webs, "iso-8859-1"), 8);
						// Only the first line of the body is parsed. A body that is not a JSON
						// object throws JSONException and shows the error.
						JSONObject json = new JSONObject(reader.readLine());
						try {
							// A missing friends object is caught just below and skipped, so it
							// does not stop the chain.
							JSONObject frdata = json
									.getJSONObject("friends");
							
							// Should Have a data element in it
							if (frdata.has("data")) {
								JSONArray fdats = frdata
										.getJSONArray("data");
								SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
								SharedPreferences.Editor editorfd = settings
										.edit();
								// FbFriends holds the friends data array as JSON text.
								editorfd.putString(
										"FbFriends",
										fdats.toString());
								editorfd.commit();
								
							}
						} catch (JSONException e) {
						}
						
						// Current employer
						try {
									// Only the first work entry counts as the current employer,
									// and DownloadTask later matches its name against each work
									// list's friend_from. With no work entry, uCurrentEmplr stays
									// null and no WorkData is stored.
									JSONArray uemp = json.getJSONArray("work");
									JSONObject c = uemp.getJSONObject(0);
									JSONObject c1 = c.getJSONObject("employer");
									uCurrentEmplr=c1.getString("name");
								} catch (JSONException e2) {
								}
					    		 		
						// startApi is posted to the UI thread because it executes an AsyncTask and
						// its watchdog later updates views.
						runOnUiThread(new Runnable() { public void run() { startApi(); } });
					} catch (JSONException e) {
						runOnUiThread(new Runnable() { public void run() { showError(); } });
					}
						webs.close();  
				 	} catch (Exception e) {
						// Network and IO failures land here and show the retry view.
						runOnUiThread(new Runnable() { public void run() { showError(); } });
						Log.e("Error in conversion: ", e.toString());
				}
				} }.start();
				
			}
			else
			{
				Log.d("onComplete", "setUIState startLoginr");
			}
		}
	
	private void startApi(){
				
				
		  // The valentine request carries the user id and token as query parameters, and the log
		  // line below leaves the token out.
		  String strUrl = "http://api.vday-service.example:5014/getValentineInfo?user_id="+uid+"&user_access_token="+uaccesToken+"&auth_token=YOUR_AUTH_TOKEN";
				 Log.d("Big Image >>>>>>","http://api.vday-service.example:5014/getValentineInfo?user_id="+uid);
				 final DownloadTask downloadTask = new DownloadTask();
			        downloadTask.execute(strUrl);
			        
			        // Thread For Canceling async task
			        Thread th1=new  Thread(){ 	// Thread Start 
			        	   public void run(){
			        	    try {
			        	     // After 15 seconds the task is cancelled if it is still pending or
			        	     // running; once onPostExecute has run, the status is FINISHED and
			        	     // nothing happens. Cancelling also stops onPostExecute from running,
			        	     // so a late answer cannot move on to startList after the error is
			        	     // shown.
			        	     sleep(15000);
			        	     runOnUiThread(new Runnable() {
			        	      public void run() {
			        	    	  if (downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING) {
			        	    				downloadTask.cancel(true);
	    	        					showError();

			        	    			}
			        	      }
			        	    });
			        	   } catch (InterruptedException e) {
			        	   }
			        	  }};
			        	  th1.start();
			}
			
	public String getFbUserId(){
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		return settings.getString("userfbUid", "");
	}
	
	public String getAct(){
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		return settings.getString("UserFbAccessToken", "");
	}
	
	/** A method to download json data from url */
	private String downloadUrl(String strUrl) throws IOException {
		// data stays empty if connecting or reading throws, because the exception is logged and
		// swallowed, so the caller gets an empty string instead of an exception.
		String data = "";
		InputStream iStream = null;
		try {
			URL url = new URL(strUrl);
			// Creating an http connection to communicate with url
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			// Connecting to url
			urlConnection.connect();
			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			// Lines are joined without their line breaks, which leaves JSON content unchanged.
			while ((line = br.readLine()) != null) {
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
			if (iStream != null) {
				// Closing the stream in finally is the only call here that can throw the declared
				// IOException.
				iStream.close();
			}
		}
		return data;
	}
	
	/**
	 * Only spaces are replaced: "a b c" becomes "a%20b%20c", and every other character is left as
	 * it is.
	 */
	public static String encodeSpaces(String s){
		return s.replace(" ", "%20");
	}

	
	// Start Next Activity
			public void startVdaySpecial(){
				// CLEAR_TOP with SINGLE_TOP reuses an existing VdaySpecial in the task, and finish
				// removes the loader from the back stack.
				Intent i = new Intent(this, VdaySpecial.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        startActivity(i);
		        finish();
				
			}

			public void startList(){
				
		// Specific Event
				String eveid = Constants.EventsIds.get(pagerPosition);
				// The event id comes from Constants.EventsIds at pagerPosition and is URL-encoded
				// with the platform's default charset.
				String strUrl = "http://api.vday-service.example:3000/getSpecialEvents?event_id="+ URLEncoder.encode(eveid);
				        
			      // Start SpecialEventsTask
			      final SpecialEventsTask downloadTask = new SpecialEventsTask();
			      downloadTask.execute(strUrl);
			      
			      // Thread For Canceling async task
			      Thread th1=new  Thread(){ 	// Thread Start 
			    	   public void run(){
			    	    try {
			    	     // The same 15-second watchdog as in startApi, here guarding
			    	     // SpecialEventsTask.
			    	     sleep(15000);
			    	     runOnUiThread(new Runnable() {
			    	      public void run() {
			    	    	  if (downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING) {
			    	    				downloadTask.cancel(true);
									Log.d("Check Date", "cancled");
									showError();
	        					

			    	    			}
			    	      }
			    	    });
			    	   } catch (InterruptedException e) {
			    	   }
			    	  }};
			    	  th1.start();
				
			}
			public int getEvid(){
				SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				// Returns 0 when nothing has been stored yet.
				return settings.getInt("EventSelectedId", 0);
			}
	/** A class to download valentine data */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Stays null only when downloadUrl throws.
		 */
		String data = null;

		@Override
		protected String doInBackground(String... url) {
			try {
				data = downloadUrl(url[0]);
				
				
				
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(result!=null){
			try {
				// The response is an array. Element 0 holds status, with_id and with_name, and
				// every element from index 1 on is a friend list. A missing with_id, with_name,
				// list_type, friend_from or no_of_friends, or a body that is not an array (such as
				// the empty string from a failed download), jumps to the catch below, which drops
				// every pending edit and shows the error.
				JSONArray json = new JSONArray(result);
				JSONObject Rstatus = json.getJSONObject(0);		
				Log.d("Background Rstatus",Rstatus.toString());
				SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				if(Rstatus.has("status")){
					editor.putString("RSstatus", Rstatus.getString("status"));
				}else{
					editor.putString("RSstatus", "No Status");
				}
				
				editor.putString("RSWithId", Rstatus.getString("with_id"));
				editor.putString("RSWithName", Rstatus.getString("with_name"));
				
				// Only the first education list with at least one friend is stored, because
				// classmaded skips the rest. For example, lists with 0, 3 and 5 friends store the
				// one with 3.
				Boolean classmaded=false;
				// Extracting the friend lists
		        for(int i=1; i < json.length();i++){
		            JSONObject c = json.getJSONObject(i);
		            
		           String ltype = c.getString("list_type");
		           String ltypename = c.getString("friend_from");
		           int nooff=c.getInt("no_of_friends");
		           if(ltype.equals("family")){
		        	   try {
							editor
									.putString(
											"FamilyData",
											c.getJSONArray("friends")
													.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
		           }else if(ltype.equals("close_friends")){
		        	   try {
							editor
									.putString(
											"ClosedFData",
											c.getJSONArray("friends")
													.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
		           }else if(ltype.equals("education")){
		        	   // If have minimum friends
		        	   if(nooff>0&&!classmaded){
		        		   try {
								editor
										.putString(
												"ClassMatesFData",
												c.getJSONArray("friends")
														.toString());
								classmaded=true;
							} catch (JSONException e) {
								e.printStackTrace();
							}
		        	   }
		           }else if(ltype.equals("work")){
		        	   // A work list is kept only when friend_from equals the employer from the
		        	   // Graph read, and a null uCurrentEmplr matches nothing.
		        	   if(ltypename.equals(uCurrentEmplr)){
		        		   try {
								editor
										.putString(
												"WorkData",
												c.getJSONArray("friends")
														.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
		        	   }
		           }
		       
		        }
		        // The commit happens only after the whole array has been read; startList then
		        // fetches the special event for pagerPosition.
		        editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
				showError();
				return;
			}
			
				startList();

			}
		}
	}

/** A class to download special event data */
private class SpecialEventsTask extends AsyncTask<String, Integer, String> {

	String data = null;

	@Override
	protected String doInBackground(String... url) {
		try {
			data = downloadUrl(url[0]);
			
			
			
		} catch (Exception e) {
			Log.d("Background Task", e.toString());
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		
		if(result!=null){
		try {
			// Expects an object holding title, caption and img_url arrays, each saved as JSON
			// text. An empty or malformed body shows the error and stops here.
			JSONObject json = new JSONObject(result);
			
			JSONArray specialTitles = json.getJSONArray("title");
			JSONArray specialCaptions = json.getJSONArray("caption");
			JSONArray specialImages = json.getJSONArray("img_url");

			SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor
					.putString("SpecialTitles",
							specialTitles.toString());
			editor.putString("SpecialCaptions",
					specialCaptions.toString());
			editor.putString("SpecialImages",
					specialImages.toString());
			editor.commit();
		} catch (JSONException e) {
			showError();
			e.printStackTrace();
			return;
		}
		startVdaySpecial();
		}else{
			// A null result, which happens only when downloadUrl throws, still opens VdaySpecial
			// with whatever was stored before.
			startVdaySpecial();
		}
	}}

}

/*
 * Runs the splash and sign-in screen: it shows a stepped loading animation, signs the user in
 * through SimpleFacebook, and stores the profile in the "SETTINGS" preferences and in static
 * ConstantsMy fields. A returning user goes through checkUserMain. A new login goes through
 * getProfileExample, which asks the backend whether the user is a guest. Guests are registered
 * with processUser, and the returned tracking URL is polled once a second until its status is
 * "completed". Every path that succeeds ends in startFirstPage, which opens HomeActivity after a
 * one-second delay and finishes this activity. Network calls outside AsyncTasks run on plain
 * threads and post their text changes back with runOnUiThread.
 */
package ly.recommend.recommendly;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnLoginListener;
import com.sromku.simple.fb.entities.Profile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.server.BdayCount;
import ly.recommend.recommendly.server.EventsLoaderTask;
import ly.recommend.recommendly.server.GetUserInfo;
import ly.recommend.recommendly.server.HomeDataTask;
import ly.recommend.recommendly.server.TopSearch;
import ly.recommend.recommendly.server.TopicsLoaderTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NewApi lint check is silenced for the whole class, which covers calls such as the
 * AlertDialog.Builder constructor that takes a theme.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {
	private SimpleFacebook mSimpleFacebook;
	private Button fbconnect;
	private static int SPLASH_TIME_OUT = 500;
	/**
	 * Holds the one "Waiting for Facebook" dialog; null means none is showing, and showDialog and
	 * hideDialog keep it that way.
	 */
	private ProgressDialog mProgress;
	/**
	 * Static, so its value outlives this activity instance; it is set to false when the backend
	 * reports a user who is not a guest.
	 */
	private static boolean upAccess = true;
	/**
	 * The application context, used for the account lookup so that it does not hold on to this
	 * activity.
	 */
	Context context;
	/**
	 * A single GamePlay is created per launch, registered on the application, and passed to every
	 * loader task so they all fill the same object.
	 */
	GamePlay gamePlay;
	EventCard eventCard;
	String userId;
	ImageView imageViewImg;
	Animation progressAnim;
	TextView LodingText;
	LinearLayout loaderMain;
	Typeface typeFaced;
	ProgressBar homeLoader;




	/**
	 * The view setup has to run before setUIState, because the login and profile callbacks touch
	 * fbconnect, LodingText and loaderMain.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set View to loading Image
		setContentView(R.layout.main_activity);

		context = getApplicationContext();
		
		// Lifts all StrictMode thread checks for the main thread, so disk or network work there is
		// not flagged by the policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		TextView sparkText =  (TextView) findViewById(R.id.sparkText);
		LodingText = (TextView) findViewById(R.id.LodingText);
		
		Typeface typeFace =  Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
		sparkText.setTypeface(typeFace);
		LodingText.setTypeface(typeFace);

		loaderMain = (LinearLayout)findViewById(R.id.relativeLayout2);
		imageViewImg = (ImageView) findViewById(R.id.imageView1);
		// The animation starts on the image right away; its one-second duration covers one full
		// cycle of the resource animation.
		progressAnim = AnimationUtils.loadAnimation(getBaseContext(),R.anim.progress_anim);
		progressAnim.setDuration(1000);
		imageViewImg.startAnimation(progressAnim);
		// Step the animation in discrete frames
		progressAnim.setInterpolator(new Interpolator() {
			private final int frameCount = 8;

			@Override
			public float getInterpolation(float input) {
				// Maps smooth progress onto 8 equal steps. For example, input 0.30 gives
				// floor(2.4) = 2, so 2 / 8 = 0.25, and the output only changes at multiples of
				// 0.125.
				return (float) Math.floor(input * frameCount) / frameCount;
			}
		});
       
		// The game is registered before any task is started, so code that reads it through
		// UILApplication finds the same instance.
		gamePlay = new GamePlay();
		 ((UILApplication) getApplication()).setCurrentGame(gamePlay);
		 // Returns "" until a profile has been saved under "userfbUid".
		 userId = getFbUserId();

		// The button and the SimpleFacebook instance must both be set before setUIState, which
		// either requests the profile or attaches the click listener to fbconnect.
		fbconnect = (Button) findViewById(R.id.login_button);
		// Get Facebook Graph Instance
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		// Set Current Activity State
		setUIState();

		handleIntent(getIntent());
		
		 // Sends one raw screen-view hit: "&t" sets the hit type to appview and "&cd" sets the
		 // screen name.
		 Tracker easyTracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
	        HashMap<String, String> hitParameters = new HashMap<String, String>();
	        hitParameters.put("&t", "appview");
	        hitParameters.put("&cd", "Splash Screen");
	        easyTracker.send(hitParameters); 
	}

	/**
	 * A null action is turned into "", so the equals checks below never throw on an intent that
	 * has no action.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction() == null ? "" : intent.getAction();
		if (action.equals(Intent.ACTION_SEARCH)) {
		} else if (action.equals(Intent.ACTION_VIEW)) {
		}
	}

	/**
	 * setIntent makes a later getIntent return this newest intent rather than the one that started
	 * the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Lists every account that AccountManager exposes and writes each one to the debug log.
	 */
	private void getDeviceMail() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			Log.d("possibleEmail ", account.toString());
			emailPattern.matcher(account.name).matches();
		}
	}

	private void toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Every activity result is passed on to the SimpleFacebook instance, so a login it started can
	 * receive its result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);

	}

	/**
	 * Branches on the stored state. With no saved user, only the loader is shown. With a saved
	 * flag but an empty id, only the text changes. With a saved id, the user info load starts, the
	 * cached name and id are copied into ConstantsMy, a welcome-back line is shown, and the app
	 * moves on to the home screen.
	 */
	public void checkUserMain() {
		if (!CheckUserAdded()) {
			loaderMain.setVisibility(View.VISIBLE);
			LodingText.setText("Getting Data");
		} else {
			userId = getFbUserId();
			// getFbUserId returns "" when "userfbUid" was never written, so this branch covers a
			// flag that was saved without an id.
			if (userId.equals("")) {
				LodingText.setText("Getting Data");
				
			} else {
				LodingText.setText("Getting Data");
				loaderMain.setVisibility(View.VISIBLE);
				// The user id is put into the query string without encoding; GetUserInfo receives
				// the full URL as its only argument.
				String userInfo = "http://api.backend.example:3000/getUserInfo?user_id="
						+ userId + "&auth_token=YOUR_AUTH_TOKEN";

				GetUserInfo userInfoTask = new GetUserInfo(this, gamePlay);
				userInfoTask.execute(new String[] { userInfo });
				
				fbconnect.setVisibility(View.GONE);
				// The static fields are filled from preferences here because this path can run
				// without a new profile request, for example from checkuserExist.
				SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				String name = settings.getString("userfbName", null);
				String uid = settings.getString("userfbUid", null);
				ConstantsMy.UserId = uid;
				
				ConstantsMy.UserName = name;
				
				TextView texts = (TextView) findViewById(R.id.backText);				
				texts.setVisibility(View.VISIBLE);
				texts.setText("Welcome back, " + name);
				
				Typeface typeFace =  Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
				texts.setTypeface(typeFace);
				// The GetUserInfo task is asynchronous, so the home screen may open before it
				// finishes.
				StartApiLoad();

			}
		}
	}

	/**
	 * Reports the device IP, time zone, app version and access token as query parameters of a GET
	 * request, and reads a single-line JSON reply. It blocks, so it must not run on the main
	 * thread.
	 */
	private void updateUserInfo() {
		String ip = getLocalIpAddress();
		TimeZone tz = TimeZone.getDefault();
		String timezoneID = tz.getID();
		String appversion = getString(R.string.app_version);

		String url = "http://api.backend.example:3000/updateUserInfo";
		url += "?access_token=" + ConstantsMy.fbact_mine;
		url += "&auth_token=YOUR_AUTH_TOKEN";
		url += "&version=" + appversion;
		url += "&timezone=" + timezoneID;
		url += "&last_login_device=mobile";
		url += "&ip=" + ip;
		// If the request throws, is stays null; the reader below then fails, and the outer catch
		// swallows that error.
		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {

		}
		// Only the first line of the body is parsed as JSON, decoded as ISO-8859-1 through an
		// 8-character buffer.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			String line = null;
			JSONObject json;
			try {
				line = reader.readLine();
				json = new JSONObject(line);
				String success = json.getString("success");

				if (success.equals("1")) {
				} else if (success.equals("0")) {
				} else {
				}
			} catch (JSONException e) {

			}
			// The stream is closed only when the reading above did not throw; otherwise the outer
			// catch skips this close.
			is.close();

		} catch (Exception e) {
		}
	}

	public void showToast(String msg, String state) {
	}
	/**
	 * Each time the window gains focus, the current pixel size of the photoMain layout is saved
	 * under "bdayCardWidth" and "bdayCardHeight", replacing the previous values. Views have their
	 * real size only once they are laid out.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			RelativeLayout cardLayout = (RelativeLayout) findViewById(R.id.photoMain);
			int layoutWidth = cardLayout.getWidth();
			int layoutHeight = cardLayout.getHeight();
			
			SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putInt("bdayCardWidth", layoutWidth); 
			editor.putInt("bdayCardHeight", layoutHeight); 
			editor.commit();
		}
	}
	/**
	 * Fires every home data load at once, as separate tasks that share gamePlay, or goes straight
	 * to the home screen when there is no connection.
	 */
	private void startView() {
		String uid = getFbUserId();
		String date = getDate();  // get current date saved as shared pref
		long startdate =  System.currentTimeMillis();
		// The product is int arithmetic: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. That is below
		// the int limit, so the end date is exactly seven days later.
		long enddate =  startdate + ( 7 * 24 * 60 * 60 * 1000);
		
		// Both dates use the default time zone and the same format as the stored "currentdate", so
		// a plain string compare below tells whether the day has changed.
		String DateStart = new SimpleDateFormat("yyyy-MM-dd").format(startdate);
		String DateEnd = new SimpleDateFormat("yyyy-MM-dd").format(enddate);
		
		// Offline, no loads are started and the home screen opens anyway.
		if (!CheckInternet()) {
			startFirstPage();

		} else {
			// Calculate Date for Bday Card
			gamePlay.clearSideMenu();
			// The side menu is cleared and rebuilt before any task can add events into it.
			gamePlay.prepareSideMenu();
			String eurl = "http://api.backend.example:3000/getEvents?user_id=" + uid+ "&auth_token=YOUR_AUTH_TOKEN&type=list";
			
			Log.d("Check Date", "Date Same " + eurl);
			EventsLoaderTask downloadTaske = new EventsLoaderTask(this, gamePlay);
			downloadTaske.execute(new String[] { eurl });
			if(!bdayDateChanged()){
				Log.d("Check Date", "Date Change Not change");
				
			}
			// On the same day, the count is fetched only when Constants.BdayCounts is still empty.
			// On a new day, or when no date is stored yet, it is always fetched again and
			// "currentdatechange" is set to true.
			if(date.equals(DateStart)){
				Log.d("Check Date", "Date Same");
				if (Constants.BdayCounts.size() == 0){
					SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);	
					Editor e = settings.edit();
					e.putString("currentdate", DateStart);
					e.putBoolean("currentdatechange", false);
					e.commit();
					String bdayCount = "http://api.backend.example:3000/getCount?user_id=" + uid+ "&from="+DateStart+"&to="+DateEnd+"&auth_token=YOUR_AUTH_TOKEN";
					 BdayCount downloadBdayCount = new BdayCount(this, gamePlay);
					 downloadBdayCount.execute(new String[] { bdayCount });
				}
			}else{
				// The stored date is moved to today before the fetch, so a second call on the same
				// day takes the same-day branch.
				Log.d("Check Date", "Date Changed Size Not Zero");
					SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);	
					Editor e = settings.edit();
					e.putString("currentdate", DateStart);
					e.putBoolean("currentdatechange", true);
					e.commit();
				String bdayCount = "http://api.backend.example:3000/getCount?user_id=" + uid+ "&from="+DateStart+"&to="+DateEnd+"&auth_token=YOUR_AUTH_TOKEN";
	            BdayCount downloadBdayCount = new BdayCount(this, gamePlay);
	            downloadBdayCount.execute(new String[] { bdayCount });
			}
            
			// These three loads are the same ones that startFirstPage1, startFirstPage2 and
			// startFirstPage3 start one at a time.
			String urlSearch = "http://api.backend.example:3000/getTopSearch?user_id=" + uid+ "&auth_token=YOUR_AUTH_TOKEN";
			TopSearch urlSearchAsync = new TopSearch(this, gamePlay);
			urlSearchAsync.execute(new String[] { urlSearch });
			String homeUrl = "http://api.backend.example:3000/getHome?user_id=" + uid+ "&auth_token=YOUR_AUTH_TOKEN";
			HomeDataTask downloadTaskhome = new HomeDataTask(this, gamePlay);
			downloadTaskhome.execute(new String[] { homeUrl });
			String eurlTopics = "http://api.backend.example:3000/getTopicsList?user_id=" + uid+ "&auth_token=YOUR_AUTH_TOKEN";
			TopicsLoaderTask downloadTaskeTopic = new TopicsLoaderTask(this, gamePlay);
			downloadTaskeTopic.execute(new String[] { eurlTopics });
		}
	}

	/**
	 * A live SimpleFacebook session skips the login button and goes straight to the profile
	 * request; otherwise the button is wired to start a login.
	 */
	private void setUIState() {
		if (mSimpleFacebook.isLogin()) {
			// Go to next page
			Log.d("onComplete", "setUIState Again Checker");
			getProfileAct();
		} else {
			Log.d("onComplete", "setUIState startLoginr");
			startLogin();
		}
	}


	/**
	 * The null check makes repeated onThinking calls reuse the dialog that is already showing.
	 */
	private void showDialog() {
		if (mProgress == null) {
			mProgress = ProgressDialog.show(this, null,
					"Waiting for Facebook", true);
		}
	}

	/**
	 * Clearing the field lets the next showDialog create a new dialog.
	 */
	private void hideDialog() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	/**
	 * Used for an existing session: it refreshes the stored profile and continues with
	 * checkUserMain, without the guest check that a new login goes through.
	 */
	private void getProfileAct() {
		SimpleFacebook.OnProfileRequestListener onProfileRequestListener = new SimpleFacebook.OnProfileRequestListener() {

			@Override
			public void onFail(String reason) {

			}

			@Override
			public void onException(Throwable throwable) {

			}

			@Override
			public void onThinking() {

			}

			@Override
			public void onComplete(Profile profile) {
				// The static fields are set before checkUserMain, which reads ConstantsMy values
				// and also overwrites UserId and UserName from preferences.
				ConstantsMy.UserId = profile.getId();
				ConstantsMy.UserName = profile.getName();
				ConstantsMy.user_timeZone = profile.getTimeZone();
				ConstantsMy.fbact_mine = profile.GetAct();
				TimeZone tz = TimeZone.getDefault();
				String timezoneID = tz.getID();
				
				fbconnect.setVisibility(View.GONE);
				SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				Editor e = settings.edit();
				// "userAddedOnState" is the flag that CheckUserAdded reads; the time zone saved
				// here is the device default, not the one from the profile.
				e.putBoolean("userAddedOnState", true); 

				e.putString("userfbUid", profile.getId()); 
				e.putString("userfbName", profile.getName()); 
				e.putString("userTiimeZone", timezoneID); 
				e.putString("UserFbAccessToken", profile.GetAct());
				e.commit();
				// Runs on the thread that delivers the profile callback and touches views
				// directly.
				checkUserMain();
				
			}
			};
		
		mSimpleFacebook.getProfile(onProfileRequestListener);
		
	}
	/**
	 * Used right after a new login: it saves the profile the same way as getProfileAct, then hands
	 * off to checkuserExist on a worker thread.
	 */
	private void getProfileExample() {
		// Get Profile
		
		SimpleFacebook.OnProfileRequestListener onProfileRequestListener = new SimpleFacebook.OnProfileRequestListener() {

			@Override
			public void onFail(String reason) {
				
			}

			@Override
			public void onException(Throwable throwable) {
				
			}

			@Override
			public void onThinking() {
				
			}

			@Override
			public void onComplete(Profile profile) {
				// Handle the response			
				// Save User Data as Constance
				ConstantsMy.UserId = profile.getId();
				// The access token stored in fbact_mine is later sent by sendDataToReco as the
				// access_token query parameter.
				ConstantsMy.UserName = profile.getName();
				ConstantsMy.user_timeZone = profile.getTimeZone();
				ConstantsMy.fbact_mine = profile.GetAct();
				
				
				
				
				TimeZone tz = TimeZone.getDefault();
				String timezoneID = tz.getID();
				
				fbconnect.setVisibility(View.GONE);
				SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				Editor e = settings.edit();
				e.putBoolean("userAddedOnState", true); 

				e.putString("userfbUid", profile.getId()); 
				e.putString("userfbName", profile.getName()); 
				e.putString("userTiimeZone", timezoneID);
				e.putString("UserFbAccessToken", profile.GetAct());
				e.commit(); 
				
				
				// The sign-up requests block, so they run on a worker thread; their texts go to the UI thread
				Thread thread = new Thread() {
					@Override
					public void run() {
						checkuserExist();
					}
				};
				// The preferences are committed before the thread starts, so getFbUserId inside
				// checkuserExist sees the new id.
				thread.start();
			}
		 };
		 mSimpleFacebook.getProfile(onProfileRequestListener);
	}

	/**
	 * Asks isGuest for the stored user id. A guest is greeted and then registered by
	 * sendDataToReco on this same worker thread. A known user is greeted as returning, and
	 * checkUserMain runs on the UI thread.
	 */
	private void checkuserExist() {
		String uid = getFbUserId();
		String url = "http://api.backend.example:3000/isGuest?user_id="
					   + uid + "&auth_token=YOUR_AUTH_TOKEN";
		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			Log.e("Error in connection After: ", e.toString());
			// On a connection error the method stops; no text changes and no retry is made.
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			String line = null;
			JSONObject json;
			try {
				// As in the other requests, only the first line of the reply is parsed.
				line = reader.readLine();
				json = new JSONObject(line);
				Log.d("Error in conversion: ", json.toString());

				// getBoolean throws JSONException when "guest" is missing or not a boolean, and
				// that exception is swallowed below.
				final boolean guest = json.getBoolean("guest");
				// The text change is posted to the UI thread, but the registration below is not
				// posted, so it starts without waiting for the runnable.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView texts = (TextView) findViewById(R.id.backText);
						texts.setVisibility(View.VISIBLE);
						if (guest) {
							texts.setText("Welcome, " + ConstantsMy.UserName);
						} else {
							texts.setText("Welcome back, " + ConstantsMy.UserName);
							// checkUserMain is called inside the runnable because it changes
							// views.
							upAccess = false;
							checkUserMain();
						}
					}
				});
				// A guest's registration and the status polling it leads to stay on this
				// background thread, since they make blocking HTTP calls.
				if (guest) {
					sendDataToReco();
				}

			} catch (JSONException e) {

			}
			is.close();
		} catch (Exception e) {
			Log.e("Error in conversion Before: ", e.toString());
		}
	}

	/**
	 * Waits one second on a new thread, then starts HomeActivity on the UI thread. CLEAR_TOP with
	 * SINGLE_TOP reuses an existing HomeActivity at the top of the task instead of stacking a new
	 * one.
	 */
	public void startFirstPage() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 Intent i = new Intent(MainActivity.this,HomeActivity.class);
							 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
							 startActivity(i);
							 overridePendingTransition(R.anim.animation,R.anim.fade_in);
							 // Finishing after the transition removes the splash screen from the
							 // back stack.
							 finish();
						}

					});
				} catch (InterruptedException e) {
				}
			}
		};
		thread.start();
	}
	/**
	 * Walks each network interface and each of its addresses in the order they are enumerated, and
	 * returns the first non-loopback IPv4 address in dotted form.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		// Returned when no such address exists or the interfaces cannot be read; string
		// concatenation then writes "null" into the URL.
		return null;
	}

	/**
	 * Registers the signed-in user through processUser with the device details. On success "1" it
	 * logs an analytics event, saves the returned id as "userRecoId", and starts polling the
	 * returned tracking_url. It must run off the main thread.
	 */
	public void sendDataToReco() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loaderMain.setVisibility(View.VISIBLE);
				LodingText.setText("Creating your Acme Account");
			}
		});
		
		
		
		// Same parameters as updateUserInfo, except the device key is "device" instead of
		// "last_login_device".
		String ip = getLocalIpAddress();
		TimeZone tz = TimeZone.getDefault();
		String timezoneID = tz.getID();
		String appversion = getString(R.string.app_version);
		String url = "http://api.backend.example:3000/processUser";
		url += "?access_token=" + ConstantsMy.fbact_mine;
		url += "&auth_token=YOUR_AUTH_TOKEN";
		url += "&version=" + appversion;
		url += "&timezone=" + timezoneID;
		url += "&device=mobile";
		url += "&ip=" + ip;
		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			Log.e("Error in connection: ", e.toString());
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			String line = null;
			JSONObject json;
			try {
				line = reader.readLine();
				json = new JSONObject(line);
				String success = json.getString("success");
				// success is read as a string, so only the exact text "1" counts as success; "0"
				// or any other value ends the flow, with only a log line.
				if (success.equals("1")) {
					//  Track Event Here
					Tracker easyTracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
			        easyTracker.send(MapBuilder.createEvent("Splash Screen",    
			                        "User Action",
			                        "New User Added",       
			                         null)    
			                       .build()
			                    );
					// The id and tracking URL are read after the event is sent, so a reply without
					// them still records the event, then throws JSONException, which is swallowed.
					String recoid = json.getString("id");
					SharedPreferences settings = getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
					Editor e = settings.edit();
					e.putString("userRecoId", recoid);
					e.commit();
					String checkUrl = json.getString("tracking_url");
					// Runs on the same background thread as this method.
					checkUserStatus(checkUrl);
				} else if (success.equals("0")) {
					Log.d("Error in conversion: ", "Something went wrong");
				} else {
					Log.d("Error in conversion: ", "Something went wrong");
				}
			} catch (JSONException e) {

			}
			is.close();

		} catch (Exception e) {
			Log.e("Error in conversion: ", e.toString());
		}
	}

	/**
	 * Performs one GET on the tracking URL. Status "completed" leads to the home screen. Any other
	 * status, a connection error, bad JSON or a read error schedules one more check through
	 * pollUserStatus, with no limit on attempts.
	 */
	private void checkUserStatus(String checkUrl) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LodingText.setText("Processing your Acme Account");
			}
		});
		
		InputStream is = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(checkUrl);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			// The retry is scheduled before the log line and the return, so a connection failure
			// still keeps polling.
			pollUserStatus(checkUrl);
			Log.e("Error in connection: ", e.toString());
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			String line = null;
			JSONObject json;
			try {
				line = reader.readLine();
				json = new JSONObject(line);
				String trackingStatus = json.getString("status");
				// Poll the tracking url until the account is processed
				if (trackingStatus.equals("completed")) {
					Log.d("Processing: ", "Done");
					// The only exit from the polling loop toward the home screen.
					StartApiLoad();
				} else {
					pollUserStatus(checkUrl);
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or has no "status", is treated like an
				// unfinished status.
				pollUserStatus(checkUrl);
			}
			is.close();

		} catch (Exception e) {
			// Reached when the reader or close throws; it schedules a further retry in addition to
			// any already scheduled above.
			pollUserStatus(checkUrl);
			Log.e("Error in conversion: ", e.toString());
		}
	}

	/** The next poll of the tracking url, a second later on a new thread, so no poll waits on another. */
	private void pollUserStatus(final String checkUrl) {
		// The sleep and the next request both run on the new thread, so the calling thread returns
		// at once.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					checkUserStatus(checkUrl);
				} catch (InterruptedException e) {
				}
			}
		};
		thread.start();
	}

	/**
	 * Single entry point to the home screen after sign-in, used by checkUserMain and by the
	 * completed poll.
	 */
	private void StartApiLoad() {
		startFirstPage();

	}
	/**
	 * Starts only the top-search load for the stored user id, with gamePlay as its target.
	 */
	public void startFirstPage1() {
				String uid = getFbUserId();
				String urlSearch = "http://api.backend.example:3000/getTopSearch?user_id=" + uid+ "&auth_token=YOUR_AUTH_TOKEN";
				TopSearch urlSearchAsync = new TopSearch(this, gamePlay);
				urlSearchAsync.execute(new String[] { urlSearch });
			}
			/**
			 * Starts only the home data load for the stored user id.
			 */
			public void startFirstPage2() {
			String uid = getFbUserId();
			String homeUrl = "http://api.backend.example:3000/getHome?user_id=" + uid+ "&auth_token=YOUR_AUTH_TOKEN";
			HomeDataTask downloadTaskhome = new HomeDataTask(this, gamePlay);
			downloadTaskhome.execute(new String[] { homeUrl });

		}
			/**
			 * Starts only the topics list load for the stored user id.
			 */
			public void startFirstPage3() {
		String uid = getFbUserId();
		String eurlTopics = "http://api.backend.example:3000/getTopicsList?user_id=" + uid+ "&auth_token=YOUR_AUTH_TOKEN";
		TopicsLoaderTask downloadTaskeTopic = new TopicsLoaderTask(this, gamePlay);
		downloadTaskeTopic.execute(new String[] { eurlTopics });

			}
	


	/**
	 * Login callbacks from SimpleFacebook: each end state closes the progress dialog opened in
	 * onThinking, and a successful login continues with getProfileExample.
	 */
	private OnLoginListener mOnLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			hideDialog();
			toast("Try again");
		}

		@Override
		public void onException(Throwable throwable) {
			hideDialog();
			toast("Try again");
		}

		@Override
		public void onThinking() {
			// Opens the dialog at most once, thanks to the null check in showDialog.
			showDialog();
		}

		@Override
		public void onLogin() {
			// The dialog is closed before the profile request, which has its own callbacks.
			hideDialog();
			// Method of Login User Start
			getProfileExample();
			Log.d("onComplete", "onComplete onLogin check");

		}

		@Override
		public void onNotAcceptingPermissions() {

			hideDialog();
			toast("You didn't accept read permissions");
			// The button was hidden when the login started, so it is shown again here to let the
			// user retry.
			fbconnect.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Attaches the login action to the button; no login starts until it is tapped.
	 */
	private void startLogin() {
		fbconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks the connection first; when it is missing, a dialog is shown and nothing
				// else happens, so the user can tap again.
				if (!CheckInternet()) {
					new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("No Connection")
							.setMessage("Please check your data connection")
							.setNegativeButton("Ok", null).show();
				} else {
					Tracker easyTracker = GoogleAnalytics.getInstance(MainActivity.this).getTracker("UA-00000000-0");
			        easyTracker.send(MapBuilder.createEvent("Splash Screen",    
			                        "User Action",
			                        "FB Login",       
			                         null)    
			                       .build()
			                    );
					// The button is hidden before the login starts, so a second tap cannot start
					// another login while one is running.
					fbconnect.setVisibility(View.GONE);
					mSimpleFacebook.login(mOnLoginListener);
				}

			}

		});

	}
	/**
	 * Counts a network that is still connecting as available; it returns false when there is no
	 * active network.
	 */
	public boolean CheckInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * True only after a profile callback has committed "userAddedOnState"; false by default.
	 */
	public boolean CheckUserAdded() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);        
		return settings.getBoolean("userAddedOnState", false);
	}

	/**
	 * Reads a separate preferences file, "SETTINGS1", not the "SETTINGS" file used everywhere else
	 * here.
	 */
	public boolean PromoDoneStatus() {
		SharedPreferences settings = getSharedPreferences("SETTINGS1", Context.MODE_PRIVATE);        
		return settings.getBoolean("PromoDone", false);
	}
	/**
	 * Reports whether startView last saw a new day; false when startView has never run.
	 */
	public boolean bdayDateChanged() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);        
		return settings.getBoolean("currentdatechange", false);
	}
	
	/**
	 * Returns "" as the default, which checkUserMain treats as no signed-in user.
	 */
	public String getFbUserId() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);        
		return settings.getString("userfbUid", "");
	}
	/**
	 * Returns the day stored by startView in yyyy-MM-dd form, or "" if none has been stored.
	 */
	public String getDate() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);        
		return settings.getString("currentdate", "");
	}
	
}

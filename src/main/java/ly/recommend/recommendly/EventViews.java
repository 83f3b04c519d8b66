/*
 * Shows the cards of the selected event and lets each be queued, posted or shared. onCreate stores
 * the event index in preferences for EventsDataLoaderTask, starts the card load and refreshes the
 * event list at most once per calendar day. startLoad and hidePload switch between the loader view
 * and the list; hidePloadError falls back to any cards already loaded or offers a retry. Posting
 * runs on a worker thread and ends with a toast on the UI thread. Sharing writes the rendered card
 * to share.png.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.data.DataPuller;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.data.Utils;
import ly.recommend.recommendly.helper.PostQApi;
import ly.recommend.recommendly.server.EventsDataLoaderTask;
import ly.recommend.recommendly.server.EventsLoaderTaskEvents;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The cards of one event (ConstantsMy.SelectedEvent, an index into Constants.EventsMain/EventsIds):
 * EventsDataLoaderTask loads them, EventsImageAdapter shows them with Que, Post and Share.
 */
@SuppressLint("NewApi")
public class EventViews extends Activity {

	public ListView listView;
	public EventsImageAdapter imgAdapter;
	DisplayImageOptions options;
	public GamePlay currentGame;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	RelativeLayout loaderMain;
	ImageView imageViewImg;
	TextView LodingText;
	Button retrybt;
	Animation loaderAnim;
	String uid;
	/**
	 * This is a copy of ConstantsMy.SelectedEvent taken in onCreate; postCard reads it, so later
	 * changes to the static field do not affect this screen.
	 */
	int eventselected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventviews);
		currentGame = ((UILApplication) getApplication()).getCurrentGame();
		uid = getFbUserId();
		// The sidebar lists are loaded before EventsMain is read for the title.
		DataPuller.SideBarPuller(getApplicationContext());

		// EventsDataLoaderTask reads the selected event from the preferences
		eventselected = ConstantsMy.SelectedEvent;
		SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("EventSelectedId", eventselected);
		editor.commit();
		// The index is checked against the list, so an empty or shorter list leaves the default
		// title.
		if (eventselected < Constants.EventsMain.size()) {
			setTitle(Constants.EventsMain.get(eventselected));
		}

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		listView = (ListView) findViewById(R.id.eventList);
		loaderMain = (RelativeLayout) findViewById(R.id.bdayLoader);
		imageViewImg = (ImageView) findViewById(R.id.imageView1);
		LodingText = (TextView) findViewById(R.id.LodingText);
		retrybt = (Button) findViewById(R.id.retrybt);
		loaderAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.progress_anim);
		retrybt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry repeats the whole card load.
				startLoad();
			}
		});

		imgAdapter = new EventsImageAdapter(this, options, imageLoader, uid);
		listView.setAdapter(imgAdapter);
		startLoad();

		// The events list is refreshed once a day
		String today = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
		// The dates are compared as yyyy-MM-dd strings, and an empty stored value means the first
		// run always loads. For example, if checkEVdate is 2024-03-01 and today is 2024-03-02, the
		// list is refetched.
		if (!today.equals(settings.getString("checkEVdate", ""))) {
			String eurl = "http://api.service.example:3000/getEvents?user_id=" + uid
					+ "&auth_token=" + "YOUR_AUTH_TOKEN" + "&type=list";
			new EventsLoaderTaskEvents(this, today).execute(eurl);
		}
	}

	private void startLoad() {
		// The list is hidden and the loader shown with its animation; hidePload or hidePloadError
		// reverses this.
		listView.setVisibility(View.GONE);
		loaderMain.setVisibility(View.VISIBLE);
		retrybt.setVisibility(View.GONE);
		LodingText.setText("Loading event cards");
		imageViewImg.startAnimation(loaderAnim);
		String strUrl = "http://api.service.example:3000/getEvents?user_id=" + uid
				+ "&auth_token=" + "YOUR_AUTH_TOKEN" + "&type=data";
		new EventsDataLoaderTask(this, currentGame, imgAdapter).execute(strUrl);
	}

	public void hidePload() {
		imgAdapter.notifyDataSetChanged();
		imageViewImg.clearAnimation();
		loaderMain.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	// Also called from the tasks' background threads
	public void hidePloadError() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Cards from an earlier load are still shown after a failed reload; only with none
				// does the loader stay up with a retry button.
				if (Constants.EventsImages.size() > 0) {
					hidePload();
				} else {
					imageViewImg.clearAnimation();
					LodingText.setText("Could not load the event cards");
					retrybt.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void refreshEventView() {
		// Clearing before SideBarPuller makes the lists reload from scratch.
		Constants.EventsMain.clear();
		Constants.BdayCountsd.clear();
		DataPuller.SideBarPuller(getApplicationContext());
	}

	public void startPostNowQued(final int position, final String ptype,
			final String toastMsg, final int k, final String caption, final String title) {
		PostQApi.showToastShort(this, toastMsg);
		// Both values are read on the UI thread before the worker starts. The schedule date is
		// always the first entry of EventsDate, whatever card is chosen.
		final String imgurl = Constants.EventsImages.get(position);
		final String edate = Constants.EventsDate.get(0);
		Thread thread = new Thread() {
			@Override
			public void run() {
				postCard(position, ptype, caption, title, imgurl, edate);
			}
		};
		thread.start();
	}

	private void postCard(final int position, String ptype, String caption, String title,
			String imgurl, String edate) {
		// The event name also serves as the album name and as the analytics category.
		String ename = Constants.EventsMain.get(eventselected);
		String eid = Constants.EventsIds.get(eventselected);
		String url = "http://api.cardservice.example:5013/post?user_id=" + URLEncoder.encode(uid);
		url += "&page_id=" + URLEncoder.encode(uid);
		url += "&recoly_id=" + URLEncoder.encode(getUserRecoId());
		url += "&auth_token=" + "YOUR_AUTH_TOKEN";
		url += "&posted_action=" + URLEncoder.encode(ptype);
		url += "&posted_for=" + "events";
		url += "&photo_caption=" + URLEncoder.encode(caption);
		url += "&birthday_title_message=" + URLEncoder.encode(title);
		url += "&photo_media=" + URLEncoder.encode(imgurl);
		url += "&event_name=" + URLEncoder.encode(ename);
		url += "&event_id=" + URLEncoder.encode(eid);
		url += "&album=" + URLEncoder.encode(ename);
		url += "&device=android";
		url += "&version=" + URLEncoder.encode(getString(R.string.app_version));
		if (ptype.equals("schedule")) {
			url += "&scheduled_on=" + URLEncoder.encode(edate);
		}
		// This text is kept unless the server answers "10" or "11"; any exception also leaves it.
		String msg = "Error while posting/queing your card";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			InputStream is = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			// Only the first line of the response is parsed as JSON.
			String success = new JSONObject(reader.readLine()).getString("success");
			is.close();
			Tracker easyTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
			if (success.equals("10")) {
				// The posted flag goes into the in-memory list at the card's position; the queued
				// flag at 625 works the same way.
				Constants.currentEventPosted.set(position, "yes");
				msg = "Your " + ename + " Card has been posted";
				easyTracker.send(MapBuilder.createEvent("" + ename, "User Action", "Posted", null).build());
			} else if (success.equals("11")) {
				Constants.currentEventQued.set(position, "yes");
				msg = "Your " + ename + " Card has been qued";
				easyTracker.send(MapBuilder.createEvent("" + ename, "User Action", "Qued", null).build());
			}
		} catch (Exception e) {
			Log.e("Error in connection: ", e.toString());
		}
		final String toastMsg = msg;
		// Toasts must be shown on the UI thread, so the result is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				PostQApi.showToastShort(EventViews.this, toastMsg);
			}
		});
	}

	public void startShareCard(RelativeLayout cardLayout, int position, String caption) {
		PostQApi.showToastShort(this, "Generating Event Card....");
		Bitmap b = Utils.takeScreenshotRView(cardLayout);
		File sharefile = new File(getApplicationContext().getExternalCacheDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(sharefile);
			boolean written = b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			// A compress result of false counts as a failed write, so no broken file is shared.
			if (!written) throw new IOException("The share image was not written");
		} catch (IOException ex) {
			Log.e("Error in share: ", ex.toString());
			PostQApi.showToastShort(this, "Could not share this card");
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		// The caption travels as EXTRA_TEXT next to the image, for targets that accept both.
		share.putExtra(Intent.EXTRA_TEXT, caption);
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharefile));
		startActivity(Intent.createChooser(share, "Share"));
		Tracker easyTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		easyTracker.send(MapBuilder.createEvent("Events Screen", "User Action", "EventCard Shared", null).build());
	}

	public String getFbUserId() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		// Returns an empty string when no user is stored; getUserRecoId behaves the same.
		return settings.getString("userfbUid", "");
	}

	public String getUserRecoId() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		return settings.getString("userRecoId", "");
	}
}

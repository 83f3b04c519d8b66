/*
 * Shows a topic's cards, each an image with a caption, one per page, and lets the user queue, post
 * or share the card on screen. All card data sits in static lists taken from Constants, or from
 * saved state after recreation. They are indexed by pager position, with "yes"/"no" strings
 * marking each card's queued and posted status. onCreate, the page listener and the click handlers
 * share the current index through the static CurrentId, src and caption. Queue and post run
 * startPostNowQued, which pauses two seconds on a worker thread and then calls SendToQue to send a
 * GET to the card service. Share runs startShareCard, which saves the image as a PNG in the
 * external cache and opens a chooser of email and per-app send intents.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Photo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;
import ly.recommend.recommendly.helper.GalleryViewPager;
import ly.recommend.recommendly.helper.ShareApp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the pager, the three action buttons and the background network and share work
 * for one topic.
 */
@SuppressLint("NewApi")
public class ImagePagerActivity extends ActionBarActivity {

	/**
	 * Bundle keys for the seven lists written in onSaveInstanceState and read back in onCreate: 1
	 * images, 2 captions, 3 md5 values, 4 queued flags, 5 posted flags, 6 album names, 7 topic
	 * names.
	 */
	private static final String STATE_POSITION1 = "STATE_POSITION1";
	private static final String STATE_POSITION2 = "STATE_POSITION2";
	private static final String STATE_POSITION3 = "STATE_POSITION3";
	private static final String STATE_POSITION4 = "STATE_POSITION4";
	private static final String STATE_POSITION5 = "STATE_POSITION5";
	private static final String STATE_POSITION6 = "STATE_POSITION6";
	private static final String STATE_POSITION7 = "STATE_POSITION7";
	/**
	 * Bundle key for the pager index saved across recreation.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * The views and state are static so the static PageListener can update them, which ties them
	 * to the most recently created instance.
	 */
	static TextView bdg;
	GalleryViewPager pager;
	/**
	 * ImageList, ContentText, ImageMd5, DataQued and DataPosted are parallel: index i in each
	 * describes the same card.
	 */
	static ArrayList<String> ImageList;
	static ArrayList<String> DataQued;
	static ArrayList<String> DataPosted;
	/**
	 * Taken from the "TopicsQuery" extra and sent to the server as posted_category.
	 */
	String TopicQueryName;
	static ArrayList<String> ImageMd5;
	static ArrayList<String> ContentText;
	/**
	 * TopicsName and AlbumNames are parallel to each other and indexed by topic, not by card.
	 */
	static ArrayList<String> TopicsName;
	static ArrayList<String> AlbumNames;

	/**
	 * Application context, used by the static listener to look up colors.
	 */
	static Context context;
	/**
	 * Caption and image URL of the card on screen; refreshed on each page change and handed to the
	 * share flow.
	 */
	static String caption;
	static String src;
	static TextView queueText;
	static TextView postText;
	static TextView shareText;
	static ImageView queueIcon;
	static ImageView postIcon;
	static ImageView shareIcon;
	/**
	 * The buttonDone color, applied as an icon color filter to mark an action as done.
	 */
	static int newColor;
	ViewPager pager1;
	ViewPager pager2;
	ViewPager pager3;
	/**
	 * From the "TopicName" extra; used as the title, in toast and notification text, as analytics
	 * labels, as the lookup key into TopicsName and as the suffix of the preference keys.
	 */
	String topicName;
	private SimpleFacebook mSimpleFacebook;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Every CardPosted call uses this id, so each new status notification replaces the previous
	 * one.
	 */
	private static final int HELLO_ID = 1;
	DisplayImageOptions options;
	/**
	 * Index of the card on screen; read by the click handlers to pick which card to act on.
	 */
	public static int CurrentId;
	PagerContainer mContainer;

	private SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {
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
		public void onLogin() {
		}

		@Override
		public void onNotAcceptingPermissions() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		Bundle bundle = getIntent().getExtras();
		// Defaults to 0 when the extra is absent; it must be a valid index into DataQued and
		// DataPosted, since both are read at this index below.
		int pagerPosition = bundle.getInt("ly.recommend.recommendly.IMAGE_POSITION", 0);
		TopicQueryName = bundle.getString("TopicsQuery");
		ImageList = Constants.ImageList;
		ContentText = Constants.ContentList;
		ImageMd5 = Constants.ImageMd5;
		DataQued = Constants.currentTopicQued;
		DataPosted = Constants.currentTopicPosted;
		AlbumNames = Constants.TopicsAlbumNames;
		TopicsName = Constants.TopicsMain;
		// After recreation the saved lists replace the ones taken from Constants, and the saved
		// pager index replaces the intent's.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			ImageList = savedInstanceState.getStringArrayList(STATE_POSITION1);
			ContentText = savedInstanceState
					.getStringArrayList(STATE_POSITION2);
			ImageMd5 = savedInstanceState.getStringArrayList(STATE_POSITION3);
			DataQued = savedInstanceState.getStringArrayList(STATE_POSITION4);
			DataPosted = savedInstanceState.getStringArrayList(STATE_POSITION5);
			AlbumNames = savedInstanceState.getStringArrayList(STATE_POSITION6);
			TopicsName = savedInstanceState.getStringArrayList(STATE_POSITION7);
		}
		// The topic name always comes from the intent, never from saved state.
		topicName = bundle.getString("TopicName");
		setTitle(topicName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		context = getApplicationContext();

		// Every page shows the same placeholder while loading, for an empty URL and on failure;
		// images are cached on disc, scaled exactly, decoded as RGB_565 (2 bytes per pixel) and
		// faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bday_pholder)
				.showImageForEmptyUri(R.drawable.bday_pholder)
				.showImageOnFail(R.drawable.bday_pholder)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		queueText = (TextView) findViewById(R.id.textView1);
		postText = (TextView) findViewById(R.id.textView2);
		shareText = (TextView) findViewById(R.id.LodingText);
		Typeface typeFacebt = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");
		queueText.setTextColor(getResources().getColor(R.color.buttonOg));
		postText.setTextColor(getResources().getColor(R.color.buttonOg));
		shareText.setTextColor(getResources().getColor(R.color.buttonOg));
		queueText.setTypeface(typeFacebt);
		postText.setTypeface(typeFacebt);
		shareText.setTypeface(typeFacebt);

		queueIcon = (ImageView) findViewById(R.id.mainImageds);
		postIcon = (ImageView) findViewById(R.id.mainImagedds);
		shareIcon = (ImageView) findViewById(R.id.mainImages);
		// Buttons start in their plain look; the two checks below then mark them done. For
		// example, with DataQued [no, yes] and position 1 the queue button reads "Que'd".
		queueIcon.setColorFilter(null);
		postIcon.setColorFilter(null);
		shareIcon.setColorFilter(null);
		newColor = context.getResources().getColor(R.color.buttonDone);
		if (DataQued.get(pagerPosition).equals("yes")) {
			queueText.setText("Que'd");
			queueText.setTextColor(getResources().getColor(R.color.buttonDone));
			queueIcon.setColorFilter(newColor);
		}
		if (DataPosted.get(pagerPosition).equals("yes")) {
			postText.setText("Posted");
			postText.setTextColor(getResources().getColor(R.color.buttonDone));
			postIcon.setColorFilter(newColor);
		}
		pager = (GalleryViewPager) findViewById(R.id.pager);
		pager.setTransitionEffect(GalleryViewPager.TransitionEffect.Stack);
		ImagePagerAdapter adapter = new ImagePagerAdapter(ImageList,
				ContentText);
		// Keeps up to three pages on each side of the current one alive.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		pager.setPageMargin(30);
		pager.setCurrentItem(pagerPosition);
		pager.setPagingEnabled(false);
		// The listener keeps CurrentId, src, caption and the button looks in step with the
		// selected page.
		ImagePagerActivity.PageListener pageListener = new ImagePagerActivity.PageListener();
		pager.setOnPageChangeListener(pageListener);

		bdg = (TextView) findViewById(R.id.textView4);
		RelativeLayout postnow = (RelativeLayout) findViewById(R.id.postNow);
		RelativeLayout shareAll = (RelativeLayout) findViewById(R.id.shareall);
		RelativeLayout queit = (RelativeLayout) findViewById(R.id.button1);

		// Seeded by hand because setCurrentItem ran before the listener was attached, so
		// onPageSelected was not called for the first page.
		CurrentId = pagerPosition;
		src = ImageList.get(CurrentId);
		caption = ContentText.get(CurrentId);

		// Queue button: for an unqueued card it checks the connection, marks the button done at
		// once and starts the request with action "postq". DataQued itself changes only when the
		// server replies with code "11".
		queit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DataQued.get(CurrentId).equals("no")) {
					if (Utils.CheckInternet(ImagePagerActivity.this) == false) {
						new AlertDialog.Builder(ImagePagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("No Connection")
								.setMessage("Please check your data connection")
								.setNegativeButton("Ok", null).show();
					} else {
						queueText.setText("Que'd");
						queueText.setTextColor(getResources().getColor(
								R.color.buttonDone));
						queueIcon.setColorFilter(newColor);
						startPostNowQued(CurrentId, "postq", "Adding to PostQ",
								0);
					}
				} else {
					queueText.setText("Que'd");
					queueText.setTextColor(getResources().getColor(
							R.color.buttonDone));
					queueIcon.setColorFilter(newColor);
					new AlertDialog.Builder(ImagePagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("Que'd")
							.setMessage("You've already Que'd this card")
							.setNegativeButton("Ok", null).show();
				}
			}
		});

		// Post button: same flow as queue, with action "now"; DataPosted changes only on server
		// code "10".
		postnow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DataPosted.get(CurrentId).equals("no")) {
					if (Utils.CheckInternet(ImagePagerActivity.this) == false) {
						new AlertDialog.Builder(ImagePagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("No Connection")
								.setMessage("Please check your data connection")
								.setNegativeButton("Ok", null).show();
					} else {
						postText.setText("Posted");
						postText.setTextColor(getResources().getColor(
								R.color.buttonDone));
						postIcon.setColorFilter(newColor);
						startPostNowQued(CurrentId, "now",
								"Posting to Facebook", 1);
					}
				} else {
					postText.setText("Posted");
					postText.setTextColor(getResources().getColor(
							R.color.buttonDone));
					postIcon.setColorFilter(newColor);
					new AlertDialog.Builder(ImagePagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("Posted")
							.setMessage("You've already posted this card")
							.setNegativeButton("Ok", null).show();
				}
			}

		});
		// Share does not look at the queued or posted flags; it shares the current src and caption
		// after a connection check.
		shareAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.CheckInternet(ImagePagerActivity.this) == false) {
					new AlertDialog.Builder(ImagePagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("No Connection")
							.setMessage("Please check your data connection")
							.setNegativeButton("Ok", null).show();
				} else {
					shareText.setTextColor(getResources().getColor(
							R.color.buttonDone));
					shareIcon.setColorFilter(newColor);
					startShareCard(src, caption);
				}
			}
		});
	}

	/**
	 * The lists are read from Constants rather than from the activity's fields; on a fresh start
	 * these are the same list objects, since onCreate assigned them. The super call is not made
	 * here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
		outState.putStringArrayList(STATE_POSITION1,
				Constants.ImageList);
		outState.putStringArrayList(STATE_POSITION2,
				Constants.ContentList);
		outState.putStringArrayList(STATE_POSITION3,
				Constants.ImageMd5);
		outState.putStringArrayList(STATE_POSITION4,
				Constants.currentTopicQued);
		outState.putStringArrayList(STATE_POSITION5,
				Constants.currentTopicPosted);
		outState.putStringArrayList(STATE_POSITION6,
				Constants.TopicsAlbumNames);
		outState.putStringArrayList(STATE_POSITION7,
				Constants.TopicsMain);
	}

	/**
	 * Static, so it holds no activity reference and works only through the static fields above.
	 */
	private static class PageListener extends
			ViewPager.SimpleOnPageChangeListener {
		/**
		 * Unlike onCreate, this also resets the buttons to "Que it" / "Post Now" and clears the
		 * filter when a flag is not "yes", since the same views serve every page.
		 */
		public void onPageSelected(int position) {

			CurrentId = position;
			src = ImageList.get(CurrentId);
			caption = ContentText.get(CurrentId);

			if (DataQued.get(position).equals("yes")) {
				queueText.setText("Que'd");
				queueText.setTextColor(context.getResources().getColor(
						R.color.buttonDone));
				queueIcon.setColorFilter(newColor);
			} else {
				queueText.setText("Que it");
				queueText.setTextColor(context.getResources().getColor(
						R.color.buttonOg));
				queueIcon.setColorFilter(null);
			}
			if (DataPosted.get(position).equals("yes")) {
				postText.setText("Posted");
				postText.setTextColor(context.getResources().getColor(
						R.color.buttonDone));
				postIcon.setColorFilter(newColor);
			} else {
				postText.setText("Post Now");
				postText.setTextColor(context.getResources().getColor(
						R.color.buttonOg));
				postIcon.setColorFilter(null);
			}
		}
	}

	/**
	 * Paired with onStop so the analytics library sees the activity's start and stop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Each resume sends an appview hit named "Topics Full Screen" through the raw parameter keys
	 * "&t" and "&cd", then refreshes the SimpleFacebook instance bound to this activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// start tracker
		Tracker easyTracker = GoogleAnalytics.getInstance(this).getTracker(
				"UA-XXXXXXXX-X");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("&t", "appview");
		params.put("&cd", "Topics Full Screen");
		easyTracker.send(params);
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		setUIState();
		ShareApp.startAlert(this);
	}

	/**
	 * Queries the login state; the result is not stored.
	 */
	private void setUIState() {
		mSimpleFacebook.isLogin();
	}

	/**
	 * Builds the toast from the custom_toast layout, centered vertically and moved 100 px down,
	 * shown for the long duration.
	 */
	public void showToast(String msg) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Posted with runOnUiThread because ShareAll runs on a worker thread and the toast must be
	 * built on the UI thread.
	 */
	private Runnable shareFailed = new Runnable() {
		public void run() {
			showToastShort("Could not share this card");
		}
	};

	/**
	 * Runs on the worker thread from startShareCard. If the download or the file write fails, the
	 * user sees a short toast and no chooser opens.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void ShareAll(String src, String selected) {
		Bitmap bitmap;
		bitmap = getBitmapFromURL(src);
		if (bitmap == null) {
			runOnUiThread(shareFailed);
			return;
		}
		char[] CHARSET_AZ_09 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
				.toCharArray();
		// Ten random characters from A-Z and 0-9, so each share writes a new file in the external
		// cache.
		String imgnam = Utils.randomString(CHARSET_AZ_09, 10);
		FileOutputStream out = null;
		File cache = getApplicationContext().getExternalCacheDir();
		File sharefile = new File(cache, imgnam + "_share.png");
		try {
			out = new FileOutputStream(sharefile);
			// compress reports failure through its return value; turning that into an IOException
			// lets one handler cover both cases. PNG is lossless, so the quality of 100 has no
			// effect.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			if (!written) throw new IOException("The share image was not written");
		} catch (IOException e) {
			// The stream may still be open if the exception came from compress or flush, so it is
			// closed here and a second failure is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
				}
			}
			runOnUiThread(shareFailed);
			return;
		}

		// Main chooser target: the message/rfc822 type matches mail apps, and it carries the
		// caption converted from HTML, the topic as subject and the PNG as a file URI.
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(selected));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, topicName);
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
				+ sharefile));
		emailIntent.setType("message/rfc822");

		Intent openInChooser;

		PackageManager pm = getPackageManager();
		// Used only to ask the package manager for every activity that accepts a text/plain send.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		openInChooser = Intent.createChooser(emailIntent, "Share");

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;

			Log.i("packageName", "packageName " + packageName);
			Intent intent = new Intent();

			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);

			} else if (packageName.contains("android.gm")) {
				emailIntent.setPackage(packageName);

			} else if (packageName.contains("twitter")) {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(selected));
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + sharefile));

			} else if (packageName.contains("android.apps.plus")) {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(selected));
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + sharefile));

			} else if (packageName.contains("facebook")) {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + sharefile));

			} else if (packageName.contains("mms")) {

				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + sharefile));

			} else {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + sharefile));
			}
			// The mail branches leave the intent without a component, so only non-mail apps become
			// extra entries, each shown with the app's own label and icon.
			if (intent.getComponent() != null)
				intentList.add(new LabeledIntent(intent, packageName,
						ri.loadLabel(pm), ri.icon));

		}
		LabeledIntent[] extraIntents = intentList
				.toArray(new LabeledIntent[intentList.size()]);

		// The labeled intents are added to the chooser as extra entries next to the apps that
		// match emailIntent.
		openInChooser
				.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);

	}

	/**
	 * Blocking download, so it must run off the main thread. It returns null on any IOException;
	 * decodeStream also yields null when the bytes are not an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The toast is shown on the calling UI thread; the worker then waits two seconds and calls
	 * SendToQue. Any exception, including an interrupted sleep, is printed and dropped, so the
	 * user gets no notice.
	 */
	public void startPostNowQued(final int position, final String ptype,
			final String toastMsg, final int k) {
		showToastShort("Generating " + topicName + " Card....");
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					SendToQue(position, ptype, toastMsg, k);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Same two-second delayed worker as startPostNowQued, but it runs ShareAll with the given
	 * image URL and caption.
	 */
	public void startShareCard(final String src, final String selected) {
		showToastShort("Generating " + topicName + " Card....");
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					ShareAll(src, selected);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Same custom toast as showToast, but with the short duration.
	 */
	public void showToastShort(String msg) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Runs on the worker thread. The connection is checked again because two seconds have passed
	 * since the click; the dialog has to be shown on the UI thread.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void SendToQue(int position, String ptype, String tmsg, int i) {
		if (!Utils.CheckInternet(getApplicationContext())) {
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(ImagePagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("No Connection")
							.setMessage("Please check your data connection")
							.setNegativeButton("Ok", null).show();
				}
			});
		} else {

			// Card data comes from the shared lists at the given position. If topicName is missing
			// from TopicsName, indexOf gives -1, get throws, and the exception ends the worker in
			// startPostNowQued's catch without any notification.
			String selected = ContentText.get(position);
			String imagesrc = ImageList.get(position);
			String imgMd5 = ImageMd5.get(position);
			int topicIndex = TopicsName.indexOf(topicName);
			String albumName = AlbumNames.get(topicIndex);
			// Both ids come from SETTINGS and are "" when never stored.
			String fuid = this.getFbUserId();
			String recoid = this.getUserRecoId();

			String postedFor = "topsy";
			String appversion = getString(R.string.app_version);
			// Each value is encoded with the one-argument URLEncoder.encode, which uses the
			// platform default charset; ptype and the fixed values are appended as they are. The
			// Facebook user id is sent as both user_id and page_id.
			String url = "http://api.cardservice.example:5013/post?user_id="
					+ URLEncoder.encode(fuid) + "&recoly_id="
					+ URLEncoder.encode(recoid) + "&auth_token=YOUR_AUTH_TOKEN"
					+ "&md5=" + URLEncoder.encode(imgMd5) + "&posted_action="
					+ ptype;
			url += "&page_id=" + URLEncoder.encode(fuid);

			url += "&posted_for=" + URLEncoder.encode(postedFor);
			url += "&posted_category=" + URLEncoder.encode(TopicQueryName);
			url += "&photo_caption=" + URLEncoder.encode(selected);
			url += "&photo_media=" + URLEncoder.encode(imagesrc);
			url += "&album=" + URLEncoder.encode(albumName);
			url += "&device=android";
			url += "&version=" + URLEncoder.encode(appversion);

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();

				try {
					// Only the first line of the response is read, decoded as ISO-8859-1, through
					// an 8-character buffer.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);

					try {
						JSONObject json = new JSONObject(reader.readLine());
						// The "success" code picks the outcome: "10" marks the card posted, "11"
						// marks it queued, and any other value, a missing key or bad JSON produces
						// the error notification.
						String success = json.getString("success");
						if (success.equals("10")) {
							Tracker easyTracker = GoogleAnalytics.getInstance(this)
									.getTracker("UA-XXXXXXXX-X");
							easyTracker.send(MapBuilder.createEvent(
									"Topic Screen",
									"User Action",
									topicName + " Posted", null).build());
							// The flag changes in the shared list, then the whole list is stored
							// in its toString form, e.g. "[no, yes]", under
							// "CurrentTopicPostStatus_" plus the topic name.
							DataPosted.set(position, "yes");
							SharedPreferences settings = getSharedPreferences(
									"SETTINGS", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString(
									"CurrentTopicPostStatus_" + topicName,
									DataPosted.toString());
							editor.commit();
							CardPosted(topicName + " card has been posted to Facebook.");

						} else if (success.equals("11")) {
							Tracker easyTracker = GoogleAnalytics.getInstance(this)
									.getTracker("UA-XXXXXXXX-X");
							easyTracker.send(MapBuilder.createEvent(
									"Topic Screen",
									"User Action",
									topicName + " Qued", null).build());
							// Same as the posted branch, but for the queued list, stored under
							// "CurrentTopicQuedStatus_" plus the topic name.
							DataQued.set(position, "yes");
							SharedPreferences settings = getSharedPreferences(
									"SETTINGS", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString(
									"CurrentTopicQuedStatus_" + topicName,
									DataQued.toString());
							editor.commit();
							CardPosted(topicName
									+ " card has been Que'd to post on Facebook.");

						} else {
							CardPosted("Error while posting your update");
						}
					} catch (JSONException e) {
						CardPosted("Error while posting your update");
					}

					is.close();
				}

				catch (Exception e) {
					CardPosted("Error while posting your update");
					Log.e("Error in conversion: ", e.toString());
				}

			} catch (Exception e) {
				CardPosted("Error while posting your update");
				Log.e("Error in connection: ", e.toString());
			}
		}
	}

	/**
	 * Downloads the image on the calling thread and publishes it with the caption through
	 * SimpleFacebook. Only success raises a notification; failures are just logged.
	 */
	public void postPhoto(String src, String selected) {
		Bitmap bitmap;
		showToast("Posting to Facebook");
		bitmap = getBitmapFromURL(src);

		Photo photo = new Photo(bitmap);
		photo.addDescription(selected);

		mSimpleFacebook.publish(photo, new SimpleFacebook.OnPublishListener() {

			@Override
			public void onException(Throwable throwable) {
				Log.e("sss", "Bad thing happened", throwable);
			}

			@Override
			public void onFail(String reason) {
				Log.w("SS", "Failed to publish");
			}

			@Override
			public void onComplete(String id) {
				CardPosted("Update posted successfully");
			}

			@Override
			public void onThinking() {
			}

		});
	}

	/**
	 * Builds the notification with the legacy constructor and setLatestEventInfo, showing the
	 * message both as ticker text and under the title "Status". The content intent wraps an empty
	 * Intent.
	 */
	private void CardPosted(String msg) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Set the icon, scrolling text and timestamp
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = msg;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);

		// Set the info for the views that show in the notification panel.
		Context context = getApplicationContext();
		CharSequence contentTitle = "Status";
		CharSequence contentText = msg;
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// Send the notification.
		nm.notify(HELLO_ID, notification);
	}

	/**
	 * Closes the activity directly instead of going through the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * The action bar's up arrow closes the activity, the same as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Facebook user id stored in SETTINGS under "userfbUid"; "" when never set.
	 */
	public String getFbUserId() {
		SharedPreferences settings = getSharedPreferences(
				"SETTINGS", MODE_PRIVATE);
		return settings.getString("userfbUid", "");
	}

	/**
	 * Id stored in SETTINGS under "userRecoId"; "" when never set.
	 */
	public String getUserRecoId() {
		SharedPreferences settings = getSharedPreferences(
				"SETTINGS", MODE_PRIVATE);
		return settings.getString("userRecoId", "");
	}

	/**
	 * Each page is a UrlTouchImageView built from the image URL and caption at its position. The
	 * pager is told which view belongs to which position, so pages are found again by position.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> images;
		private ArrayList<String> Texts;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> imageList,
				ArrayList<String> contentText) {
			images = imageList;
			Texts = contentText;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// The view is removed by looking it up through its position rather than by using the
			// object argument.
			container.removeView(pager.findViewFromObject(position));
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			GalleryViewPager pager = (GalleryViewPager) container;
			UrlTouchImageView imageView = (UrlTouchImageView) object;
			// Gives the pager the inner image view of the page now in front.
			pager.mCurrentView = imageView.getImageView();
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// The count follows the image list, so the caption list must be at least as long.
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			final UrlTouchImageView imageView = new UrlTouchImageView(
					ImagePagerActivity.this, options, imageLoader,
					images.get(position), Texts.get(position));
			imageView.setBackgroundColor(Color.parseColor("#000000"));
			imageView.setUrl(images.get(position));
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Pages are inserted at child index 0; their on-screen place is set by the pager.
			container.addView(imageView, 0);
			pager.setObjectForPosition(imageView, position);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so comparing the two
			// identifies the page.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * The adapter keeps no state of its own; the activity restores its lists and index through
		 * its own bundle.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}

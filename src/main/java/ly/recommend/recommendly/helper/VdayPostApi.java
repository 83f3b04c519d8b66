/*
 * Posts or schedules an event card by sending a GET request to a remote card service, shares a
 * screenshot of a card through an app chooser, shows a custom toast, and builds a big-picture
 * notification. postCard sets the static imgurl and ename. ShareAllV reads ename as the share
 * subject, and the notification builder downloads imgurl, so both use whatever the most recent
 * postCard call left there. The toast calls cast the passed Context to VdaySpecial, so callers
 * must pass that activity.
 */
package ly.recommend.recommendly.helper;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.recommend.recommendly.R;
import ly.recommend.recommendly.VdaySpecial;
import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VdayPostApi {

	public static final int NOTIFICATION_ID = 1;
	/**
	 * Image URL of the card chosen in the last postCard call; the notification builder downloads
	 * its picture from here.
	 */
	public static String imgurl = new String();
	/**
	 * Event name from the last postCard call; it is used in toasts, as the analytics category and
	 * as the share subject.
	 */
	public static String ename = new String();

	/**
	 * The Context must be a VdaySpecial, and imgno and eventIndex must be valid indexes into the
	 * Constants lists, or an exception is thrown before any request is sent. The HTTP call runs
	 * synchronously on the calling thread.
	 */
	public static void postCard(final Context ctx, String action,
			String fuid, String caption, int imgno, String tags,
			String recoid, String recotypes, int eventIndex) throws JSONException {

		Tracker easyTracker = GoogleAnalytics.getInstance(ctx).getTracker(
				"UA-XXXXXXXX-X");

		if (tags.equals(new String())) {
		}

		// Splits on commas and trims the spaces around them, so "a , b,Caption" gives [a, b,
		// Caption]. The list is copied into an ArrayList because the fixed-size list from
		// Arrays.asList does not support remove.
		List<String> items = new ArrayList<String>(Arrays.asList(tags
				.split("\\s*,\\s*")));

		JSONArray taguids = new JSONArray();
		// List.remove(Object) drops only the first "Caption" entry.
		if (items.contains("Caption")) {
			items.remove("Caption");
		}
		// Removes one empty entry, which is what an empty tags string produces: "" splits to [""],
		// which becomes [], so tags ends up as "[]".
		items.remove("");
		// Wraps each tag as an object, so [a, b] becomes [{"tag_uid":"a"},{"tag_uid":"b"}], and
		// this JSON text replaces tags.
		for (int i = 0; i < items.size(); i++) {
			JSONObject obj = new JSONObject();
			obj.put("tag_uid", items.get(i));
			taguids.put(obj);
		}
		tags = taguids.toString();

		imgurl = Constants.SpecialEImages.get(imgno);
		ename = Constants.EventsMain.get(eventIndex);
		String eid = Constants.EventsIds.get(eventIndex);
		String escheduledon = Constants.EventsDates.get(eventIndex);
		String postEventURL = "http://api.cardservice.example:5013/post?user_id="
				+ fuid;
		// The one-argument URLEncoder.encode uses the platform default charset. fuid goes into
		// user_id as given but is encoded for page_id.
		postEventURL += "&page_id=" + URLEncoder.encode(fuid);
		postEventURL += "&recoly_id=" + URLEncoder.encode(recoid);
		postEventURL += "&auth_token=" + "YOUR_AUTH_TOKEN";
		postEventURL += "&posted_action=" + URLEncoder.encode(action);
		postEventURL += "&posted_for=" + "events";
		postEventURL += "&photo_caption=" + URLEncoder.encode(caption);
		postEventURL += "&birthday_title_message="
				+ URLEncoder.encode("Title");
		postEventURL += "&photo_media=" + URLEncoder.encode(imgurl);
		postEventURL += "&event_name=" + URLEncoder.encode(ename);
		postEventURL += "&event_id=" + URLEncoder.encode(eid);
		postEventURL += "&album=" + URLEncoder.encode(ename);
		postEventURL += "&device=" + "mobile";
		postEventURL += "&tags=" + URLEncoder.encode(tags);
		// Only the "schedule" action sends the event's date; other actions send no scheduled_on
		// value.
		if (action.equals("schedule")) {
			postEventURL += "&scheduled_on=" + URLEncoder.encode(escheduledon);
		}

		InputStream currentInput = null;

		HttpEntity currentPostEntity = null;

		BufferedReader currentReader = null;

		JSONObject currentPostJsonObj = null;

		// The auth token is kept out of the log
		Log.d("Error in conversion: ", postEventURL.replace(
				"&auth_token=" + "YOUR_AUTH_TOKEN", ""));

		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(postEventURL);
			HttpResponse response = httpclient.execute(httpget);
			currentPostEntity = response.getEntity();

			currentInput = currentPostEntity.getContent();

			// Only the first line of the body is read, decoded as ISO-8859-1, and it is expected
			// to hold the whole JSON reply.
			currentReader = new BufferedReader(new InputStreamReader(
					currentInput, "iso-8859-1"), 8);

			try {
				String currentLine = currentReader.readLine();

				currentPostJsonObj = new JSONObject(currentLine);

				// getString throws if "success" is missing, and a null first line makes the
				// JSONObject constructor throw. Both land in the inner catch and show the error
				// toast.
				String statusvalue = currentPostJsonObj.getString("success");

				// "10" means posted and "11" means queued; each also sends an analytics event
				// labelled to match. Any other value shows the error toast with no tracking.
				if (statusvalue.equals("10")) {
					((VdaySpecial) ctx).showToastShortOnUiThread("Your "+ ename +" Card has been posted");
					easyTracker.send(MapBuilder
						    .createEvent(""+ename,     // Event category (required)
						                 "User Action",  // Event action (required)
						                 "Posted",   // Event label
						                 null)            // Event value
						    .build());
				} else if(statusvalue.equals("11")){
					((VdaySpecial) ctx).showToastShortOnUiThread("Your "+ ename +" Card has been qued");
					easyTracker.send(MapBuilder
						    .createEvent(""+ename,     // Event category (required)
						                 "User Action",  // Event action (required)
						                 "Qued",   // Event label
						                 null)            // Event value
						    .build());
				}
				else{
					((VdaySpecial) ctx).showToastShortOnUiThread("Error while posting/queing your card");
				}
			} catch (Exception e) {
				((VdaySpecial) ctx).showToastShortOnUiThread("Error while posting/queing your card");
			}
	
			// Reached only when the request and stream opened without throwing; the inner catch
			// swallows parsing errors, so the stream is still closed after a bad reply.
			currentInput.close();
	
		} catch (Exception e) {
			// Network and stream failures end here and show the same error toast the parsing path
			// uses.
			try {
				((VdaySpecial) ctx).showToastShortOnUiThread("Error while posting/queing your card");
			} catch (Exception e1) {
				((VdaySpecial) ctx)
						.showToastShortOnUiThread("Error while posting/queing your card");
			}

		}
	}

	/**
	 * Needs the custom_toast layout to contain a TextView with id text. The toast is centred
	 * vertically and shifted 100 pixels down.
	 */
	public static void showToastShort(String str, Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_toast, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(str);
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void ShareAllV(Context ctx, RelativeLayout shareMain,
			int position, String msg) {
		// Renders the given layout to a bitmap, writes it as a PNG named with 10 random letters
		// and digits in the external cache, and offers it through a chooser.
		Bitmap bitmap = Utils.takeScreenshotRView(shareMain);

		final char[] CHARSET_AZ_09 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
				.toCharArray();

		String imgname = Utils.randomString(CHARSET_AZ_09, 10);
		File cacheDir = ctx.getApplicationContext().getExternalCacheDir();

		File f = new File(cacheDir, imgname + "_share.png");
		try {
			FileOutputStream fo = new FileOutputStream(f);
			// compress reports failure by returning false, not by throwing. The stream is flushed
			// and closed first, then a false result becomes an IOException, so both failure kinds
			// share one catch that toasts and returns before any chooser opens.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
			fo.flush();
			fo.close();
			if (!written) throw new IOException("The share image was not written");
		} catch (IOException e) {
			((VdaySpecial) ctx).showToastShortOnUiThread("Could not share this card");
			return;
		}

		ctx.getResources();

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, ename);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f));
		// The base intent uses the email type, so the chooser's own list is built from apps that
		// handle it. Other share targets join through EXTRA_INITIAL_INTENTS below.
		shareIntent.setType("message/rfc822");
		PackageManager pm = ctx.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		Intent openInChooser = Intent.createChooser(shareIntent, "Share");
		// Share targets are found by querying activities for a plain-text ACTION_SEND.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Repackage each share target in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			Log.i("packageName", "packageName " + packageName);
			Intent intent = new Intent();
			// For email and Gmail packages the base intent's package is set. The per-target intent
			// gets no component, so no extra entry is added for them.
			if (packageName.contains("android.email")
					|| packageName.contains("android.gm")) {
				shareIntent.setPackage(packageName);
			
			} else if (packageName.contains("twitter")) {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f));
				
			} else if (packageName.contains("android.apps.plus")) {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f));
				
			} else if (packageName.contains("facebook")) {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f));

			} else if (packageName.contains("mms")) {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f));
				
			} else if (packageName.contains("android.gm")) {
				shareIntent.setPackage(packageName);
				
			} else {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f));
			}
			// Only intents that were given a component become chooser entries, labelled and iconed
			// from the resolved activity.
			if (intent.getComponent() != null)
				intentList.add(new LabeledIntent(intent, packageName, ri
						.loadLabel(pm), ri.icon));
		}
		LabeledIntent[] extraIntents = intentList
				.toArray(new LabeledIntent[intentList.size()]);
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		ctx.startActivity(openInChooser);

		// This event is sent once the chooser has started, whether or not the user completes a
		// share.
		Tracker easyTracker = GoogleAnalytics.getInstance(ctx).getTracker(
				"UA-XXXXXXXX-X");

		easyTracker.send(MapBuilder
			    .createEvent("Events Screen",     // Event category (required)
			                 "User Action",  // Event action (required)
			                 "EventCard Shared",   // Event label
			                 null)            // Event value
			    .build());
	}

	/**
	 * Downloads imgurl synchronously. A MalformedURLException is an IOException, so a bad URL is
	 * caught along with network errors, and the bitmap stays null, leaving the notification
	 * without a picture or large icon.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Notification setBigPictureStyleNotification(Context ctx,
			String title, String message) {
		NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();

		s.setBigContentTitle(title);
		s.setSummaryText("Your selected card");
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream((InputStream) new URL(imgurl)
					.getContent());

		} catch (IOException e) {
			e.printStackTrace();
		}

		s.bigPicture(bitmap);

		Intent resultIntent = new Intent(ctx, VdaySpecial.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		// The parent stack lets Back from the opened VdaySpecial go to its declared parent
		// activities.
		stackBuilder.addParentStack(VdaySpecial.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
		// reused and its extras are replaced.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Auto-cancel removes the notification when the user taps it, which opens VdaySpecial
		// through the pending intent.
		return new NotificationCompat.Builder(ctx)
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setLargeIcon(bitmap).setContentIntent(resultPendingIntent)
				.setContentTitle(title).setContentText(message).setStyle(s)
				.build();

	}
}

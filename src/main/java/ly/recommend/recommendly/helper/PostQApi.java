/*
 * Turns a celebrity birthday entry into a rendered card image; the entry is picked by its index
 * into the shared Constants lists. The card is then either posted through the app's server or
 * offered to other apps through a share chooser. postCard shows a toast, and a new thread waits
 * two seconds before calling startPosting. startPosting asks the render endpoint for the card's
 * image URL and, based on the post type, passes it to finalPost or ShareAll. All network work
 * stays on that thread, so results reach the user through sendToast, which moves onto the
 * activity's UI thread. User ids come from the SETTINGS shared preferences.
 */
package ly.recommend.recommendly.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ly.recommend.recommendly.BirthdayViewTabs;
import ly.recommend.recommendly.CelebBirthdays;
import ly.recommend.recommendly.R;
import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostQApi {

	/**
	 * The caller returns at once; the two-second sleep and all network work happen on the new
	 * thread. An exception that escapes startPosting is only printed.
	 */
	public static void postCard(final Context ctx, final CelebBirthdays context,
			 final int position, final String ptype, final String toastm, final int i, final String caption, final String clbg) {
		showToastShort(ctx, "Generating Card....");
	
		
		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(2000);
					startPosting(ctx, context, position, ptype, caption, clbg);
				
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};
		thread.start();
	}
	
	public static void startPosting(final Context ctx, final CelebBirthdays context,
			 final int position, final String ptype, final String caption,  final String clbg) {
		
		// The three lists are read at the same index, so they must stay aligned and each must hold
		// an entry at position. Otherwise get throws IndexOutOfBoundsException before any request
		// is sent.
		String name = Constants.CelebNames.get(position);
		String upic = Constants.CelebImage.get(position);
		String date = Utils.getDateDisplayCeleb(Constants.CelebBday.get(position));
		InputStream webs=null;
		
		String imageFinal = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://render.service.example:4000/getImage");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			  nameValuePairs.add(new BasicNameValuePair("temp_type", "celebB"));
			  nameValuePairs.add(new BasicNameValuePair("celeb_bg", clbg));
			  // The same celebrity image URL is sent both as image and as bday_image. The date is
			  // in the display form returned by Utils.getDateDisplayCeleb.
			  nameValuePairs.add(new BasicNameValuePair("image", upic));
			  nameValuePairs.add(new BasicNameValuePair("day_without_year", date));
			  nameValuePairs.add(new BasicNameValuePair("bday_image", upic));
			  nameValuePairs.add(new BasicNameValuePair("name", name));
			  nameValuePairs.add(new BasicNameValuePair("post_type", "event"));
			  // UTF-8 form encoding keeps non-ASCII names intact in the POST body.
			  UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			  httppost.setEntity(ent);
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			webs = entity.getContent();

			BufferedReader reader = null;
			try {
				// Only the first line of the response is parsed, so the server must return the
				// whole JSON object on one line. The bytes are decoded as ISO-8859-1.
				reader = new BufferedReader(new InputStreamReader(webs,
						"iso-8859-1"), 8);

				JSONObject json;
				
					try {
						json = new JSONObject(reader.readLine());
						// A missing img_url throws JSONException, which ends in the error toast.
						// Every post type other than share, including schedule, goes to finalPost.
						imageFinal = json.getString("img_url");
						if(ptype.equals("share")){
							ShareAll(ctx, context, imageFinal, position, ptype, caption);			
						}else{
							finalPost(ctx, context, imageFinal, position, ptype, caption);
						}		
					} catch (JSONException e) {
						sendToast(ctx, context, "Error while generating card");
					}			

				webs.close();
			} catch (Exception e) {
				sendToast(ctx, context, "Error while generating card");
				Log.e("Error in conversion: ", e.toString());
			}

		} catch (ClientProtocolException e) {
			sendToast(ctx, context, "Error while generating card");
			Log.e("Error in conversion: ", e.toString());

		} catch (IOException e) {
			sendToast(ctx, context, "Error while generating card");
			Log.e("Error in Connection: ", e.toString());
		}
	}
	
	
	/**
	 * Sends the post as a single GET with every value in the query string. The user id is sent
	 * twice, as user_id and as page_id.
	 */
	public static void finalPost(final Context ctx, final CelebBirthdays context,final String imageFinal, final int position, final String ptype, final String caption){
		
		InputStream webs=null;
		String userid = getUserId(ctx);
		String recoid = getUserRecoId(ctx);
		String appversion = ctx.getString(R.string.app_version);
		String bdayDate = Constants.CelebBday.get(position);
		String url = "http://api.service.example:5013/post" + "?user_id=" + URLEncoder.encode(userid)
				+"&recoly_id="+ URLEncoder.encode(recoid)+"&auth_token=YOUR_AUTH_TOKEN&posted_action="+ptype;
		   url = url + "&page_id="+ URLEncoder.encode(userid);
		   url = url + "&posted_for="+ URLEncoder.encode("celeB");
		   url = url + "&photo_caption="+ URLEncoder.encode(caption);
		   url = url + "&photo_media="+ URLEncoder.encode(imageFinal);
		   url = url + "&device=android";
		   url = url + "&version="+ URLEncoder.encode(appversion);
		   url = url + "&album="+ URLEncoder.encode("Celebrity birthdays");
		   
		   // Only schedule posts carry scheduled_on. Its value is the raw CelebBday entry at the
		   // same index, not the display form used on the card.
		   if (ptype.equals("schedule")) {
			   url = url + "&scheduled_on="+ URLEncoder.encode(bdayDate);
		   }
		try { 
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			webs = entity.getContent();
			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new InputStreamReader(webs,
						"iso-8859-1"), 8);

				JSONObject json;
				
					try {
						json = new JSONObject(reader.readLine());

						String success = json.getString("success");
						
						// success holds a status code string. 10 means the card was posted now and
						// 11 means it was queued. Any other value, or a missing key, is reported
						// as an error.
						if(success.equals("10")){
							sendToast(ctx, context, "Card has been Posted to Facebook");
						}else if(success.equals("11")){
							sendToast(ctx, context, "Card has been Que'd to post on Facebook");
						}else{
							sendToast(ctx, context, "Error while posting your update");
						}			
					} catch (JSONException e) {
						sendToast(ctx, context, "Error while posting your update");
					}
				webs.close();
			} catch (Exception e) {
				sendToast(ctx, context, "Error while posting your update");
				Log.e("Error in conversion: ", e.toString());
			}		

		} catch (Exception e) {
			sendToast(ctx, context, "Error while posting your update");
			Log.e("Error in connection: ", e.toString());

		} 
		
	}
	
	/**
	 * Reads the whole response body into memory before decoding it. Any status other than 200
	 * becomes an IOException that names the code and reason phrase, for example "Download failed,
	 * HTTP response code 404 - Not Found".
	 */
	private static Bitmap downloadBitmap(String url) throws IOException {
		final HttpUriRequest request = new HttpGet(url.toString());
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpResponse response = httpClient.execute(request);

		final StatusLine statusLine = response.getStatusLine();
		final int statusCode = statusLine.getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			throw new IOException("Download failed, HTTP response code "
					+ statusCode + " - " + statusLine.getReasonPhrase());
		}

		final HttpEntity entity = response.getEntity();
		final byte[] bytes = EntityUtils.toByteArray(entity);

		return BitmapFactory.decodeByteArray(bytes, 0,
				bytes.length);
	}

	/**
	 * Runs on the thread started by postCard. It downloads the rendered card, saves it as a PNG in
	 * the app's external cache and opens a chooser. The chooser's main target is an email intent,
	 * and its extra entries are send intents built for each activity that accepts a text/plain
	 * ACTION_SEND.
	 */
	public static void ShareAll(Context ctx, CelebBirthdays context, String imageFinal, int position, String ptype, String msg) throws IOException {
		String topic = Constants.CelebNames.get(position) + "'s Birthday";
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);

		Bitmap bitmap = downloadBitmap(imageFinal);

		final char[] CHARSET_AZ_09 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
				.toCharArray();
		// A 10-character name drawn from the 36 letters and digits gives each share its own file,
		// so repeated shares write separate files in the cache.
		String imgnam = Utils.randomString(CHARSET_AZ_09, 10);

		File cache = ctx.getExternalCacheDir();
		File sharefile = new File(cache, imgnam + "_share.png");

		try {
			FileOutputStream out = new FileOutputStream(sharefile);
			// PNG is lossless, so the quality value 100 has no effect. compress returns false when
			// it cannot write, and that is turned into an IOException so it takes the same
			// toast-and-return path as a stream error.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			if (!written) throw new IOException("The share image was not written");
		} catch (IOException ignored) {
			sendToast(ctx, context, "Could not share this card");
			return;
		}

		// Html.fromHtml turns any simple markup in the caption into styled text for the receiving
		// app.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(msg));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, topic);
		emailIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + sharefile));

		// message/rfc822 limits the chooser's own matches to mail handlers. Other apps are added
		// through the extra intents built below.
		emailIntent.setType("message/rfc822");
		PackageManager pm = ctx.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(emailIntent, "Share");

		// The query uses a plain-text send, not the mail type, so it lists general sharing apps
		// that the mail intent alone would not match.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Repackage each send target in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			Log.i("packageName", "packageName " + packageName);
			Intent intent = new Intent();

			// Branches are tested in order, and the first substring that matches wins. The
			// android.email and android.gm matches only set emailIntent's package and leave intent
			// without a component, so the check below adds no extra entry for them.
			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if (packageName.contains("android.gm")) {
				emailIntent.setPackage(packageName);

			} else if (packageName.contains("twitter")) {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");

				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(msg));
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + sharefile));

			} else if (packageName.contains("android.apps.plus")) {
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");

				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(msg));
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

			// Each extra entry keeps the app's own label and icon. Only intents given a component
			// in a branch above are added.
			if (intent.getComponent() != null)
				intentList
						.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri
								.icon));

		}

		LabeledIntent[] extraIntents = intentList
				.toArray(new LabeledIntent[intentList.size()]);

		// EXTRA_INITIAL_INTENTS places these per-app entries in the chooser next to the targets it
		// resolves for emailIntent.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		ctx.startActivity(openInChooser);

		
	}
	
	/**
	 * Can be called from the background posting thread, because the toast is built and shown
	 * inside the activity's runOnUiThread. The y offset of 100 with CENTER_VERTICAL places the
	 * toast below the vertical centre.
	 */
	public static void sendToast(final Context ctx, final CelebBirthdays context,final String msg) {
		context.runOnUiThread(new Runnable() {
			public void run() {

				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_toast, null);
				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText(msg);
				Toast toast = new Toast(ctx);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
			}
		});
	}
	
	/**
	 * Shows the same custom toast as sendToast, but posts it to the UI thread through a
	 * BirthdayViewTabs activity.
	 */
	public static void sendToastBday(final Context ctx, final BirthdayViewTabs context,final String msg) {
		context.runOnUiThread(new Runnable() {
			public void run() {

				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_toast, null);
				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText(msg);
				Toast toast = new Toast(ctx);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
			}
		});
	}
	
	/**
	 * Returns an empty string when no id is saved, in which case finalPost sends empty user_id and
	 * page_id values.
	 */
	public static String getUserId(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"SETTINGS", Context.MODE_PRIVATE);
		
		return settings.getString("userfbUid", "");

	}
	
	/**
	 * Returns an empty string when no userRecoId has been saved.
	 */
	public static String getUserRecoId(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(
				"SETTINGS", Context.MODE_PRIVATE);
		
		return settings.getString("userRecoId", "");

	}
	
	/**
	 * Builds and shows the toast on the calling thread without moving onto the UI thread, so the
	 * caller must be on a thread with a Looper, normally the UI thread.
	 */
	public static void showToastShort(Context ctx,String msg) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

}

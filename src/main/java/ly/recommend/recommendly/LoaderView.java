/*
 * Splash screen that fetches the first page of cards for the selected topic and then opens
 * ImageListActivity. onCreate clears the shared Constants lists, resets the paging keys in the
 * SETTINGS preferences, starts DownloadTask and a watchdog thread, and runs a stepped progress
 * animation. The task stores the response's data array in preferences and calls startList with
 * whether any text came back. The watchdog cancels a task still pending or running after 15
 * seconds and calls startList(false).
 */
package ly.recommend.recommendly;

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
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.data.DataPuller;
import ly.recommend.recommendly.data.GamePlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderView extends Activity {
	RelativeLayout loaderMain;
	ImageView imageViewImg;
	public static final String[] DataImages = { "s" };
	ArrayList<JSONObject> arrays = new ArrayList<JSONObject>();
	ArrayList<String> commaList = new ArrayList<String>();

	// JSON Node names
	private static final String TAG_SUCCESS = "content";
	/**
	 * The only key this class reads from the response, in doInBackground.
	 */
	private static final String TAG_PRODUCTS = "data";
	private static final String TAG_Content = "content";
	private static final String Img_Big = "img_url";
	private static final String Img_Mid = "medium_thumbnail";
	private static final String IMG_MD5 = "md5";
	private static final String TAG_Id = "_id";
	private GamePlay currentGame;
	String topic;

	Animation animation;
	private ProgressDialog pDialog;
	/**
	 * Index into Constants.TopicsMainQuery, copied from ConstantsMy.selectedTopic in onCreate.
	 */
	public static int topicIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaderview);
		currentGame = ((UILApplication) getApplication()).getCurrentGame();
		// clear lists first

		Constants.ContentList.clear();
		Constants.ImageList.clear();
		Constants.ImageMd5.clear();
		Constants.currentTopicQued.clear();
		Constants.currentTopicPosted.clear();

		topicIndex = ConstantsMy.selectedTopic;

		// SideBarPuller runs before the lookup below, which needs TopicsMainQuery to hold an entry
		// at topicIndex.
		DataPuller.SideBarPuller(getApplicationContext());
		topic = Constants.TopicsMainQuery.get(topicIndex);

		String uid = getFbUserId();
		String encodedTopic = encodeTopic(topic);

		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Resets the stored page state to an empty array, count 0 and loading on; commit writes
		// synchronously, so the reset is saved before the download starts.
		editor.putString("SelectedTopicsData", "[]");
		editor.putString("SelectedTopicsQuery", encodedTopic);
		editor.putInt("SetListCount", 0);
		editor.putBoolean("SetLoadOn", true);
		editor.commit();

		// Asks for the first page, with skip 0 and limit PAGE_SIZE. If no user id is stored,
		// getFbUserId returns "" and the query ends with an empty user_id.
		String strUrl = "http://api.topics.example:3000/getTopicsdata?topic=" + encodedTopic
				+ "&skip=" + 0 + "&limit=" + ImageListActivity.PAGE_SIZE
				+ "&auth_token=YOUR_AUTH_TOKEN&user_id=" + uid;

		final DownloadTask downloadTask = new DownloadTask();

		// Start downloading the topic data
		downloadTask.execute(strUrl);
		// Watchdog: after 15 s it cancels a task that is still pending or running and opens the
		// list with false. A cancelled AsyncTask does not call onPostExecute, so usually only one
		// of the two paths opens the list.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Give up on the download after 15 seconds
					Thread.sleep(15000);
					if (downloadTask.getStatus() == AsyncTask.Status.RUNNING
							|| downloadTask.getStatus() == AsyncTask.Status.PENDING) {
						downloadTask.cancel(true);
						Log.d("Check Date", "cancled");
						startList(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();

		loaderMain = (RelativeLayout) findViewById(R.id.bdayLoader);

		imageViewImg = (ImageView) findViewById(R.id.imageView1);
		// Load the progress animation
		animation = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.progress_anim);
		animation.setDuration(1000);
		imageViewImg.startAnimation(animation);

		// Rounds progress down into 8 steps: input 0.3 gives floor(2.4)/8 = 0.25, so with the 1000
		// ms duration the image jumps every 125 ms instead of turning smoothly.
		animation.setInterpolator(new Interpolator() {
			private final int frameCount = 8;

			@Override
			public float getInterpolation(float input) {
				return (float) Math.floor(input * frameCount) / frameCount;
			}
		});

	}

	private class DownloadTask extends AsyncTask<String, Integer, String> {
		String data = null;

		protected String doInBackground(String... url) {
			try {
				// downloadUrl returns "" on a network error, which makes new JSONObject throw. The
				// JSONException is caught, nothing is stored, and the empty result later becomes
				// startList(false).
				data = downloadUrl(url[0]);
				try {
					// Getting Array of Products
					JSONObject jsonObj = new JSONObject(data);
					JSONArray products = jsonObj.getJSONArray(TAG_PRODUCTS);
					SharedPreferences settings = getSharedPreferences(
							"SETTINGS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// The raw data array is saved per topic, under SelectedTopics_ plus the
					// unencoded topic.
					editor.putString("SelectedTopics_" + topic,
							products.toString()); // Key-Values Pair
					editor.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		// Executed after the complete execution of doInBackground() method
		@Override
		protected void onPostExecute(String result) {
			// True for any non-empty text, even text that failed to parse as JSON; null and ""
			// both give false.
			startList(result != null && result.length() > 0);
		}
	}

	/**
	 * Joins all lines of the response body without line breaks. Any failure is logged and yields
	 * "", and only an exception from closing the stream escapes.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communcate with url
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
			Log.d("Exception while downloading url", e.toString());
		} finally {
			if (iStream != null) {
				iStream.close();
			}
		}
		return data;
	}

	public static String encodeTopic(String s) {
		// URLEncoder turns spaces into "+", which is then rewritten to %20, so "green tea" becomes
		// "green%20tea". A literal plus was already encoded as %2B, so it is left alone.
		return URLEncoder.encode(s).replace("+", "%20");
	}

	public String getFbUserId() {
		SharedPreferences settings = getSharedPreferences("SETTINGS",
				Context.MODE_PRIVATE);
		return settings.getString("userfbUid", "");
	}

	/**
	 * The extras carry the Constants lists as they are at this moment, plus topicIndex and the
	 * unencoded topic. finish removes the loader, so Back does not return to it.
	 */
	public void startList(Boolean stat) {
		Intent i = new Intent(LoaderView.this, ImageListActivity.class);
		i.putExtra("ly.recommend.recommendly.IMAGES", Constants.ImageList);
		i.putExtra("ly.recommend.recommendly.ContentsData",
				Constants.ContentList);
		i.putExtra("ly.recommend.recommendly.IMAGE_POSITION1", topicIndex);
		i.putExtra("ly.recommend.recommendly.IMAGE_MD5", Constants.ImageMd5);
		i.putExtra("ly.recommend.recommendly.TOPIC_QUERY", topic);
		i.putExtra("DataStatus", stat);
		startActivity(i);
		finish();
	}

	private String StringvalueOf(int i) {
		return null;
	}

	private void toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

}

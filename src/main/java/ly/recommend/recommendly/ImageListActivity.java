/*
 * Shows the cards of one topic from the shared Constants lists and lets the user post, queue,
 * edit, report, share or enlarge each card. onCreate reads the topic from the intent extras,
 * starts TopicsDataPuller, and binds an ItemAdapter over Constants.ImageList and
 * Constants.ContentList. The scroll listener calls loadMore, which asks DataLoaderTask for the
 * next page; the "SetLoadOn" and "SetListCount" values in the "SETTINGS" preferences gate that
 * request. Posting runs SendToQue on a worker thread, which marks Constants.currentTopicPosted or
 * currentTopicQued, saves that list under a per-topic key, and refreshes the list on the UI
 * thread.
 */
package ly.recommend.recommendly;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.TopicsDataPuller;
import ly.recommend.recommendly.helper.PostQApi;
import ly.recommend.recommendly.helper.ShareApp;
import ly.recommend.recommendly.server.DataLoaderTask;
import ly.recommend.recommendly.server.ReportTask;

import org.json.JSONObject;

/** The topic feed: the cards of one topic, loading the next page at the end of the list. */
public class ImageListActivity extends Activity {
	/**
	 * Cards per page; loadMore uses it for the skip and limit of a request and for the card count
	 * the list must reach before it asks.
	 */
	static final int PAGE_SIZE = 10;
	/**
	 * One notification id for every post result, so each new result replaces the one before.
	 */
	private static final int HELLO_ID = 1;
	ListView listView;
	ItemAdapter adapter;
	ProgressBar footer;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	String topicQuery;
	String topicName;
	int topicIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list);
		Bundle bundle = getIntent().getExtras();
		topicQuery = bundle.getString(Constants.Extra.TOPIC_QUERY);
		// topicIndex picks both the title from Constants.TopicsMain and the album name that
		// SendToQue sends; without the extra it is 0.
		topicIndex = bundle.getInt(Constants.Extra.IMAGE_POSITION1, 0);
		topicName = Constants.TopicsMain.get(topicIndex);
		setTitle(topicName);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// LoaderView keeps the first page in the preferences only
		TopicsDataPuller.BdataPuller(this, topicQuery);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader_bg)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();

		TextView status = (TextView) findViewById(R.id.statusText);
		// The timeout text shows only when the caller put "DataStatus" as false; a missing extra
		// counts as loaded, and then an empty Constants.ImageList gives the empty-topic text
		// instead.
		if (!bundle.getBoolean("DataStatus", true)) {
			status.setText("Loading " + topicName + " timed out. Check your data connection and try again.");
			status.setVisibility(View.VISIBLE);
		} else if (Constants.ImageList.isEmpty()) {
			status.setText("No " + topicName + " cards to show right now.");
			status.setVisibility(View.VISIBLE);
		}

		listView = (ListView) findViewById(R.id.listView);
		footer = new ProgressBar(this);
		footer.setVisibility(View.GONE);
		// The progress footer is not selectable and sits after the cards; it is added before
		// setAdapter, which older ListView versions require.
		listView.addFooterView(footer, null, false);
		adapter = new ItemAdapter(this, Constants.ImageList, Constants.ContentList, options, imageLoader,
				footer, getResources().getDisplayMetrics().widthPixels);
		listView.setAdapter(adapter);
		// Any notifyDataSetChanged on the adapter, such as a loaded page or a posted card, hides
		// the footer spinner again.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				footer.setVisibility(View.GONE);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This counts only cards, since the footer is not part of the adapter; onScroll
				// also fires on layout, so with an empty list 0 + 0 >= 0 calls loadMore at once,
				// and its size check returns.
				if (firstVisibleItem + visibleItemCount >= adapter.getCount()) {
					loadMore();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TopicViewEdit and ImagePagerActivity mark cards in the same lists
		adapter.notifyDataSetChanged();
	}

	/** When the last card shows, asks for the next page unless one is loading or the last page came back short. */
	void loadMore() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		// Worked example: with "SetListCount" at 0, pages is 1, so the list needs at least 10
		// cards; the request then skips 10 and asks for 10, and the count is saved as 1, so the
		// next request needs 20 cards and skips 20.
		int pages = settings.getInt("SetListCount", 0) + 1;
		// A list shorter than pages * PAGE_SIZE means the last page came back short, so nothing
		// more is asked; "SetLoadOn" false means a request is already out.
		if (!settings.getBoolean("SetLoadOn", false) || Constants.ImageList.size() < pages * PAGE_SIZE) {
			return;
		}
		// Clearing "SetLoadOn" before the request keeps the scroll listener, which fires many
		// times per scroll, from sending the same page twice; commit writes at once, so the next
		// onScroll sees it, and this method never sets the flag back to true.
		settings.edit().putBoolean("SetLoadOn", false).putInt("SetListCount", pages).commit();
		footer.setVisibility(View.VISIBLE);
		// The topic part comes from "SelectedTopicsQuery" when it is stored, else from
		// LoaderView.encodeTopic of the intent's query; the user id is appended without URL
		// encoding.
		String url = "http://api.topics.example:3000/getTopicsdata?topic="
				+ settings.getString("SelectedTopicsQuery", LoaderView.encodeTopic(topicQuery))
				+ "&skip=" + pages * PAGE_SIZE + "&limit=" + PAGE_SIZE
				+ "&auth_token=YOUR_AUTH_TOKEN&user_id=" + getFbUserId();
		new DataLoaderTask(this, adapter, topicQuery).execute(url);
	}

	/**
	 * Shows a toast on the calling thread, then sleeps 2000 ms on a new thread and runs SendToQue
	 * there, which keeps the blocking network call off the main thread; any exception is only
	 * printed.
	 */
	public void startPostNowQued(final int position, final String ptype, final String toastMsg, final int k) {
		PostQApi.showToastShort(this, "Generating " + topicName + " Card....");
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(2000);
					SendToQue(position, ptype, toastMsg, k);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Posts ("now") or queues ("postq") the card with its caption as edited in the list. */
	public void SendToQue(int position, String ptype, String tmsg, int k) {
		// Runs on a worker thread, and downloadUrl blocks until the whole reply is read.
		String fuid = getFbUserId();
		// Every text value except ptype is URL-encoded; position indexes Constants.ImageMd5,
		// ContentList and ImageList alike, so those lists must stay in step.
		String url = "http://api.service.example:5013/post?user_id=" + URLEncoder.encode(fuid)
				+ "&recoly_id=" + URLEncoder.encode(getUserRecoId()) + "&auth_token=YOUR_AUTH_TOKEN"
				+ "&md5=" + URLEncoder.encode(Constants.ImageMd5.get(position)) + "&posted_action=" + ptype;
		url += "&page_id=" + URLEncoder.encode(fuid);
		url += "&posted_for=topsy";
		url += "&posted_category=" + URLEncoder.encode(topicQuery);
		url += "&photo_caption=" + URLEncoder.encode(Constants.ContentList.get(position));
		url += "&photo_media=" + URLEncoder.encode(Constants.ImageList.get(position));
		url += "&album=" + URLEncoder.encode(Constants.TopicsAlbumNames.get(topicIndex));
		url += "&device=android";
		url += "&version=" + URLEncoder.encode(getString(R.string.app_version));
		String msg = "Error while posting your update";
		try {
			// Only the reply's "success" value decides the outcome: "10" means posted and "11"
			// means queued; any other value, an unparsable reply or a failed connection keeps the
			// error message.
			String success = new JSONObject(downloadUrl(url)).getString("success");
			SharedPreferences.Editor editor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
			if (success.equals("10")) {
				// set needs currentTopicPosted to hold at least position + 1 entries, or it throws
				// and the catch keeps the error text.
				Constants.currentTopicPosted.set(position, "yes");
				// The whole list is saved as its toString text under a key that includes the topic
				// name, so each topic keeps its own marks.
				editor.putString("CurrentTopicPostStatus_" + topicName, Constants.currentTopicPosted.toString()).commit();
				msg = topicName + " card has been posted to Facebook.";
			} else if (success.equals("11")) {
				Constants.currentTopicQued.set(position, "yes");
				editor.putString("CurrentTopicQuedStatus_" + topicName, Constants.currentTopicQued.toString()).commit();
				msg = topicName + " card has been Que'd to post on Facebook.";
			}
		} catch (Exception e) {
			Log.e("Error in connection: ", e.toString());
		}
		// CardPosted runs on this worker thread; only the adapter refresh below has to move to the
		// UI thread.
		CardPosted(msg);
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Passes the card's position and the topic name; onResume redraws the list on return.
	 */
	public void EditTopicText(int position) {
		Intent intent = new Intent(this, TopicViewEdit.class);
		intent.putExtra(Constants.Extra.IMAGE_POSITION, position);
		intent.putExtra("TopicName", topicName);
		startActivity(intent);
	}

	/**
	 * Sends the report through ReportTask with the card's md5, image URL and topic; no result is
	 * handled here.
	 */
	public void ReportTopic(int position) {
		String url = "http://api.cardservice.example:5013/report?user_id=" + URLEncoder.encode(getFbUserId())
				+ "&auth_token=YOUR_AUTH_TOKEN&md5=" + URLEncoder.encode(Constants.ImageMd5.get(position))
				+ "&photo_media=" + URLEncoder.encode(Constants.ImageList.get(position))
				+ "&posted_category=" + URLEncoder.encode(topicQuery);
		new ReportTask(this).execute(url);
	}

	/**
	 * The image is fetched with TopicViewEdit.getBitmapFromURL on a new thread, since network
	 * calls are not allowed on the main thread; ShareApp.shareCard is called from that same
	 * thread.
	 */
	public void startShareCard(final int position) {
		PostQApi.showToastShort(this, "Generating " + topicName + " Card....");
		new Thread() {
			@Override
			public void run() {
				ShareApp.shareCard(ImageListActivity.this, topicName, Constants.ContentList.get(position),
						TopicViewEdit.getBitmapFromURL(Constants.ImageList.get(position)));
			}
		}.start();
	}

	public void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra(Constants.Extra.IMAGE_POSITION, position);
		intent.putExtra("TopicsQuery", topicQuery);
		intent.putExtra("TopicName", topicName);
		startActivity(intent);
	}

	/**
	 * The action bar's home arrow, enabled in onCreate, closes this activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts the result text as the ticker and body of one notification titled "Status", reusing
	 * HELLO_ID.
	 */
	private void CardPosted(String msg) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(msg).setContentTitle("Status").setContentText(msg).getNotification();
		nm.notify(HELLO_ID, notification);
	}

	/**
	 * Returns "" when no id has been stored.
	 */
	public String getFbUserId() {
		return getSharedPreferences("SETTINGS", MODE_PRIVATE).getString("userfbUid", "");
	}

	public String getUserRecoId() {
		return getSharedPreferences("SETTINGS", MODE_PRIVATE).getString("userRecoId", "");
	}

	/**
	 * Reads the reply line by line and joins the lines with no separator; getInputStream throws on
	 * an HTTP error status, and the stream is closed in finally.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
		InputStream iStream = urlConnection.getInputStream();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} finally {
			iStream.close();
		}
	}
}

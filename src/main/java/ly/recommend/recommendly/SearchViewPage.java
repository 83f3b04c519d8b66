/*
 * Runs a text search over cards and pages through the results. handleIntent takes each
 * ACTION_SEARCH intent, whether it comes from onCreate or onNewIntent, clears the shared
 * Constants.SearcheData* and currentSearch* lists, and calls loadMore. loadMore starts one
 * SearchDataLoaderTask at a time. The task field marks a request in flight, and more marks whether
 * further cards may exist; hidePload, doAgain and hidePloadError each clear task, and the last two
 * also stop paging. Posting, editing, reporting, sharing and enlarging all work on the same lists
 * by position.
 */
package ly.recommend.recommendly;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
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
import ly.recommend.recommendly.helper.PostQApi;
import ly.recommend.recommendly.helper.ShareApp;
import ly.recommend.recommendly.server.ReportTask;
import ly.recommend.recommendly.server.SearchDataLoaderTask;

import org.json.JSONObject;

/** The searchable activity: the cards matching the search term, the next page loading at the end of the list. */
public class SearchViewPage extends Activity {
	/**
	 * Cards asked for per request.
	 */
	static final int PAGE_SIZE = 10;
	private static final int HELLO_ID = 1;
	ListView listView;
	SearchDataAdapter adapter;
	ProgressBar footer;
	TextView status;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	String query;
	/**
	 * Non-null while a page request is out; loadMore starts no new request while it is set.
	 */
	SearchDataLoaderTask task;
	/**
	 * Becomes false once the server has no more cards or a load fails; a new search sets it to
	 * true again.
	 */
	boolean more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view_page);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader_bg)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		status = (TextView) findViewById(R.id.searchStatus);
		listView = (ListView) findViewById(R.id.searchList);
		footer = new ProgressBar(this);
		footer.setVisibility(View.GONE);
		listView.addFooterView(footer, null, false);
		adapter = new SearchDataAdapter(this, options, imageLoader, getFbUserId(), getResources().getDisplayMetrics().widthPixels);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The count check keeps an empty list, including one just cleared by handleIntent,
				// from starting requests on scroll events; the first page comes from handleIntent
				// itself.
				if (adapter.getCount() > 0 && firstVisibleItem + visibleItemCount >= adapter.getCount()) {
					loadMore();
				}
			}
		});
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest search.
		setIntent(intent);
		handleIntent(intent);
	}

	/** A new search: saved as a recent suggestion, the old results cleared, the first page asked for. */
	private void handleIntent(Intent intent) {
		String term = intent.getStringExtra(SearchManager.QUERY);
		// An intent that is not a search, or that carries a blank term, leaves the current results
		// as they are.
		if (!Intent.ACTION_SEARCH.equals(intent.getAction()) || term == null || term.trim().length() == 0) {
			return;
		}
		query = term.trim();
		// Saves the trimmed term so the search box can offer it as a recent suggestion.
		new SearchRecentSuggestions(this, RecoSuggestionProvider.AUTH, RecoSuggestionProvider.MODE).saveRecentQuery(query, null);
		setTitle("Search result for - " + query);
		if (task != null) {
			// cancel(false) does not interrupt the old request, but AsyncTask then calls
			// onCancelled instead of onPostExecute.
			task.cancel(false);
		}
		// All five lists are cleared and the adapter is told before the new page is asked for, so
		// no old row is drawn against the new term.
		Constants.SearcheDataContent.clear();
		Constants.SearcheDataImage.clear();
		Constants.SearcheDataMd5.clear();
		Constants.currentSearchQued.clear();
		Constants.currentSearchPosted.clear();
		adapter.notifyDataSetChanged();
		status.setVisibility(View.GONE);
		// Clearing task and setting more is what lets loadMore pass its guard for the new term.
		task = null;
		more = true;
		loadMore();
	}

	/** Asks for the next page unless one is loading or the server said there are no more. */
	void loadMore() {
		if (task != null || !more) {
			return;
		}
		footer.setVisibility(View.VISIBLE);
		// skip is the number of cards already held: with 20 cards, the request asks for cards 20
		// to 29 (skip 20, limit 10).
		String url = "http://api.topics.example:3000/getSearchdata?query=" + URLEncoder.encode(query)
				+ "&skip=" + Constants.SearcheDataContent.size() + "&limit=" + PAGE_SIZE
				+ "&auth_token=YOUR_AUTH_TOKEN&user_id=" + URLEncoder.encode(getFbUserId());
		task = new SearchDataLoaderTask(this, adapter);
		task.execute(url);
	}

	/**
	 * A page came back, so the in-flight mark is cleared and scrolling to the end can ask for the
	 * next page.
	 */
	public void hidePload() {
		task = null;
		footer.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** The server has no (more) cards for the term. */
	public void doAgain() {
		task = null;
		more = false;
		footer.setVisibility(View.GONE);
		// The no-cards text shows only when the term found nothing at all; when earlier pages are
		// held, paging just stops.
		if (Constants.SearcheDataContent.isEmpty()) {
			showStatus("No cards found for \"" + query + "\". Try searching for another word.");
		}
	}

	public void hidePloadError() {
		// The loader's downloadUrl calls this on its own thread too; its onPostExecute calls it
		// again on this thread, unless a new search has cancelled that loader.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return;
		}
		// Only the main-thread call reaches here; setting more to false stops scrolling from
		// retrying until a new search.
		task = null;
		more = false;
		footer.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		showStatus("Could not load the results. Check your data connection and search again.");
	}

	private void showStatus(String msg) {
		status.setText(msg);
		status.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SearchViewEdit and SearchPagerActivity mark cards in the same lists
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Points the search widget at this activity's searchable configuration, so a submitted
		// query comes back here as an ACTION_SEARCH intent.
		getMenuInflater().inflate(R.menu.home, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a toast, then after 2000 ms runs SendToQue on a new thread, keeping the blocking
	 * network call off the main thread; any exception is only printed.
	 */
	public void startPostNowQued(final int position, final String ptype, final String toastMsg, final int k) {
		PostQApi.showToastShort(this, "Generating " + query + " Card....");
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

	/** Posts ("now") or queues ("postq") the card with its caption. */
	public void SendToQue(int position, String ptype, String tmsg, int k) {
		// Runs on a worker thread; the posted and queued marks set below are kept only in memory,
		// not in preferences.
		String fuid = getFbUserId();
		String url = "http://api.cardservice.example:5013/post?user_id=" + URLEncoder.encode(fuid)
				+ "&recoly_id=" + URLEncoder.encode(getUserRecoId()) + "&auth_token=YOUR_AUTH_TOKEN"
				+ "&md5=" + URLEncoder.encode(Constants.SearcheDataMd5.get(position)) + "&posted_action=" + ptype;
		url += "&page_id=" + URLEncoder.encode(fuid);
		url += "&posted_for=topsy";
		url += "&posted_category=" + URLEncoder.encode(query);
		url += "&photo_caption=" + URLEncoder.encode(Constants.SearcheDataContent.get(position));
		url += "&photo_media=" + URLEncoder.encode(Constants.SearcheDataImage.get(position));
		// The search term serves as both the category and the album name.
		url += "&album=" + URLEncoder.encode(query);
		url += "&device=android";
		url += "&version=" + URLEncoder.encode(getString(R.string.app_version));
		String msg = "Error while posting your update";
		try {
			// "10" marks the card as posted and "11" as queued; any other reply, or any failure,
			// keeps the error message.
			String success = new JSONObject(downloadUrl(url)).getString("success");
			if (success.equals("10")) {
				// position must be within currentSearchPosted, which handleIntent clears along
				// with the other lists.
				Constants.currentSearchPosted.set(position, "yes");
				msg = query + " card has been posted to Facebook.";
			} else if (success.equals("11")) {
				Constants.currentSearchQued.set(position, "yes");
				msg = query + " card has been Que'd to post on Facebook.";
			}
		} catch (Exception e) {
			Log.e("Error in connection: ", e.toString());
		}
		CardPosted(msg);
		// notifyDataSetChanged must run on the UI thread, so it is posted there from this worker
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void EditTopicText(int position) {
		Intent intent = new Intent(this, SearchViewEdit.class);
		intent.putExtra(Constants.Extra.IMAGE_POSITION, position);
		intent.putExtra("TopicName", query);
		startActivity(intent);
	}

	/**
	 * Reports the card through ReportTask with both user ids, the card's md5 and image URL, and
	 * the term; no result is handled here.
	 */
	public void ReportTopic(int position) {
		String url = "http://api.cardservice.example:5013/report?user_id=" + URLEncoder.encode(getFbUserId())
				+ "&recoly_id=" + URLEncoder.encode(getUserRecoId())
				+ "&auth_token=YOUR_AUTH_TOKEN&md5=" + URLEncoder.encode(Constants.SearcheDataMd5.get(position))
				+ "&photo_media=" + URLEncoder.encode(Constants.SearcheDataImage.get(position))
				+ "&posted_category=" + URLEncoder.encode(query);
		new ReportTask(this).execute(url);
	}

	/**
	 * The bitmap is fetched on a new thread, since network calls are not allowed on the main
	 * thread; ShareApp.shareCard runs on that thread too.
	 */
	public void startShareCard(final int position) {
		PostQApi.showToastShort(this, "Generating " + query + " Card....");
		new Thread() {
			@Override
			public void run() {
				ShareApp.shareCard(SearchViewPage.this, query, Constants.SearcheDataContent.get(position),
						SearchViewEdit.getBitmapFromURL(Constants.SearcheDataImage.get(position)));
			}
		}.start();
	}

	public void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, SearchPagerActivity.class);
		intent.putExtra(Constants.Extra.IMAGE_POSITION, position);
		intent.putExtra("TopicName", query);
		startActivity(intent);
	}

	/**
	 * One id for all results, so each notification replaces the previous one.
	 */
	private void CardPosted(String msg) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(msg).setContentTitle("Status").setContentText(msg).getNotification();
		nm.notify(HELLO_ID, notification);
	}

	/**
	 * Returns "" when no id is stored; loadMore sends it URL-encoded.
	 */
	public String getFbUserId() {
		return getSharedPreferences("SETTINGS", MODE_PRIVATE).getString("userfbUid", "");
	}

	public String getUserRecoId() {
		return getSharedPreferences("SETTINGS", MODE_PRIVATE).getString("userRecoId", "");
	}

	/**
	 * Joins the reply lines without separators; an HTTP error status makes getInputStream throw,
	 * and the stream is closed in finally.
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

/*
 * Lists the user's queued posts and deletes them on request. onCreate empties the five parallel
 * Constants.postQ* lists, binds a PostQAdapter and starts PostQLoaderTask. hidePload then fills
 * the lists from the JSON stored under "PostQData" and redraws, while hidePloadError shows a
 * connection message instead. The lists are index-aligned, with one entry per post in each, and
 * DeleteTask removes a post from all five at the same position once the server confirms.
 */
package ly.recommend.recommendly;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.helper.PostQApi;
import ly.recommend.recommendly.server.PostQLoaderTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's PostQ: the posts queued on the server, each with its image, caption and posting
 * time; a post can be deleted or its image shown large.
 */
public class PostQViews extends Activity {

	ListView listView;
	PostQAdapter adapter;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public GamePlay currentGame;
	String uid;
	/**
	 * Shown when loading ends with no posts, or when the last post is deleted.
	 */
	static final String EMPTY = "Your PostQ is empty. Que a card and it waits here until it is posted.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postq_views);
		setTitle("PostQ");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		currentGame = ((UILApplication) getApplication()).getCurrentGame();
		uid = getSharedPreferences("SETTINGS", MODE_PRIVATE).getString("userfbUid", "");

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader_bg)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisc(true).build();

		// rows of an earlier visit stay out until this load is in
		Constants.postQcaptions.clear();
		Constants.postQPhotos.clear();
		Constants.postQDataId.clear();
		Constants.postQMD5.clear();
		Constants.postQdate.clear();
		listView = (ListView) findViewById(R.id.postQList);
		adapter = new PostQAdapter(this, options, imageLoader, uid);
		listView.setAdapter(adapter);

		String strUrl = "http://api.cardservice.example:5013/getPostQ?user_id=" + URLEncoder.encode(uid)
				+ "&auth_token=YOUR_AUTH_TOKEN";
		// The loader gets the adapter and the user id; the lists stay empty until hidePload runs.
		new PostQLoaderTask(this, currentGame, adapter, uid).execute(strUrl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Fills the Constants.postQ* lists from the posts PostQLoaderTask stored under "PostQData". */
	public void hidePload() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		try {
			// A missing "PostQData" reads as "[]", which adds no rows and leads to the empty
			// message.
			JSONArray posts = new JSONArray(settings.getString("PostQData", "[]"));
			for (int i = 0; i < posts.length(); i++) {
				JSONObject post = posts.getJSONObject(i);
				Constants.postQDataId.add(post.getString("id"));
				// optString gives "" for a missing caption, image or md5, while getString for "id"
				// or "scheduled_on" throws and stops reading the remaining posts.
				Constants.postQcaptions.add(post.optString("photo_caption"));
				Constants.postQPhotos.add(post.optString("photo_media"));
				Constants.postQMD5.add(post.optString("md5"));
				Constants.postQdate.add(post.getString("scheduled_on"));
			}
		} catch (JSONException e) {
			Log.d("PostQ", e.toString());
		}
		// The spinner is hidden on both outcomes; showMessage(null) hides an earlier message when
		// posts arrived.
		findViewById(R.id.postQLoader).setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		showMessage(Constants.postQDataId.isEmpty() ? EMPTY : null);
	}

	/** May be called from the loader's background thread. */
	public void hidePloadError() {
		// runOnUiThread runs the block at once when called on the UI thread, or posts it there
		// from any other thread.
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.postQLoader).setVisibility(View.GONE);
				showMessage("Could not load your PostQ. Please check your data connection.");
			}
		});
	}

	private void showMessage(String msg) {
		TextView text = (TextView) findViewById(R.id.postQMessage);
		text.setText(msg);
		// A null message hides the text view; any other message shows it.
		text.setVisibility(msg == null ? View.GONE : View.VISIBLE);
	}

	/** Deletes the post at this position on the server, then from the list. */
	void removeFromQue(int position) {
		// The post id, not the position, goes to DeleteTask, because positions can shift before
		// the reply arrives.
		String postId = Constants.postQDataId.get(position);
		String strUrl = "http://api.cardservice.example:5013/deletePost?user_id=" + URLEncoder.encode(uid)
				+ "&post_id=" + URLEncoder.encode(postId) + "&auth_token=YOUR_AUTH_TOKEN";
		new DeleteTask(postId).execute(strUrl);
	}

	/** Shows the post's image large; a tap closes it. */
	void startImagePagerActivity(int position) {
		// A fullscreen dialog holding a single ImageView; tapping the image dismisses it.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(this);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(image);
		imageLoader.displayImage(Constants.postQPhotos.get(position), image, options);
		dialog.show();
	}

	private class DeleteTask extends AsyncTask<String, Integer, String> {
		String postId;

		DeleteTask(String id) {
			postId = id;
		}

		@Override
		protected String doInBackground(String... url) {
			try {
				return downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Looks the id up again; if the post is already gone, position is -1 and the delete is
			// reported as failed.
			int position = Constants.postQDataId.indexOf(postId);
			try {
				// Only a reply whose "success" is "1" counts; a null result from a failed
				// download, or any other reply, ends in the catch and leaves the lists untouched.
				if (position < 0 || !new JSONObject(result).getString("success").equals("1")) {
					throw new JSONException("not deleted");
				}
				// Removing the same index from all five lists keeps them aligned for the adapter.
				Constants.postQDataId.remove(position);
				Constants.postQcaptions.remove(position);
				Constants.postQPhotos.remove(position);
				Constants.postQMD5.remove(position);
				Constants.postQdate.remove(position);
				adapter.notifyDataSetChanged();
				PostQApi.showToastShort(PostQViews.this, "Post deleted from PostQ");
				if (Constants.postQDataId.isEmpty()) {
					showMessage(EMPTY);
				}
			} catch (Exception e) {
				PostQApi.showToastShort(PostQViews.this, "Error while deleting the post");
			}
		}
	}

	/**
	 * Returns the body with its lines joined without separators; a bad URL or an HTTP error status
	 * throws instead.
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
				sb.append(line);
			}
			data = sb.toString();
			br.close();
		} finally {
			if (iStream != null) {
				iStream.close();
			}
		}
		return data;
	}
}

/*
 * Runs a search request in the background, appends each returned item to the shared search lists
 * in Constants, and reports to the SearchViewPage passed as the context. onPostExecute parses an
 * object holding a data array and a status number. A non-zero status adds the items and calls
 * hidePload, and a status of 0 calls doAgain. A null result or a parse error calls hidePloadError,
 * and no preferences are written.
 */
package ly.recommend.recommendly.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ly.recommend.recommendly.SearchDataAdapter;
import ly.recommend.recommendly.SearchViewPage;
import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.GamePlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataLoaderTask extends AsyncTask<String, Integer, String> {

	private final Context context;

	public SearchDataAdapter adapter;

	/* DATA RESPONSE */
	String data = null;

	public GamePlay currentGame;

	public SearchDataLoaderTask(Context cnt, SearchDataAdapter imgAdapter) {
		context = cnt;
		adapter = imgAdapter;
	}

	@Override
	protected String doInBackground(String... url) {
		try {

			data = downloadUrl(url[0]);
		} catch (Exception e) {
			Log.d("Background Task", e.toString());
			// Only a missing URL argument or a failed stream close reaches here, since downloadUrl
			// catches the other exceptions itself.
			return null;
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// Handle your response

		Log.d("Background Task result", "onPostExecute");

		if (result != null) {

			Log.d("Background Task result", "onPostExecute if");
			try {

				JSONObject json = new JSONObject(result);

				// The data array is read before status, so a body lacking it fails with
				// hidePloadError even when its status is 0.
				JSONArray results = json.getJSONArray("data");

				int status = json.getInt("status");

				// Any non-zero status counts as results, e.g. 1 or -1; only exactly 0 goes to
				// doAgain.
				if (status != 0) {

					for (int i = 0; i < results.length(); i++) {
						// All three reads come before any add, so an item lacking md5 throws
						// before touching the lists. The five lists therefore stay the same
						// length, and items added before it are kept.
						JSONObject c = results.getJSONObject(i);
						String img = c.getString("img_url");
						String content = c.getString("content");
						String md5 = c.getString("md5");

						// Appends without clearing, so entries from earlier runs remain. Index i
						// in all five lists refers to the same item, and the queued and posted
						// lists get "no" for each new item.
						Constants.SearcheDataContent.add(content);
						Constants.SearcheDataImage.add(img);
						Constants.SearcheDataMd5.add(md5);
						Constants.currentSearchQued.add("no");
						Constants.currentSearchPosted.add("no");

					}

					((SearchViewPage) context).hidePload();

				} else {
					((SearchViewPage) context).doAgain();
				}

			} catch (JSONException e) {
				Log.d("Get Events", "Error");
				((SearchViewPage) context).hidePloadError();
				e.printStackTrace();
			}

		} else {
			((SearchViewPage) context).hidePloadError();
		}
	}

	/**
	 * Lines are joined without their terminators. A caught exception calls hidePloadError here and
	 * returns an empty body, which then fails the parse in onPostExecute.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		try {
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			Log.d("Exception downloading url Net On", "Net On");
			br.close();

		} catch (Exception e) {
			Log.d("Exception downloading url Net Down", e.toString());

			((SearchViewPage) context).hidePloadError();
		} finally {
			if (iStream != null) iStream.close();
		}
		return data;
	}

}

/*
 * Sends one report request in the background and reads only the success field of the JSON reply.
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

import ly.recommend.recommendly.helper.PostQApi;

import org.json.JSONObject;

/** Reports a card of the topic feed or of the search results; toasts whether the server took it. */
public class ReportTask extends AsyncTask<String, Integer, String> {

	private final Context context;

	public ReportTask(Context cnt) {
		context = cnt;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			// Any failure, network or parsing, becomes "0", so onPostExecute never sees null and
			// shows the failure toast.
			return new JSONObject(downloadUrl(url[0])).getString("success");
		} catch (Exception e) {
			Log.d("Background Task", e.toString());
			return "0";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Only the exact string "1" counts as reported.
		PostQApi.showToastShort(context, result.equals("1") ? "Thanks, this card has been reported." : "Could not report this card, try again.");
	}

	private String downloadUrl(String strUrl) throws IOException {
		// getInputStream connects by itself; its errors, like readLine's, propagate to
		// doInBackground instead of being swallowed here.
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

/*
 * Lists celebrity birthday cards for the next 30 days. onCreate sets up the adapter and its image
 * options, then starts CelebBdayData with a URL holding the user id and the date range. The task
 * ends in hidePload, which loads the stored results into Constants and refreshes the list, or in
 * hidePloadError. Either way, one message line tells the user about an empty result or a failure.
 */
package ly.recommend.recommendly;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.DataPuller;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.server.CelebBdayData;

/**
 * Celebrities with a birthday in the coming 30 days; each card can be queued, posted or shared
 * (PostQApi renders it first).
 */
public class CelebBirthdays extends Activity {

	ListView listView;
	CelebListAdapter adapter;
	DisplayImageOptions options;
	public GamePlay currentGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.celeb_birthdays);
		setTitle("Celebs' Birthdays");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		currentGame = ((UILApplication) getApplication()).getCurrentGame();
		// An empty id is used if no Facebook user is stored.
		String uid = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("userfbUid", "");

		// Rows show bday_pholder while loading, ic_empty for an empty URI and ic_error on failure;
		// images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bday_pholder)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisc(true).build();

		listView = (ListView) findViewById(R.id.celebList);
		adapter = new CelebListAdapter(this, options, ImageLoader.getInstance(), uid);
		listView.setAdapter(adapter);

		long dts = System.currentTimeMillis();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The 30L makes the sum long arithmetic: 30*24*60*60*1000 is 2,592,000,000, past int's
		// 2,147,483,647. Run on 2024-01-10, the range is from=2024-01-10 to 2024-02-09.
		String strUrl = "http://api.birthdays.example:3000/getCelebBirthdays?user_id=" + URLEncoder.encode(uid)
				+ "&from=" + day.format(dts) + "&to=" + day.format(dts + 30L * 24 * 60 * 60 * 1000)
				+ "&auth_token=YOUR_AUTH_TOKEN";
		new CelebBdayData(this, currentGame, adapter).execute(strUrl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Fills the Constants.Celeb* lists from what CelebBdayData stored, then the list. */
	public void hidePload() {
		// The Constants lists must be filled before notifyDataSetChanged, or the adapter redraws
		// stale rows.
		DataPuller.GetCelebBdays(this);
		findViewById(R.id.celebLoader).setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		// A null message hides the text view.
		showMessage(Constants.CelebBday.isEmpty() ? "No celebrity birthdays in the coming days." : null);
	}

	/** May be called from the loader's background thread. */
	public void hidePloadError() {
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.celebLoader).setVisibility(View.GONE);
				showMessage("Could not load the celebrity birthdays. Please check your data connection.");
			}
		});
	}

	private void showMessage(String msg) {
		TextView text = (TextView) findViewById(R.id.celebMessage);
		text.setText(msg);
		text.setVisibility(msg == null ? View.GONE : View.VISIBLE);
	}
}

/*
 * Shows friends' birthday cards in a ViewPager with a tab indicator, one tab per friend. onCreate
 * reloads the cached birthday lists into Constants before the adapter reads them. Posting and
 * queueing run on a worker thread that sends a GET request and reads a success code; a posted or
 * queued result is persisted to preferences. Sharing renders a card into share.png and offers it
 * through a chooser. Picking a new picture happens in FbPhotoView; onResume then patches the
 * remembered WebView.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import ly.recommend.recommendly.data.BdayDataPuller;
import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;
import ly.recommend.recommendly.helper.PostQApi;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friends' birthday cards, one tab per friend (BdayFragment). Opened by BdayLoaderView, which
 * stored the data that BdayDataPuller reads back into Constants here.
 */
public class BirthdayViewTabs extends ActionBarActivity {

	/**
	 * Tab to open first, taken from the intent; startFirstPage only applies it if it is in range.
	 */
	int pagerPosition;
	/**
	 * False when the caller's data load failed.
	 */
	boolean dataStatus;
	ViewPager pager;
	TabPageIndicator indicator;
	FragmentPagerAdapter adapter;
	/**
	 * The card WebView waiting for a picked picture; set in openPicPicker and read in onResume.
	 */
	WebView picWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is applied before setContentView so the inflated tabs pick up its attributes.
		getTheme().applyStyle(R.style.BdayTabs, true);
		setContentView(R.layout.bday_tabs);
		pagerPosition = getIntent().getIntExtra("ly.recommend.recommendly.IMAGE_POSITION", 0);
		// It defaults to true, so an intent without this extra shows no error banner.
		dataStatus = getIntent().getBooleanExtra("DataStatus", true);

		// This must run before the adapter is created, because getCount and getPageTitle read the
		// Constants lists.
		BdayDataPuller.BdataPuller(this);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		adapter = new BdayTabsAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// On a failed load the banner is shown, but the pager stays visible if earlier data is
		// still cached; it is hidden only when no friends are loaded.
		if (!dataStatus) {
			findViewById(R.id.bdayError).setVisibility(View.VISIBLE);
			if (Constants.BdayUserId.size() == 0) {
				pager.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
			}
		}
		startFirstPage();
	}

	public void startFirstPage() {
		adapter.notifyDataSetChanged();
		// An out-of-range position leaves the pager on tab 0; for example, position 5 with 3
		// friends is ignored.
		if (pagerPosition < adapter.getCount()) {
			indicator.setCurrentItem(pagerPosition);
		}
	}

	/** One tab per birthday friend; a single tab shows BdayFragment's empty text when there are none. */
	private class BdayTabsAdapter extends FragmentPagerAdapter {

		BdayTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return BdayFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// There is at least one tab, so with no friends a single page still shows
			// BdayFragment's empty text.
			return Math.max(1, Constants.BdayUserId.size());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// With no first names, the one placeholder tab takes the bday_title string.
			if (Constants.BdayUserFirstName.size() == 0) {
				return getString(R.string.bday_title);
			}
			return Constants.BdayUserFirstName.get(position);
		}
	}

	public void startPostNowQued(final int position, final String ptype, final String toastMsg) {
		PostQApi.showToastShort(this, toastMsg);
		// The request runs off the main thread, since Android refuses network calls on the UI
		// thread; the toast above is shown first, on the UI thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				SendToQue(position, ptype, toastMsg);
			}
		};
		thread.start();
	}

	/** Posts or queues card {@code position} (its background) of the friend in the current tab. */
	public void SendToQue(int position, String ptype, String msg) {
		// The friend is whichever tab is showing when the thread runs, while position only picks
		// the background and its CSS.
		int person = pager.getCurrentItem();
		String userid = PostQApi.getUserId(this);
		String appversion = getString(R.string.app_version);
		String url = "http://api.service.example:5013/post" + "?user_id=" + URLEncoder.encode(userid)
				+ "&recoly_id=" + URLEncoder.encode(PostQApi.getUserRecoId(this)) + "&auth_token=YOUR_AUTH_TOKEN&posted_action=" + ptype;
		url = url + "&page_id=" + URLEncoder.encode(userid);
		url = url + "&posted_for=" + URLEncoder.encode("fbday");
		url = url + "&tags=" + URLEncoder.encode(Constants.BdayUserId.get(person));
		url = url + "&photo_caption=" + URLEncoder.encode(Constants.BdayUserForCaption.get(person));
		url = url + "&photo_media=" + URLEncoder.encode(Constants.BdayUserBdayBgs.get(position));
		url = url + "&img_css=" + URLEncoder.encode(Constants.BdayUserBdayCss.get(position));
		url = url + "&device=android";
		url = url + "&version=" + URLEncoder.encode(appversion);
		url = url + "&album=" + URLEncoder.encode("Friends birthdays");
		// A schedule request uses the friend's date of birth as the posting date.
		if (ptype.equals("schedule")) {
			url = url + "&scheduled_on=" + URLEncoder.encode(Constants.BdayUserDOB.get(person));
		}
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			InputStream webs = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(webs, "iso-8859-1"), 8);
			try {
				// Only the first response line is parsed. Its "success" field is "10" for posted
				// and "11" for queued; any other value, a JSON error or a connection exception
				// ends in the error toast.
				JSONObject json = new JSONObject(reader.readLine());
				String success = json.getString("success");
				if (success.equals("10")) {
					// The whole list is stored in its toString form under UserBdayPosted, so
					// BdayDataPuller can restore the flag later; queued results go the same way
					// under UserBdayQued.
					Constants.BdayUserBdayPosted.set(person, "yes");
					storeState("UserBdayPosted", Constants.BdayUserBdayPosted.toString());
					PostQApi.sendToastBday(getApplicationContext(), this, "Birthday card has been Posted to Facebook");
				} else if (success.equals("11")) {
					Constants.BdayUserBdayQued.set(person, "yes");
					storeState("UserBdayQued", Constants.BdayUserBdayQued.toString());
					PostQApi.sendToastBday(getApplicationContext(), this, "Birthday card has been Que'd to post on Facebook");
				} else {
					PostQApi.sendToastBday(getApplicationContext(), this, "Error while posting your update");
				}
			} catch (JSONException e) {
				PostQApi.sendToastBday(getApplicationContext(), this, "Error while posting your update");
			}
			webs.close();
		} catch (Exception e) {
			PostQApi.sendToastBday(getApplicationContext(), this, "Error while posting your update");
			Log.e("Error in connection: ", e.toString());
		}
	}

	private void storeState(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, which is acceptable here because SendToQue runs on a worker
		// thread.
		editor.commit();
	}

	public void startShareCard(RelativeLayout nv, int position, String selected) {
		PostQApi.showToastShort(this, "Generating birthday card");
		// The card is rendered to a Bitmap and written to share.png in the external cache; each
		// share overwrites the previous file, and the quality value has no effect on PNG.
		Bitmap b = Utils.takeScreenshotRView(nv);
		File sharefile = new File(getApplicationContext().getExternalCacheDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(sharefile);
			boolean written = b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			// A compress result of false is treated like a write error, so nothing half-written is
			// shared.
			if (!written) throw new IOException("The share image was not written");
		} catch (IOException ex) {
			PostQApi.showToastShort(this, "Could not share this card");
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharefile));
		try {
			// If no activity can handle the chooser, the exception is swallowed and nothing
			// happens.
			startActivity(Intent.createChooser(share, "Share photo"));
		} catch (Exception e) {
		}
	}

	/** Opens the picture picker for the friend at {@code position}; the pick comes back in onResume. */
	public void openPicPicker(final WebView webView, final int position, int cardIndex) {
		// The work is posted to the UI thread, so callers on other threads can use this method.
		runOnUiThread(new Runnable() {
			public void run() {
				picWebView = webView;
				// Clearing the flag means only a pick made after this call is applied in onResume.
				Constants.isFbPicChanged = false;
				Intent i = new Intent(BirthdayViewTabs.this, FbPhotoView.class);
				i.putExtra("ViewPostion", position);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.isFbPicChanged && picWebView != null) {
			Constants.isFbPicChanged = false;
			// JSONObject.quote turns the URL into a quoted, escaped JavaScript string. The script
			// replaces the src of the page's first img_css image, which is the friend's picture
			// from BdayCardFragment.
			picWebView.loadUrl("javascript:document.getElementsByClassName('img_css')[0].src="
					+ JSONObject.quote(Constants.fbnewPic) + ";");
		}
	}
}

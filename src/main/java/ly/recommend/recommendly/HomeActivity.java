/*
 * The app's home screen, with a drawer holding the expandable side menu. onCreate builds the menu
 * data, binds it and starts the background refresh. An observer redraws the home cards whenever
 * that refresh notifies the adapter, and onResume redraws them too. Side-menu clicks are routed by
 * group to openEvent, openTopic or openMore, which pick the next screen. Logout clears stored and
 * loaded user data and returns to MainActivity.
 */
package ly.recommend.recommendly;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.data.DataPuller;
import ly.recommend.recommendly.data.Utils;
import ly.recommend.recommendly.helper.GetApiData;
import ly.recommend.recommendly.helper.ShareApp;

/**
 * The home screen: birthday and event cards, popular and recent topics, and the side menu
 * (EVENTS / TOPICS / MORE) that GetApiData refreshes in the background.
 */
public class HomeActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ExpandableListAdapter listAdapter;
	public ExpandableListView expListView;
	public List<String> listDataHeader;
	public HashMap<String, List<String>> listDataChild;
	DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		expListView = (ExpandableListView) findViewById(R.id.lvExp);

		// Constants must be filled before prepareListData copies them into the header list and
		// child map.
		DataPuller.SideBarPuller(this);
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		DataPuller.prepareListData(listDataHeader, listDataChild);
		// BdayCountsd is passed as a live list, so clearing it in logout or
		// EventViews.refreshEventView changes what the menu shows.
		listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, Constants.BdayCountsd);
		startSideMenu();

		// The background refresh ends in notifyDataSetChanged; the cards follow it too.
		listAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				startHome();
			}
		});
		GetApiData.StartApiLoad(this, listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on each resume brings in topics opened in the meantime, which openTopic adds
		// to the recents.
		startHome();
	}

	public void startHome() {
		// This fills the Constants arrays that the cards, headers and tiles below read.
		DataPuller.HomeDataGet(this);

		fillCard((EventCard) findViewById(R.id.bdayCard), 0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The birthday card opens whichever EVENTS entry has the type fbirthday.
				openEvent(Constants.EventsTypes.indexOf("fbirthday"));
			}
		});
		fillCard((EventCard) findViewById(R.id.eventCard), 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.openDrawer(Gravity.START, false);
			}
		});
		// Slot 2 of topTitle and topDesc belongs to the popular header; slots 0 and 1 go to the
		// two cards.
		fillHeader(R.id.popularHeader, Constants.topTitle[2], Constants.topDesc[2]);
		fillHeader(R.id.recentHeader, getString(R.string.home_recent), getString(R.string.home_recent_desc));

		LinearLayout popular = (LinearLayout) findViewById(R.id.popularTopics);
		// The rows are emptied first because startHome runs many times; without this the tiles
		// would pile up.
		popular.removeAllViews();
		for (int i = 0; i < Constants.HomeTNames.size(); i++) {
			popular.addView(topicTile(Constants.HomeTNames.get(i), Constants.HomeTImages.get(i)));
		}
		LinearLayout recents = (LinearLayout) findViewById(R.id.recentTopics);
		recents.removeAllViews();
		// Latest first: the server's list is, Utils.userRecents keeps the latest at the end
		boolean latestLast = !getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("HomeDataTopicsRecents", "").equals("");
		int size = Constants.UserrecentTopics.size();
		for (int n = 0; n < size; n++) {
			// Stored names use "<>" in place of spaces. With size 3 and latestLast true, n=0 reads
			// index 2, n=1 reads index 1 and n=2 reads index 0.
			String name = Constants.UserrecentTopics.get(latestLast ? size - 1 - n : n).replace("<>", " ");
			int img = Constants.HomeTNames.indexOf(name);
			// A recent topic that is not among the popular names gets no image.
			recents.addView(topicTile(name, img < 0 ? null : Constants.HomeTImages.get(img)));
		}
	}

	private EventCard fillCard(EventCard card, int slot) {
		// The card is inflated only on the first fill, because initHeader adds another copy of the
		// layout on every call.
		if (card.getChildCount() == 0) {
			card.initHeader();
		}
		((TextView) card.findViewById(R.id.cardTitle)).setText(Constants.topTitle[slot]);
		((TextView) card.findViewById(R.id.cardDesc)).setText(Constants.topDesc[slot]);
		imageLoader.displayImage(Constants.homeImages[slot], (ImageView) card.findViewById(R.id.cardImage));
		return card;
	}

	private void fillHeader(int id, String title, String desc) {
		Header header = (Header) findViewById(id);
		if (header.getChildCount() == 0) {
			header.initHeader();
		}
		((TextView) header.findViewById(R.id.headerTitle)).setText(title);
		((TextView) header.findViewById(R.id.headerDesc)).setText(desc);
	}

	private TopicsCard topicTile(final String name, String image) {
		TopicsCard tile = new TopicsCard(this);
		tile.initHeader();
		((TextView) tile.findViewById(R.id.topicName)).setText(name);
		if (image != null) {
			imageLoader.displayImage(image, (ImageView) tile.findViewById(R.id.topicImage));
		}
		tile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The topic is looked up by name at click time; a name missing from TopicsMain
				// does nothing.
				int position = Constants.TopicsMain.indexOf(name);
				if (position >= 0) {
					openTopic(position);
				}
			}
		});
		return tile;
	}

	public void startSideMenu() {
		expListView.setAdapter(listAdapter);
		int count = listAdapter.getGroupCount();
		// All groups are expanded, with indices 0 to count-1.
		for (int position = 1; position <= count; position++)
			expListView.expandGroup(position - 1);

		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int position, long id) {
				drawer.closeDrawer(Gravity.START, false);
				// Group 0 is EVENTS and group 1 is TOPICS; any other group is MORE, whose entries
				// are matched by their text in SettingsMain.
				if (groupPosition == 0) {
					openEvent(position);
				} else if (groupPosition == 1) {
					openTopic(position);
				} else {
					openMore(Constants.SettingsMain.get(position));
				}
				return false;
			}
		});
	}

	/** EVENTS entry at this index of Constants.EventsMain/EventsTypes. */
	public void openEvent(int position) {
		String type = Constants.EventsTypes.get(position);
		Intent i = new Intent();
		i.putExtra("FromNotification", false);
		Class<?> target = null;
		if (type.equals("fbirthday")) {
			i.putExtra("ly.recommend.recommendly.IMAGE_POSITION", 0);
			target = BdayLoaderView.class;
		} else if (type.equals("cbirthday")) {
			target = CelebBirthdays.class;
		} else if (type.equals("special")) {
			target = VdayLoaderView.class;
		} else {
			SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
			// The index is both persisted and set in ConstantsMy, which EventViews reads in
			// onCreate.
			settings.edit().putInt("EventSelectedId", position).commit();
			ConstantsMy.SelectedEvent = position;
			target = EventViews.class;
		}
		startScreen(i, target);
	}

	/** TOPICS entry at this index of Constants.TopicsMain. */
	public void openTopic(int position) {
		ConstantsMy.selectedTopic = position;
		Utils.userRecents(this, position, true);
		startScreen(new Intent(), LoaderView.class);
	}

	public void openMore(String entry) {
		// An entry that matches none of these texts does nothing.
		if (entry.equals("Share Feedback")) {
			ShareApp.startFeedback(this);
		} else if (entry.equals("Logout")) {
			logout();
		} else if (entry.equals("About")) {
			startScreen(new Intent(), SettingsView.class);
		} else if (entry.equals("PostQ")) {
			startScreen(new Intent(), PostQViews.class);
		}
	}

	private void startScreen(Intent i, Class<?> target) {
		// A null target is skipped instead of starting an intent with no class.
		if (target != null) {
			i.setClass(this, target);
			startActivity(i);
		}
	}

	public void logout() {
		SimpleFacebook.getInstance(this).logout(new SimpleFacebook.OnLogoutListener() {
			// Only onLogout acts; after a failure or exception the user stays logged in on this
			// screen.
			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onException(Throwable throwable) {
			}

			@Override
			public void onThinking() {
			}

			@Override
			public void onLogout() {
				// The stored user and everything loaded for them
				getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().clear().commit();
				ConstantsMy.UserId = "";
				ConstantsMy.UserName = "";
				Constants.EventsMain.clear();
				Constants.BdayCountsd.clear();
				Constants.TopSearches.clear();
				Intent i = new Intent(HomeActivity.this, MainActivity.class);
				// CLEAR_TOP and SINGLE_TOP return to an existing MainActivity and close the
				// activities above it; finish also ends this one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		// The searchable of SearchViewPage (default_searchable), with RecoSuggestionProvider's suggestions
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// The searchable info is looked up for this activity's own component.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home button toggles the drawer without animation.
			if (drawer.isDrawerOpen(Gravity.START)) {
				drawer.closeDrawer(Gravity.START, false);
			} else {
				drawer.openDrawer(Gravity.START, false);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

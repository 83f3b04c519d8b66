/*
 * Shows the birthday cards for one time frame (0 today, 1 tomorrow, 2 all), chosen by the int
 * passed to newInstance and kept as a string across state saves. onCreateView reads the per-frame
 * counts from a JSON string in the SETTINGS preferences, turns the frame into an index range over
 * the shared Constants lists, and adds one BdayCardHolder per person. Each card holds a ViewPager
 * whose adapter builds one design page per entry in Constants.BdayImages and sends title and
 * caption edits to GamePlay. Constants.BdayCardId holds each person's chosen page, and the post
 * buttons read the person's index back from a text view on the card.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.data.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfBdayFragment extends Fragment {

	/**
	 * Bundle key under which mContent survives recreation, so the same time frame is rebuilt.
	 */
	private static final String KEY_CONTENT = "BdayFragment:Content";
	/**
	 * Static and rebuilt in every onCreate, so all instances share the most recent copy.
	 */
	private static DisplayImageOptions options;
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Fades each image URI in only the first time it loads, tracked across all fragments by the
	 * listener's static list.
	 */
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private View mCurrentView;
	public static GamePlay currentGame;
	/**
	 * Static, so it holds only the content of the most recent newInstance call, whichever fragment
	 * that was.
	 */
	public static int myInt;
	/**
	 * Set in onCreateView to the hosting activity; the click listeners cast it to
	 * BirthdayViewTabs, so the host must be that type.
	 */
	private static Context cntx;

	/**
	 * Time frame as decimal text; onCreateView parses it, so the fragment must come from
	 * newInstance or be restored from saved state.
	 */
	private String mContent = "???";

	/**
	 * The loop runs once, appending the number and a space, and the trailing space is then
	 * deleted, so newInstance(2) stores "2".
	 */
	public static CopyOfBdayFragment newInstance(int content) {

		CopyOfBdayFragment fragment = new CopyOfBdayFragment();

		myInt = content;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 1; i++) {
			builder.append(content).append(" ");
		}
		builder.deleteCharAt(builder.length() - 1);
		fragment.mContent = builder.toString();

		return fragment;
	}

	/**
	 * A saved value replaces the field default, which is what a framework-recreated fragment
	 * starts with.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// The bday_pholder drawable is shown while loading, for an empty URI and on failure, and
		// results are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bday_pholder)
				.showImageForEmptyUri(R.drawable.bday_pholder)
				.showImageOnFail(R.drawable.bday_pholder).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View imageLayout = inflater.inflate(R.layout.main_v, container, false);
		ScrollView view = (ScrollView) imageLayout.findViewById(R.id.mainScroll);
		// The scroll view takes focus before its children and grabs it on every touch, so touching
		// the list moves focus off a card's text field and fires the focus-lost listeners set in
		// instantiateItem. Returning false still lets the scroll view handle the touch.
		view.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnTouchListener(new ScrollView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});

		// The frame is also the index into BdayCounts, whose entries are added in today, tomm, all
		// order, so it must be 0, 1 or 2.
		int timeFrame = Integer.parseInt(mContent);
		cntx = getActivity();
		SharedPreferences settings = cntx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		// With no saved JSON the default "" fails to parse; the exception is only printed, and the
		// list keeps whatever was added before the failure.
		String countsJson = settings.getString("BdayCounts", "");
		ArrayList<String> BdayCounts = new ArrayList<String>();
		try {
			JSONObject counts = new JSONObject(countsJson);
			BdayCounts.add(counts.getString("today"));
			BdayCounts.add(counts.getString("tomm"));
			BdayCounts.add(counts.getString("all"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// All three counts must be present and numeric, because the list is indexed and parsed
		// directly.
		int currentCount = Integer.parseInt(BdayCounts.get(timeFrame));
		int todayCount = Integer.parseInt(BdayCounts.get(0));
		int tomorrowCount = Integer.parseInt(BdayCounts.get(1));
		int allCount = Integer.parseInt(BdayCounts.get(2));
		LinearLayout linearLayout = (LinearLayout) imageLayout
				.findViewById(R.id.mainLayout);
		if (currentCount == 0) {
			TextView noBirthdaysText = new TextView(cntx);
			noBirthdaysText.setGravity(Gravity.CENTER);
			noBirthdaysText.setText("No Birthdays");

			// The text size is multiplied by screen density, e.g. 20 * 2.0 = 40 pixels.
			final float scale = getResources().getDisplayMetrics().density;
			noBirthdaysText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * scale);
			// Padding is in raw pixels, unlike the density-scaled text size.
			noBirthdaysText.setPadding(20, 20, 20, 20);
			LinearLayout oneLinearLayout = new LinearLayout(this.getActivity());
			oneLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			oneLinearLayout.setGravity(Gravity.CENTER);
			oneLinearLayout.addView(noBirthdaysText);
			linearLayout.addView(oneLinearLayout);
		} else {
			// Rows index the shared Constants lists, which hold today's people first and then
			// tomorrow's. With todayCount=3 and tomorrowCount=2, today is 0..2, tomorrow is 3..4 and all is
			// 0..allCount-1.
			int iStart;
			int iEnd;
			if (timeFrame == 0) {
				iStart = 0;
				iEnd = todayCount;
			} else {
				if (timeFrame == 1) {
					iStart = todayCount;
					iEnd = todayCount + tomorrowCount;
				} else {
					iStart = 0;
					iEnd = allCount;
				}
			}
			for (int i = iStart; i < iEnd; i++) {
				final BdayCardHolder ncard = new BdayCardHolder(cntx);
				linearLayout.addView(ncard);
				ncard.initHeader();
				TextView bt1 = (TextView) ncard.findViewById(R.id.textView1);
				TextView bt2 = (TextView) ncard.findViewById(R.id.textView2);
				TextView bt3 = (TextView) ncard.findViewById(R.id.LodingText);
				TextView ufname = (TextView) ncard.findViewById(R.id.textView4);
				TextView ufbdate = (TextView) ncard.findViewById(R.id.textView5);
				TextView viewPost = (TextView) ncard
						.findViewById(R.id.viewPostion);
				// Stores the person's index as text; the post buttons parse it back to know which
				// person was tapped.
				viewPost.setText(String.valueOf(i));
				Typeface typeFace = Typeface.createFromAsset(cntx.getAssets(),
						"fonts/Roboto-Medium.ttf");
				Typeface typeFaced = Typeface.createFromAsset(cntx.getAssets(),
						"fonts/Roboto-Light.ttf");
				bt1.setTypeface(typeFace);
				bt2.setTypeface(typeFace);
				bt3.setTypeface(typeFace);
				ufname.setTypeface(typeFaced);
				ufbdate.setTypeface(typeFaced);
				// i indexes the shared user lists directly, so BdayUserDOB and BdayUserName must
				// hold at least iEnd entries.
				String MainDate = Constants.BdayUserDOB.get(i);
				ufname.setText(Constants.BdayUserName.get(i));
				ufbdate.setText(Utils.getDateDisplay(MainDate));
				RelativeLayout imageItem = (RelativeLayout) ncard
						.findViewById(R.id.photoPut);
				RelativeLayout postnow = (RelativeLayout) ncard
						.findViewById(R.id.postNow);
				RelativeLayout shareAll = (RelativeLayout) ncard
						.findViewById(R.id.shareall);
				RelativeLayout postToQ = (RelativeLayout) ncard
						.findViewById(R.id.button1);

				postnow.setOnClickListener(postNowAction);
				postToQ.setOnClickListener(postToQAction);
				shareAll.setOnClickListener(ShareAll);
				ViewPager soki = (ViewPager) ncard.findViewById(R.id.pagerMain);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageItem
						.getLayoutParams();
				// The existing params object is changed in place, which takes effect at the next
				// layout pass.
				params.width = ConstantsMy.bdayCardWidth;
				params.height = ConstantsMy.bdayCardHeight;
				// One adapter per person; i becomes its listid, fixing which person every page
				// describes.
				PagerAdapter adapter = new MyPagerAdapter1(inflater, i,
						options);
				// Final copy of i, so the page listener writes to this person's slot.
				final int j = i;
				soki.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				soki.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Keeps BdayCardId in step with the page the user swipes to, as the design
						// id for this person.
						Constants.BdayCardId.set(j, String.valueOf(position));
					}
				});
				// The starting design is written to BdayCardId directly, so the slot is filled
				// even if the user never swipes.
				int id = Utils.RandomBdayCardId();
				Log.i("Soki", "bday selected " + String.valueOf(id));
				Constants.BdayCardId.set(i, String.valueOf(id));
				// Gives each pager a distinct view id, the person's index.
				soki.setId(i);
				soki.setCurrentItem(id);
				soki.setPageMargin(15);
				// With clipping off, pages may draw outside the pager's bounds.
				soki.setClipChildren(false);
			}
		}
		return imageLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	private static class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {

		}
	}

	/**
	 * Pages are card designs indexed by position; listid picks the person whose names and picture
	 * go on every page.
	 */
	private class MyPagerAdapter1 extends PagerAdapter {

		private LayoutInflater inflater;
		DisplayImageOptions cardOptions;
		private int listid;
		/**
		 * Each adapter has its own GamePlay, and edits are keyed by listid, so all pages of one
		 * person write to the same entry.
		 */
		GamePlay gamePlay = new GamePlay();

		MyPagerAdapter1(LayoutInflater inflater, int position,
				DisplayImageOptions options) {
			this.inflater = inflater;
			listid = position;
			cardOptions = options;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view itself, as returned by instantiateItem and matched in
			// isViewFromObject.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Every person gets the same number of design pages.
			return Constants.BdayImages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			View imageLayout = inflater.inflate(R.layout.bday_card_new, view,
					false);

			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			ImageView imageView1 = (ImageView) imageLayout
					.findViewById(R.id.imageView1);
			ImageView imageView2 = (ImageView) imageLayout
					.findViewById(R.id.vftickon);

			// position indexes the design colour lists, so they must be at least as long as
			// BdayImages, and each value must be a colour string that Color.parseColor accepts or
			// it throws.
			String bgcolor = Constants.BdayCardBgColor.get(position);
			String textColor = Constants.BdayCardTextColor.get(position);
			RelativeLayout postImg = (RelativeLayout) imageLayout
					.findViewById(R.id.photoMain);
			final TextView bdayTitle = (TextView) imageLayout
					.findViewById(R.id.textView2);
			final TextView bdayCaption = (TextView) imageLayout
					.findViewById(R.id.textView1);
			// Both pictures are requested at 50 by 50 through URL query parameters: the birthday
			// person from BdayUserId and the current user from ConstantsMy.UserId.
			String friendPicUrl = "https://graph.facebook.com/"
					+ Constants.BdayUserId.get(listid)
					+ "/picture?height=50&width=50";

			String userPicUrl = "https://graph.facebook.com/" + ConstantsMy.UserId
					+ "/picture?height=50&width=50";
			String FirstName = Constants.BdayUserFirstName.get(listid);
			String fullName = Constants.BdayUserName.get(listid);
			// Fetched anew on every instantiateItem, so a page that is destroyed and rebuilt gets
			// whatever Utils returns at that time.
			String fontname = Utils.RandomFont();
			String title = Utils.RandomBdayTitle();
			String caption = Utils.RandomBdayCaption();
			bdayCaption.setTextColor(Color.parseColor(textColor));
			bdayTitle.setTextColor(Color.parseColor(textColor));

			Typeface typeFace = Typeface.createFromAsset(cntx.getAssets(),
					fontname);

			// The title gets a space before the first name, but the caption is joined straight
			// onto the full name with no separator.
			bdayTitle.setText(title + " " + FirstName);
			bdayCaption.setText(fullName + caption);
			bdayTitle.setTypeface(typeFace);
			postImg.setBackgroundColor(Color.parseColor(bgcolor));
			bdayTitle.setSelected(false);
			bdayCaption.setSelected(false);
			// On losing focus the title rewrites its own text and puts the cursor at the end; the
			// cast needs textView2 to be an EditText in bday_card_new.
			bdayTitle
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								EditText etxt = (EditText) v;
								final int textLength = etxt.getText().length();
								bdayTitle.setText(etxt.getText().toString());
								((EditText) bdayTitle).setSelection(
										textLength, textLength);
							}
						}
					});
			bdayTitle.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Passes the whole current text on each edit, including the rewrite done when
					// focus is lost.
					gamePlay.changeUserBdayTitle(listid, s.toString());
				}
			});
			bdayCaption.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					gamePlay.changeUserBdayCaption(listid, s.toString());
				}
			});

			bdayCaption
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								EditText etxt = (EditText) v;
								bdayCaption.setText(etxt.getText().toString());
								final int textLength = etxt.getText().length();
								((EditText) bdayCaption).setSelection(
										textLength, textLength);
							}
						}
					});

			// Uses the loader's default options, so this picture gets no placeholder from
			// cardOptions.
			imageLoader.displayImage(userPicUrl, imageView2, animateFirstListener);

			imageLoader.displayImage(Constants.BdayImages.get(position),
					imageView, cardOptions, animateFirstListener);
			imageLoader.displayImage(friendPicUrl, imageView1, cardOptions,
					animateFirstListener);
			((ViewPager) view).addView(imageLayout, 0);
			// Returning the view itself makes it the key object that isViewFromObject and
			// destroyItem expect.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			Log.i("imgurl >>", "restoreState");
		}

		@Override
		public Parcelable saveState() {
			Log.i("imgurl >>", "saveState");
			return null;
		}

	}

	/**
	 * The displayed-URI list is static and synchronized, shared by every listener; nothing here
	 * removes entries, so each distinct URI fades only once per process.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped and not recorded, so a later successful load can still
			// fade.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Expects the clicked view's parent to be a LinearLayout containing viewPostion, then queues
	 * that person with "schedule".
	 */
	private View.OnClickListener postToQAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LinearLayout li = (LinearLayout) v.getParent();
			TextView viewPost = (TextView) li.findViewById(R.id.viewPostion);
			int position = Integer.parseInt(viewPost.getText().toString());
			((BirthdayViewTabs) cntx).SendToQue(position, "schedule",
					"Adding to PostQ");
		}

	};

	private View.OnClickListener ShareAll = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Walks up four parents from the button to reach the card view that holds viewPostion
			// and photoPut.
			RelativeLayout li = (RelativeLayout) v.getParent().getParent();
			RelativeLayout liw = (RelativeLayout) li.getParent();
			RelativeLayout liws = (RelativeLayout) liw.getParent();
			TextView viewPost = (TextView) liws.findViewById(R.id.viewPostion);
			int position = Integer.parseInt(viewPost.getText().toString());
			RelativeLayout layout = (RelativeLayout) liws
					.findViewById(R.id.photoPut);

		}

	};

	private View.OnClickListener postNowAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RelativeLayout li = (RelativeLayout) v.getParent().getParent();
			RelativeLayout liw = (RelativeLayout) li.getParent();
			RelativeLayout layout = (RelativeLayout) ((View) liw.getParent())
					.findViewById(R.id.photoPut);

			// Unlike the other listeners, this looks for viewPostion inside the clicked view
			// itself, so the postNow layout must contain it; the person is sent with "now".
			TextView viewPost = (TextView) v.findViewById(R.id.viewPostion);
			int position = Integer.parseInt(viewPost.getText().toString());
			((BirthdayViewTabs) cntx).SendToQue(position, "now",
					"Posting to Facebook");

		}

	};

}

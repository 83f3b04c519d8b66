/*
 * Builds a scrolling list of birthday cards for one friend. Each card pairs a background from
 * Constants.BdayUserBdayBgs with an editable caption and with queue, post-now and share buttons.
 * The friend index arrives through newInstance as the string mContent, survives recreation through
 * the saved-state bundle, and is parsed in onCreateView to index the parallel Constants lists.
 * Click handlers read the card's background index from a hidden text view, copy that card's
 * caption into Constants.BdayUserForCaption and hand off to the host BirthdayViewTabs. The static
 * cntx is set in onCreateView, and every handler and MyPagerAdapter1 depends on it.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import ly.recommend.recommendly.helper.ChangeUserPic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment must be created through newInstance, or restored from saved state, because
 * onCreateView parses mContent as an int. The default "???" would throw NumberFormatException.
 */
@SuppressLint("NewApi")
public class BdayFragment extends Fragment {

    /**
     * One process-wide loader instance is shared by every fragment and adapter page.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    public static GamePlay currentGame;
    /**
     * Static, so it is shared by all instances and the last newInstance call wins. onCreateView
     * uses its own local copy parsed from mContent instead.
     */
    public static int myInt;
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /**
     * Static and synchronized, so every listener instance in the process shares one record of URIs
     * that have already faded in. A URI fades only the first time it loads successfully. Lookups
     * walk the linked list, so they cost time in proportion to the number of URIs seen.
     */
    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A failed load delivers no bitmap, so nothing is animated or recorded, and a later
        // successful load of the same URI still fades in.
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
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Rebuilt in each onCreate and passed into MyPagerAdapter1. All three cases (loading, empty
	 * URI, failure) show the same placeholder, and results are cached in memory and on disc.
	 */
	private static DisplayImageOptions options;
	/**
	 * Bundle key under which onSaveInstanceState stores mContent and onCreate reads it back.
	 */
	private static final String KEY_CONTENT = "BdayFragment:Content";
	private View mCurrentView;
	private static class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
		}
	}
		/**
		 * Set in onCreateView from getActivity(). Listeners and pager pages cast it to
		 * BirthdayViewTabs, so the host activity must be of that type.
		 */
		private static Context cntx;
	private String mContent = "???";

	/**
	 * The loop runs once: content 3 gives "3 ", and deleteCharAt drops the trailing space, leaving
	 * "3". mContent therefore holds exactly the decimal index, which Integer.parseInt later needs.
	 */
	public static BdayFragment newInstance(int content) {
		BdayFragment fragment = new BdayFragment();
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
	 * Supplies one BdayCardFragment page per background. Each page gets its page position and the
	 * friend's list id through a Bundle.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
	    	int id;
	        public MyAdapter(FragmentManager fm,int listid) {
	            super(fm);
	            id = listid;
	        }
	        @Override
	        public int getCount() {
	            return Constants.BdayUserBdayBgs.size();
	        }
	        @Override
	        public Fragment getItem(int position) {
	        	Bundle args = new Bundle();
	            args.putInt("key_Post",position);
	            args.putInt("key_id",id);
	            return BdayCardFragment.newInstance(args);
	        }

	        @Override
	        public CharSequence getPageTitle(int position) {
	            return "Fragment # " + position;
	        }
	    }

		/**
		 * Builds pager pages in place, without fragments. The position indexes the card colour
		 * lists and BdayImages, and listid indexes the per-friend user lists.
		 */
		private class MyPagerAdapter1 extends PagerAdapter {

			private int listid;
			
			DisplayImageOptions cardOptions;
			/**
			 * A separate GamePlay object per adapter receives the title and caption edits made on
			 * its pages.
			 */
			GamePlay gamePlay = new GamePlay();
			MyPagerAdapter1(LayoutInflater inflater,int id,DisplayImageOptions options) {
				this.inflater = inflater;
				listid = id;
				cardOptions = options;
				}

			private LayoutInflater inflater;

		    @Override
		    public void finishUpdate(View container) {
		    }

		    
			@Override
			public Object instantiateItem(ViewGroup view, final int position) {
				View imageLayout = inflater.inflate(R.layout.bday_card_new, view, false);
				ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
				ImageView imageView1 = (ImageView) imageLayout.findViewById(R.id.imageView1);
				ImageView imageView2 = (ImageView) imageLayout.findViewById(R.id.vftickon);
							
				// Color.parseColor throws IllegalArgumentException for a malformed colour string.
				// These lists must have at least as many entries as BdayImages, because getCount
				// is taken from BdayImages.
				String bgcolor = Constants.BdayCardBgColor.get(position);
				String textColor = Constants.BdayCardTextColor.get(position);
				RelativeLayout postImg = (RelativeLayout) imageLayout.findViewById(R.id.photoMain);
				final TextView bdayTitle = (TextView) imageLayout.findViewById(R.id.textView2);
				final TextView bdayCaption = (TextView) imageLayout.findViewById(R.id.textView1);
        
				String friendPicUrl = "https://graph.facebook.com/"+ Constants.BdayUserId.get(listid) +"/picture?height=50&width=50";
				String userPicUrl = "https://graph.facebook.com/"+ ConstantsMy.UserId +"/picture?height=50&width=50";
        
				String FirstName = Constants.BdayUserFirstName.get(listid);
				String fullName = Constants.BdayUserName.get(listid);
				String fontname = Utils.RandomFont();
				String title = Utils.RandomBdayTitle();
				String caption = Utils.RandomBdayCaption();
				
				bdayCaption.setTextColor(Color.parseColor(textColor));
				bdayTitle.setTextColor(Color.parseColor(textColor));
				// The asset font is picked at random for each page, so the same page can get a
				// different typeface when it is recreated.
				Typeface typeFace=Typeface.createFromAsset(cntx.getAssets(),fontname);

				bdayTitle.setText(title + " " + FirstName);
				bdayCaption.setText(fullName +caption);
				bdayTitle.setTypeface(typeFace);
				postImg.setBackgroundColor(Color.parseColor(bgcolor));

				bdayTitle.setSelected(false);
				bdayCaption.setSelected(false);

				// The cast below means textView2 must be an EditText in bday_card_new. Losing
				// focus re-sets the text, which passes it through the title watcher to gamePlay,
				// and puts the cursor at the end.
				bdayTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
				    @Override
				    public void onFocusChange(View v, boolean hasFocus) {  
				        if (!hasFocus) {  
				        	EditText etxt = (EditText) v;
				        	int textLength = etxt.getText().length();
				            bdayTitle.setText(etxt.getText().toString());
				            ((EditText)bdayTitle).setSelection(textLength, textLength);
				        	}  
				        }
				    });

				bdayCaption.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
				    @Override
				    public void onFocusChange(View v, boolean hasFocus) {  
				        if (!hasFocus) {  
				        	EditText etxt = (EditText) v;
				        	int textLength = etxt.getText().length();
				            bdayCaption.setText(etxt.getText().toString());
				            ((EditText)bdayCaption).setSelection(textLength, textLength);
				        	}  
				        }
				    });
				
				// Each finished edit pushes the whole title for this friend's listid into
				// gamePlay.
				bdayTitle.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						gamePlay.changeUserBdayTitle(listid, s.toString());
					}
				});

				bdayCaption.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						gamePlay.changeUserBdayCaption(listid, s.toString());
						}
					});

				imageLoader.displayImage(userPicUrl, imageView2, animateFirstListener);
				// All three loads share the fade-in listener. Only the two with cardOptions get the
				// placeholders and caching.
				imageLoader.displayImage(Constants.BdayImages.get(position), imageView, cardOptions, animateFirstListener);
				imageLoader.displayImage(friendPicUrl, imageView1, cardOptions, animateFirstListener);

				((ViewPager) view).addView(imageLayout, 0);
				return imageLayout;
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

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            // Removes the view that instantiateItem returned as the page object.
	            container.removeView((View) object);
	        }
	        @Override
	        public int getCount() {
	            return Constants.BdayImages.size();
	            }

			@Override
			public boolean isViewFromObject(View view, Object object) {	
				return view == object;
			}
		}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the index given by newInstance when the fragment is recreated, so the same
		// friend is shown again.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
    	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bday_pholder)
		.showImageForEmptyUri(R.drawable.bday_pholder)
		.showImageOnFail(R.drawable.bday_pholder)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	private View.OnClickListener postToQAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
		// The queue button's parent LinearLayout holds the hidden viewPostion view.
		// Integer.parseInt throws NumberFormatException if its text is not a number.
		LinearLayout li = (LinearLayout) v.getParent();
		// the card's list position is kept as text in a hidden view
		TextView viewPost =  (TextView) li.findViewById(R.id.viewPostion);
		TextView queueText = (TextView) v.findViewById(R.id.postQText);
		ImageView queueIcon = (ImageView) v.findViewById(R.id.mainImageds);
		int newColor = cntx.getResources().getColor(R.color.buttonDone);
		int position = Integer.parseInt(viewPost.getText().toString());
		// The queued flag is looked up by friend index (mContent), not by card position, so it is
		// one flag per friend across all of that friend's cards.
		if (Constants.BdayUserBdayQued.get(Integer.parseInt(mContent)).equals("no")){
			if (Utils.CheckInternet(cntx) == false){
				new AlertDialog.Builder(cntx, AlertDialog.THEME_HOLO_LIGHT)
			  	.setIcon(android.R.drawable.ic_dialog_alert)
			  	.setTitle("No Connection")
			  	.setMessage("Please check your data connection")
			  	.setNegativeButton("Ok",null)
			  	.show();
			}
			else{ 
			queueText.setText("Que'd");
			queueText.setTextColor(cntx.getResources().getColor(R.color.buttonDone));
			queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
			// The tag was set in onCreateView to this card's EditText. Its current text is stored
			// before the host schedules the post at this card's background position.
			Constants.BdayUserForCaption.set(Integer.parseInt(mContent), ((TextView) v.getTag()).getText().toString());
			((BirthdayViewTabs)cntx).startPostNowQued(position,"schedule","Queuing to Facebook");
			}
			}
		else {
			// When the friend is already queued, the button is still restyled and an alert
			// explains why nothing is sent.
			queueText.setText("Que'd");
			queueText.setTextColor(cntx.getResources().getColor(R.color.buttonDone));
			queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
			new AlertDialog.Builder(cntx, AlertDialog.THEME_HOLO_LIGHT)
  		  	.setIcon(android.R.drawable.ic_dialog_alert)
  		  	.setTitle("Que'd")
  		  	.setMessage("You've already Que'd this Birthday card")
  		  	.setNegativeButton("Ok",null)
  		  	.show();
		}
			}
		};

			private View.OnClickListener startEdit = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RelativeLayout li = (RelativeLayout) v.getParent().getParent();
					RelativeLayout liw = (RelativeLayout) li.getParent();
					TextView viewPost =  (TextView) ((RelativeLayout) liw.getParent()).findViewById(R.id.contentText);
					String id = viewPost.getText().toString();
	}};

	private View.OnClickListener postNowAction = new View.OnClickListener(){
		@Override
		public void onClick(final View v){
		RelativeLayout li = (RelativeLayout) v.getParent().getParent();
		RelativeLayout liw = (RelativeLayout) li.getParent();
		RelativeLayout layout = (RelativeLayout) ((RelativeLayout) liw.getParent()).findViewById(R.id.photoPut);
		// Unlike the queue handler, the hidden position view is looked up inside the clicked view
		// itself.
		TextView viewPost =  (TextView) v.findViewById(R.id.viewPostion);
		TextView postText = (TextView) v.findViewById(R.id.postNText);
		ImageView postIcon = (ImageView) v.findViewById(R.id.mainImagedds);
		int newColor = cntx.getResources().getColor(R.color.buttonDone);

		int position = Integer.parseInt(viewPost.getText().toString());
		// Same per-friend flag check as queuing, but for the posted flag. A yes leads straight to
		// the "already posted" branch below.
		if (Constants.BdayUserBdayPosted.get(Integer.parseInt(mContent)).equals("no")){
			if (Utils.CheckInternet(cntx) == false){
				new AlertDialog.Builder(cntx, AlertDialog.THEME_HOLO_LIGHT)
			  	.setIcon(android.R.drawable.ic_dialog_alert)
			  	.setTitle("No Connection")
			  	.setMessage("Please check your data connection")
			  	.setNegativeButton("Ok",null)
			  	.show();
			}
			else{ 
				// Posting happens only after the user confirms. The UI change, caption copy and
				// startPostNowQued call all run inside the Yes handler, so choosing No leaves
				// everything as it was.
				new AlertDialog.Builder(cntx, AlertDialog.THEME_HOLO_LIGHT)
  			  	.setIcon(android.R.drawable.ic_dialog_alert)
  			  	.setTitle("Post Now")
  			  	.setMessage("Are you sure you want to post now?")
  			  	.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
  			  		@Override
  			  	    public void onClick(DialogInterface dialog, int which) {			 			
                    postText.setText("Posted");
  			  	    postText.setTextColor(cntx.getResources().getColor(R.color.buttonDone));
  			  	    postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
		 			Constants.BdayUserForCaption.set(Integer.parseInt(mContent), ((TextView) v.getTag()).getText().toString());
		 			((BirthdayViewTabs) cntx).startPostNowQued(position,"now","Posting to Facebook");
		 			}})
  			    .setNegativeButton("No",null)
  			    .show();
			}
		}
		else {
			postText.setText("Posted");
			postText.setTextColor(cntx.getResources().getColor(R.color.buttonDone));
			postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
			new AlertDialog.Builder(cntx, AlertDialog.THEME_HOLO_LIGHT)
  		  	.setIcon(android.R.drawable.ic_dialog_alert)
  		  	.setTitle("Posted")
  		  	.setMessage("You've already posted this Birthday card")
  		  	.setNegativeButton("Ok",null)
  		  	.show();
			}
	}
	};

		private View.OnClickListener ShareAll = new View.OnClickListener(){
		@Override
		public void onClick(final View v){
		// Sharing is not limited by any queued or posted flag. The only check is the connection.
		if (Utils.CheckInternet(cntx) == false){
			new AlertDialog.Builder(cntx, AlertDialog.THEME_HOLO_LIGHT)
		  	.setIcon(android.R.drawable.ic_dialog_alert)
		  	.setTitle("No Connection")
		  	.setMessage("Please check your data connection")
		  	.setNegativeButton("Ok",null)
		  	.show();
		}
		else{ 
			// Walks three parents up from the clicked button to the card root, which holds both
			// the hidden position view and the photoPut layout handed to the host.
			RelativeLayout li = (RelativeLayout) v.getParent().getParent();
			RelativeLayout liw = (RelativeLayout) li.getParent();
			RelativeLayout liws = (RelativeLayout) liw.getParent();
			TextView viewPost =  (TextView) liws.findViewById(R.id.viewPostion);
			TextView shareText = (TextView) v.findViewById(R.id.LodingText);
			ImageView shareIcon = (ImageView) v.findViewById(R.id.mainImages);
            int newColor = cntx.getResources().getColor(R.color.buttonDone);
			int position = Integer.parseInt(viewPost.getText().toString());
			RelativeLayout currentImageView = (RelativeLayout) liws.findViewById(R.id.photoPut);
			// Only the colour changes here. The share label text is left as it was, unlike the
			// queue and post buttons.
			shareText.setTextColor(cntx.getResources().getColor(R.color.buttonDone));
			shareIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
			((BirthdayViewTabs)cntx).startShareCard(currentImageView,position, "s");
			
		}
		}};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View imageLayout = inflater.inflate(R.layout.main_bv, container, false);

		ScrollView view = (ScrollView)imageLayout.findViewById(R.id.mainScroll);
        // The ScrollView takes focus before its children and asks for it on every touch. Touching
        // outside an edit box therefore removes focus from it, which fires the focus-lost
        // listeners that commit the text. Returning false lets the scroll still handle the touch.
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View v, MotionEvent event){
			    v.requestFocusFromTouch();
		        return false;
		    }
		});
		// Shadows the static myInt and indexes the per-friend Constants lists for every card
		// below.
		int myInt = Integer.parseInt(mContent);
		cntx = getActivity();
		SharedPreferences settings = cntx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		String countsJson = settings.getString("BdayCounts", "");	
		final ArrayList<String> BdayCounts = new ArrayList<String>();
		// A missing key or malformed JSON raises JSONException, which is caught. The list then
		// keeps only the entries added before the failure.
		try {
			JSONObject counts = new JSONObject(countsJson);
			BdayCounts.add(counts.getString("today"));
			BdayCounts.add(counts.getString("tomm"));
			BdayCounts.add(counts.getString("all"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int qSize = Constants.BdayUserFirstName.size();
		LinearLayout linearLayout = (LinearLayout) imageLayout.findViewById(R.id.mainLayout);
		// Only adds the message; the loop below then adds no card.
		if (qSize == 0){
					TextView text = new TextView(cntx);
					text.setGravity(Gravity.CENTER);
					text.setText("Either there are no birthdays in the next week or " +
									 "you have already queued all of them.");			
					text.setTextSize(16);
					text.setPadding(20, 20, 20, 20);
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
            				                           			RelativeLayout.LayoutParams.FILL_PARENT));
					layout.setGravity(Gravity.CENTER);
					layout.addView(text);
					linearLayout.addView(layout);
					Log.i("jArray"," Happy Birthday !");
		}
		// One card is built for each background in BdayUserBdayBgs, and every card is for the same
		// friend. The loop index i picks the background and its CSS.
		for (int i = 0; qSize > 0 && i < Constants.BdayUserBdayBgs.size(); i++) {
		BdayCardHolder ncard = new BdayCardHolder(cntx);
		linearLayout.addView(ncard);
		ncard.initHeader();
		
		TextView bt1 = (TextView) ncard.findViewById(R.id.postQText);
		TextView bt2 = (TextView) ncard.findViewById(R.id.postNText); 
		TextView bt3 = (TextView) ncard.findViewById(R.id.LodingText);
		TextView ufname = (TextView) ncard.findViewById(R.id.textView4);
		TextView ufbdate = (TextView) ncard.findViewById(R.id.textView5);

		TextView viewPost = (TextView) ncard.findViewById(R.id.viewPostion);
		TextView QuedText = (TextView) ncard.findViewById(R.id.postQText);
		TextView PostedText = (TextView) ncard.findViewById(R.id.postNText);
		
		RelativeLayout postnowb = (RelativeLayout) ncard.findViewById(R.id.layout_bottom);
		
		// The caption box is created in code and placed in the card's bottom layout, so the click
		// handlers reach it through the button tags rather than by id.
		final EditText textContent = new EditText(cntx);
		postnowb.addView(textContent);
		// Stores the background index as text, and the click handlers parse it back from this
		// view. With three backgrounds the cards hold "0", "1" and "2".
		viewPost.setText(String.valueOf(i));

		Typeface typeFace=Typeface.createFromAsset(cntx.getAssets(),"fonts/Roboto-Medium.ttf");
		Typeface typeFaced=Typeface.createFromAsset(cntx.getAssets(),"fonts/Roboto-Light.ttf");
		bt1.setTypeface(typeFace);		
	    bt2.setTypeface(typeFace);
	    bt3.setTypeface(typeFace);
	    ufname.setTypeface(typeFaced);
	    ufbdate.setTypeface(typeFaced);
		
		// A new random caption is drawn for each card, so cards for the same friend can start with
		// different captions.
		String FirstName = Constants.BdayUserFirstName.get(myInt);
		String caption = Utils.RandomBdayCaption();
		// Stores the default caption for this user. It is replaced below, when setText passes
		// through the watcher.
		Constants.BdayUserForCaption.set(myInt, caption + " Happy Birthday " + FirstName + "!");
	    
	
		        textContent.setBackgroundDrawable(null);
		        textContent.setMaxLines(3);
		        textContent.setTextColor(Color.parseColor("#444444"));
		        textContent.setTextSize(16);
		        int maxLength = 140;
		        InputFilter[] FilterArray = new InputFilter[1];
		        // InputFilter applies to text set in code as well as to typing, so a default
		        // caption longer than 140 characters is cut to 140.
		        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		        textContent.setFilters(FilterArray); 
				textContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
				    @Override
				    public void onFocusChange(View v, boolean hasFocus) {  
				        if (!hasFocus) {  
				        	EditText etxt = (EditText) v;
				        	textContent.setText(etxt.getText().toString());
				        	int textLength = etxt.getText().length();
				            textContent.setSelection(textLength, textLength);
				        	}  
				        }
				    });
					
			        // A final copy of the friend index for the anonymous watcher.
			        final int captionIndex = myInt;
					// The watcher is registered before the setText call below, so that call
					// already writes this card's default caption into BdayUserForCaption. Because
					// every card writes the same index, the last card built leaves its caption
					// there.
					textContent.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
				                int before, int count) {
						}
				        @Override
				        public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				        }
				        @Override
				        public void afterTextChanged(Editable s) {
				        	Constants.BdayUserForCaption.set(captionIndex, s.toString());
				            }
				        });
			        
			bt1.setTextColor(cntx.getResources().getColor(R.color.buttonOg));
			bt2.setTextColor(cntx.getResources().getColor(R.color.buttonOg));
			bt3.setTextColor(cntx.getResources().getColor(R.color.buttonOg));
			textContent.setText(caption + " Happy Birthday " + FirstName + "!");  
			textContent.setTypeface(typeFaced);
			String MainDate = Constants.BdayUserDOB.get(myInt);
			ufname.setText(Constants.BdayUserName.get(myInt));
			ufbdate.setText(Utils.getDateDisplay(MainDate));
			
			ImageView queueIcon = (ImageView) ncard.findViewById(R.id.mainImageds);
			ImageView postIcon = (ImageView) ncard.findViewById(R.id.mainImagedds);
			ImageView shareIcon = (ImageView) ncard.findViewById(R.id.mainImages);
			int newColor = cntx.getResources().getColor(R.color.buttonDone);
			// Filters are cleared first, and the done colour is applied only when the per-friend
			// flag reads "yes". Any other value leaves the original colour.
			queueIcon.setColorFilter(null);
			postIcon.setColorFilter(null);
			shareIcon.setColorFilter(null);
			if (Constants.BdayUserBdayQued.get(myInt).equals("yes")){
				QuedText.setText("Que'd");
				QuedText.setTextColor(cntx.getResources().getColor(R.color.buttonDone));
				queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
			}
			if (Constants.BdayUserBdayPosted.get(myInt).equals("yes")){
				PostedText.setText("Posted");
				PostedText.setTextColor(cntx.getResources().getColor(R.color.buttonDone));
				postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
				
			}
			RelativeLayout layout = (RelativeLayout) ncard.findViewById(R.id.photoPut);
			RelativeLayout postnow = (RelativeLayout) ncard.findViewById(R.id.postNow);
			RelativeLayout shareAll = (RelativeLayout) ncard.findViewById(R.id.shareall);
			RelativeLayout postToQ = (RelativeLayout) ncard.findViewById(R.id.button1);
			postnow.setOnClickListener(postNowAction);
			postToQ.setOnClickListener(postToQAction);
			shareAll.setOnClickListener(ShareAll);
			textContent.setOnClickListener(startEdit);
			// All cards of a friend share one caption entry, so queue and post store their own card's caption first.
			postnow.setTag(textContent);
			postToQ.setTag(textContent);
	
			String imgsrc = Constants.BdayUserBdayBgs.get(i);
			String imgCss = Constants.BdayUserBdayCss.get(i);
				// User-derived values are HTML-encoded so quotes cannot end the attribute. The
				// literal "&amp;" is needed because the URL sits inside an attribute.
				String html = "<html><BODY style='margin: 0 auto;'>" +   
			            "<div style=' margin: 0 0 0.25em 0;" +
			                         "position: relative;"+
							             "overflow: hidden;'>"+
								"<img class='bday_bg' src='"+TextUtils.htmlEncode(String.valueOf(imgsrc))+"' "+
								"style='height: auto; width: 100%; vertical-align: middle;'>"+
								"<img class='img_css' onclick='Android.showToast(this.src)' src='https://graph.facebook.com/" +
								TextUtils.htmlEncode(String.valueOf(Constants.BdayUserId.get(myInt))) + "/picture?width=300&amp;height=300' " +
								"style='" + TextUtils.htmlEncode(String.valueOf(imgCss)) + "'>"+
								"</div>" +
								"</BODY></html>";
				// Registered under the name "Android", which is what the img onclick in the HTML
				// calls. JavaScript must be enabled for that onclick to run.
				WebView webView = (WebView)  ncard.findViewById(R.id.webView1);
				webView.addJavascriptInterface(new PicInterface(webView, myInt, i), "Android");
				webView.getSettings().setJavaScriptEnabled(true);
		        webView.setWebViewClient(new WebViewClient());	        
		        WebSettings webSettings = webView.getSettings();
		        webSettings.setJavaScriptEnabled(true);
		        webSettings.setDomStorageEnabled(true);
		        webView.getSettings().setJavaScriptEnabled(true);
		        webView.getSettings().setDomStorageEnabled(true);
		        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		        // Relative URLs in the HTML would resolve against this base. The empty history URL
		        // is stored for the page.
		        webView.loadDataWithBaseURL("file:///sdcard/data/data/ly.recommend.recommendly/", html, "text/html", "utf-8", "");
						
			}
		return imageLayout;
	}

	/** Tapping the friend's picture on a card opens the picture picker for that friend. */
	public class PicInterface {
		/**
		 * Keeps the WebView, the friend index and the card's background index, so the picker knows
		 * which card picture to replace.
		 */
		WebView webView;
		int position, cardIndex;
		PicInterface(WebView webView, int position, int cardIndex) {
			this.webView = webView;
			this.position = position;
			this.cardIndex = cardIndex;
		}
		@JavascriptInterface
		public void showToast(String picUrl) {
			ChangeUserPic.startPicSelection(cntx, picUrl, webView, position, cardIndex);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here so onCreate can restore the friend index after the fragment is recreated.
		outState.putString(KEY_CONTENT, mContent);
	}
	}

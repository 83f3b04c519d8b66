/*
 * Shows search-result cards full screen in a pager and lets the user queue, post or share the
 * current card. The card data lives in five parallel lists taken from Constants or from saved
 * state: image URL, caption, md5, and "yes"/"no" flags for queued and posted, all read at the same
 * index. The static fields CurrentId, src and caption track the shown card; PageListener updates
 * them, and the button handlers read them. Queue and post hand off to startPostNowQued, which
 * sends a request from a worker thread through SendToQue and reports the result as a status
 * notification. Share goes through startShareCard to ShareAll, which saves the image as a PNG and
 * opens a chooser.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Photo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;
import ly.recommend.recommendly.helper.GalleryViewPager;
import ly.recommend.recommendly.helper.ShareApp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchPagerActivity extends ActionBarActivity {

	/**
	 * Bundle keys for the pager index and the five lists, saved in onSaveInstanceState and read
	 * back in onCreate; suffixes 1 to 5 map to image, caption, md5, queued and posted, in that
	 * order.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String STATE_POSITION1 = "STATE_POSITION1";
	private static final String STATE_POSITION2 = "STATE_POSITION2";
	private static final String STATE_POSITION3 = "STATE_POSITION3";
	private static final String STATE_POSITION4 = "STATE_POSITION4";
	private static final String STATE_POSITION5 = "STATE_POSITION5";
	PagerContainer mContainer;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	String topicName;
	/**
	 * Application context set in onCreate; the static PageListener has no activity reference and
	 * reads button colors through it.
	 */
	static Context context;
	GalleryViewPager pager; 
	ViewPager pager1; 
	ViewPager pager2; 
	ViewPager pager3; 
	/**
	 * Index of the card that the queue and post buttons act on; onCreate sets it from the start
	 * position and onPageSelected keeps it current.
	 */
	public static int CurrentId;
	
	static ImageView queueIcon;
	static ImageView postIcon;
	static ImageView shareIcon;
	
	static TextView bdg;
	static TextView queueText;
	static TextView postText;
	static TextView shareText;
	/**
	 * Image URL and caption of the current card, kept in step with CurrentId; the share button
	 * passes them to startShareCard.
	 */
	static String src;
	static String caption;
	
	/**
	 * Tint for the done state of a button icon, read once from R.color.buttonDone in onCreate.
	 */
	static int newColor;
	
	/**
	 * Parallel lists indexed by page position. All five must have the same length, because one
	 * position indexes every list.
	 */
	static ArrayList<String> ImageList;
	static ArrayList<String> ContentText;
	static ArrayList<String> ImageMd5;
	/**
	 * The page listener treats any value other than "yes" as not done, while the click handlers
	 * send only on "no" and treat any other value as already done.
	 */
	static ArrayList<String> SdataQued;
	static ArrayList<String> SdataPosted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		
		// The launching intent must carry extras; the start position defaults to 0, and TopicName
		// feeds the title, the toasts and the request.
		Bundle bundle = getIntent().getExtras();
		ImageList = Constants.SearcheDataImage;
		ContentText = Constants.SearcheDataContent;
		ImageMd5 = Constants.SearcheDataMd5;
		SdataQued = Constants.currentSearchQued;
		SdataPosted = Constants.currentSearchPosted;
		int pagerPosition = bundle.getInt("ly.recommend.recommendly.IMAGE_POSITION", 0);		
		topicName = bundle.getString("TopicName");
		setTitle("Search result for - "+topicName);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
	    
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    LayoutInflater inflater = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.custom_title, null);

	    ((TextView)v.findViewById(R.id.title)).setTypeface(typeFace);
	    ((TextView)v.findViewById(R.id.title)).setTextColor(Color.parseColor("#6d6d6d"));
	    ((TextView)v.findViewById(R.id.title)).setText(getTitle());
	 
	    getSupportActionBar().setCustomView(v);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // After recreation, the saved position and lists replace both the intent extra and the
	    // Constants lists.
	    if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			ImageList = savedInstanceState.getStringArrayList(STATE_POSITION1);
			ContentText = savedInstanceState.getStringArrayList(STATE_POSITION2);
			ImageMd5 = savedInstanceState.getStringArrayList(STATE_POSITION3);
			SdataQued = savedInstanceState.getStringArrayList(STATE_POSITION4);
			SdataPosted = savedInstanceState.getStringArrayList(STATE_POSITION5);
		}
	    
	    context = getApplicationContext();

	    // Every page uses the same placeholder while loading, on an empty URI and on failure;
	    // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, and the fade-in lasts 300
	    // ms.
	    options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bday_pholder)
			.showImageForEmptyUri(R.drawable.bday_pholder)
			.showImageOnFail(R.drawable.bday_pholder)
			.resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	    
	    queueText = (TextView)findViewById(R.id.textView1);
	    postText = (TextView)findViewById(R.id.textView2);
	    shareText = (TextView)findViewById(R.id.LodingText);

        Typeface typeFacebt = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
        queueText.setTypeface(typeFacebt);
        postText.setTypeface(typeFacebt);
        shareText.setTypeface(typeFacebt);
        
        queueIcon = (ImageView) findViewById(R.id.mainImageds);
        postIcon = (ImageView) findViewById(R.id.mainImagedds);
        shareIcon = (ImageView) findViewById(R.id.mainImages);
        
        // Icons start untinted; only the done states below add a tint.
        queueIcon.setColorFilter(null);
    	postIcon.setColorFilter(null);
    	shareIcon.setColorFilter(null);
    	
    	newColor = context.getResources().getColor(R.color.buttonDone);
			
		// Applies the done look for the start page by hand, because the listener is attached only
		// after setCurrentItem and so gets no callback for this page; get throws if the position
		// is past the end of the list.
		if(SdataQued.get(pagerPosition).equals("yes")){
			queueText.setText("Que'd");
			queueText.setTextColor(getResources().getColor(R.color.buttonDone));
			queueIcon.setColorFilter(newColor);
		}
		if(SdataPosted.get(pagerPosition).equals("yes")){
			postText.setText("Posted");
			postText.setTextColor(getResources().getColor(R.color.buttonDone));
			postIcon.setColorFilter(newColor);
		}
		
		pager = (GalleryViewPager)findViewById(R.id.pager);
		pager.setTransitionEffect(GalleryViewPager.TransitionEffect.Stack);
		ImagePagerAdapter adapter = new ImagePagerAdapter(ImageList,ContentText);
		// Keeps up to three pages on each side of the current one alive, so their views are not
		// destroyed and rebuilt while moving through nearby cards.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		pager.setPageMargin(30);
		pager.setCurrentItem(pagerPosition);
		pager.setPagingEnabled(false);
			
		PageListener pageListener = new PageListener();
	    pager.setOnPageChangeListener(pageListener);
	    
	    bdg = (TextView)findViewById(R.id.textView4);
	    
	    RelativeLayout postnow = (RelativeLayout) findViewById(R.id.postNow);
	    RelativeLayout shareAll = (RelativeLayout) findViewById(R.id.shareall);
		RelativeLayout queit = (RelativeLayout) findViewById(R.id.button1);

		// Seeds the shared current-card state for the start page, before any page change can
		// update it.
		CurrentId = pagerPosition;
		src = ImageList.get(CurrentId);
		caption = ContentText.get(CurrentId);
		
		// Queue button: when the flag is "no" and the device is online, the button shows the done
		// look at once, before the server replies, and the send starts with type "postq" and k 0.
		queit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no connection nothing is sent and the button keeps its look; any flag other
				// than "no" only re-applies the done look and shows a dialog.
				if (SdataQued.get(CurrentId).equals("no")){
					
					if(!Utils.CheckInternet(SearchPagerActivity.this)){
						new AlertDialog.Builder(SearchPagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
					      .setIcon(android.R.drawable.ic_dialog_alert)
					      .setTitle("No Connection")
					      .setMessage("Please check your data connection")
					      .setNegativeButton("Ok",
					          null)
					      .show();
					}
					
					else{
					queueText.setText("Que'd");
					queueText.setTextColor(getResources().getColor(R.color.buttonDone));
					queueIcon.setColorFilter(newColor);
					startPostNowQued(CurrentId,"postq","Adding to PostQ",0);
					}
				}
				else{
					queueText.setText("Que'd");
					queueText.setTextColor(getResources().getColor(R.color.buttonDone));
					queueIcon.setColorFilter(newColor);
					new AlertDialog.Builder(SearchPagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				      .setIcon(android.R.drawable.ic_dialog_alert)
				      .setTitle("Que'd")
				      .setMessage("You've already Que'd this card")
				      .setNegativeButton("Ok",
				    		  null)
				      .show();
				}
			}
		});
		
		// Post button: same flow as queue, but with the posted flag, type "now" and k 1.
		postnow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SdataPosted.get(CurrentId).equals("no")){
					
					if(!Utils.CheckInternet(SearchPagerActivity.this)){
						new AlertDialog.Builder(SearchPagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
					      .setIcon(android.R.drawable.ic_dialog_alert)
					      .setTitle("No Connection")
					      .setMessage("Please check your data connection")
					      .setNegativeButton("Ok",
					          null)
					      .show();
					}
					
					else{
					postText.setText("Posted");
					postText.setTextColor(getResources().getColor(R.color.buttonDone));
					postIcon.setColorFilter(newColor);
					startPostNowQued(CurrentId,"now","Posting to Facebook",1);
					}
				}
				else{
					postText.setText("Posted");
					postText.setTextColor(getResources().getColor(R.color.buttonDone));
					postIcon.setColorFilter(newColor);
					new AlertDialog.Builder(SearchPagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				      .setIcon(android.R.drawable.ic_dialog_alert)
				      .setTitle("Posted")
				      .setMessage("You've already posted this card")
				      .setNegativeButton("Ok",
				    		  null)
				      .show();
				}
			}
		});
		
		// Share has no per-card flag; it checks only connectivity and then shares whatever src and
		// caption currently hold.
		shareAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!Utils.CheckInternet(SearchPagerActivity.this)){
					new AlertDialog.Builder(SearchPagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				      .setIcon(android.R.drawable.ic_dialog_alert)
				      .setTitle("No Connection")
				      .setMessage("Please check your data connection")
				      .setNegativeButton("Ok",
				          null)
				      .show();
				}
				
				else{
				startShareCard(src,caption);
				}
			}
		});
		
	}
	
	/**
	 * Saves the shown page and the five lists as they stand in Constants, under the keys that
	 * onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
		outState.putStringArrayList(STATE_POSITION1, Constants.SearcheDataImage);
		outState.putStringArrayList(STATE_POSITION2, Constants.SearcheDataContent);
		outState.putStringArrayList(STATE_POSITION3, Constants.SearcheDataMd5);
		outState.putStringArrayList(STATE_POSITION4, Constants.currentSearchQued);
		outState.putStringArrayList(STATE_POSITION5, Constants.currentSearchPosted);
	}
	
	
	@Override
    public void onStart() {
	  super.onStart();
	  // Pairs with activityStop in onStop, so analytics sees when the screen becomes visible and
	  // when it leaves.
	  EasyTracker.getInstance(this).activityStart(this);
     
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Sends a manual appview hit: the "&t" key sets the hit type and "&cd" sets the screen
        // name.
        Tracker t = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X"); 
        Map<String, String> hitParameters = new HashMap<String,String>();
        hitParameters.put("&t", "appview");
        hitParameters.put("&cd", "Topics Full Screen");
        t.send(hitParameters);
        // postPhoto needs this instance, so it works only after onResume has run at least once.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        setUIState();
        ShareApp.startAlert(this);
	}

	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     // The Up arrow simply closes this screen and returns to the previous one.
	     switch(item.getItemId()){
	         case android.R.id.home:
	             finish();

	             return true;
	     }

	     return super.onOptionsItemSelected(item);
	 }
	
	/**
	 * Static, so it works only through the static fields; on each page change it refreshes the
	 * current card and resets both buttons to their done or default look.
	 */
	private static class PageListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * For example, moving to position 2 with queued "yes" and posted "no" shows "Que'd" tinted
         * and "Post Now" untinted.
         */
        public void onPageSelected(int position) {
        	CurrentId = position; 
        	src = ImageList.get(CurrentId);
        	caption = ContentText.get(CurrentId);
        	
        	if (SdataQued.get(position).equals("yes")){
        		queueText.setText("Que'd");
            	queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));
            	queueIcon.setColorFilter(newColor);
           
            }else{
            	queueText.setText("Que it");
            	queueText.setTextColor(context.getResources().getColor(R.color.buttonOg));
            	queueIcon.setColorFilter(null);
            }
        	
        	if (SdataPosted.get(position).equals("yes")){
        		postText.setText("Posted");
            	postText.setTextColor(context.getResources().getColor(R.color.buttonDone));
            	postIcon.setColorFilter(newColor);
           
            }else{
            	postText.setText("Post Now");
            	postText.setTextColor(context.getResources().getColor(R.color.buttonOg));
            	postIcon.setColorFilter(null);
            }
        	
            
        }
    }
	   
	 /**
	  * Inflates the custom toast layout and shows it with long duration, centered vertically and
	  * shifted 100 px down.
	  */
	 public void showToast(String msg){
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast,
					(ViewGroup) findViewById(R.id.toast_layout_root));

			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(msg);

			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	 
	 /**
	  * Posted with runOnUiThread because ShareAll runs on a worker thread and a toast must be
	  * shown from the UI thread.
	  */
	 private Runnable shareFailed = new Runnable() {
		 public void run() {
			 showToastShort("Could not share this card");
		 }
	 };

	 /**
	  * Runs on the worker thread from startShareCard. It downloads the image, writes it to the
	  * external cache and opens a share chooser; a failed download or write shows a toast and
	  * stops.
	  */
	 @SuppressLint("NewApi")
		public void ShareAll(String src,String msg) {

			Bitmap bitmap = getBitmapFromURL(src);
			if (bitmap == null) {
				runOnUiThread(shareFailed);
				return;
			}
			// A random 10-character name from A to Z and 0 to 9, such as "K3Q9ZT01AB_share.png",
			// so each share writes a new file instead of overwriting the last one.
			char[] CHARSET_AZ_09 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
					.toCharArray();
			String imgnam = Utils.randomString(CHARSET_AZ_09, 10);
			File cache = getApplicationContext().getExternalCacheDir();
			File sharefile = new File(cache, imgnam + "_share.png");
			try {

				FileOutputStream out = new FileOutputStream(sharefile);
				// PNG is lossless, so Android ignores the quality value 100; compress returns
				// false when it cannot encode.
				boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				// An encode failure goes to the same catch as a stream error, so both show
				// shareFailed.
				if (!written) throw new IOException("The share image was not written");
			} catch (IOException e) {
				runOnUiThread(shareFailed);
				return;
			}

			// Create the new Intent using the 'Send' action.
			Intent emailIntent = new Intent();
			emailIntent.setAction(android.content.Intent.ACTION_SEND);

			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,(topicName));
			emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + sharefile));
			// The type message/rfc822 makes the chooser's base intent offer email apps; other apps
			// are added below as initial intents.
			emailIntent.setType("message/rfc822");

			PackageManager pm = getPackageManager();
			
			// This intent is used only to ask the package manager which activities accept
			// plain-text sends.
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			
			final Intent openInChooser = Intent.createChooser(emailIntent,"Share");

			List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
			for (int i = 0; i < resInfo.size(); i++) {
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				Log.i("packageName", "packageName " + packageName);
				final Intent intent = new Intent();
                if(packageName.contains("android.email") || packageName.contains("android.gm")) {
                    emailIntent.setPackage(packageName);
                } else if (packageName.contains("twitter")) {
                	intent.setComponent(new ComponentName(packageName,ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
				    intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
					intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + sharefile));

                } else if(packageName.contains("android.apps.plus")) {
                	intent.setComponent(new ComponentName(packageName,ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
				    intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
					intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + sharefile));
					
                } else if (packageName.contains("facebook")) {
                	intent.setComponent(new ComponentName(packageName,ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
				    intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + sharefile));

                }
                
                else if (packageName.contains("mms")) {
                	intent.setComponent(new ComponentName(packageName,ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
				    intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + sharefile));

                }
                
                else {
                	intent.setComponent(new ComponentName(packageName,ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
				    intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + sharefile));
                }

				// Only the email branch leaves the component unset, so email apps are kept out of
				// the extra list and reach the chooser only through emailIntent.
				if (intent.getComponent() != null)
					intentList.add(new LabeledIntent(intent, packageName, ri
							.loadLabel(pm), ri.icon));
			}

			final LabeledIntent[] extraIntents = intentList
					.toArray(new LabeledIntent[intentList.size()]);
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			// startActivity is called from the worker thread this method runs on.
			startActivity(openInChooser);
		}
		
 	    /**
 	     * Opens the URL and decodes the response body; returns null when an IOException occurs or
 	     * when the body cannot be decoded. It blocks on the network, so it must not run on the
 	     * main thread.
 	     */
 	    public static Bitmap getBitmapFromURL(String src) {
 	        
 	        Bitmap myBitmap = null;

			try {
				URL url = new URL(src);
				HttpURLConnection connection;

				connection = (HttpURLConnection) url.openConnection();

				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				myBitmap = BitmapFactory.decodeStream(input);
			
			} catch (IOException e) {
				e.printStackTrace();
			}
 	        
 	        
 	        return myBitmap;

 	    }
 	 
 	/**
 	 * Shows a short toast, then starts a worker thread that waits 2 seconds and calls SendToQue;
 	 * toastMsg and k are passed on as tmsg and i. Exceptions on that thread are only printed.
 	 */
 	public void startPostNowQued(final int position,final String ptype,final String toastMsg, final int k) {

    	showToastShort("Generating "+topicName+" Card....");
    	Thread thread = new Thread() {

    		@Override
    		public void run() {
    			try {
    				Thread.sleep(2000);
    				
    				SendToQue(position,ptype,toastMsg,k);
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	};

    	thread.start();
    }
 	 
 	/**
 	 * Same pattern as startPostNowQued: a toast, a worker thread, a 2-second wait, then ShareAll
 	 * with the given URL and caption.
 	 */
 	public void startShareCard(final String src,final String caption) {

    	showToastShort("Generating "+topicName+" Card....");
    	Thread thread = new Thread() {

    		@Override
    		public void run() {
    			try {
    				Thread.sleep(2000);
    				
    				ShareAll(src,caption);
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	};

    	thread.start();
    }
 	 
		/**
		 * Same as showToast, but with short duration.
		 */
		public void showToastShort(String msg) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast,
					(ViewGroup) findViewById(R.id.toast_layout_root));

			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(msg);

			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
 	 
	 /**
	  * Runs on the worker thread. It builds a GET query from the card at the position and the
	  * stored user ids, reads a JSON reply, updates the matching flag and reports the outcome as a
	  * notification.
	  */
	 @SuppressLint({ "InlinedApi", "NewApi" })
		public void SendToQue(int position,String ptype,String tmsg, int i) {

			if (Utils.CheckInternet(getApplicationContext())) {

				String caption = ContentText.get(position);
				String imagesrc = ImageList.get(position);
				String imgMd5 = ImageMd5.get(position);
				String albumName = topicName;

				// Both ids fall back to "" when missing from preferences, and they are then sent
				// as empty values.
				String fuid = getFbUserId();
				String recoid = getUserRecoId();
				String postedFor = "topsy";
				String appversion = getString(R.string.app_version);

				// Each value from the user or the card is URL-encoded; ptype is added unencoded,
				// since it is always "postq" or "now" from the callers.
				String url = "http://api.cardservice.example:5013/post" + "?user_id="
						+ URLEncoder.encode(fuid) + "&recoly_id="
						+ URLEncoder.encode(recoid) + "&auth_token="
						+ "YOUR_AUTH_TOKEN" + "&md5=" + URLEncoder.encode(imgMd5)
						+ "&posted_action=" + ptype;

				// page_id repeats the user id.
				url = url + "&page_id=" + URLEncoder.encode(fuid);

				url = url + "&posted_for=" + URLEncoder.encode(postedFor);

				url = url + "&posted_category="
						+ URLEncoder.encode(topicName);

				url = url + "&photo_caption=" + URLEncoder.encode(caption);
				url = url + "&photo_media=" + URLEncoder.encode(imagesrc);
				url = url + "&album=" + URLEncoder.encode(albumName);

				url = url + "&device=android";
				url = url + "&version=" + URLEncoder.encode(appversion);

				InputStream webs = null;
				try {
					HttpClient httpclient = new DefaultHttpClient();

					// Prepare a request object
					HttpGet httpget = new HttpGet(url);

					// Execute the request
					HttpResponse response = null;

					// Get the response
					response = httpclient.execute(httpget);
					HttpEntity entity;

					// Get hold of the response entity
					entity = response.getEntity();

					webs = entity.getContent();

					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(webs, "iso-8859-1"), 8);

						try {

							// Only the first line of the reply is parsed, so a JSON body spread
							// over several lines fails here and reports an error.
							JSONObject json = new JSONObject(reader.readLine());

							String success = json.getString("success");
							

							// A success value of "10" marks the card posted and "11" marks it
							// queued; any other value leaves both flags unchanged and reports an
							// error.
							if (success.equals("10")) {

								// Changing the shared list lets the page listener and the buttons
								// show the new state when this card is shown again.
								SdataPosted.set(position, "yes");
								CardPosted(topicName+" card has been posted to Facebook.");
								
							} else if (success.equals("11")) {

								
								SdataQued.set(position, "yes");
								CardPosted(topicName+" card has been Que'd to post on Facebook.");
								
							} else {

								CardPosted("Error while posting your update");
								
							}

						}

						catch (JSONException e) {

							CardPosted("Error while posting your update");

						}

						webs.close();
					} catch (Exception e) {

						CardPosted("Error while posting your update");
						Log.e("Error in conversion: ", e.toString());
					}

				}
				catch (Exception e) {

					// Any failure while connecting or reading ends here with the same error
					// notification.
					CardPosted("Error while posting your update");

					Log.e("Error in connection: ", e.toString());

				}

			}

			else{
				// Called on the posting thread: the dialog is shown on the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(SearchPagerActivity.this, AlertDialog.THEME_HOLO_LIGHT)
					      .setIcon(android.R.drawable.ic_dialog_alert)
					      .setTitle("No Connection")
					      .setMessage("Please check your data connection")
					      .setNegativeButton("Ok",
					          null)
					      .show();
					}
				});
			}
		}
	 
	 /**
	  * Downloads the image on the calling thread and publishes it with the caption through
	  * SimpleFacebook. Only onComplete notifies the user; a failure or exception is only logged.
	  */
	 public void postPhoto(String src,String caption) {

			showToast("Posting to Facebook");
			
			Bitmap bitmap = getBitmapFromURL(src);
			
			Photo photo = new Photo(bitmap);
			photo.addDescription(caption);
			
			mSimpleFacebook.publish(photo, new SimpleFacebook.OnPublishListener() {

				@Override
				public void onFail(String reason) {
					Log.w("SS", "Failed to publish");
				}

				@Override
				public void onException(Throwable throwable) {
					Log.e("sss", "Bad thing happened", throwable);
				}

				@Override
				public void onThinking() {
					// show progress bar or something to the user while
					// publishing
				}

				@Override
				public void onComplete(String id) {
					CardPosted("Update posted successfully");
				}

			});
		}
	 
	 
	 /**
	  * Builds one UrlTouchImageView per card. It keeps the lists it was given, so getCount follows
	  * their current size.
	  */
	 private class ImagePagerAdapter extends PagerAdapter {

			private ArrayList<String> images;
			private ArrayList<String> Texts;
			private LayoutInflater inflater;
			
		
			ImagePagerAdapter(ArrayList<String> images,ArrayList<String> Texts) {
				this.images = images;
				this.Texts = Texts;
				inflater = getLayoutInflater();
				
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Finds the page through the pager's position-to-view map, which instantiateItem
				// fills in.
				container.removeView(pager.findViewFromObject(position));
			}
			
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
			    // Tells the pager which image view is on screen; the cast holds because
			    // instantiateItem returns only UrlTouchImageView objects.
			    super.setPrimaryItem(container, position, object);
			    ((GalleryViewPager)container).mCurrentView = ((UrlTouchImageView)object).getImageView();
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object instantiateItem(ViewGroup view, int position) {
				// Every page shares the activity's display options and loader and receives the
				// card's URL and caption.
				UrlTouchImageView iv = new UrlTouchImageView(SearchPagerActivity.this,options,imageLoader,images.get(position),Texts.get(position));
				iv.setBackgroundColor(Color.parseColor("#000000"));
				iv.setUrl(images.get(position));
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				view.addView(iv, 0);
				// Registers the view under its position so that destroyItem can find it later.
				pager.setObjectForPosition(iv, position);
				return iv;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page view is itself the key object, so equality identifies it.
				return view.equals(object);
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			@Override
			public Parcelable saveState() {
				// The adapter saves no state of its own; the position is restored through
				// onSaveInstanceState instead.
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}

		}
	 
	 private SimpleFacebook mSimpleFacebook;

	/**
	 * Only calls isLogin; the result is not used.
	 */
	private void setUIState() {
		mSimpleFacebook.isLogin();
	}

	/**
	 * Every callback in this listener is empty.
	 */
	private SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {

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
		public void onLogin() {
			
		}

		@Override
		public void onNotAcceptingPermissions() {
			
		}

	};
	
	/**
	 * A fixed id, so each new status notification replaces the previous one.
	 */
	private static final int HELLO_ID = 1;
	
	/**
	 * Shows msg both as the ticker text and as the body of a notification titled "Status".
	 */
	private void CardPosted(String msg) {

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		//Set the icon for notification
		int icon = R.drawable.ic_launcher;
		//Set the ticker text
		CharSequence tickerText = msg;
		//Set the time
		long when = System.currentTimeMillis();
		//First parameter is the icon, second is the text in the "ticker", which is sent to the status bar
		//third is the time for the notification
		Notification notification = new Notification(icon, tickerText, when);

		Context context = getApplicationContext();
		//The notification title
		CharSequence contentTitle = "Status";
		//The second text which appeared when expanding the notification bar
		CharSequence contentText = msg;         
		//Where the application will point to, in this case we assign an empty intent that doesn't launch any app
		Intent notificationIntent = new Intent();
		//We create a PendingInten object with the empty intent

		PendingIntent contentIntent = PendingIntent.getActivity(this,
				0, notificationIntent, 0);

		//We change the notification object to add the application that it should open when is pressed
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		//And finally we send it to the NotificationManager for this notification to be displayed
		nm.notify(HELLO_ID, notification);
	}
	
	/**
	 * Reads the stored user id from the private "SETTINGS" preferences; returns "" when it was
	 * never saved.
	 */
	public String getFbUserId() {

		SharedPreferences sharedPref = getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
		return sharedPref.getString("userfbUid", "");
	}

	/**
	 * Same lookup for the recommendation user id, also "" when absent.
	 */
	public String getUserRecoId() {

		SharedPreferences sharedPref = getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
		return sharedPref.getString("userRecoId", "");
	}

}

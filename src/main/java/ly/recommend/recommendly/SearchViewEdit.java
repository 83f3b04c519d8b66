/*
 * Shows one search-result card, an image and an editable caption, chosen by position from static
 * lists. It lets the user post the card now, queue it, or share it through other apps. onCreate
 * reads the position and topic from the intent and binds the lists to the search data in
 * Constants, or to copies restored from saved state; onResume then calls startView, which fills
 * the caption, loads the image and colours the three buttons from the per-card "yes"/"no" status
 * lists. Post and queue clicks reach SendToQue on a background thread after a two-second pause,
 * which sends a GET request and records the reply in the status lists, SharedPreferences and a
 * notification. Share clicks reach shareAll the same way, which saves the image as a PNG and opens
 * a chooser; every list is indexed by pagerPosition, so each must cover that index.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchViewEdit extends ActionBarActivity
	{
	/**
	 * Index of the shown card into every per-card list; 0 when the extra is absent, and replaced
	 * by the saved value after recreation.
	 */
	int pagerPosition;
	/** Duration for the toast */
	private static final int LONG_DELAY = 3500; // 3.5 seconds
	/**
	 * One id for every status notification, so a new one replaces the previous one instead of
	 * stacking.
	 */
	private static final int HELLO_ID = 1;
	String topicName;
	ImageView dataImage;
	DisplayImageOptions options;
	EditText contentText;
	RelativeLayout postNowBt;
	RelativeLayout postQBt;
	RelativeLayout postShareBt;
	/**
	 * Bundle keys: the position, then image URLs, caption texts, image md5 values, queued status
	 * and posted status, in that order.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String STATE_POSITION1 = "STATE_POSITION1";
	private static final String STATE_POSITION2 = "STATE_POSITION2";
	private static final String STATE_POSITION3 = "STATE_POSITION3";
	private static final String STATE_POSITION4 = "STATE_POSITION4";
	private static final String STATE_POSITION5 = "STATE_POSITION5";
	private ProgressDialog mProgress;
	
	/**
	 * Fetched in onResume and handed every activity result, so it must be set before a result
	 * arrives.
	 */
	private SimpleFacebook mSimpleFacebook;
	/**
	 * Unless restored from saved state, these refer to the same list objects as the Constants
	 * fields, so status changes made by SendToQue are also seen through Constants.
	 */
	static ArrayList<String> ImageList;
	static ArrayList<String> ContentText;
	static ArrayList<String> ImageMd5;
	/**
	 * Hold "yes" or "no" per card; the button code compares against exactly these strings.
	 */
	static ArrayList<String> SdataQued;
	static ArrayList<String> SdataPosted;
	/**
	 * Static so the listener fields and the posting thread can reach them; onCreate and startView
	 * look them up again on each run.
	 */
	static TextView queueText;
	static TextView postText;
	static TextView shareText;
	static ImageView queueIcon;
	static ImageView postIcon;
	static ImageView shareIcon;
	/**
	 * Colour for the "done" look of an icon; set in startView before any click listener is
	 * attached.
	 */
	static int newColor;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_view_edit);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; the topic becomes the title, the request's category and
		// album, and part of the preference keys.
		pagerPosition = bundle.getInt( "ly.recommend.recommendly.IMAGE_POSITION", 0 );
		topicName = bundle.getString( "TopicName" );
		setTitle("Search result for - " + topicName);
		// Adds the back button to the action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Bind to the shared search data first; a saved state below overrides these references.
		ImageList = Constants.SearcheDataImage;
		ContentText = Constants.SearcheDataContent;
		ImageMd5 = Constants.SearcheDataMd5;
		SdataQued = Constants.currentSearchQued;
		SdataPosted = Constants.currentSearchPosted;
		// After recreation, the bundle's copies replace the Constants references for this screen.
		if ( savedInstanceState != null )
			{
			pagerPosition = savedInstanceState.getInt( STATE_POSITION );
			ImageList = savedInstanceState.getStringArrayList( STATE_POSITION1 );
			ContentText = savedInstanceState.getStringArrayList( STATE_POSITION2 );
			ImageMd5 = savedInstanceState.getStringArrayList( STATE_POSITION3 );
			SdataQued = savedInstanceState.getStringArrayList( STATE_POSITION4 );
			SdataPosted = savedInstanceState.getStringArrayList( STATE_POSITION5 );
			}
		// Placeholders cover loading, an empty URI and a failure; images are cached in memory and
		// on disc, and the rounded displayer has a zero corner radius.
		options = new DisplayImageOptions.Builder().showImageOnLoading( R.drawable.loader_bg ).showImageForEmptyUri( R.drawable.ic_empty ).showImageOnFail( R.drawable.ic_error ).cacheInMemory( true ).cacheOnDisc( true ).displayer( new RoundedBitmapDisplayer( 0 ) ).build();
		queueText = (TextView) findViewById( R.id.textView1 );
		postText = (TextView) findViewById( R.id.textView2 );
		shareText = (TextView) findViewById( R.id.LodingText );
		Typeface typeFacebt = Typeface.createFromAsset( getAssets(), "fonts/Roboto-Medium.ttf" );
		queueText.setTypeface( typeFacebt );
		postText.setTypeface( typeFacebt );
		shareText.setTypeface( typeFacebt );
		}
	@Override
	public void onSaveInstanceState( Bundle outState )
		{
		// Saves the Constants lists, not the static fields of this screen, so after a restore the
		// next save still stores the Constants data.
		outState.putInt( STATE_POSITION, pagerPosition );
		outState.putStringArrayList( STATE_POSITION1, Constants.SearcheDataImage );
		outState.putStringArrayList( STATE_POSITION2, Constants.SearcheDataContent );
		outState.putStringArrayList( STATE_POSITION3, Constants.SearcheDataMd5 );
		outState.putStringArrayList( STATE_POSITION4, Constants.currentSearchQued );
		outState.putStringArrayList( STATE_POSITION5, Constants.currentSearchPosted );
		}
	@Override
	protected void onResume()
		{
		super.onResume();
		// Sends one screen view: "&t" sets the hit type and "&cd" the screen name.
		Tracker tracker = GoogleAnalytics.getInstance( this ).getTracker( "UA-XXXXXXXX-X" );
		// Send a screen view.
		HashMap<String, String> hitParameters = new HashMap<String, String>();
          hitParameters.put("&t", "appview");  // View hit type.
          hitParameters.put("&cd", "Topic Edit Screen");
		tracker.send(hitParameters);
		mSimpleFacebook = SimpleFacebook.getInstance( this );
		// Runs on every resume, so views, listeners and button states are rebuilt from the status
		// lists each time the screen returns.
		startView();
		}
	private void startView()
		{
		contentText = (EditText) findViewById( R.id.editTextContent );
		// Throws if pagerPosition is outside the caption list.
		String dataText = ContentText.get( pagerPosition );
		// Filled once, so coming back from the share chooser or a login keeps the user's edit
		if ( contentText.getText().length() == 0 )
			contentText.setText( dataText );
		Typeface typeFace = Typeface.createFromAsset( getAssets(), "fonts/Roboto-Regular.ttf" );
		// Taken after the fill, so the cursor lands at the end of whatever text is shown.
		int textLength = contentText.getText().length();
		contentText.setTypeface( typeFace );
		contentText.setSelection( textLength, textLength );
		dataImage = (ImageView) findViewById( R.id.vftickon );
		// Loads asynchronously; the options supply placeholders until the image arrives.
		imageLoader.displayImage( ImageList.get( pagerPosition ), dataImage, options, animateFirstListener );
		postNowBt = (RelativeLayout) findViewById( R.id.postNow );
		postQBt = (RelativeLayout) findViewById( R.id.button1 );
		postShareBt = (RelativeLayout) findViewById( R.id.shareall );
		// The buttons only react once the first onResume has attached these.
		postNowBt.setOnClickListener( photoPost );
		postShareBt.setOnClickListener( shareallPost );
		postQBt.setOnClickListener( SendToQue );
		// Every label and icon is reset to the default look first, so only cards whose status is
		// "yes" end up in the done colour.
		queueText.setTextColor( getResources().getColor( R.color.buttonOg ) );
		postText.setTextColor( getResources().getColor( R.color.buttonOg ) );
		shareText.setTextColor( getResources().getColor( R.color.buttonOg ) );
		queueIcon = (ImageView) findViewById( R.id.mainImageds );
		postIcon = (ImageView) findViewById( R.id.mainImagedds );
		shareIcon = (ImageView) findViewById( R.id.mainImages );
		queueIcon.setColorFilter( null );
		postIcon.setColorFilter( null );
		shareIcon.setColorFilter( null );
		newColor = getResources().getColor( R.color.buttonDone );
		// With pagerPosition 2 and SdataQued.get(2) equal to "yes", the queue label reads "Que'd"
		// and its icon gets the done filter.
		if ( SdataQued.get( pagerPosition ).equals( "yes" ) )
			{
			queueText.setText( "Que'd" );
			queueText.setTextColor( getResources().getColor( R.color.buttonDone ) );
			queueIcon.setColorFilter( newColor );
			}
		if ( SdataPosted.get( pagerPosition ).equals( "yes" ) )
			{
			postText.setText( "Posted" );
			postText.setTextColor( getResources().getColor( R.color.buttonDone ) );
			postIcon.setColorFilter( newColor );
			}
		}
	/**
	 * Plain short toast, used by the login listener.
	 */
	private void toast(String string)
		{
		Toast.makeText( getApplicationContext(), string, Toast.LENGTH_SHORT ).show();
		}
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
		{
		// Forwarded to the library before super so its login flow receives the result.
		mSimpleFacebook.onActivityResult( this, requestCode, resultCode, data );
		super.onActivityResult( requestCode, resultCode, data );
		}
	/**
	 * Both failure callbacks ask the user to retry; onThinking and onLogin take no action.
	 */
	private SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener()
	{
		@Override
		public void onFail( String reason )
		{
			toast("Try again");
		}

		@Override
		public void onException( Throwable throwable )
		{
			toast("Try again");
		}

		@Override
		public void onThinking()
		{
		}

		@Override
		public void onLogin()
		{
		}

		@Override
		public void onNotAcceptingPermissions()
		{
			toast("You didn't accept read permissions");
		}
	};

	/**
	 * Shows msg in the custom toast layout for the long duration, then closes the activity after
	 * LONG_DELAY from a separate thread.
	 */
	public void showToast(String msg)
		{
		// Inflate the Layout
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate( R.layout.custom_toast, (ViewGroup) findViewById( R.id.toast_layout_root ) );
		TextView text = (TextView) layout.findViewById( R.id.text );
		// Set the view to display the given message
		text.setText( msg );
		// Set up the toast properties
		Toast toast = new Toast( getApplicationContext() );
		// Centred vertically and shifted 100 pixels down from the centre.
		toast.setGravity( Gravity.CENTER_VERTICAL, 0, 100 );
		toast.setDuration( Toast.LENGTH_LONG );
		toast.setView( layout );
		toast.show();
		// Close the screen once the toast has been shown
		Thread timer = new Thread()
			{
			public void run()
				{
				try
					{
					sleep( LONG_DELAY );
					finish();
					}
				catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
		timer.start();
		}
	/**
	 * Posts only a card whose posted status is "no" while a connection is available. It marks the
	 * button done at once, before the server answers, and starts the "now" request. An
	 * already-posted card keeps the done look and shows an alert; offline, only the alert appears
	 * and nothing else changes.
	 */
	private View.OnClickListener photoPost = new View.OnClickListener()
	{
		public void onClick(View v)
			{
			// The status list itself only becomes "yes" when SendToQue gets code "10"; the next
			// startView rebuilds the label from the list.
			if(SdataPosted.get( pagerPosition ).equals( "no" )){
			if (Utils.CheckInternet(SearchViewEdit.this)) {
			postText.setText( "Posted" );
			postText.setTextColor( getResources().getColor( R.color.buttonDone ) );
			postIcon.setColorFilter( newColor );
			startPostNowQued(pagerPosition,"now","Posting to Facebook",1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchViewEdit.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("No Connection").setMessage("Please check your data connection")
						.setNegativeButton("Ok", null).show();
			    }	
			}
			else
			{
				postText.setText( "Posted" );
				postText.setTextColor( getResources().getColor( R.color.buttonDone ) );
				postIcon.setColorFilter( newColor );
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchViewEdit.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Posted")
						.setMessage("You've already posted this card")
						.setNegativeButton("Ok", null).show();
				
			}
			}
	};
	/**
	 * Sharing has no stored status, so each tap with a connection starts a new share and marks the
	 * share button done.
	 */
	private View.OnClickListener shareallPost = new View.OnClickListener()
	{
		public void onClick(View v)
			{	
			if (Utils.CheckInternet(SearchViewEdit.this)) {
			shareText.setTextColor( getResources().getColor( R.color.buttonDone ) );
			shareIcon.setColorFilter( newColor );
				startShareCard(pagerPosition);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchViewEdit.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("No Connection").setMessage("Please check your data connection")
						.setNegativeButton("Ok", null).show();
			}
			}
	};
	/**
	 * Same flow as photoPost but driven by the queued status and sending the "postq" action.
	 */
	private View.OnClickListener SendToQue = new View.OnClickListener()
	{
		public void onClick(View v)
			{
			if(SdataQued.get( pagerPosition ).equals( "no" )){
			if (Utils.CheckInternet(SearchViewEdit.this)) {
			queueText.setText( "Que'd" );
			queueText.setTextColor( getResources().getColor( R.color.buttonDone ) );
			queueIcon.setColorFilter( newColor );
			startPostNowQued(pagerPosition,"postq","Adding to PostQ",1);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchViewEdit.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("No Connection").setMessage("Please check your data connection")
						.setNegativeButton("Ok", null).show();
				}	
			} 
			else
			{
				queueText.setText( "Que'd" );
				queueText.setTextColor( getResources().getColor( R.color.buttonDone ) );
				queueIcon.setColorFilter( newColor );
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchViewEdit.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Que'd")
						.setMessage("You've already Que'd this card")
						.setNegativeButton("Ok", null).show();
			}
		}
	};
	
	/**
	 * Static, so it keeps no reference to the activity; it fades every loaded image in over 500
	 * ms.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        // A null bitmap means nothing was decoded, so no animation runs.
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	                FadeInBitmapDisplayer.animate(imageView, 500);
	        }
	    }
	}
	/**
	 * Runs on the share thread: the download blocks, and every failure is posted to the UI thread
	 * through shareFailed and ends the method.
	 */
	public void shareAll(int position) {
		Bitmap img = getBitmapFromURL(ImageList.get( position) );
		if ( img == null )
			{
			runOnUiThread( shareFailed );
			return;
			}
	  	// A random 10-character name from A–Z and 0–9 gives each share its own file, for example
	  	// ABC123XYZ0_share.png.
	  	char[] CHARSET_AZ_09 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray(); String imgnam =  Utils.randomString( CHARSET_AZ_09, 10 );
	  	File cache = getApplicationContext().getExternalCacheDir();
	  	 File sharefile = new File(cache, imgnam +"_share.png");
	  	FileOutputStream out;
        try
        {
            out = new FileOutputStream(sharefile);
            // PNG is lossless, so the quality of 100 has no effect; a false result is turned into
            // an IOException so it takes the same failure path.
            boolean written = img.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();          
            if (!written) throw new IOException("The share image was not written");
        }
        catch (FileNotFoundException e) 
        {
        	runOnUiThread( shareFailed );
        	return;
        } 
        catch (IOException e) 
        {
        	runOnUiThread( shareFailed );
        	return;
        }
        // The chooser's main intent carries the edited caption, the topic as subject and the saved
        // image, typed as an email message.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setAction(Intent.ACTION_SEND);
		EditText captionEdit = (EditText) findViewById( R.id.editTextContent );
		String msg = captionEdit.getText().toString();
		// Html.fromHtml turns caption markup into styled text; for example, "&amp;" shows as "&".
		emailIntent.putExtra( Intent.EXTRA_TEXT, Html.fromHtml( msg ) );
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, topicName);
		
		 emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+sharefile));
		 emailIntent.setType("message/rfc822");
		PackageManager pm = getPackageManager();
		
		
		// Never launched; it only serves to list the installed apps that accept plain-text sends.
		Intent sendIntent = new Intent(
				Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(emailIntent, "Share");
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		// Builds one extra chooser entry per listed app, filling in the caption and image
		// according to a substring test on its package name.
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a
			// LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			Log.i("packageName", "packageName " + packageName);
			Intent intent = new Intent();
			// Mail apps are not added as entries; instead the main intent is pinned to the
			// package, and with several matches the last one checked wins.
			if (packageName.contains("android.email") ||packageName.contains("android.gm") ) {
				emailIntent.setPackage(packageName);
			} else 	if (packageName.contains("twitter")) {
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
				 intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+sharefile));
			} else 	if (packageName.contains("android.apps.plus")) {
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
				 intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+sharefile));
			} else 	if (packageName.contains("facebook")) {
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+sharefile));
			} else 	if (packageName.contains("mms")) {
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+sharefile));
				
			} 
			else {
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				
				 intent.setAction(Intent.ACTION_SEND);
	              intent.setType("image/*");
	              intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+sharefile));
			}
	
			// Only intents with a component set are added, so the mail branch, which leaves its
			// intent empty, adds nothing.
			if (intent.getComponent() != null)
				intentList.add(new LabeledIntent(intent, packageName, ri
						.loadLabel(pm), ri.icon));
		}

		// These entries appear in the chooser alongside the targets found for the main intent.
		LabeledIntent[] extraIntents = intentList
				.toArray(new LabeledIntent[intentList.size()]);
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
		
		// Sent once the chooser opens, so it counts share attempts, not completed shares.
		Tracker tracker = GoogleAnalytics.getInstance( this ).getTracker( "UA-XXXXXXXX-X" );
		
		
		tracker.send(MapBuilder
			    .createEvent("Topics Edit Screen", // Event category (required)
		        "User Action",  // Event action (required)
		        topicName + " Shared", // Event label
		        null)
		    .build()
		);        
		}
	/**
	 * Posted to the UI thread because shareAll runs on a background thread and the toast must be
	 * shown from the UI thread.
	 */
	private Runnable shareFailed = new Runnable()
	{
		public void run()
			{
			showToastShort( "Could not share this card" );
			}
	};
	/**
	 * Shows a "Generating" toast, then a separate thread waits 2000 ms and calls SendToQue, so the
	 * request runs off the UI thread; exceptions are only printed.
	 */
	public void startPostNowQued(final int position,final String ptype,final String toastMsg,final int k) {
		showToastShort("Generating " + topicName + " Card....");
		Thread timer = new Thread()
			{
			public void run()
				{
				try
					{
					sleep(2000);
					SendToQue(position,ptype,toastMsg,k);
					}
				catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
		timer.start();
	}
	/**
	 * Same delayed background pattern as startPostNowQued, ending in shareAll.
	 */
	public void startShareCard(final int position) {
		showToastShort("Generating " + topicName + " Card....");
		Thread timer = new Thread()
			{
			public void run()
				{
				try
					{
					sleep(2000);
					shareAll(position);
					}
				catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
		timer.start();
	}
	/**
	 * Same custom toast as showToast but short and without closing the screen.
	 */
	public void showToastShort(String msg)
		{
		// Inflate the Layout
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate( R.layout.custom_toast, (ViewGroup) findViewById( R.id.toast_layout_root ) );
		TextView text = (TextView) layout.findViewById( R.id.text );
		// Set the view to display the given message
		text.setText( msg );
		// Set up the toast properties
		Toast toast = new Toast( getApplicationContext() );
		toast.setGravity( Gravity.CENTER_VERTICAL, 0, 100 );
		toast.setDuration( Toast.LENGTH_SHORT );
		toast.setView( layout );
		toast.show();
		}
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void SendToQue(final int position,final String ptype, String tmsg,int i) {
		  if (Utils.CheckInternet(getApplicationContext())) 
	    {
			   EditText captionEdit = (EditText) findViewById( R.id.editTextContent );
			  // Uses the caption as edited by the user, not the stored text.
			  String caption = captionEdit.getText().toString();
			  String imagesrc = ImageList.get( position );
			  String imgMd5 = ImageMd5.get( position );
			  String albumName = topicName;
			  String fuid = getFbUserId();
			  String recoid = getUserRecoId();
			  String postedFor = "topsy";
			  String appversion = getString( R.string.app_version );
			  // Each dynamic value is URL-encoded with the platform default charset; for example,
			  // a caption "Hi & bye" is sent as "Hi+%26+bye". The action value is appended
			  // unencoded.
			  String url = "http://api.cards.example:5013/post?user_id=" + URLEncoder.encode( fuid ) + "&recoly_id=" + URLEncoder.encode( recoid ) + "&auth_token=AUTH_TOKEN_PLACEHOLDER&md5=" + URLEncoder.encode( imgMd5 ) + "&posted_action=" + ptype;
			  // The page id is the same value as the user id.
			  url = url + "&page_id=" + URLEncoder.encode( fuid );
			  url = url + "&posted_for=" + URLEncoder.encode( postedFor );
			  url = url + "&posted_category=" + URLEncoder.encode( topicName );
			  url = url + "&photo_caption=" + URLEncoder.encode( caption );
			  url = url + "&photo_media=" + URLEncoder.encode( imagesrc );
			  url = url + "&album=" + URLEncoder.encode( albumName );
			  url = url + "&device=android";
			  url = url + "&version=" + URLEncoder.encode( appversion );
			  try
				  {
				  HttpClient httpclient = new DefaultHttpClient();
				  HttpGet httpget = new HttpGet( url );
				  HttpResponse response = httpclient.execute( httpget );
				  HttpEntity entity = response.getEntity();
				  InputStream webs = entity.getContent();
				  try
					  {
					  // Only the first line is read, so the reply must be single-line JSON; the 8
					  // is the reader's buffer size in characters.
					  BufferedReader reader = new BufferedReader( new InputStreamReader( webs, "iso-8859-1" ), 8 );
					  try
						  {
						  // A reply that is not JSON, or that has no "success" field, throws
						  // JSONException and ends in the error notification.
						  JSONObject json = new JSONObject( reader.readLine() );
						  String success = json.getString( "success" );
						  if ( success.equals( "10" ) )
							  {
								// For topic "Cats", the whole list is stored as text such as "[no,
								// yes]" under "CurrentTopicPostStatus_Cats".
								SdataPosted.set( position, "yes" );
								SharedPreferences settings = getSharedPreferences( "SETTINGS", Context.MODE_PRIVATE );
								SharedPreferences.Editor editor = settings.edit();
								editor.putString( "CurrentTopicPostStatus_" + topicName, SdataPosted.toString() );
								// commit writes synchronously, which is acceptable here because
								// this runs on the posting thread.
								editor.commit();
								CardPosted( topicName + " card has been posted to Facebook." );
							  }
						  else if ( success.equals( "11" ) )
							  {
								  SdataQued.set( position, "yes" );
								  SharedPreferences settings = getSharedPreferences( "SETTINGS", Context.MODE_PRIVATE );
								  SharedPreferences.Editor editor = settings.edit();
								  editor.putString( "CurrentTopicQuedStatus_" + topicName, SdataQued.toString() );
								  editor.commit();
								  CardPosted( topicName + " card has been Que'd to post on Facebook." );
							  }
						  else
							  CardPosted( "Error while posting your update" );
						  }
					  catch (JSONException e)
						  {
						  CardPosted( "Error while posting your update" );
						  } 	 
					  webs.close();
					  }
				  catch (Exception e){
					  CardPosted( "Error while posting your update" );
					Log.e( "Error in conversion: ", e.toString() );
					}
				  }
			  catch (Exception e){
				  	CardPosted( "Error while posting your update" );
					Log.e( "Error in connection: ", e.toString() );
					}
	    }
		else
		{
			// Called on the posting thread: the dialog is shown on the UI thread
			runOnUiThread( new Runnable()
			{
				public void run()
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SearchViewEdit.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("No Connection").setMessage("Please check your data connection")
							.setNegativeButton("Ok", null).show();
				}
			});
		}
	}
	/**
	 * Posts msg as both the ticker and the body of a "Status" notification, whose pending intent
	 * wraps an Intent with no target.
	 */
	private void CardPosted(String msg)
	{
		NotificationManager nm = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );
		final int icon = R.drawable.ic_launcher;
		final CharSequence tickerText = msg;
		final long when = System.currentTimeMillis();
		Notification notification = new Notification( icon, tickerText, when );
		final Context context = getApplicationContext();
		final CharSequence contentTitle = "Status";
		final CharSequence contentText = msg;
		final Intent notificationIntent = new Intent();
		final PendingIntent contentIntent = PendingIntent.getActivity( SearchViewEdit.this, 0, notificationIntent, 0 );
		notification.setLatestEventInfo( context, contentTitle, contentText, contentIntent );
		nm.notify( HELLO_ID, notification );
	}
	/**
	 * Returns an empty string when no id has been stored.
	 */
	public String getFbUserId()
		{
		SharedPreferences settings = getSharedPreferences( "SETTINGS", Context.MODE_PRIVATE );
		return settings.getString( "userfbUid", "" );
		}
	/**
	 * Returns an empty string when no id has been stored.
	 */
	public String getUserRecoId()
		{
		SharedPreferences settings = getSharedPreferences( "SETTINGS", Context.MODE_PRIVATE );
		return settings.getString( "userRecoId", "" );
		}
	
	/**
	 * Same notification as CardPosted but with a fixed success message.
	 */
	private void notifyuser()
		{
		NotificationManager nm = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
		final int icon = R.drawable.ic_launcher;
		final CharSequence tickerText = "Update posted successfully";
		final long when = System.currentTimeMillis();
		Notification notification = new Notification( icon, tickerText, when );
		final Context context = getApplicationContext();
		final CharSequence contentTitle = "Status";
		final CharSequence contentText = "Update posted successfully.";
		final Intent notificationIntent = new Intent();
		final PendingIntent contentIntent = PendingIntent.getActivity( SearchViewEdit.this, 0, notificationIntent, 0 );
		notification.setLatestEventInfo( context, contentTitle, contentText, contentIntent );
		nm.notify( HELLO_ID, notification );
		}
	 /**
	  * A blocking download that needs no activity state. It returns null on an IOException, and
	  * decodeStream also returns null when the data cannot be decoded; shareAll treats both as a
	  * failed share.
	  */
	 public static Bitmap getBitmapFromURL(String src) {
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        return BitmapFactory.decodeStream(input);
		    } catch (IOException e) {
		        e.printStackTrace();
		        return null;
		    }
		}
	}

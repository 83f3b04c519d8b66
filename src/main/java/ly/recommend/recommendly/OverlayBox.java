/*
 * Shows an overlay of five tappable boxes with Roboto Light labels and routes each tap by view id
 * to one action. The actions are: open the store page, start feedback, share a fixed message,
 * close, or send a Facebook invite. The first four finish the activity at once, while the invite
 * leaves it open and lets the invite listener close it on every outcome. The SimpleFacebook
 * instance is fetched in onCreate and again in onResume, and every activity result is forwarded to
 * it so its dialogs can report back.
 */
package ly.recommend.recommendly;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.List;

import ly.recommend.recommendly.helper.ShareApp;

public class OverlayBox extends Activity{
	
	RelativeLayout db1,db2,db3,db4,db5;
	TextView tbox1,tbox2,tbox3,tbox4,tbox5;
	/**
	 * Application context, handed to ShareApp.startFeedback.
	 */
	Context context;
	SimpleFacebook.OnInviteListener onInviteListener;
	private SimpleFacebook mSimpleFacebook;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overlaybox);
		context=getApplicationContext();
		// Set here too: a result can come before onResume when the activity was recreated
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		// Must run before any tap on db5, because the invite call passes onInviteListener and
		// would pass null without it.
		createInviteListener();
		tbox1 = (TextView) findViewById(R.id.tbox1);
		tbox2 = (TextView) findViewById(R.id.tbox2);
		tbox3 = (TextView) findViewById(R.id.tbox3);
		tbox4 = (TextView) findViewById(R.id.tbox4);
		tbox5 = (TextView) findViewById(R.id.tbox5);
	    Typeface typeFaced = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
	    tbox1.setTypeface(typeFaced);
	    tbox2.setTypeface(typeFaced);
	    tbox3.setTypeface(typeFaced);
	    tbox4.setTypeface(typeFaced);
	    tbox5.setTypeface(typeFaced);

		db1 = (RelativeLayout) findViewById(R.id.db1);
		db2 = (RelativeLayout) findViewById(R.id.db2);
		db3 = (RelativeLayout) findViewById(R.id.db3);
		db4 = (RelativeLayout) findViewById(R.id.db4);
		db5 = (RelativeLayout) findViewById(R.id.db5);
		// One listener serves all five boxes and tells them apart by view id.
		db1.setOnClickListener(myOnlyhandler);
		db2.setOnClickListener(myOnlyhandler);
		db3.setOnClickListener(myOnlyhandler);
		db4.setOnClickListener(myOnlyhandler);
		db5.setOnClickListener(myOnlyhandler);}
	

	
	/**
	 * Tries the market scheme first and falls back to the web store page when no activity handles
	 * it; the toast appears only if both fail.
	 */
	private void openStorePage(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" +"ly.recommend.recommendly"));
		if (!MyStartActivity(intent)) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +"ly.recommend.recommendly"));
			if (!MyStartActivity(intent)) {
				Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Returns false only when no activity can handle the intent; any other exception from
	 * startActivity still propagates.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try
		{
			startActivity(aIntent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}
	
	View.OnClickListener myOnlyhandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId())
			{
			case R.id.db1:
				openStorePage();
				// Finishing right after starting the store activity removes the overlay from the
				// back stack, so coming back from the store does not show it again.
				finish();
			break;
			
			case R.id.db2:
				ShareApp.startFeedback(context);
				finish();
			break;
			
			case R.id.db3:
				String str="I just browsed through some awe-inspiring content. Enjoy it & get inspired too!";
				ShareApp.shareappvia(OverlayBox.this,str);
				finish();
			break;
			
			case R.id.db4:
				finish();
			break;
			
			case R.id.db5:
				// db5 does not call finish() here. The activity closes from the onInviteListener
				// callbacks once the invite ends. mSimpleFacebook is assigned in onCreate and
				// onResume, so it is set by the time a click can happen.
				Tracker easyTracker = GoogleAnalytics.getInstance(OverlayBox.this).getTracker("UA-00000000-0");
				easyTracker.send(MapBuilder
				  .createEvent("Overlay Screen",     // Event category (required)
				               "User Action",  // Event action (required)
				               "FB Invite",   // Event label
				               null)            // Event value
				  .build()
				  );
				//Invite Friends
	            mSimpleFacebook.invite("I invite you to use this app", onInviteListener);
			break;
			}
		}
	};

	private SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener()
    {

        @Override
        public void onFail(String reason)
        {
        	toast("Try again");
        }

        @Override
        public void onException(Throwable throwable)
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
     * The SimpleFacebook instance is fetched again on every resume, not only in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Get the simple facebook instance.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result, whatever its request code, reaches the SimpleFacebook instance before the
        // default handling.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	private void createInviteListener()
    {
		// Every callback ends with finish(), so the overlay closes whether the invite fails,
		// throws, completes or is cancelled; only failure and completion show a toast.
		onInviteListener = new SimpleFacebook.OnInviteListener() {

	        @Override
	        public void onFail(String reason)
	        {
	        	toast("Error while sending invitations");
	        	finish();
	        }

	        @Override
	        public void onException(Throwable throwable)
	        {
	        	finish();
	        }

	        @Override
	        public void onComplete(List<String> invitedFriends)
	        {
	        	// Picks singular or plural wording: a list of 1 gives "1 user", while lists of 0
	        	// or 3 give "0 users" or "3 users".
	        	if(invitedFriends.size()==1)
	        	toast("Invitation was sent to "+invitedFriends.size()+" user");
	        	else
	        	toast("Invitation was sent to "+invitedFriends.size()+" users");
	        	finish();
	        }

	        @Override
	        public void onCancel()
	        {
	        	finish();
	        }
	    };
    }
	
	/**
	 * Shows the text in the custom_toast layout instead of the stock toast look, with long
	 * duration, centred vertically and moved 100 px along the y axis.
	 */
	private void toast(String str)
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(str);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}

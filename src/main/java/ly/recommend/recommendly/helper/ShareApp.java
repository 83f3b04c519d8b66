/*
 * Static helpers that share the app, share a card image and send feedback, all through Android
 * share intents. CheckAutoShareStatus and startAlert use one stored value: a yyyy-MM-dd day kept
 * under shareDate in the ShareDate preferences and read back by getDate. On the first call either
 * of them only records today; on later calls it acts once at least two days have passed, then
 * stores today again. startAlert's dialog hands off to shareappvia, which builds a chooser with
 * text suited to each plain-text share target. shareappvia, the dialog buttons and startFeedback
 * log events through a Google Analytics tracker.
 */
package ly.recommend.recommendly.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.recommend.recommendly.R;
import ly.recommend.recommendly.data.Utils;

@SuppressLint("SimpleDateFormat")
public class ShareApp {
	
	/**
	 * Returns true at most once per two-day window: only when the stored day is two or more days
	 * before today, and then today is stored so the next true needs two more days. A missing day
	 * is seeded with today and the call returns false. It shares the stored day with startAlert,
	 * so a restamp by either one delays the other.
	 */
	public static boolean CheckAutoShareStatus(final Context ctx){
		boolean status = false;
		String shareDate;
		shareDate = getDate(ctx);
		
		final long startdate = System.currentTimeMillis();
		
		// Formatting and then re-parsing today drops the time of day, so both values compared
		// below are midnights (UTC).
		String DateStart =new SimpleDateFormat("yyyy-MM-dd"). format(startdate);
		
		// getDate returns an empty string when no day is stored, which marks a first call.
		if(shareDate.equals("")){
			
			shareDate = new SimpleDateFormat("yyyy-MM-dd"). format(startdate);
			SharedPreferences settings = ctx.getSharedPreferences("ShareDate", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = settings.edit();
			e.putString("shareDate",shareDate);
			// commit writes synchronously, so the seeded day is saved before this method returns.
			e.commit();
		}
		else{
			SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
			// Parsed in UTC: no daylight-saving hour shortens the two days
			sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = null;
			try {
				date = sdf1.parse(shareDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			} 
			Date today = null;
			try {
				today = sdf1.parse(DateStart);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			long timestamp = date.getTime();
			long todayTimestamp = today.getTime();
			
			
			// 172800000 ms is 48 hours. With stored day D, today D+2 gives exactly 172800000 and
			// passes, while D+1 gives 86400000 and fails.
			if(todayTimestamp - timestamp >= 172800000){
				status = true;
        		
				
				SharedPreferences settings = ctx.getSharedPreferences("ShareDate", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = settings.edit();
				// Storing today restarts the two-day window from this call.
				e.putString("shareDate",DateStart);
				e.commit();	
			}
			
		}
		
		return status;
	}
	

	/**
	 * Shows a share prompt under the same two-day rule and stored day as CheckAutoShareStatus,
	 * acting instead of returning a flag. The suppression covers the themed AlertDialog
	 * constructor, which older API levels lack.
	 */
	@SuppressLint("NewApi")
	public static void startAlert(final Context ctx) {
        String shareDate;
        final Tracker tracker;
        shareDate = getDate(ctx);
        // The tracker is final so the anonymous button listeners below can capture it.
        tracker = GoogleAnalytics.getInstance(ctx).getTracker("UA-XXXXXXXX-X");
        final long startdate = System.currentTimeMillis();
        String DateStart =new SimpleDateFormat("yyyy-MM-dd"). format(startdate);
        
        // A first call only seeds the stored day and shows no dialog.
        if(shareDate.equals("")){
        	
        	shareDate = new SimpleDateFormat("yyyy-MM-dd"). format(startdate);
        	SharedPreferences settings = ctx.getSharedPreferences("ShareDate", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = settings.edit();
			e.putString("shareDate",shareDate);
			e.commit();
        }
        else{
        	SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
        	sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        	Date date = null;
        	try {
        		date = sdf1.parse(shareDate);
        	} catch (ParseException e1) {
        		e1.printStackTrace();
        	} 
        	Date today = null;
        	try {
        		today = sdf1.parse(DateStart);
        	} catch (ParseException e1) {
        		e1.printStackTrace();
        	}
        	long timestamp = date.getTime();
        	long todayTimestamp = today.getTime();
        	// Same 48-hour threshold as CheckAutoShareStatus, on midnights parsed in UTC.
        	if(todayTimestamp - timestamp >= 172800000){
        		
        		AlertDialog.Builder builder = null;
        		// The theme constructor exists only from API 11. On older platforms the call
        		// throws NoSuchMethodError and the plain builder is used instead.
        		try {
        			builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
        		} catch (NoSuchMethodError e) {
        			builder = new AlertDialog.Builder(ctx);

        		}
        		builder.setIcon(android.R.drawable.ic_dialog_alert);
        		builder.setTitle("Enjoying Recommendly?");
        		builder.setMessage("Share with friends.");

        		// Now logs an event and opens the share chooser with a fixed invitation text.
        		builder.setPositiveButton("Now", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				String msg = "Start using Recommendly, interesting contents to share with friends. http://app.example";

        				tracker.send(MapBuilder.createEvent("AutoSharBox", "User Action", "Clicked Now", null).build());
        				ShareApp.shareappvia(ctx, msg);
        			}
        		})
        		.setNegativeButton("Later", new DialogInterface.OnClickListener() {

        	       	    
        			// Later only logs the choice. The stored day has already been restamped, so
        			// the prompt stays away for two more days whichever button is pressed.
        			public void onClick (DialogInterface dialog, int which){
        				tracker.send(MapBuilder.createEvent("AutoSharBox", "User Action", "Clicked Later", null).build());
                          
        		           }

        		            })
        			.show();
        		
        		// show does not wait for an answer, so this restamp runs while the dialog is still
        		// open, before either button is pressed.
        		SharedPreferences settings = ctx.getSharedPreferences("ShareDate", Context.MODE_PRIVATE);
        		SharedPreferences.Editor e = settings.edit();
        		e.putString("shareDate",DateStart);
        		e.commit();
        		
        	}
        }
    } 
	
	/**
	 * Returns the stored yyyy-MM-dd day, or an empty string if none has been saved yet.
	 */
	public static String getDate(Context ctx){
		SharedPreferences prefs;

		prefs = ctx.getSharedPreferences("ShareDate", Context.MODE_PRIVATE);

		return prefs.getString("shareDate", "");
	}
	
	/**
	 * Opens a chooser whose main target is a mail intent and whose extra entries are explicit
	 * intents to each activity that accepts plain-text ACTION_SEND. Each entry gets text chosen by
	 * package name: most get msg, which is shareMsg plus the link, while some branches rebuild the
	 * text and one sends only the link.
	 */
	public static void shareappvia(Context ctx, String shareMsg) {
		final Tracker tracker = GoogleAnalytics.getInstance(ctx).getTracker("UA-XXXXXXXX-X");
		Intent emailIntent = new Intent();
		  emailIntent.setAction(Intent.ACTION_SEND);
		  

		  String msg = shareMsg + "  http://goo.gl/CkPmyM"; 
		  emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
		  emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Join me on Recommendly");

		 
		
		 // With the message/rfc822 type, the chooser's own list is drawn from mail apps, and the
		 // other apps are added below as initial intents.
		 emailIntent.setType("message/rfc822");
		          
		
		 
		PackageManager pm = ctx.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);        
		sendIntent.setType("text/plain");
		          
		Intent openInChooser = Intent.createChooser(emailIntent, "Share Recommendly");

		// An empty list leaves the chooser with only the mail targets.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
		for (int i = 0; i < resInfo.size(); i++) {
		    // Repackage each share target in a LabeledIntent
		    ResolveInfo ri = resInfo.get(i);
		    String packageName = ri.activityInfo.packageName;
		    Log.i("packageName Alex", "packageName " + packageName);
		    Intent targetIntent = new Intent();
		   
		    // A package matching a mail name gets no entry and instead pins emailIntent to that
		    // package. If several packages match, the last one set wins.
		    if(packageName.contains("android.email") || packageName.contains("android.gm")) {
		        emailIntent.setPackage(packageName);
		    }
		    else if (packageName.contains("twitter")) {
		        targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		        targetIntent.setAction(Intent.ACTION_SEND);
		        targetIntent.setType("text/plain");
		        targetIntent.putExtra(Intent.EXTRA_TEXT, shareMsg + " http://goo.gl/CkPmyM");
		        // Events are sent for each matching installed app while the list is being built,
		        // not when the user picks one.
		        tracker.send(MapBuilder.createEvent("App Share", "App Share Action", "App Shared - Twitter", null).build());
		        
		    } else if (packageName.contains("android.apps.plus")) {
		        targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		        targetIntent.setAction(Intent.ACTION_SEND);
		        targetIntent.setType("text/plain");
		        targetIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
		        tracker.send(MapBuilder.createEvent("App Share", "App Share Action", "App Shared - Gplus", null).build());
		    } else if (packageName.contains("facebook")) {
		        targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		        targetIntent.setAction(Intent.ACTION_SEND);
		        targetIntent.setType("text/plain");
		        targetIntent.putExtra(Intent.EXTRA_TEXT, "http://goo.gl/CkPmyM");
		        tracker.send(MapBuilder.createEvent("App Share", "App Share Action", "App Shared - Facebook", null).build());
		    } else if (packageName.contains("mms")) {
		        targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		        targetIntent.setAction(Intent.ACTION_SEND);
		        targetIntent.setType("text/plain");
		        targetIntent.putExtra(Intent.EXTRA_TEXT, msg);
		        tracker.send(MapBuilder.createEvent("App Share", "App Share Action", "App Shared - Message", null).build());
		    }else if (packageName.contains("android.gm")) {
		        emailIntent.setPackage(packageName);
		        tracker.send(MapBuilder.createEvent("App Share", "App Share Action", "App Shared - Gmail", null).build());
		    }else if (packageName.contains("whatsapp")) {
		        targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		        targetIntent.setAction(Intent.ACTION_SEND);
		        targetIntent.setType("text/plain");
		        targetIntent.putExtra(Intent.EXTRA_TEXT, msg);
		        tracker.send(MapBuilder.createEvent("App Share", "App Share Action", "App Shared - WhatsApp", null).build());
		    }else if (packageName.contains("pinterest")) {
		        targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		        targetIntent.setAction(Intent.ACTION_SEND);
		        targetIntent.setType("text/plain");
		        targetIntent.putExtra(Intent.EXTRA_TEXT, shareMsg + " http://app.example/?utm_source=viral&utm_medium=share&utm_campaign=android");
		        tracker.send(MapBuilder.createEvent("App Share", "App Share Action", "App Shared - Pinterest", null).build());
		    }else {
		        // For other apps, try using text/plain
		        targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
		        targetIntent.setAction(Intent.ACTION_SEND);
		        targetIntent.setType("text/plain");
		        targetIntent.putExtra(Intent.EXTRA_TEXT, msg);
		        
		        tracker.send(MapBuilder.createEvent("App Share", "App Share Action", "App Shared - Others", null).build());
		    }
		    
		    // The entry shows the app's own label and icon. The mail apps are the chooser's own
		    // target (emailIntent), so they get no entry.
		    if (targetIntent.getComponent() != null)
		        intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
		    
		    
		}



		// convert intentList to array
		LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[intentList.size()] );

		// The labeled entries appear in the chooser next to the targets of emailIntent.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

		// Unlike startFeedback, no FLAG_ACTIVITY_NEW_TASK is added here, so this relies on ctx
		// being an Activity context.
		ctx.startActivity(openInChooser);
		
	}
	
	/** Shares a card image (saved as a PNG) with its caption through the share sheet; runs off the UI thread. */
	public static void shareCard(final Activity act, String subject, String text, Bitmap bitmap) {
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, text);
		// A null bitmap shares the subject and text alone, with no stream attached.
		if (bitmap != null) {
			char[] CHARSET_AZ_09 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
			// The file goes in the app's external cache directory, and its random 10-character
			// name from A-Z and 0-9 makes reusing an earlier file's name unlikely.
			File sharefile = new File(act.getExternalCacheDir(), Utils.randomString(CHARSET_AZ_09, 10) + "_share.png");
			try {
				FileOutputStream out = new FileOutputStream(sharefile);
				// PNG is lossless, so the quality value 100 is ignored; compress returns false
				// when the image could not be written.
				boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// A failed write jumps to the catch and skips EXTRA_STREAM, so the share still
				// goes out with text only.
				if (!written) throw new IOException("The share image was not written");
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharefile));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only the chooser launch is posted to the UI thread; the file write stays on the calling
		// thread.
		act.runOnUiThread(new Runnable() {
			public void run() {
				act.startActivity(Intent.createChooser(share, "Share"));
			}
		});
	}

	/**
	 * Logs a feedback event, then opens a mail intent whose address and subject come from string
	 * resources. The body holds the API level and release, the brand in upper case and the model,
	 * and the app's version name and code, followed by a dashed separator.
	 */
	public static void startFeedback(Context ctx) {
		final Tracker tracker = GoogleAnalytics.getInstance(ctx).getTracker("UA-XXXXXXXX-X");
		tracker.send(MapBuilder.createEvent("App Feedback", "User Action", "User Feedback", null).build());
		String brandname = Build.BRAND;
		String dapi = String.valueOf(Build.VERSION.SDK_INT);
		String dversion = Build.VERSION.RELEASE;
		String dmodel = Build.MODEL;

		String msg = "OS: Android, API "+dapi+", " + dversion + " "
				+ "\nModel: " + brandname.toUpperCase() +  " " + dmodel + "\nVersion Name: "
				+ ctx.getString(R.string.app_version) + ", Version Code: "
				+ ctx.getString(R.string.version_code);

		msg += "\n\n----------------------------------------\n\n";

		Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
		feedbackIntent.setType("text/html");
		feedbackIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { ctx.getString(R.string.mail_feedback_email) });
		feedbackIntent.putExtra(Intent.EXTRA_SUBJECT,
				ctx.getString(R.string.mail_feedback_subject));
		feedbackIntent.putExtra(Intent.EXTRA_TEXT, msg);
		// setPackage limits the intent to a single package, so if that package is not installed
		// the chooser has no target.
		feedbackIntent.setPackage("com.google.android.gm");

		Intent openInChooser = Intent.createChooser(feedbackIntent, "Share Recommendly");

		// FLAG_ACTIVITY_NEW_TASK lets the chooser start from a non-Activity Context such as a
		// service or application context.
		openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ctx.startActivity(openInChooser);
	}

	
}

/*
 * Shows the settings screen from the settings layout, with the action bar's up arrow closing the
 * activity. Each time the screen resumes, it sends an app-view hit through Google Analytics with
 * the screen name set in the hit parameters.
 */
package ly.recommend.recommendly;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

public class SettingsView extends PreferenceActivity 
{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings);
		setTitle("Settings");
		// getActionBar needs a platform action bar, so this activity must use a theme that
		// provides one or the call returns null.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
    
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
    boolean retval = true;
    
	switch (item.getItemId()) {
	
	// The up arrow only finishes this activity and returns to whatever screen lies beneath it.
	case android.R.id.home:
		this.finish();
		break;
		
	default:
		retval = super.onOptionsItemSelected(item);
	}
	
	return retval;
	}
				

   
	@Override
	protected void onResume() {
        super.onResume();
		// A hit is sent on every resume, so returning to this screen counts as another view.
		Tracker easyTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		
		Map<String, String> hitParameters= new HashMap<String, String>();
		
		//send a screen view.
		hitParameters.put("&t", "appview");
		hitParameters.put("&cd", "Aboutus Screen");
		easyTracker.send(hitParameters);
}

	
}

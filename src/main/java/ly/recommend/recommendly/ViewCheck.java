/*
 * A check screen that shows the vewicheck layout and sizes its title and caption text from the
 * screen density. Each time the window gains focus, it reports the measured width and height of
 * photoMain in the caption, in a long toast and in the log.
 */
package ly.recommend.recommendly;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ViewCheck extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vewicheck);
		TextView bdayTitle = (TextView) findViewById(R.id.textView2);
		TextView bdayCaption  = (TextView) findViewById(R.id.textView1);
		
		final float scale = getResources().getDisplayMetrics().density;

	
			// 16 * density in pixels equals 16 dp, so on a density of 2.0 the title is 32 px and
			// the caption 18 px.
			bdayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * scale);
			bdayCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * scale);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
     
        // The size is read on focus because the layout has been measured by then.
        if (hasFocus) {
            RelativeLayout cardLayout = (RelativeLayout) findViewById(R.id.photoMain);
            int layoutWidth = cardLayout.getWidth();
            int layoutHeight = cardLayout.getHeight();
            
            TextView bdayCaption = (TextView) findViewById(R.id.textView1);
            bdayCaption.setText("Welcome back, "+layoutWidth+" "+layoutHeight);
            
            Toast.makeText(getApplicationContext(), "Welcome back, "+layoutWidth+" "+layoutHeight, Toast.LENGTH_LONG).show();
    		Log.d("Background Task","Welcome back, "+layoutWidth+" "+layoutHeight);
            
        }
    }

}

/*
 * A what's-new screen that shows the whatsnew layout and closes itself when the mainbox area is
 * tapped.
 */
package ly.recommend.recommendly;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sromku.simple.fb.SimpleFacebook;

public class WhatsNew extends Activity {
	Context context;
	RelativeLayout db1;
	private SimpleFacebook mSimpleFacebook;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew);
		context = this.getApplicationContext();
		db1=(RelativeLayout) findViewById(R.id.mainbox);
		// A tap anywhere on mainbox finishes the activity and returns to the screen that opened
		// it.
		db1.setOnClickListener(myOnlyhandler);
		}
	
	View.OnClickListener myOnlyhandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				finish();
		}
	};



}

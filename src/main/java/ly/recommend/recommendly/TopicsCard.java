/*
 * A RelativeLayout whose three constructors only delegate to the platform, so it starts with no
 * children. The topics_card layout is added only when initHeader is called; because inflate is
 * given this as the root, the inflated views are attached inside this card, and each further call
 * adds another copy.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class TopicsCard extends RelativeLayout {
	
	
	public static final String TAG = TopicsCard.class.getSimpleName();

	public TopicsCard(Context context) {
		super(context);
	}

	public TopicsCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicsCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initHeader() {
		inflateHeader();
	}
	
	private void inflateHeader() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.topics_card,this);
	}

	private AssetManager getAssets() {
		return null;
	}
}

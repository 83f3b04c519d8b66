/*
 * Feeds a ViewPager with birthday card pages inflated from bday_card_new, one view per position.
 * The page count comes from the shared Constants.BdayImages list. instantiateItem adds each page
 * to the pager and returns that same view as its key, and destroyItem removes it.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ly.recommend.recommendly.data.Constants;

public class BdayPagerAdapter extends PagerAdapter{

	private ArrayList<String> images;
	private final Context context;
	private DisplayImageOptions opts;
	private ImageLoader imageLoader;



	/**
	 * Stores the context used for inflation, plus the display options and list given by the
	 * caller.
	 */
	BdayPagerAdapter(Context cnt, DisplayImageOptions opt,
			ArrayList<String> contentList) {

		context = cnt;
		images = contentList;
		opts = opt;

	}

	/**
	 * Removes the view that instantiateItem returned as this page's key.
	 */
	@Override
	public void destroyItem(ViewGroup container, final int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public int getCount() {

		// Read on each call, so changes to Constants.BdayImages need notifyDataSetChanged before
		// the pager sees a new count.
		return Constants.BdayImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// Identity works because the page view itself is the key returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// Inflated with attachToRoot false so the view can be added to the pager explicitly at
		// index 0 below.
		View imageLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.bday_card_new, view, false);

		final ImageView imageMain = (ImageView) imageLayout.findViewById(R.id.image);
		final ImageView imageOverlay = (ImageView) imageLayout.findViewById(R.id.imageView1);
		final ImageView TickIcon = (ImageView) imageLayout.findViewById(R.id.vftickon);
		final ProgressBar loadingBar = (ProgressBar) imageLayout.findViewById(R.id.loading);

		((ViewPager) view).addView(imageLayout, 0);
		return imageLayout;
	}



}

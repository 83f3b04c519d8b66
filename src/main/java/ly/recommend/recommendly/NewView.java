/*
 * Builds a vertical stack of cards, one for each entry in Constants.BdayUserId, each holding a
 * pager that swipes sideways. onCreate reads the screen size and adds a BdayCardHolder to
 * mainLayout for each entry. It places a PagerContainer in that card's rl11 layout and puts a
 * WrapContentHeightViewPager inside the container. Every pager gets its own MyPagerAdapter1, but
 * all adapters read the same global lists, so each card offers the same pages.
 */
package ly.recommend.recommendly;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;

public class NewView extends BaseActivity {

	int dvw,dvh;
	PagerContainer mContainer,mContainer2;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {	
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main_v);
	LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mainLayout);
		
	DisplayMetrics dm = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(dm);
	dvw = dm.widthPixels;
	dvh = dm.heightPixels;
	int wbs= dvw-20;
	// Uses the same sizing rule as the pagers below but is only shown in the toast; for dvw 1080,
	// wbs is 1060 and ghss is 1060*556/1080 = 545 after integer division.
	int ghss=wbs*556/dvw;
	Toast.makeText(getApplicationContext(), "Width Height, "+dvw+" "+dvh+" "+ghss, Toast.LENGTH_LONG).show();

	for(int i =0 ;i<Constants.BdayUserId.size();i++){
	PagerContainer mContainers = new PagerContainer(this);
	BdayCardHolder cardHolder = new BdayCardHolder(this);
	cardHolder.setId(i);
	mContainers.setId(i);
	linearLayout.addView(cardHolder);
	cardHolder.initHeader();
	// Looked up through cardHolder rather than the activity, so each pass finds the rl11 inside
	// this card and not the first one anywhere in the layout.
	RelativeLayout imageItem = (RelativeLayout) cardHolder.findViewById(R.id.rl11);
	imageItem.addView(mContainers);
	
	WrapContentHeightViewPager soki = new WrapContentHeightViewPager(this);
	ViewPager.LayoutParams params = new ViewPager.LayoutParams();
	PagerAdapter adapterw =new MyPagerAdapter1();
	params.gravity = Gravity.CENTER_HORIZONTAL;
	int wb= dvw-20;
	params.width= wb;
	// Height keeps a 556 to full-screen-width ratio applied to a width 20 px narrower than the
	// screen; for dvw 720, wb is 700 and gh is 700*556/720 = 540.
	int gh=wb*556/dvw;
	params.height= gh;
	
	// Each pager opens on a random page; ViewPager clamps an index outside the adapter's range to
	// the first or last page.
	int id = Utils.RandomBdayCardId();
	soki.setLayoutParams(params);
	soki.setAdapter(adapterw);
	soki.setCurrentItem(id);
	// With the offscreen limit equal to the page count, every page is created and its images
	// requested when the pager first lays out, and no page is destroyed by swiping.
	soki.setOffscreenPageLimit(adapterw.getCount());
	soki.setPageMargin(30);
	// Turning off child clipping lets pages draw outside the pager's own bounds, alongside the 30
	// px gap between pages.
	soki.setClipChildren(false);
	mContainers.addView(soki);					
	}
	}
	
	/**
	 * Position indexes BdayImages and BdayCardBgColor in parallel, so the colour list needs at
	 * least as many entries as the image list that sets getCount.
	 */
	private class MyPagerAdapter1 extends PagerAdapter {

		private LayoutInflater inflater;
		
		MyPagerAdapter1() {
			inflater = getLayoutInflater();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, then added to the container by hand; the returned view
			// is the key object that isViewFromObject compares by identity.
			View imageLayout = inflater.inflate(R.layout.bday_card_new, container, false);
			ImageView cardImage = (ImageView) imageLayout.findViewById(R.id.image);
			ImageView userImage = (ImageView) imageLayout.findViewById(R.id.imageView1);
			ImageView dostImage = (ImageView) imageLayout.findViewById(R.id.vftickon);
			RelativeLayout postImg = (RelativeLayout) imageLayout.findViewById(R.id.photoMain);
			String bgcolor = Constants.BdayCardBgColor.get(position);
			postImg.setBackgroundColor(Color.parseColor(bgcolor));
			
			final ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);
			imageLoader.displayImage(Constants.BdayImages.get(position), cardImage, options, animateFirstListener);
			imageLoader.displayImage("https://graph.facebook.com/"+1000000001+"/picture?height=50&width=50", userImage, options, animateFirstListener);
			imageLoader.displayImage("https://graph.facebook.com/"+1000000001+"/picture?height=50&width=50", dostImage, options, animateFirstListener);
			container.addView(imageLayout);

			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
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
	
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs is shared by all pagers and
		 * activity instances for the life of the process and is only ever added to.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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


}

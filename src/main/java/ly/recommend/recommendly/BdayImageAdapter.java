/*
 * Binds a list of birthday rows, where each row shows a person's name and formatted birth date
 * above a horizontally swiped pager of greeting cards. Row count and row data come from shared
 * lists in Constants, not from the ArrayAdapter's own storage. Each bind of a row builds a fresh
 * ImagePagerAdapter, whose pages fill their own colors, random titles and captions, a card image,
 * and two profile pictures loaded through the injected ImageLoader. The post and share buttons
 * find the row's card container and hand it, with the row position, to the BirthdayView that must
 * be the adapter's context.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.data.Utils;

/**
 * The context must be a BirthdayView, because both click listeners cast it to one to reach its
 * listView and its posting methods.
 */
public class BdayImageAdapter  extends ArrayAdapter<String> {
	private final Context context;
	String[] imageUrls;
	String[] DataTexts;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * One listener instance serves every image load started by this adapter's pages.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public BdayImageAdapter(Context cnt,DisplayImageOptions opt, ImageLoader img) {
		// Resource id 0 is passed because getView inflates its own layout, so the base class never
		// inflates a row itself.
		super(cnt, 0);
		this.context = cnt;
		this.options=opt;
		imageLoader = img;
	}

	/**
	 * Overridden to do nothing, so the rows depend only on the Constants lists that getCount and
	 * getView read.
	 */
	@Override
	public void add(String string) {
	}
	
	@Override
	public int getCount() {
		// Constants.BdayUserId sets the row count, so BdayUserName, BdayUserDOB and
		// BdayUserFirstName must hold at least as many entries, or get(position) throws.
		return Constants.BdayUserId.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// Fonts, listeners and view lookups are set up only when a row is first inflated; recycled
		// rows reuse the holder stored in their tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.bd_layout, parent, false);
			holder = new ViewHolder();
			
			TextView bt1 = ((TextView) rowView.findViewById(R.id.textView1));
			TextView bt2 = ((TextView) rowView.findViewById(R.id.textView2));
			TextView bt3 = ((TextView) rowView.findViewById(R.id.LodingText));
			
			holder.ufname = ((TextView) rowView.findViewById(R.id.textView4));
			holder.ufbdate = ((TextView) rowView.findViewById(R.id.textView5));
			
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Medium.ttf");
			Typeface typeFaced = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
			
			bt1.setTypeface(typeFace);
			bt2.setTypeface(typeFace);
			bt3.setTypeface(typeFace);
			
			holder.ufname.setTypeface(typeFaced);
			holder.ufbdate.setTypeface(typeFaced);
			
			// Sizes in pixels scaled by density: 9 at density 2.0 gives 18 pixels (9dp).
			bt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * context.getResources().getDisplayMetrics().density);
			bt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * context.getResources().getDisplayMetrics().density);
			bt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * context.getResources().getDisplayMetrics().density);
			
			holder.postnow =  (RelativeLayout) rowView.findViewById(R.id.postNow);
			holder.shareAll =  (RelativeLayout) rowView.findViewById(R.id.shareall);
			
			holder.postnow.setOnClickListener(postNowAction);
			holder.shareAll.setOnClickListener(ShareAll);
			
			holder.postImg = (RelativeLayout) rowView.findViewById(R.id.photoPut);
			String getImage = Utils.RandomBdayCard();
			String getF = Utils.RandomFont();
			
			holder.pager = (ViewPager) rowView.findViewById(R.id.pager);
			
			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rowView.getTag();
		}
		
		// These steps run on every bind, so a recycled row is resized and its pager rebuilt for
		// the new position.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.postImg.getLayoutParams();
		
		params.width = ConstantsMy.bdayCardWidth;
		params.height = ConstantsMy.bdayCardHeight;
		
		// The row position becomes the pager adapter's listid, which its pages use to look up the
		// person's name and id.
		holder.pager.setAdapter(new ImagePagerAdapter(Constants.BdayImages, position));
		int id = Utils.RandomBdayCardId();
		// Using the row position as the view id keeps each visible pager's id different from the
		// other rows' pagers.
		holder.pager.setId(position);
		// The card to show first is picked at random on each bind, so scrolling a row away and
		// back can show a different card.
		holder.pager.setCurrentItem(id);
		// The margin is in pixels, and with child clipping turned off, neighbouring cards can draw
		// beyond the pager's bounds.
		holder.pager.setPageMargin(15);
		holder.pager.setClipChildren(false);
		
		String MainDate = Constants.BdayUserDOB.get(position);
		
		holder.ufname.setText(Constants.BdayUserName.get(position));
		holder.ufbdate.setText(Utils.getDateDisplay(MainDate));
		
		// Same density scaling as above: 8 at density 2.0 gives 16 pixels.
		holder.ufname.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8 * context.getResources().getDisplayMetrics().density);
		holder.ufbdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8 * context.getResources().getDisplayMetrics().density);
		return rowView;
	}
	
	// Walks up from the clicked button to the row and shares its card
	private View.OnClickListener ShareAll = new View.OnClickListener() {
		// getPositionForView is given the button's parent, and the row root is four parents above
		// the button. This only works if bd_layout nests RelativeLayouts at each of those levels,
		// because any other type makes the cast throw ClassCastException.
		public void onClick(View v) {
			int position = ((BirthdayView) context).listView.getPositionForView((View)(v.getParent()));
			RelativeLayout li = (RelativeLayout) v.getParent().getParent();
			RelativeLayout liw = (RelativeLayout) li.getParent();
			
			RelativeLayout final_rl = (RelativeLayout) liw.getParent();
			// photoPut is searched within that ancestor, so the row's card container is passed on,
			// not the pressed button.
			RelativeLayout currentImageView = (RelativeLayout) final_rl.findViewById(R.id.photoPut);
			
			((BirthdayView)context).ShareAll(currentImageView,position,"s");
		};
	};
	
	
	
	// Walks up from the clicked button to the row and posts its card
	private View.OnClickListener postNowAction = new View.OnClickListener() {
		public void onClick(View v){
			// Uses the same walk up the view tree as ShareAll, so changing the nesting in
			// bd_layout breaks both listeners.
			int position = ((BirthdayView) context).listView.getPositionForView((View)(v.getParent()));
			RelativeLayout li = (RelativeLayout) v.getParent().getParent();
			RelativeLayout liw = (RelativeLayout) li.getParent();
			
			RelativeLayout final_rl = (RelativeLayout) liw.getParent();
			RelativeLayout currentImageView = (RelativeLayout) final_rl.findViewById(R.id.photoPut);
			
			
			((BirthdayView) context).postPhoto(currentImageView, position, "Happy Birthday");
			
		};
	};
	
	
	/**
	 * Caches the row's view lookups so that recycled rows skip findViewById on each bind.
	 */
	private class ViewHolder {
		public RelativeLayout postImg;
		public RelativeLayout postnow;
		public RelativeLayout shareAll;
		public TextView ufname;
		public TextView ufbdate;
		public ViewPager pager;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * The list is static and synchronized, so every adapter shares it and image-loader
		 * callbacks may add to it from any thread.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null){
				ImageView imageView = (ImageView) view;
				// A fade-in of 500 ms runs only the first time a URI completes loading. Later
				// loads of the same URI appear without animation, and a null bitmap is ignored.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private RelativeLayout finalCard;
	/**
	 * Pages come from the shared Constants.BdayImages list. Each page's colors are picked by page
	 * index, while the names and friend id are picked by the row's listid.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> images;
		private int listid;
		
		
		ImagePagerAdapter(ArrayList<String> contentList, int position) {	
			this.images = contentList;
			this.listid = position;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
		// BdayCardBgColor and BdayCardTextColor are read at the same page index, so they need at
		// least this many entries.
		return this.images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
			View imageLayout = inflater.inflate(R.layout.bday_card_new, view, false);
			
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			ImageView imageView1 = (ImageView) imageLayout.findViewById(R.id.imageView1);
			ImageView imageView2 = (ImageView) imageLayout.findViewById(R.id.vftickon);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			
			// For example, with listid 2 and page 0, the colors come from index 0 of the card
			// lists and the names come from index 2 of the user lists. Color.parseColor throws
			// IllegalArgumentException on a string it cannot parse.
			String bgcolor = Constants.BdayCardBgColor.get(position);
			String textColor = Constants.BdayCardTextColor.get(position);
			
			RelativeLayout postImg = (RelativeLayout) imageLayout.findViewById(R.id.photoMain);
			RelativeLayout layout = (RelativeLayout) imageLayout.findViewById(R.id.photoMain);
			
			final TextView bdayTitle = (TextView) imageLayout.findViewById(R.id.textView2);
			final TextView bdayCaption =  (TextView)  imageLayout.findViewById(R.id.textView1);
			
			
		      String FirstName = Constants.BdayUserFirstName.get(listid);
		      String fullName = Constants.BdayUserName.get(listid);
		      
		      String fontname = Utils.RandomFont();
		      String title = Utils.RandomBdayTitle();
		      String caption = Utils.RandomBdayCaption();
		      
		      bdayCaption.setTextColor(Color.parseColor(textColor));
		      bdayTitle.setTextColor(Color.parseColor(textColor));
		    
				// fontname is used as an asset path, so Utils.RandomFont must return a path inside
				// the app's assets.
				Typeface typeFace = Typeface.createFromAsset(context.getAssets(),fontname);
				
				bdayTitle.setText(title + " " + FirstName );
				// The full name and caption are joined with no separator, so any space must
				// already be in the caption string.
				bdayCaption.setText(fullName + caption);
				
				bdayTitle.setTypeface(typeFace);
			
				// The cast in this listener needs textView2 in bday_card_new to be an EditText; a
				// plain TextView makes it throw. When focus is lost, the text is set again and the
				// cursor moved to the end. For example, a 14-character title gives a selection of
				// (14, 14).
				bdayTitle.setOnFocusChangeListener(new  View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus)
						{
							 EditText etxt = (EditText) v;
							 int textLength = etxt.getText().length();
							 
							 bdayTitle.setText(etxt.getText().toString());
							 
							 ((EditText) bdayTitle).setSelection(textLength, textLength);
							 
						}
					}
				});
				
				// Applies the same cast and end-of-text cursor rule to the caption field.
				bdayCaption.setOnFocusChangeListener(new  View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus)
						{
							EditText etxt = (EditText) v;
							bdayCaption.setText(etxt.getText().toString());
							int textLength = etxt.getText().length();
							
							 ((EditText) bdayCaption).setSelection(textLength, textLength);
						}
						
					}
				});
				
			
			 // Both profile picture requests ask for 50 by 50 images: one by the friend's id from
			 // the row's listid, the other by the signed-in user's id.
			 String friendPicUrl = "https://graph.facebook.com/"+Constants.BdayUserId.get(listid)+"/picture?height=50&width=50";
		     String userPicUrl = "https://graph.facebook.com/"+ConstantsMy.UserId+"/picture?height=50&width=50";
			
			
		      postImg.setBackgroundColor(Color.parseColor(bgcolor));
			  imageLoader.displayImage(userPicUrl, imageView2, options, animateFirstListener);
			  imageLoader.displayImage(images.get(position), imageView,options, animateFirstListener);
			  imageLoader.displayImage(friendPicUrl, imageView1, options, animateFirstListener);
			  
			 ((ViewPager) view).setTag("myview"+position);
			 ((ViewPager) view).addView(imageLayout, 0);

			// The inflated page view itself is returned as the page key, which is why
			// isViewFromObject can compare the view and the key with equals.
			return imageLayout;
		}
		

		@Override
		public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			toast("done");
		}

		@Override
		public Parcelable saveState() {
		// Returning null means the pager has no saved state for this adapter.
		return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		}
	
	private void toast(String message) {
		   Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	
}

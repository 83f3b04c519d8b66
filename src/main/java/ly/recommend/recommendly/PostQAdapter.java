/*
 * Feeds a ListView of queued posts from parallel static lists in Constants indexed by position,
 * not from ArrayAdapter's own list. Those lists supply the row count and each row's date, caption
 * and image. getView recycles rows through a ViewHolder kept in the row tag, fills time and date
 * text from one date string, and loads the image through the supplied ImageLoader. Taps on the
 * image and on the shareall area find the row position at click time and call back into the
 * hosting PostQViews, so the context passed in must be that activity. One tap opens a full image
 * pager, the other confirms and removes the post.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;

/**
 * The two-argument AlertDialog.Builder with a theme, used below, needs API 11.
 */
@SuppressLint("NewApi")
public class PostQAdapter extends ArrayAdapter<String> {

	//below variables are for storing data
	String[] DataTexts;
	String[] imageUrls;
	String fuid;
	private final Context context;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	
	//construct a holder for views
	private class ViewHolder {
		public ImageView image, upic, fpic;
		public TextView text;
		public String userpic, bdaycardimg, caption, fontname, bdayTitle, bdmsg, postDate, captionMsg; 
		public TextView CaptionText, timeText, dateText;
		public RelativeLayout mainBox, postnow, postImg, AddQImage, ShareAll;
		public ImageButton postNow;

	}
	public PostQAdapter(Context ctx,DisplayImageOptions opt, ImageLoader img,String uid) {
		// Resource id 0 is never used, since getView inflates its own layout and never calls the
		// superclass.
		super(ctx, 0);
		this.context = ctx;
		this.options = opt;
		this.imageLoader = img;
		this.fuid=uid;

	}

	/**
	 * Overridden to do nothing, so ArrayAdapter's own list stays empty and all row data comes from
	 * Constants.
	 */
	@Override
	public void add(String string) {
	}

	@Override
	public int getCount() {
		// postQdate, postQPhotos and postQcaptions must hold at least this many entries, or
		// get(position) in getView throws IndexOutOfBoundsException.
		return Constants.postQDataId.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;
		
		// Listeners are attached once per inflated row and carry no position, which is why they
		// look it up from the view tree when clicked; a recycled row keeps them.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.postq_card_view, parent, false);

			holder = new ViewHolder();
			holder.image = (ImageView) row.findViewById(R.id.mainImage); 
			holder.CaptionText = (TextView) row.findViewById(R.id.contentText);
			holder.timeText = (TextView) row.findViewById(R.id.textView5);
			holder.dateText = (TextView) row.findViewById(R.id.textView4);
			holder.ShareAll = (RelativeLayout) row.findViewById(R.id.shareall);
			holder.ShareAll.setOnClickListener(deletePost);
			holder.image.setOnClickListener(openFullImg);
			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}
		Typeface typeFace= Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
		holder.CaptionText.setTypeface(typeFace);
		holder.timeText.setTypeface(typeFace);
		
		String MainDate = Constants.postQdate.get(position);
		String postQCard = Constants.postQPhotos.get(position);
		holder.captionMsg = Constants.postQcaptions.get(position);
		// The same date string feeds both fields. timeText shows the time and dateText shows the
		// date.
		String postTime = Utils.getTimeDisplay(MainDate);
		holder.postDate = Utils.getDateDisplay(MainDate);
		holder.timeText.setText(postTime);
		holder.dateText.setText(holder.postDate);
		holder.CaptionText.setText(holder.captionMsg);
		
		// Loading on every bind replaces whatever image a recycled row showed before.
		imageLoader.displayImage(postQCard, holder.image, options, animateFirstListener);
		return row;
	}
	
	private View.OnClickListener openFullImg = new View.OnClickListener() {
		
		@Override
		public void onClick(View view)
		{
			// getPositionForView accepts any view inside a list row, so the tapped view's parent
			// resolves to that row's current position.
			int position = ((PostQViews) context).listView.getPositionForView((View) view.getParent());
			((PostQViews) context).startImagePagerActivity(position);
		}
	};
	
	private View.OnClickListener deletePost = new View.OnClickListener() {
		
		@Override
		public void onClick(View view)
		{
	        final int position = ((PostQViews)context).listView.getPositionForView((View) view.getParent());
	        final TextView deleteText = (TextView) view.findViewById(R.id.LodingText);
	        final ImageView deleteIcon= (ImageView) view.findViewById(R.id.mainImages);
	        final int newColor = context.getResources().getColor(R.color.buttonDone);
			// With no connection only an informational dialog appears and nothing is removed.
			if(!Utils.CheckInternet(context)){
				new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setIcon(android.R.drawable.ic_dialog_alert).setTitle("No Connection")
				.setMessage("Please check your data connection")
				.setNegativeButton("Ok", null).show();
			}
			else{
				AlertDialog alertDialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete")
				.setMessage("Are you sure you want to delete the post from PostQ?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On confirm the label and icon are tinted with the buttonDone colour,
						// then the host removes the item at the position captured when the dialog
						// opened.
						deleteText.setTextColor(context.getResources().getColor(R.color.buttonDone));
						deleteIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
						((PostQViews)context).removeFromQue(position);
					}
					}).setNegativeButton("No", null).show();
			}
		}
	};
	/**
	 * This static record is separate from the one in NewView, so an image already faded in there
	 * still fades in the first time it loads here.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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

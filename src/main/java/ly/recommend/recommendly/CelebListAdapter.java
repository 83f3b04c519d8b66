/*
 * Shows one card per celebrity birthday, reading each row's name, photo, about text and birthday
 * by position from parallel static lists in Constants. Rows are inflated once and reused through a
 * ViewHolder stored as the view tag. Each bind resets the three action buttons to the default
 * color and loads a background card and the celebrity photo through Universal Image Loader. Images
 * fade in the first time a given URI finishes loading. Three shared click listeners (queue, post
 * now, share) climb the view tree from the clicked button to the row, read the caption and
 * background URL back out of the row's text views, check connectivity, tint the button and call
 * PostQApi.postCard with a mode string.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import ly.recommend.recommendly.helper.PostQApi;

/**
 * Row data comes from the static Constants lists rather than the adapter's own item storage, so
 * getCount and getView both index those lists directly.
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "SdCardPath" }) public class CelebListAdapter extends ArrayAdapter<String>{
	
	// The listeners cast this to CelebBirthdays to reach its listView, so the adapter must be
	// built with that activity as its context.
	private final Context context;
	// Both options and imageLoader come from the caller and are used for both images in every row.
	DisplayImageOptions options;
	ImageLoader imageLoader;
	String fuid;
    // Each adapter has its own listener instance, but the record of already displayed URIs is a
    // static list shared by all of them.
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	String[] DataTexts;
	String[] imageUrls;
	
	// Resource id 0 is passed to ArrayAdapter because getView inflates celebbday_list itself.
	public CelebListAdapter(Context cnt, DisplayImageOptions opt, ImageLoader img, String uid) {
		super(cnt, 0);
		this.context = cnt;
		options = opt;
		imageLoader=img;
		fuid = uid;

	}
	
	@Override 
	public int getCount() {
		// The row count is the size of the birthday list, and getView indexes CelebAbout,
		// CelebImage and CelebNames at the same position, so those lists must be at least this
		// long.
		return Constants.CelebBday.size();
	}
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	// The clicked view is a button layout; its parent is handed to getPositionForView, and three
	// getParent steps up from there reach the row container. This only works while celebbday_list
	// keeps that exact RelativeLayout nesting, otherwise the casts fail.
	private View.OnClickListener AddQImageFn = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int position = ((CelebBirthdays) context).listView.getPositionForView((View) v.getParent());
			RelativeLayout li = (RelativeLayout) v.getParent().getParent();
			RelativeLayout liw = (RelativeLayout) li.getParent();
			RelativeLayout liwd = (RelativeLayout) liw.getParent();
			RelativeLayout layout =(RelativeLayout) liwd.findViewById(R.id.photoMain);
			String selected = ((TextView)liwd.findViewById(R.id.contentText)).getText().toString();
			TextView queueText = (TextView) v.findViewById(R.id.textView11);
			// viewPostion does not hold a position here: getView writes the row's background image
			// URL into it, and that URL is sent along with the post.
			String clbg = ((TextView)liwd.findViewById(R.id.viewPostion)).getText().toString();
			ImageView queueIcon = (ImageView) v.findViewById(R.id.mainImageds);
			int newColor=context.getResources().getColor(R.color.buttonDone);
			// With no connection, only a dialog is shown; the button keeps its look and nothing is
			// posted.
			if (!Utils.CheckInternet(context)) {
				new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("No Connection")
				.setMessage("Please check your data connection")
				.setNegativeButton("Ok", null)
				.show();
			 }else { 
				 	// The button is marked as done before postCard runs. getView clears this tint
				 	// on the next bind of a reused row, which stops the done color carrying over
				 	// to another celebrity.
				 	queueText.setText("Que'd");
					queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));
					queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
					PostQApi.postCard(context,((CelebBirthdays) context), position,"schedule","Posting to Facebook", 0, selected, clbg);
			 } 
	    }
	};
	// Finds the row and reads its data the same way as the queue listener, then posts immediately
	// with mode "now".
	private View.OnClickListener postNowAction = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int position = ((CelebBirthdays) context).listView.getPositionForView((View) v.getParent());
			RelativeLayout li = (RelativeLayout) v.getParent().getParent();
			RelativeLayout liw = (RelativeLayout) li.getParent();
			RelativeLayout liwd = (RelativeLayout) liw.getParent();
			RelativeLayout layout =(RelativeLayout) liwd.findViewById(R.id.photoMain);
			String selected = ((TextView)liwd.findViewById(R.id.contentText)).getText().toString();
			String clbg = ((TextView)liwd.findViewById(R.id.viewPostion)).getText().toString();
			TextView postText = (TextView) v.findViewById(R.id.textView21);
			ImageView postIcon = (ImageView) v.findViewById(R.id.mainImagedds);
			int newColor=context.getResources().getColor(R.color.buttonDone);
			if (!Utils.CheckInternet(context)) {
				new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("No Connection")
				.setMessage("Please check your data connection")
				.setNegativeButton("Ok", null)
				.show();
			 }else { 
				 	postText.setText("Posted");
					postText.setTextColor(context.getResources().getColor(R.color.buttonDone));
					postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
					PostQApi.postCard(context,((CelebBirthdays) context), position,"now","Posting to Facebook", 0, selected, clbg);
			 }
	    }
	};
	// Unlike the other two, this listener leaves the label text as it is and only recolors it. The
	// one-argument setColorFilter applies SRC_ATOP, which gives the same tint as the other
	// buttons.
	private View.OnClickListener ShareAll = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int position = ((CelebBirthdays) context).listView.getPositionForView((View) v.getParent());
			RelativeLayout li = (RelativeLayout) v.getParent().getParent();
			RelativeLayout liw = (RelativeLayout) li.getParent();
			RelativeLayout liwd = (RelativeLayout) liw.getParent();
			RelativeLayout layout =(RelativeLayout) liwd.findViewById(R.id.photoMain);
			String selected = ((TextView)liwd.findViewById(R.id.contentText)).getText().toString();
			TextView shareText = (TextView) v.findViewById(R.id.LodingText1);
			String clbg = ((TextView)liwd.findViewById(R.id.viewPostion)).getText().toString();
			ImageView shareIcon = (ImageView) v.findViewById(R.id.mainImages);
			int newColor=context.getResources().getColor(R.color.buttonDone);
			if (!Utils.CheckInternet(context)) {
				new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("No Connection")
				.setMessage("Please check your data connection")
				.setNegativeButton("Ok", null)
				.show();
		 } else {
					 	shareText.setTextColor(context.getResources().getColor(R.color.buttonDone));
						shareIcon.setColorFilter(newColor);
						PostQApi.postCard(context,((CelebBirthdays) context), position,"share","Posting to Facebook", 0, selected, clbg);
		  		 	}
	    }
	};
	@SuppressLint("ViewHolder") @Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		getCount();
		View view = convertView;
		ViewHolder holder;
		// Listeners are attached only when a row is inflated. Because they work out the position
		// at click time, they stay correct when the row is reused for another position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.celebbday_list,
					parent, false);
			holder =new ViewHolder();
			holder.text1 = (TextView) view.findViewById(R.id.viewPostion);
			holder.CaptionText = (TextView) view.findViewById(R.id.contentText);
			holder.webView = (WebView) view.findViewById(R.id.webView1);
			// background card is picked once per inflated row
			holder.bgId = Utils.RandomCelebBgCard();
			// The chosen URL is also written into the hidden viewPostion text below, so the click
			// listeners can read it back from the row.
			holder.bgImg = Constants.CelebTempImages.get(holder.bgId);
			holder.AddQImage = (RelativeLayout) view.findViewById(R.id.button1);
			holder.postnow = (RelativeLayout) view.findViewById(R.id.postNow);
			holder.ShareAll = (RelativeLayout) view.findViewById(R.id.shareall);
			holder.postnow.setOnClickListener(postNowAction);
			holder.ShareAll.setOnClickListener(ShareAll);
			holder.AddQImage.setOnClickListener(AddQImageFn);
			holder.queueText = (TextView) view.findViewById(R.id.textView11);
			holder.postText = (TextView) view.findViewById(R.id.textView21);
			holder.shareText = (TextView) view.findViewById(R.id.LodingText1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The icons are looked up again on every bind instead of being kept in the holder.
		final ImageView queueIcon = (ImageView) view.findViewById(R.id.mainImageds);
		ImageView postIcon = (ImageView) view.findViewById(R.id.mainImagedds);
		ImageView imageqs = (ImageView) view.findViewById(R.id.mainImages);
		int newColor=context.getResources().getColor(R.color.buttonOg);
		// Existing filters are cleared and the buttonOg tint is applied again, so a reused row
		// that was clicked earlier loses its buttonDone color.
		queueIcon.setColorFilter(null);
		postIcon.setColorFilter(null);
		imageqs.setColorFilter(null);
		// Both typefaces are created from assets on every bind.
		Typeface typeFace=Typeface.createFromAsset(context.getAssets(),"fonts/font_1.ttf");
		Typeface typeFacebt=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Medium.ttf");
		holder.queueText.setTypeface(typeFacebt);
		holder.postText.setTypeface(typeFacebt);
		holder.shareText.setTypeface(typeFacebt);
			holder.postText.setTextColor(context.getResources().getColor(R.color.buttonOg));
		    postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
			holder.queueText.setTextColor(context.getResources().getColor(R.color.buttonOg));
			queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
		    holder.shareText.setTextColor(context.getResources().getColor(R.color.buttonOg));
		    imageqs.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
		holder.CaptionText.setText(Constants.CelebAbout.get(position));
		// The background URL is stored in this text view so the listeners can recover it as clbg.
		holder.text1.setText(holder.bgImg);
		holder.userpic = Constants.CelebImage.get(position);

		String upic = Constants.CelebImage.get(position);
		String cname = Constants.CelebNames.get(position);
		String date = Utils.getDateDisplayCeleb(Constants.CelebBday.get(position));
		
		ImageView bgImage = (ImageView) view.findViewById(R.id.imageView1);
		imageLoader.displayImage(holder.bgImg, bgImage, options, animateFirstListener);
		ImageView celebImage = (ImageView) view.findViewById(R.id.imageView3);
		TextView celebName = (TextView) view.findViewById(R.id.textView2);
		TextView celebDate = (TextView) view.findViewById(R.id.textViewf);
		celebName.setText(cname);
		celebDate.setText(date);
		celebName.setTypeface(typeFace);
		celebDate.setTypeface(typeFace);
			imageLoader.displayImage(upic, celebImage, options, animateFirstListener);
        RelativeLayout  mainLayout =(RelativeLayout) view.findViewById(R.id.imageView1s);
        	// setRotation sets an absolute angle, so binding the same row many times keeps it at
        	// -2.5 degrees instead of adding up.
        	mainLayout.setRotation(-2.5f);
		return view;
	}
	// Fades an image in only the first time its URI finishes loading while the process runs. Later
	// loads of the same URI, in any row or adapter, appear without animation.
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is synchronized because loader callbacks can arrive from different threads. Its
         * contains check scans every URI recorded so far.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed or empty load has a null bitmap and is neither animated nor recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms, and the URI is recorded afterwards so that later
                    // displays skip it.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
	
	private void toast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	
	// Caches the row's views and the background URL chosen when the row was inflated. bgId and
	// bgImg therefore stay with the recycled view rather than with a position.
	private class ViewHolder {
		public TextView text;
		public int bgId;
		public String bgImg;
		public String vhtml;
		public TextView text1;
		public RelativeLayout AddQImage;
		public TextView queueText;
		public TextView postText;
		public TextView shareText;
		public String userpic;
		public TextView CaptionText;
		public WebView webView;
		public RelativeLayout postnow;
		public RelativeLayout ShareAll;
	}

	// The body is empty, so add(String) leaves the adapter unchanged; the visible rows depend only
	// on the Constants lists.
	@Override
	public void add(String string) {
		
	}



}

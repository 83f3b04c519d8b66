/*
 * Supplies one card row per search result to a list, reading parallel lists in Constants by
 * position: SearcheDataContent for text and row count, SearcheDataImage for image URLs, and
 * currentSearchQued and currentSearchPosted for "yes"/"no" button states. getView builds each row
 * and attaches click listeners that are shared by all rows. At click time, each listener finds its
 * row position through the host's listView and calls back into the context as a SearchViewPage, so
 * the adapter only works when created with that activity as its context. Images load through the
 * supplied ImageLoader and fade in the first time each URL is shown.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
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
import ly.recommend.recommendly.data.Utils;
import ly.recommend.recommendly.helper.ExpandableTextView;

/**
 * Keeps no item list of its own: getCount and getView read the Constants lists directly, so those
 * lists must stay in step with each other while the list is on screen.
 */
@SuppressLint("NewApi")
public class SearchDataAdapter extends ArrayAdapter<String>{
	
	/**
	 * Pixel height given to every row's image; the width always fills the parent.
	 */
	int imageHeight;

	/**
	 * Cast to SearchViewPage inside each click listener, so any other Context type makes clicks
	 * throw ClassCastException.
	 */
	private final Context context;
	
	DisplayImageOptions options;
	ImageLoader imageLoader;
	
	/**
	 * The layout resource passed to super is 0 because getView inflates its own layout rather than
	 * relying on ArrayAdapter's default view.
	 */
	public SearchDataAdapter(Context cnt,DisplayImageOptions opt, ImageLoader img, String uid, int imgh){

		super(cnt,0);
		context=cnt;
		options=opt;
		imageLoader=img;
		imageHeight=imgh;
	}
	
	
	ArrayList<String> DataTexts;
	ArrayList<String> imageUrls;
	ProgressBar mFooter;
	
	@Override
	public int getCount() {
		// Every list read in getView is indexed by the same position, so currentSearchQued,
		// currentSearchPosted and SearcheDataImage must each hold at least this many entries or
		// getView throws IndexOutOfBoundsException.
		return Constants.SearcheDataContent.size();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id changes when earlier entries are removed from the
		// Constants lists.
		return position;
	}

	/**
	 * Groups the row's views so the anonymous listeners created in getView can reach them through
	 * one final reference; a new holder is made for every row.
	 */
	private class ViewHolder {
        public ExpandableTextView text;
		public EditText contentTextEditH; 
		public ImageView image;
		public RelativeLayout postNowBt;
		public ImageButton postNow;
		public ImageButton EditBt;
		public RelativeLayout queit;
		public TextView queueText;
		public TextView postText;
		public TextView shareText;
		public RelativeLayout shareall;
    }
	

	
	/**
	 * Strings passed in are discarded, because rows come only from Constants.SearcheDataContent.
	 */
	@Override
	public void add(final String string){

	}
	
	/**
	 * Inflates a new row on every call and fills it entirely from the Constants lists at this
	 * position.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Passing parent with attachToRoot false gives the row its layout parameters while leaving
		// it to the ListView to add the row.
		View view = inflater.inflate(R.layout.final_topic_view, parent, false);
		final ViewHolder holder = new ViewHolder();
		
		holder.text=(ExpandableTextView) view.findViewById(R.id.contentText);
		holder.contentTextEditH = (EditText) view.findViewById(R.id.contentTextEdit);
		TextView  queueText=(TextView) view.findViewById(R.id.textView1);
		
		TextView  postText=(TextView) view.findViewById(R.id.textView2);
		TextView  shareText=(TextView) view.findViewById(R.id.LodingText);
		
		holder.image=(ImageView) view.findViewById(R.id.mainImage);
		holder.EditBt=(ImageButton) view.findViewById(R.id.but_right);
		

		//-----Sets to When View Clicked-----
		
		holder.image.setOnClickListener(openFullImg);
		// These listeners are single adapter fields shared by every row, so none of them carries a
		// position; each works it out from the clicked view.
		holder.EditBt.setOnClickListener(EditTopic);
		

		holder.postNowBt=(RelativeLayout) view.findViewById(R.id.postNow);
		holder.shareall=(RelativeLayout) view.findViewById(R.id.shareall);
		holder.queit=(RelativeLayout) view.findViewById(R.id.button1);
		
		// The handlers look up the label and icon with v.findViewById on the clicked layout, so
		// textView1 and mainImageds must sit inside button1, textView2 and mainImagedds inside
		// postNow, and LodingText and mainImages inside shareall.
		holder.postNowBt.setOnClickListener(photoPost);
		holder.shareall.setOnClickListener(shareallPost);
		holder.queit.setOnClickListener(SendToQue);
	
		
		Typeface typeFacebt = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Medium.ttf");
		
		queueText.setTypeface(typeFacebt);
		postText.setTypeface(typeFacebt);
		shareText.setTypeface(typeFacebt);
		
		queueText.setTextColor(context.getResources().getColor(R.color.buttonOg));
		postText.setTextColor(context.getResources().getColor(R.color.buttonOg));
		shareText.setTextColor(context.getResources().getColor(R.color.buttonOg));
		
		ImageView queueIcon=(ImageView) view.findViewById(R.id.mainImageds);
		ImageView postIcon=(ImageView) view.findViewById(R.id.mainImagedds);
		ImageView shareIcon=(ImageView) view.findViewById(R.id.mainImages);
		
		// Clearing the tint first means that rows whose flag is not "yes" show the default,
		// untinted icons.
		queueIcon.setColorFilter(null);
		postIcon.setColorFilter(null);
		shareIcon.setColorFilter(null);
		
		int newColor = context.getResources().getColor(R.color.buttonDone);
		
		// Only the exact string "yes" switches the row to the done style; any other value leaves
		// the default label, and a null entry throws NullPointerException.
		if(Constants.currentSearchQued.get(position).equals("yes")){
			
			queueText.setText("Que'd");
			queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));
			
			queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
		}
		
		if(Constants.currentSearchPosted.get(position).equals("yes")){
			postText.setText("Posted");
			postText.setTextColor(context.getResources().getColor(R.color.buttonDone));

			postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
		}
		
		// The read-only text and the hidden edit box start with the same content; edits are then
		// mirrored into holder.text by the watcher below, not written back to Constants.
		holder.text.setText(Constants.SearcheDataContent.get(position));
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Light.ttf");
		holder.text.setTypeface(typeFace);
		
		//For Edit Box
		
		holder.contentTextEditH.setText(Constants.SearcheDataContent.get(position));
		holder.contentTextEditH.setTypeface(typeFace);
		
		// When focus leaves the box, its text is set again with the caret at the end (for example,
		// 12 characters gives setSelection(12, 12)), and the read-only view is shown in place of
		// the editor.
		holder.contentTextEditH.setOnFocusChangeListener(new View.OnFocusChangeListener() {				
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

				EditText etxt = (EditText)v;
				int textLength = etxt.getText().length();

				holder.contentTextEditH.setText(etxt.getText().toString());
				holder.contentTextEditH.setSelection(textLength, textLength);
				
				holder.text.setVisibility(View.VISIBLE);
				holder.contentTextEditH.setVisibility(View.GONE);
				
			    } 
			}
		});
		
		holder.contentTextEditH.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

				// Mirrors every edit into the read-only view, so it already matches when the
				// editor is hidden.
				holder.text.setText(s.toString());
				
			}
		});
		
		// Forces a fixed box for the image, for example full width by 300 px when imageHeight is
		// 300, whatever the bitmap's own size; RelativeLayout parameters assume the image's parent
		// is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = 
				 new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.FILL_PARENT,
		            imageHeight);
		    holder.image.setLayoutParams(layoutParams);

			
		// animateFirstListener applies the fade only after a successful load, and only on the
		// first load of this URL.
		imageLoader.displayImage(Constants.SearcheDataImage.get(position), holder.image, options, animateFirstListener);

		
		return view;
	}

    //When Selected
	
	private View.OnClickListener SendToQue =new View.OnClickListener() {
		
	    @Override
		public void onClick(View v) {
			// The clicked layout's parent must be a view inside the list row for
			// getPositionForView to find the row.
			int position = ((SearchViewPage)context).listView.getPositionForView((View) v.getParent());
	    	TextView  queueText=(TextView) v.findViewById(R.id.textView1);
	    	ImageView queueIcon=(ImageView) v.findViewById(R.id.mainImageds);
	    	
	    	int newColor = context.getResources().getColor(R.color.buttonDone);
	    	
	    	// Only "no" starts a queue request; any other stored value is treated as already
	    	// queued.
	    	if(Constants.currentSearchQued.get(position).equals("no")) {

				// When offline, a dialog is shown and both the row and the stored flag stay
				// unchanged.
				if(!Utils.CheckInternet(context)) {

					new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle("No Connection")
					    .setMessage("Please check your data connection")
					    .setNegativeButton("Ok", null)
					    .show();
				}

				else {

					// The row is restyled right away, before startPostNowQued runs; "postq" with
					// mode 0 marks a queue request, while photoPost sends "now" with mode 1.
					queueText.setText("Que'd");
					queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));

					queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

					((SearchViewPage)context).startPostNowQued(position,"postq","Adding to PostQ",0);
				}
	    	}

	    	else {

				// Applies the done style again so that a row still shown in the default look
				// catches up with the stored flag.
				queueText.setText("Que'd");
				queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));

				queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

				new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle("Que'd")
				    .setMessage("You've already Que'd this card")
				    .setNegativeButton("Ok", null)
				    .show();
			}
		    
      	}
	};
	
	/**
	 * Works like SendToQue, but for currentSearchPosted and the post label and icon.
	 */
	private View.OnClickListener photoPost =new View.OnClickListener() {
		
	    @Override
		public void onClick(View v) {
			int position = ((SearchViewPage)context).listView.getPositionForView((View) v.getParent());
	    	TextView  postText=(TextView) v.findViewById(R.id.textView2);
	    	ImageView postIcon=(ImageView) v.findViewById(R.id.mainImagedds);
	    	
	    	int newColor = context.getResources().getColor(R.color.buttonDone);
	    	
	    	if(Constants.currentSearchPosted.get(position).equals("no")) {

				if(!Utils.CheckInternet(context)) {

					new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle("No Connection")
					    .setMessage("Please check your data connection")
					    .setNegativeButton("Ok", null)
					    .show();
				}

				else {

					postText.setText("Posted");
					postText.setTextColor(context.getResources().getColor(R.color.buttonDone));

					postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

					((SearchViewPage)context).startPostNowQued(position,"now","Posting to Facebook",1);
				}
	    	}

	    	else {

				postText.setText("Posted");
				postText.setTextColor(context.getResources().getColor(R.color.buttonDone));

				postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

				new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle("Posted")
				    .setMessage("You've already posted this card")
				    .setNegativeButton("Ok", null)
				    .show();
			}
		    
	   	}
	};

	private View.OnClickListener EditTopic =new View.OnClickListener() {

		@Override
		public void onClick(View v) {		    
		    // Final so that the menu callback and the nested dialog callback can use the position
		    // after this method has returned.
		    final int position = ((SearchViewPage)context).listView.getPositionForView((View) v.getParent());	    	
		    
		    PopupMenu popup = new PopupMenu(context, v);
	        MenuInflater inflater = popup.getMenuInflater();
	        inflater.inflate(R.menu.more_options, popup.getMenu());
	        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	        	// Item one opens the edit flow directly; item two reports only after the user
	        	// confirms with Yes. Any other item does nothing, but the click still counts as
	        	// handled.
	        	switch (item.getItemId()) {
	        	
		        	case R.id.one:
		        		
		        		((SearchViewPage)context).EditTopicText(position);
		        		
		        		break;
		        		
		        	case R.id.two:
		        		
		        		new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle("Report Content")
					    .setMessage("Are you sure you want to report this content?")
					    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								((SearchViewPage)context).ReportTopic(position);

							}
						})
					    .setNegativeButton("No", null)
					    .show();
		        		
		        		break;
	        	}
	        	
	            return true;
	        }
	        });
	        
	        popup.show();

		}
	};
	
	/**
	 * Keeps no flag, so a row can be shared again and again; only the label colour and icon tint
	 * change, not the label text.
	 */
	private android.view.View.OnClickListener shareallPost =new View.OnClickListener() {
		
	    @Override
		public void onClick(View v) {
	    	
	    	// Connectivity is checked before the position lookup, so an offline tap only shows the
	    	// dialog.
	    	if(!Utils.CheckInternet(context)){

				new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle("No Connection")
				    .setMessage("Please check your data connection")
				    .setNegativeButton("Ok", null)
				    .show();
			}
	    	
	    	else {
	    		
	    		int position = ((SearchViewPage)context).listView.getPositionForView((View) v.getParent());
	        	TextView  shareText=(TextView) v.findViewById(R.id.LodingText);
	    		ImageView shareIcon=(ImageView) v.findViewById(R.id.mainImages);

	    		int newColor = context.getResources().getColor(R.color.buttonDone);
	    		
    			shareText.setTextColor(context.getResources().getColor(R.color.buttonDone));

    			shareIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

    			((SearchViewPage)context).startShareCard(position);
	    	}
	    	
    	}
	};

	//Open Full Image
	
	private View.OnClickListener openFullImg =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Hands the position to the activity, which opens the image pager at that entry.
			int position = ((SearchViewPage)context).listView.getPositionForView((View) v.getParent());
			((SearchViewPage)context).startImagePagerActivity(position);
		}
	};
	
	/**
	 * One listener per adapter, but it records URLs in a static list, so the fade-once state is
	 * shared by all adapters in the process.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized because image-loading callbacks may touch it from several threads; entries
		 * are never removed here, so each URI fades in at most once per process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap (a failed load) gets no animation and is not recorded, so a later
			// successful load can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
    /**
     * Shows s briefly over the adapter's context.
     */
    public void toast(String s){
    	Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
}

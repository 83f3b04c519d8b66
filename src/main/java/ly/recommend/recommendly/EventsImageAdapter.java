/*
 * Binds each list row to an event card whose data lives in shared lists in Constants, keyed by row
 * position: image URLs (which also set the row count), background and text colours, "yes"/"no"
 * queued and posted flags, and the first event date. getView inflates event_list only for new
 * rows, caches the row's children in a ViewHolder and gives every row the same three click
 * listeners. Each listener finds the tapped row's position through the host's listView and calls
 * back into EventViews, so the adapter's context must be an EventViews. Titles and captions are
 * drawn at random once per position and kept until notifyDataSetChanged.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;

@SuppressLint("NewApi")

public class EventsImageAdapter  extends ArrayAdapter<String> {

	/**
	 * Display options and loader come from the constructor and are used for every row's image
	 * load.
	 */
	DisplayImageOptions options;
	ImageLoader imageLoader;
	String [] DataTexts;
	String fuid;
	String[] imageUrls;
	/**
	 * One listener for all rows, so the fade-in is played once per image URL, not once per row.
	 */
	private  ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private final Context context;
	/**
	 * Random title per position; cleared together with captions in notifyDataSetChanged so both
	 * maps always hold the same keys.
	 */
	private final Map<Integer, String> titles = new HashMap<Integer, String>();
	private final Map<Integer, String> captions = new HashMap<Integer, String>();
	/**
	 * Queue tap. The row position comes from the tapped view's parent, and the card root is
	 * reached four parent levels above the tapped view; the caption and title are read from that
	 * card's text views. This relies on the nesting in event_list: if a level is not a
	 * RelativeLayout, the cast throws ClassCastException.
	 */
	private View.OnClickListener AddQImageFn	= new View.OnClickListener() {
	    public void onClick(View v) {
	    	   int position = ((EventViews) context).listView.getPositionForView((View) v.getParent());
	    	   RelativeLayout li= 	 (RelativeLayout) v.getParent().getParent();
	    	   RelativeLayout liw= 	 (RelativeLayout) li.getParent();
	    	   RelativeLayout liwd= 	 (RelativeLayout) liw.getParent();
	    	   RelativeLayout cardLayout   	=  (RelativeLayout)liwd.findViewById(R.id.photoMain);
	    	   String caption = ((TextView)liwd.findViewById(R.id.contentText)).getText().toString();
	    	   String title = ((TextView)cardLayout.findViewById(R.id.textView1)).getText().toString();
	    	   TextView queueText = (TextView) v.findViewById(R.id.textView11);
	    	   ImageView queueIcon  = (ImageView)  v.findViewById(R.id.mainImageds); 
	    	   int newColor = context.getResources().getColor(R.color.buttonDone);
	    	   
	    	   // A "no" flag with no connection only shows a dialog and changes nothing. With a
	    	   // connection the label and icon turn to the done state before startPostNowQued runs
	    	   // in "schedule" mode. The flag in currentEventQued is not changed here; the
	    	   // holder.position check in getView keeps this label when the same row is bound
	    	   // again.
	    	   if (Constants.currentEventQued.get(position).equals("no")){  
	    		  	if (!Utils.CheckInternet(context)) {
	    				new  AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setIcon(android.R.drawable.ic_dialog_alert)
	    				.setTitle("No Connection")
	    				.setMessage("Please check your data connection")
	    				.setNegativeButton("Ok", null).show();
	    			} else {
	    				queueText.setText("Que'd");
			    		queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));
			    		queueIcon.setColorFilter(newColor,android.graphics.PorterDuff.Mode.SRC_ATOP); 
				    	((EventViews) context).startPostNowQued(position,"schedule","Adding to PostQ",0,caption,title);  
	    			}
	    	   } else {
	    		  
		    			// Already queued: the done state is applied again and a dialog says so,
		    			// without calling back into the host.
		    			queueText.setText("Que'd");
			    		queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));
			    		queueIcon.setColorFilter(newColor,android.graphics.PorterDuff.Mode.SRC_ATOP); 
			    		new  AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setIcon(android.R.drawable.ic_dialog_alert)
		    			.setTitle("Que'd")
		    			.setMessage("You've already Que'd this Event card")
		    			.setNegativeButton("Ok", null).show();
 
	    	   }
	    	      
	    }
	};
	/**
	 * Post tap: the same steps as the queue tap, but it checks currentEventPosted, updates the
	 * post label and icon, and calls startPostNowQued in "now" mode.
	 */
	private View.OnClickListener postNowAction	= new View.OnClickListener() {
	    public void onClick(View v) {
	    	int position = ((EventViews) context).listView.getPositionForView((View) v.getParent());
	    	   RelativeLayout li= 	 (RelativeLayout) v.getParent().getParent();
	    	   RelativeLayout liw= 	 (RelativeLayout) li.getParent();
	    	   RelativeLayout liwd= 	 (RelativeLayout) liw.getParent();
	    	   RelativeLayout cardLayout   	=  (RelativeLayout)liwd.findViewById(R.id.photoMain);
	    	   String caption = ((TextView)liwd.findViewById(R.id.contentText)).getText().toString();
	    	   String title = ((TextView)cardLayout.findViewById(R.id.textView1)).getText().toString();
	    	   TextView postText = (TextView) v.findViewById(R.id.textView21);
	    	   ImageView postIcon  = (ImageView)  v.findViewById(R.id.mainImagedds); 
	    	   int newColor = context.getResources().getColor(R.color.buttonDone);
	    	   if (Constants.currentEventPosted.get(position).equals("no")){  
	    		  	if (!Utils.CheckInternet(context)) {
	    				new  AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setIcon(android.R.drawable.ic_dialog_alert)
	    				.setTitle("No Connection")
	    				.setMessage("Please check your data connection")
	    				.setNegativeButton("Ok", null).show();
	    			} else {
	    				postText.setText("Posted");
			    		postText.setTextColor(context.getResources().getColor(R.color.buttonDone));
			    		postIcon.setColorFilter(newColor,android.graphics.PorterDuff.Mode.SRC_ATOP); 
				    	((EventViews) context).startPostNowQued(position,"now","Posting to Facebook",0,caption,title);  
	    			}
	    	   } else {
	    		  
		    			postText.setText("Posted");
			    		postText.setTextColor(context.getResources().getColor(R.color.buttonDone));
			    		postIcon.setColorFilter(newColor,android.graphics.PorterDuff.Mode.SRC_ATOP); 
			    		new  AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setIcon(android.R.drawable.ic_dialog_alert)
		    			.setTitle("Posted")
		    			.setMessage("You've already posted this Event card")
		    			.setNegativeButton("Ok", null).show();
 
	    	   }
	    	      
	    }
	};
	/**
	 * Share tap: it checks no flag, so every tap made while connected shares again. The card's
	 * photoMain layout, the row position and the caption are passed to startShareCard.
	 */
	private View.OnClickListener ShareAll	= new View.OnClickListener() {
	    public void onClick(View v) {
	    	int position = ((EventViews) context).listView.getPositionForView((View) v.getParent());
	    	   RelativeLayout li= 	 (RelativeLayout) v.getParent().getParent();
	    	   RelativeLayout liw= 	 (RelativeLayout) li.getParent();
	    	   RelativeLayout liwd= 	 (RelativeLayout) liw.getParent();
	    	   RelativeLayout cardLayout   	=  (RelativeLayout)liwd.findViewById(R.id.photoMain);
	    	   String caption = ((TextView)liwd.findViewById(R.id.contentText)).getText().toString();
	    	   TextView shareText = (TextView) v.findViewById(R.id.LodingText1);
	    	   ImageView shareIcon  = (ImageView)  v.findViewById(R.id.mainImages); 
	    	   int newColor = context.getResources().getColor(R.color.buttonDone);
	    	   if (!Utils.CheckInternet(context)) {
	    				new  AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setIcon(android.R.drawable.ic_dialog_alert)
	    				.setTitle("No Connection")
	    				.setMessage("Please check your data connection")
	    				.setNegativeButton("Ok", null).show();
	    			} else {
	    			 	shareText.setTextColor(context.getResources().getColor(R.color.buttonDone));
			    		// The single-argument setColorFilter tints with SRC_ATOP, like the
			    		// explicit mode used on the other icons.
			    		shareIcon.setColorFilter(newColor); 
				    	((EventViews) context).startShareCard(cardLayout,position,caption);
	    	   }
	    	      
	    }
	};
	/**
	 * Resource 0 is passed to the superclass because getView inflates the layout itself.
	 */
	public  EventsImageAdapter(Context context,DisplayImageOptions o,ImageLoader i,String userid) {
	        super(context, 0);
	        this.context = context;
	        options = o;
	        imageLoader = i;
	        fuid = userid;
	        
	        
	    }
	 
	@Override
	public long getItemId(int position) {
		return (position);
	}

	/**
	 * Ignored: rows come from the Constants lists, not from the adapter's own storage.
	 */
	@Override
	public void add(String object) {
	}

	/**
	 * Every list read in getView at a row position must have at least this many entries, or that
	 * read throws IndexOutOfBoundsException.
	 */
	@Override
	public int getCount() {
		return Constants.EventsImages.size();
	}

	@Override
	public void notifyDataSetChanged() {
		// Cards loaded anew draw their titles and captions anew
		titles.clear();
		captions.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		getCount();
		View view = convertView;
	        ViewHolder holder;
	        // Listeners are attached only when a row is inflated. They look up the position at tap
	        // time, so recycled rows need no new listeners. Fonts are loaded from assets on each
	        // inflation.
	        if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.event_list, parent, false);
	            holder = new ViewHolder();
	            holder.image =  (ImageView) view.findViewById(R.id.image);
	            holder.text  =  (TextView) view.findViewById(R.id.textView1);
	            holder.CaptionText  =  (TextView) view.findViewById(R.id.contentText);
	            holder.queueText   = (TextView)view.findViewById(R.id.textView11);
	            holder.postText   = (TextView)view.findViewById(R.id.textView21);
	            holder.shareText   = (TextView)view.findViewById(R.id.LodingText1);
	            holder.dateText  =  (TextView) view.findViewById(R.id.textView5);
	            holder.mainBox  =  (RelativeLayout)view.findViewById(R.id.photoMain);
	            holder.AddQImage= (RelativeLayout)view.findViewById(R.id.button1);
	            holder.postnow 	= (RelativeLayout) view.findViewById(R.id.postNow);
	            holder.ShareAll = (RelativeLayout)view.findViewById(R.id.shareall);
	            holder.postnow.setOnClickListener(postNowAction);
	            holder.ShareAll.setOnClickListener(ShareAll);
	            holder.AddQImage.setOnClickListener(AddQImageFn);
	            holder.fontname =  Utils.RandomFont();
	            Typeface  typeFace    = Typeface.createFromAsset(context.getAssets(), "fonts/font_1.ttf");
	            holder.text.setTypeface(typeFace);
	            Typeface  typeFacebt    = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
	            holder.queueText.setTypeface(typeFacebt);
	            holder.postText.setTypeface(typeFacebt);
	            holder.shareText.setTypeface(typeFacebt);
	           view.setTag(holder);
	        } else {
	            holder = (ViewHolder) view.getTag();
	            
	        }
	        // A row recycled for another position shows that position's state; a row bound again
	        // to its own position keeps the label its tap set while the post is on its way
	        if (holder.position != position) {
	        	holder.position = position;
	        	ImageView queueIcon  = (ImageView) view.findViewById(R.id.mainImageds); 
	        	ImageView postIcon  = (ImageView) view.findViewById(R.id.mainImagedds); 
	        	int newColor = context.getResources().getColor(R.color.buttonDone);
	        	// Tints are cleared first so a row recycled from a done position does not keep the
	        	// done colour when its new position is "no".
	        	queueIcon.setColorFilter(null);
	        	postIcon.setColorFilter(null);
	        	// Any value other than "yes" shows the not-yet-queued label and colour.
	        	if (Constants.currentEventQued.get(position).equals("yes")){  
	        		holder.queueText.setText("Que'd");
	        		holder.queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));
	        		queueIcon.setColorFilter(newColor,android.graphics.PorterDuff.Mode.SRC_ATOP);
	        	} else {
	        		holder.queueText.setText("Que it");
	        		holder.queueText.setTextColor(context.getResources().getColor(R.color.buttonOg));
	        	}
	        	if (Constants.currentEventPosted.get(position).equals("yes")){  
	        		holder.postText.setText("Posted");
	        		holder.postText.setTextColor(context.getResources().getColor(R.color.buttonDone));
	        		postIcon.setColorFilter(newColor,android.graphics.PorterDuff.Mode.SRC_ATOP);
	        	} else {
	        		holder.postText.setText("Post now");
	        		holder.postText.setTextColor(context.getResources().getColor(R.color.buttonOg));
	        	}
	        }
	       
	        // Each card draws its title and caption once, so a row bound again shows and posts the same words
	        if (!titles.containsKey(position)) {
	        	// For example, the first bind of position 3 draws a title and caption for it;
	        	// scrolling away and back binds 3 again and reuses both, until
	        	// notifyDataSetChanged clears the maps.
	        	titles.put(position, Utils.RandomEventTitle());
	        	captions.put(position, Utils.RandomEventCaption());
	        }
	        holder.title = titles.get(position);
	        holder.caption    = captions.get(position);
	        holder.titleMsg = holder.title;
	        // Every card shows the first entry of EventsDate, so that list must not be empty.
	        String MainDate =  Constants.EventsDate.get(0);
			Utils.RandomEventCardId();
			String imageUrl = Constants.EventsImages.get(position);
			String bgcolor = Constants.EventCardBgColor.get(position);
			String textColor    =   Constants.EventCardTextColor.get(position);
			holder.captionMsg     = holder.caption;
			holder.eventDate =  Utils.getDateDisplay(MainDate);
			holder.text.setText(holder.titleMsg);
		    holder.dateText.setText(holder.eventDate);
		    holder.CaptionText.setText(holder.captionMsg);
		    // Color.parseColor throws IllegalArgumentException for a colour string it cannot
		    // parse, so each stored colour must be in a form it accepts, such as "#RRGGBB".
		    holder.mainBox.setBackgroundColor(Color.parseColor(bgcolor));
		    holder.text.setTextColor(Color.parseColor(textColor));
		    imageLoader.displayImage(imageUrl, holder.image, options, animateFirstListener);
	       return view;
	}

	/**
	 * Remembers, for the whole process and across adapters, which image URLs have already been
	 * shown. The list is synchronized, and contains scans it linearly. For example, the first time
	 * URL A finishes loading, its view fades in over 500 ms and A is recorded; later rows that
	 * show A appear without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap records nothing, so a later successful load of the same URL still
			// fades in.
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
	
	/**
	 * Shows a short toast in the adapter's context.
	 */
	private void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Caches one row's child views and the texts last bound to it.
     */
    private class ViewHolder {
        public ImageView image;
        public TextView  text;
        public TextView  queueText;
        public TextView  postText;
        public TextView  shareText;
        public TextView  dateText;
        public TextView  CaptionText;
        public String  title;
        public String  captionMsg;
        public ImageButton postNow;
        public RelativeLayout mainBox; 
        public RelativeLayout AddQImage;
        public RelativeLayout postImg;
        public RelativeLayout postnow;
        public RelativeLayout ShareAll;
        public ImageView   upic;
        public ImageView   fpic;
        public String userpic;
        public String eventDate;
        public String titleMsg;
        public String caption;
        public String fontname;
        public String bdaycardimg;
        /**
         * Starts at -1, which no row position can equal, so a new row always runs the state block
         * in getView on its first bind.
         */
        public int position = -1;
    }
	
}

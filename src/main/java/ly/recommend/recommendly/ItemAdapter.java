/*
 * Binds each topic card row of the list: an image loaded asynchronously through Universal Image
 * Loader, an editable text, and queue, post, share and more-options buttons. getView builds each
 * row from position-indexed state in imageUrls, DataTexts and the shared Constants lists. It wires
 * shared click listeners that recover the row position from the clicked view's parent and hand the
 * work to the hosting ImageListActivity. Text edits are written back into Constants.ContentList,
 * and a static listener fades each image URI in only the first time it loads.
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
import android.view.View.OnClickListener;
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

@SuppressLint("NewApi")
public class ItemAdapter extends ArrayAdapter<String> {

	/**
	 * Must be the hosting ImageListActivity, because every click handler casts it to that type to
	 * reach listView and the start methods; any other Context throws ClassCastException on the
	 * first click.
	 */
	private final Context context;
	/**
	 * Drives getCount, so its size sets the row count; DataTexts and the Constants per-topic lists
	 * must hold at least as many entries, or getView throws IndexOutOfBoundsException.
	 */
	ArrayList<String> imageUrls;
	ArrayList<String> DataTexts;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	ProgressBar mFooter;
	/**
	 * Height in pixels given to every row's image view, so each card keeps the same image height
	 * before and after the bitmap arrives.
	 */
	int imageHeight;

	public ItemAdapter(Context context, ArrayList<String> imageUrls,
			ArrayList<String> DataTexts, DisplayImageOptions options,
			ImageLoader imageLoader, ProgressBar footer, int imageHeight) {
		// Resource id 0 and no backing list are passed to ArrayAdapter; rows come only from the
		// lists kept here through the overridden getCount and getView.
		super(context, 0);

		this.context = context;
		this.imageUrls = imageUrls;
		this.DataTexts = DataTexts;
		this.options = options;
		this.imageLoader = imageLoader;
		this.mFooter = footer;
		this.imageHeight = imageHeight;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One listener instance serves all rows, and its record of shown images is static, so every
	 * adapter shares it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Queue button: the row position comes from getPositionForView on the clicked layout's parent.
	 * Only the flag value "no" counts as not yet queued, and any other value takes the
	 * already-queued branch. On the online path the button is styled as done before
	 * startPostNowQued runs, and this handler does not change Constants.currentTopicQued itself.
	 */
	private OnClickListener SendToQue = new OnClickListener() {
		public void onClick(View v) {
			int position = ((ImageListActivity) context).listView.getPositionForView((View) v.getParent());
			// Label and icon are looked up inside the clicked layout, so they must be its
			// descendants or these lookups return null.
			TextView queueText = (TextView) v.findViewById(R.id.textView1);
			ImageView queueIcon = (ImageView) v.findViewById(R.id.mainImageds);
			int newColor = context.getResources().getColor(R.color.buttonDone);
			if (Constants.currentTopicQued.get(position).equals("no")) {
				// Offline: only the dialog is shown, and the button keeps its plain style.
				if (!Utils.CheckInternet(context)) {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
							.setIcon(android.R.drawable.ic_dialog_alert).setTitle("No Connection")
							.setMessage("Please check your data connection").setNegativeButton("Ok", null).show();

				} else {
					queueText.setText("Que'd");
					queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));
					queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

					((ImageListActivity) context).startPostNowQued(position, "postq", "Adding to PostQ", 0);
				}
			} else {
				// Already queued: the done style is applied again and a dialog is shown, but
				// startPostNowQued is not called.
				queueText.setText("Que'd");
				queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
				queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));
				new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
						.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Que'd")
						.setMessage("You've already Que'd this card").setNegativeButton("Ok", null).show();
			}

		}
	};

	/**
	 * Post-now button, working like the queue handler but with Constants.currentTopicPosted and
	 * textView2. Its call to startPostNowQued differs only in the mode string, the message and the
	 * last argument, 1 instead of 0.
	 */
	private OnClickListener photoPost = new OnClickListener() {
		public void onClick(View v) {

			int position = ((ImageListActivity) context).listView.getPositionForView((View) v.getParent());
			TextView postText = (TextView) v.findViewById(R.id.textView2);
			ImageView postIcon = (ImageView) v.findViewById(R.id.mainImagedds);
			int newColor = context.getResources().getColor(R.color.buttonDone);
			if (Constants.currentTopicPosted.get(position).equals("no")) {
				if (!Utils.CheckInternet(context)) {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
							.setIcon(android.R.drawable.ic_dialog_alert).setTitle("No Connection")
							.setMessage("Please check your data connection").setNegativeButton("Ok", null).show();

				} else {
					postText.setText("Posted");
					postText.setTextColor(context.getResources().getColor(R.color.buttonDone));
					postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
					((ImageListActivity) context).startPostNowQued(position, "now", "Posting to Facebook", 1);
				}
			} else {
				postText.setText("Posted");
				postText.setTextColor(context.getResources().getColor(R.color.buttonDone));
				postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
				new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
						.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Posted")
						.setMessage("You've already posted this card").setNegativeButton("Ok", null).show();
			}
		}
	};

	/**
	 * More-options button: shows a popup from R.menu.more_options anchored at the button. The
	 * position is captured as final before the popup opens, so the menu callback acts on the row
	 * that was tapped.
	 */
	private OnClickListener EditTopic = new OnClickListener() {
		public void onClick(View v) {
			final int position = ((ImageListActivity) context).listView.getPositionForView((View) v.getParent());
			PopupMenu popup = new PopupMenu(context, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.more_options, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {
					// Item one opens the text editor through EditTopicText, and item two reports
					// the card only after Yes in the confirmation dialog. Every item, including
					// ids not listed here, returns true and so counts as handled.
					switch (item.getItemId()) {
					case R.id.one:
						((ImageListActivity) context).EditTopicText(position);
						break;
					case R.id.two:
						new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
								.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Report Content")
								.setMessage("Are you sure you want to report this content?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										((ImageListActivity) context).ReportTopic(position);
									}
								}).setNegativeButton("No", null).show();
						break;
					}
					return true;
				}

			});
			popup.show();
		}
	};

	/**
	 * Share button: the connection check comes first, and there is no per-card done flag, so a
	 * card can be shared again. The label and icon are recoloured before startShareCard runs, but
	 * the label text stays the same.
	 */
	private OnClickListener shareallPost = new OnClickListener() {
		public void onClick(View v) {
			if (!Utils.CheckInternet(context)) {
				new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("No Connection").setMessage("Please check your data connection")
						.setNegativeButton("Ok", null).show();
			} else {
				int position = ((ImageListActivity) context).listView.getPositionForView((View) v.getParent());
				TextView shareText = (TextView) v.findViewById(R.id.LodingText);
				ImageView shareIcon = (ImageView) v.findViewById(R.id.mainImages);
				int newColor = context.getResources().getColor(R.color.buttonDone);
				shareText.setTextColor(context.getResources().getColor(R.color.buttonDone));
				shareIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
				((ImageListActivity) context).startShareCard(position);
			}
		}
	};

	/**
	 * Tapping the image opens the full-size pager at this row's position.
	 */
	private OnClickListener openFullImg = new OnClickListener() {
		public void onClick(View v) {
			int position = ((ImageListActivity) context).listView.getPositionForView((View) v.getParent());
			((ImageListActivity) context).startImagePagerActivity(position);

		}
	};

	/**
	 * Inflates a new row on every call and does not reuse convertView, so each row's listeners and
	 * styles are set up from scratch. Steps: bind the views, attach the shared click listeners,
	 * reset the button labels to the buttonOg colour with no icon filter, then apply the done
	 * style where a Constants flag is exactly "yes".
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.final_topic_view, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.text = (ExpandableTextView) view.findViewById(R.id.contentText);
		holder.contentTextEditH = (EditText) view.findViewById(R.id.contentTextEdit);
		TextView queueText = (TextView) view.findViewById(R.id.textView1);
		TextView postText = (TextView) view.findViewById(R.id.textView2);
		TextView shareText = (TextView) view.findViewById(R.id.LodingText);
		holder.image = (ImageView) view.findViewById(R.id.mainImage);
		holder.EditBt = (ImageButton) view.findViewById(R.id.but_right);
		holder.image.setOnClickListener(openFullImg);
		holder.EditBt.setOnClickListener(EditTopic);
		holder.postNowBt = (RelativeLayout) view.findViewById(R.id.postNow);
		holder.shareall = (RelativeLayout) view.findViewById(R.id.shareall);
		holder.queit = (RelativeLayout) view.findViewById(R.id.button1);
		holder.postNowBt.setOnClickListener(photoPost);
		holder.shareall.setOnClickListener(shareallPost);
		holder.queit.setOnClickListener(SendToQue);
		// Both fonts are loaded from assets for every row built; the Medium face goes on the three
		// button labels.
		Typeface typeFacebt = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		queueText.setTypeface(typeFacebt);
		postText.setTypeface(typeFacebt);
		shareText.setTypeface(typeFacebt);
		queueText.setTextColor(context.getResources().getColor(R.color.buttonOg));
		postText.setTextColor(context.getResources().getColor(R.color.buttonOg));
		shareText.setTextColor(context.getResources().getColor(R.color.buttonOg));
		ImageView queueIcon = (ImageView) view.findViewById(R.id.mainImageds);
		ImageView postIcon = (ImageView) view.findViewById(R.id.mainImagedds);
		ImageView shareIcon = (ImageView) view.findViewById(R.id.mainImages);
		// Clearing the filters first gives every button the plain look; the checks below then tint
		// only the finished actions.
		queueIcon.setColorFilter(null);
		postIcon.setColorFilter(null);
		shareIcon.setColorFilter(null);
		final int newColor = context.getResources().getColor(R.color.buttonDone);

		// The click handlers test for "no", but the styling here needs an exact "yes", so a flag
		// holding any third value shows as not done yet is treated as done when clicked.
		if (Constants.currentTopicQued.get(position).equals("yes")) {
			queueText.setText("Que'd");
			queueText.setTextColor(context.getResources().getColor(R.color.buttonDone));
			queueIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
		}
		if (Constants.currentTopicPosted.get(position).equals("yes")) {
			postText.setText("Posted");
			postText.setTextColor(context.getResources().getColor(R.color.buttonDone));
			postIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
		}

		// Display and edit views start with the same text. Both setText calls run before the
		// TextWatcher is added, so filling the row does not write back into Constants.ContentList.
		holder.text.setText(DataTexts.get(position));
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		holder.text.setTypeface(typeFace);
		holder.contentTextEditH.setText(DataTexts.get(position));
		holder.contentTextEditH.setTypeface(typeFace);

		// On losing focus the editor resets its own text, moves the cursor to the end and hands
		// visibility back to the ExpandableTextView. The setText here fires the watcher below once
		// more with the same text.
		holder.contentTextEditH.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					EditText etxt = (EditText) v;
					int textLength = etxt.getText().length();
					holder.contentTextEditH.setText(etxt.getText().toString());
					holder.contentTextEditH.setSelection(textLength, textLength);
					holder.text.setVisibility(View.VISIBLE);
					holder.contentTextEditH.setVisibility(View.GONE);
				}
			}
		});

		holder.contentTextEditH.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Every edit is mirrored to the display view and stored in Constants.ContentList at
			// this row's position, so that list must be at least as long as the row count.
			public void afterTextChanged(Editable s) {
				String newText = s.toString();
				holder.text.setText(newText);
				Constants.ContentList.set(position, newText);
			}
		});

		// Width fills the row and height is the fixed imageHeight, whatever the bitmap's aspect
		// ratio.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
		holder.image.setLayoutParams(layoutParams);

		// Returns before the bitmap arrives; the given options and animateFirstListener apply when
		// loading finishes.
		imageLoader.displayImage(imageUrls.get(position), holder.image, options, animateFirstListener);
		return view;
	}

	/**
	 * Groups one row's views so the anonymous listeners in getView can reach them; a new holder is
	 * made per row and is not stored on the view.
	 */
	private class ViewHolder {
		public ExpandableTextView text;
		public ImageView image;
		public EditText contentTextEditH;
		public ImageButton EditBt;
		public RelativeLayout queit, shareall;
		public ImageButton postNow;
		public RelativeLayout postNowBt;
		public TextView queueText, postText, shareText;
	}

	public void toast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Empty override: strings passed to add are dropped, since rows are read only from imageUrls
	 * and DataTexts.
	 */
	@Override
	public void add(String object) {
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI show without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all adapters share one record. It is not cleared here, grows
		 * by one entry per distinct URI, and contains scans it linearly.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the fade and is not recorded, so a later load that returns a
			// bitmap still fades in.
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

/*
 * Builds one gallery page: a zoomable image under a caption. The image loads only in setUrl,
 * through the loader and options kept from construction. TouchImage zooms by changing its own
 * scaleX and scaleY from a ScaleGestureDetector, and drags by shifting its translation, which pan
 * clamps after each step.
 */
package ly.recommend.recommendly;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One full-screen page: the card image, loaded through the given image loader, which can be
 * pinched to zoom (1x to 4x) and dragged while zoomed, with its caption at the bottom.
 */
public class UrlTouchImageView extends RelativeLayout {
	private TouchImage imageView;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public UrlTouchImageView(Context ctx, DisplayImageOptions options, ImageLoader imageLoader, String imageUrl, String text) {
		super(ctx);
		this.options = options;
		this.imageLoader = imageLoader;
		imageView = new TouchImage(ctx);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		FullScreenText caption = new FullScreenText(ctx);
		// Must run before the lookup below, as fullText is found inside the caption.
		caption.initHeader();
		((TextView) caption.findViewById(R.id.fullText)).setText(text);
		addView(caption, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setUrl(String imageUrl) {
		imageLoader.displayImage(imageUrl, imageView, options);
	}

	public ImageView getImageView() {
		return imageView;
	}

	private static class TouchImage extends ImageView {
		private ScaleGestureDetector scaler;
		/**
		 * Raw screen positions are used because the view's own translation shifts view-local
		 * coordinates while dragging.
		 */
		private float lastX, lastY;

		TouchImage(Context context) {
			super(context);
			scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector d) {
					// At 3.5 with a factor of 1.3 the product 4.55 is clamped to 4.
					float s = Math.max(1f, Math.min(4f, getScaleX() * d.getScaleFactor()));
					setScaleX(s);
					setScaleY(s);
					// Re-clamps the translation for the new scale; back at scale 1 the limit is 0,
					// which recenters the image.
					pan(0, 0);
					return true;
				}
			});
		}

		// moves the zoomed image, never past its own edges
		private void pan(float dx, float dy) {
			// With the default center pivot, width 400 at scale 2 allows translations from -200 to
			// 200.
			float maxX = (getScaleX() - 1) * getWidth() / 2, maxY = (getScaleY() - 1) * getHeight() / 2;
			setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
			setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			scaler.onTouchEvent(e);
			if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !scaler.isInProgress()) {
				pan(e.getRawX() - lastX, e.getRawY() - lastY);
			}
			// Updated on every event, ACTION_DOWN included, so a drag's first move is measured
			// from the touch-down point.
			lastX = e.getRawX();
			lastY = e.getRawY();
			return true;
		}
	}
}

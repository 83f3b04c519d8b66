package ly.recommend.recommendly.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * Full-screen pager of zoomable pages: remembers the page view of each position, can stop
 * swiping, leaves a zoomed page ({@link #mCurrentView}) to pan instead of paging, and lays the
 * next page under the current one while sliding (Stack).
 */
public class GalleryViewPager extends ViewPager {

	public enum TransitionEffect {
		Stack
	}

	public ImageView mCurrentView;
	private boolean pagingEnabled = true;
	private HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		setPageTransformer(true, new ViewPager.PageTransformer() {
			public void transformPage(View page, float position) {
				// a page coming in from the right stays in place under the one sliding away
				page.setTranslationX(position > 0 && position < 1 ? -position * page.getWidth() : 0);
			}
		});
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	public void setObjectForPosition(Object obj, int position) {
		objects.put(position, obj);
	}

	public View findViewFromObject(int position) {
		Object o = objects.get(position);
		for (int i = 0; o != null && i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, o)) {
				objects.remove(position);
				return v;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!pagingEnabled || (mCurrentView != null && mCurrentView.getScaleX() > 1f)) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}

package ly.recommend.recommendly;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hosts a pager and lets its neighbouring pages show beside the current one: the container does
 * not clip its children, so pages drawn outside the pager's bounds stay visible.
 */
public class PagerContainer extends FrameLayout {

	public PagerContainer(Context context) {
		super(context);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClipChildren(false);
	}

}
